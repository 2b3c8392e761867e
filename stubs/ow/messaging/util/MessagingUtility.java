// Stand-in for the overlay library (package ow.messaging.util), written for this project.
package ow.messaging.util;

import java.io.Serializable;

/**
 * Address helpers. Parsing is purely textual: no host name is ever looked up.
 */
public final class MessagingUtility {

    private MessagingUtility() {
    }

    /** A host name and a port, as parsed from "host:port". */
    public static class HostAndPort implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String hostName;
        private final int port;

        public HostAndPort(String hostName, int port) {
            this.hostName = hostName;
            this.port = port;
        }

        public String getHostName() {
            return hostName;
        }

        public int getPort() {
            return port;
        }

        public String toString() {
            return hostName + ":" + port;
        }
    }

    /**
     * Splits "host:port" (surrounding blanks ignored). Without a port the default port is
     * used; a bare number is taken as a port on "localhost".
     *
     * @throws NumberFormatException if the port part is not a number
     */
    public static HostAndPort parseHostnameAndPort(String hostAndPort, int defaultPort) {
        String s = hostAndPort.trim();
        int colon = s.lastIndexOf(':');
        if (colon >= 0 && s.indexOf(':') == colon) {
            String host = s.substring(0, colon).trim();
            int port = Integer.parseInt(s.substring(colon + 1).trim());
            return new HostAndPort(host.isEmpty() ? "localhost" : host, port);
        }
        if (!s.isEmpty() && s.chars().allMatch(Character::isDigit)) {
            return new HostAndPort("localhost", Integer.parseInt(s));
        }
        return new HostAndPort(s.isEmpty() ? "localhost" : s, defaultPort);
    }
}
