import base.module.Channel;
import base.module.Protocol;
import base.module.Server;

import dalrenex.CardServerConnection$NullPointerException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Timer;

/**
 * handles the server connection for the card game rooms.
 * coordinates main client/room/room client.
 */
public class RoomManager implements ServerConnectionListener, WindowListener {
    private final Protocol protocol;
    /**
     * Maps a trimmed room name to its ChatWindowFrame.
     */
    private final HashMap rooms;
    /**
     * Maps a trimmed room name to its CardgameModule. There is at most one module per name.
     */
    private final HashMap listeners;
    private final String roomKey;
    private final Server server;
    /**
     * Both flags are written by other threads (setReady, dispatch) and polled by login, so
     * volatile makes the writes visible to the polling loop.
     */
    private volatile boolean ready;
    private volatile boolean loggedIn;
    /**
     * Holds at most one handler per concrete class, tried in insertion order by dispatch.
     */
    private final Vector handlers;
    private GameResources handler;
    private final PokerProtocolHandler protocolHandler;

    /**
     * This is a system which handles a protocol connection.
     * It contains all the logic needed to connect, to control and to redirect the traffic to interested parties.
     * !!! This is the main interface between client<->server and clients within a room !!!
     * @param server
     * @param protocol
     * @param roomKey
     * @param port
     */
    public RoomManager(final Server server, final Protocol protocol, final String roomKey, final int port) {
        this.server = server;
        this.rooms = new HashMap();
        this.listeners = new HashMap();
        this.protocol = protocol;
        this.ready = false;
        this.loggedIn = false;
        // Normalised once so matchesKey ignores case and surrounding spaces, e.g. "  Poker " is
        // stored as "poker".
        this.roomKey = roomKey.trim().toLowerCase();
        // This is the fallback that dispatch uses when no registered handler accepts a protocol.
        this.protocolHandler = new PokerProtocolHandler(server, port);
        this.handlers = new Vector();
    }
    /**
     * set a the handler for this protocol system
     * @param handler the new handler
     */
    public void setHandler(final GameResources handler) {
        try { this.handler = handler; } catch (final CardServerConnection$NullPointerException npe) {}
    }
    /**
     * return the active handler of this protocol system.
     * can be null if there is no connection established
     * @return the handler
     */
    public GameResources getHandler() {
        return this.handler;
    }
    /**
     * does nothing.
     */
    public void reset() {
    }
    /**
     * calls addLeaveButtons on all opened windows for rooms
     */
    public void closeRooms() {
        // Entries that are not ChatWindowFrame are skipped. Any exception ends the loop and is
        // discarded.
        try {
            final Iterator it = this.rooms.values().iterator();
            while (it.hasNext()) {
                final Object buff = it.next();
                if (buff instanceof ChatWindowFrame) ((ChatWindowFrame)buff).addLeaveButtons();
            }
        } catch (final Exception e) {}
    }
    /**
     * set this object to be ready on receiving commands
     */
    public void setReady() {
        try { this.ready = true; } catch (final CardServerConnection$NullPointerException npe) {}
    }
    /**
     * tests if the connection was lost
     * @return true if the connection was lost, false otherwise
     */
    public boolean isDisconnected() {
        return (this.handler == null) || (this.handler.isClosed());
    }
    /**
     * bundle method for sending a protocol
     * @param prot the protocol to send
     * @return true if the protocol was sent, false otherwise
     */
    public boolean sendProtocol(final Protocol prot) {
        try { return this.send( prot ); } catch (final CardServerConnection$NullPointerException npe) {
            return false;
        }
    }
    /**
     * Polls every 100 ms for at most 30000 ms (30 s) until ready is set and a handler exists. It
     * returns the ready flag as it stands at exit.
     */
    private final boolean waitForReady() {
        final long timeOut = System.currentTimeMillis();
        while ( this.ready == false || this.handler == null ) {
            if (timeOut + 30000 <= System.currentTimeMillis() ) break;
            try { Thread.sleep( 100 ); } catch (final Exception e) {}
        }
        return this.ready;
    }
    /**
     * sends a a login request over the server connection
     * @param password the password send to server
     * @return true if the server accepted the login within the time limit
     */
    public boolean login(final String password) {
        // Blocks the calling thread for up to about 60 s: 30 s waiting for readiness, then 30 s
        // waiting for the login result.
        if (!this.waitForReady()) return false;
        final Protocol prot = this.protocol.newProtocol( "LOGIN" );
        prot.setString( "USER_NAME", this.server.getNick() );
        prot.setString( "PASSWORD", password );
        if (!this.sendProtocol(prot)) return false;
        final long timeOut = System.currentTimeMillis();
        // loggedIn is only set by handleLoginResult, which runs from dispatch on another thread.
        while ( !this.loggedIn ) {
            if (timeOut + 30000 <= System.currentTimeMillis() ) break;
            try { Thread.sleep( 100 ); } catch (final Exception e) {}
        }
        return this.loggedIn;
    }
    // connect to a room
    public void joinRoom(final Channel chat, final String gameId) {
        try {
            final Protocol join = this.protocol.newProtocol( "JOIN_ROOM" );
            join.setString( "GAME_ID", gameId );
            // The send result is ignored. The timer below decides whether the join counts as
            // successful.
            this.sendProtocol(join);
            // After 10000 ms the channel is disposed unless a room was put under this gameId by
            // then.
            this.new RoomJoinTimer(chat, gameId, 10000);
        } catch (final CardServerConnection$NullPointerException npe) {}
    }
    /**
     * tells the communication system that a new listener is interested in a room's traffic
     * @param roomName
     * @param listener
     */
    public void addListener(final String roomName, final CardgameModule listener) {
        if (roomName == null) return;
        // Keys are trimmed to match lookups. A later listener for the same name replaces the
        // earlier one.
        this.listeners.put(roomName.trim(), listener);
    }
    /**
     * tells the communication system that an interested listener is no more interested in a room's traffic
     * @param roomName
     * @param listener
     */
    public void removeListener(final String roomName, final CardgameModule listener) {
        if (roomName == null) return;
        final String temp = roomName.trim();
        // This is a reference comparison, so only the registered listener can remove itself and
        // close its room window. A stale module cannot unregister a newer one.
        if (this.listeners.get(temp) == listener) {
            this.listeners.remove(temp);
            final ChatWindowFrame c = this.getRoom(temp);
            if (c != null) c.dispose();
        }
    }
    /**
     * get the CardgameModule that is listening for a room's traffic
     * @param roomName the name of the room
     * @return the listener or null if there is none
     */
    public CardgameModule getListener(final String roomName) {
        try {
            if (roomName == null) return null;
            return (CardgameModule)this.listeners.get( roomName.trim() );
        } catch (final CardServerConnection$NullPointerException npe) {
            return null;
        }
    }
    /**
     * sends a protocol to the server
     * @param prot the '''send''' protocol
     * @return true if the protocol was send succesfully, false if there were problems
     */
    public boolean send(final Protocol prot) {
        // Returns false without sending when there is no handler, the handler is closed, or prot
        // is null.
        if (this.handler == null || this.handler.isClosed() ||
                prot == null) return false;
        this.log( "Sending: " + prot.getTypeName() ) ;
        return this.handler.send( prot );
    }
    public void addHandler(final PokerProtocolHandler handler) {
        try {
            for (int i = 0; i < this.handlers.size(); i++) {
                // Only one handler per class is kept. A different instance of an already present
                // class is silently ignored.
                if (this.handlers.get(i).getClass() == handler.getClass()) return;
            }
            this.handlers.add(handler);
        } catch (final CardServerConnection$NullPointerException npe) {}
    }
    /**
     * receive a protocol from the server and process it
     * @param prot
     */
    public void dispatch(final Protocol prot) {
        // The type name is compared exactly as spelled. Login results go only to handleLoginResult
        // and never reach the handlers.
        if ( prot.getTypeName().equals("LOGGIN_PROCESSED") ) {
            this.handleLoginResult(prot);
        } else {
            final String roomName = this.protocolHandler.getGameId(prot);
            boolean treated = false;
            // The first handler that accepts the room's frame or module takes the protocol. Later
            // handlers are not asked.
            for ( int i = 0; i < this.handlers.size(); i++ ) {
                final ChatWindowFrame activeFrame = this.getRoom( roomName );
                final CardgameModule activeApplet = this.getListener( roomName );
                final PokerProtocolHandler current = (PokerProtocolHandler)this.handlers.get(i);
                if ( current.acceptsFrame( activeFrame ) || current.acceptsModule( activeApplet) ) {
                    treated = true;
                    current.handleProtocol( prot );
                    break;
                }
            }
            if (treated) return;
            // Protocols that no handler takes end up here.
            this.protocolHandler.handleProtocol( prot );
        }
    }
    /**
     * marks this object as logged in if the login result says so
     * @param prot the protocol containing the login result
     */
    private final void handleLoginResult(final Protocol prot) {
        final byte result = prot.getConstAsOrdinal( "LOGGIN_RESULT" );
        // A null ordinal means the constant is unknown, and loggedIn stays false. Nothing here
        // ever resets it to false.
        final Byte loggedInResult = prot.getConstOrdinal( "LOGGIN_RESULT", "LOGGED_IN" );
        if (loggedInResult!=null && result == loggedInResult.byteValue()) {
            this.loggedIn = true;
        }
    }
    /**
     * get the room with the selected name
     * these are the rooms that the RoomManager is interested in
     * @param roomName the name of the room
     * @return the room window if there is any or null if none
     */
    public ChatWindowFrame getRoom(final String roomName) {
        try {
            if (roomName == null) return null;
            // The name is trimmed to match the keys written by putRoom.
            return (ChatWindowFrame)this.rooms.get(roomName.trim());
        } catch (final CardServerConnection$NullPointerException npe) {
            return null;
        }
    }
    /**
     * puts a room window in the roomlist with the appropiate name
     * @param rname the name of the room
     * @param chat the room window to be put
     */
    public void putRoom(final String rname, final ChatWindowFrame chat) {
        try {
            // Keys are trimmed, and a second room with the same name replaces the first.
            this.rooms.put( rname.trim(), chat );
        } catch (final CardServerConnection$NullPointerException npe) {}
    }
    @Override
    public void windowActivated(final WindowEvent e) {}
    @Override
    public void windowClosed(final WindowEvent e) {
        // Only room windows are handled. Other windows registering this listener are ignored.
        if ( !(e.getSource() instanceof ChatWindowFrame) ) return;
        final ChatWindowFrame room = (ChatWindowFrame)e.getSource();
        final String roomName = room.getChannelName();
        if (roomName != null) this.rooms.remove( roomName.trim() );
        // Detaches this manager before dispose so the window sends it no further events.
        room.removeWindowListener( this );
        room.dispose();
        if (this.protocol != null) {
            final Protocol prot = this.protocol.newProtocol( "LEAVE_ROOM" );
            // Sends the channel name untrimmed, whereas the map key above is trimmed.
            prot.setString( "GAME_ID", roomName );
            this.sendProtocol(prot);
        }
    }
    @Override
    public void windowClosing(final WindowEvent e) {}
    @Override
    public void windowDeactivated(final WindowEvent e) {}
    @Override
    public void windowDeiconified(final WindowEvent e) {}
    @Override
    public void windowIconified(final WindowEvent e) {}
    @Override
    public void windowOpened(final WindowEvent e) {}
    /**
     * interface to the registered key
     * @param key the key to check
     * @return true if the input matches the key's name, false otherwise
     */
    public boolean matchesKey(final String key) {
        // The key is normalised the same way as roomKey before the comparison.
        try { return this.roomKey.equals( key.trim().toLowerCase() ); } catch (final CardServerConnection$NullPointerException npe) {
            return false;
        }
    }
    private final void log(final String txt) {
    }
    /**
     * get the protocol core system used in this communication system
     * @return the protocl object used to create new protocols, etc
     */
    public Protocol getProtocol() {
        return this.protocol;
    }
    /**
     * class used for providing event generated by unsucessful joins of rooms
     */
    private class RoomJoinTimer implements ActionListener {
        public final String gameId;
        public final Channel channel;
        /**
         * simple timer that disposes the channel if the room was not registered in time
         * @param channel the chanel in which to join
         * @param gameId the id of the room
         * @param timeOutTime the time until the chat channel will be closed
         */
        public RoomJoinTimer(final Channel channel, final String gameId, final int timeOutTime) {
            this.channel = channel;
            this.gameId = gameId;
            final Timer t = TimerUtil.createTimer(timeOutTime, this);
            // Fires once; there is no repeat check after the first timeout.
            t.setRepeats( false );
            t.start();
        }
        @Override
        public void actionPerformed(ActionEvent ae) {
            try {
                if ( this.gameId == null ) return;
                // A room registered under this gameId counts as a successful join. Otherwise the
                // channel is closed.
                if (RoomManager.this.rooms.get( this.gameId.trim() ) == null && this.channel != null) this.channel.dispose();
            } catch (final CardServerConnection$NullPointerException npe) {}
        }
    }
}
