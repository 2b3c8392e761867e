// Stand-in for the overlay library (package ow.dht.impl), written for this project.
package ow.dht.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lets ring members in different JVMs of this machine reach each other. A node listens on
 * 127.0.0.1 at its own port; a request is one serialised Object[] per connection, answered
 * by one serialised object (a Throwable reports a failure). Only the loopback address is used.
 */
final class LoopbackBridge implements Runnable {
    private static final Logger logger = Logger.getLogger("dht");
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 60000;

    private final ServerSocket server;
    private final DHTImpl node;

    private LoopbackBridge(ServerSocket server, DHTImpl node) {
        this.server = server;
        this.node = node;
    }

    /** Starts listening for the node; returns null if the port cannot be bound. */
    static LoopbackBridge open(int port, DHTImpl node) {
        ServerSocket server;
        try {
            server = new ServerSocket();
            try {
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            } catch (IOException e) {
                server.close();
                throw e;
            }
        } catch (IOException e) {
            logger.log(Level.INFO, "Port " + port + " is not free: the node is reachable in this JVM only.");
            return null;
        }
        LoopbackBridge bridge = new LoopbackBridge(server, node);
        Thread t = new Thread(bridge, "overlay-bridge-" + port);
        t.setDaemon(true);
        t.start();
        return bridge;
    }

    /** Sends a request to the node listening on 127.0.0.1 at the port and returns its answer. */
    static Object call(int port, Object[] request) throws IOException {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), CONNECT_TIMEOUT);
            s.setSoTimeout(READ_TIMEOUT);
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(request);
            out.flush();
            Object reply = new ObjectInputStream(s.getInputStream()).readObject();
            if (reply instanceof Throwable) {
                throw new IOException("Request " + request[0] + " failed at port " + port, (Throwable) reply);
            }
            return reply;
        } catch (ClassNotFoundException e) {
            throw new IOException("Unreadable answer from port " + port, e);
        }
    }

    void close() {
        try {
            server.close();
        } catch (IOException e) {
            logger.log(Level.FINE, "Closing the listener failed.", e);
        }
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "overlay-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    logger.log(Level.WARNING, "Accepting a request failed.", e);
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(READ_TIMEOUT);
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            Object reply;
            try {
                reply = node.handle((Object[]) in.readObject());
            } catch (Exception e) {
                // the cause may not be serialisable, so only its text goes back
                reply = new IOException(e.toString());
            }
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(reply);
            out.flush();
        } catch (IOException e) {
            logger.log(Level.WARNING, "Serving a request failed.", e);
        }
    }
}
