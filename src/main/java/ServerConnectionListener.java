import base.module.Protocol;

/**
 * receives what happens on a connection to the card server
 */
public interface ServerConnectionListener {
    /**
     * the connection is established, protocols can be sent
     */
    public void setReady();
    /**
     * receive a protocol from the server
     * @param prot the protocol
     */
    public void dispatch(Protocol prot);
    /**
     * the connection has ended
     */
    public void closeRooms();
}
