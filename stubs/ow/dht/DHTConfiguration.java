// Stand-in for the overlay library (package ow.dht), written for this project.
package ow.dht;

/**
 * Settings of a DHT node. Only the self address and port and the value encoding change what
 * the in-JVM ring does; the other settings are kept and reported.
 */
public class DHTConfiguration {
    private String routingStyle = "Iterative";
    private String routingAlgorithm = "Chord";
    private String messagingType = "UDP";
    private String selfAddress = null;
    private int selfPort = 3997;
    private String workingDirectory = ".";
    private String directoryType = "VolatileMap";
    private boolean doRepublish = true;
    private String valueEncoding = "UTF-8";

    public String getRoutingStyle() {
        return routingStyle;
    }

    public void setRoutingStyle(String routingStyle) {
        this.routingStyle = routingStyle;
    }

    public String getRoutingAlgorithm() {
        return routingAlgorithm;
    }

    public void setRoutingAlgorithm(String routingAlgorithm) {
        this.routingAlgorithm = routingAlgorithm;
    }

    public String getMessagingType() {
        return messagingType;
    }

    public void setMessagingType(String messagingType) {
        this.messagingType = messagingType;
    }

    /** Returns the self host name, or null for "localhost". */
    public String getSelfAddress() {
        return selfAddress;
    }

    public void setSelfAddress(String selfAddress) {
        this.selfAddress = selfAddress;
    }

    /** Returns the self port; the node also listens on 127.0.0.1 at this port. */
    public int getSelfPort() {
        return selfPort;
    }

    public void setSelfPort(int selfPort) {
        this.selfPort = selfPort;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public String getDirectoryType() {
        return directoryType;
    }

    public void setDirectoryType(String directoryType) {
        this.directoryType = directoryType;
    }

    public void setDoRepublish(boolean doRepublish) {
        this.doRepublish = doRepublish;
    }

    /** Returns the charset used to turn values into bytes for hashing. */
    public String getValueEncoding() {
        return valueEncoding;
    }
}
