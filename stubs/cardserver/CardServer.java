/*
 * Stand-in for the card server. It listens on the loopback address, prints one line for each message it
 * gets and keeps them in a queue, answers LOGIN with LOGGIN_PROCESSED and JOIN_ROOM with a ROOM_INIT for
 * that game, and sends whatever else it is given to every client. It has no game logic.
 */
package cardserver;

import base.module.Protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CardServer {
    /** the transcoder of the module's schema, for the messages to send */
    public final Protocol protocol;
    /** the messages received, in order */
    public final BlockingQueue received = new LinkedBlockingQueue();
    private final int port;
    private final String password;
    private final Vector clients = new Vector();
    private ServerSocket serverSocket;

    public CardServer(final int port, final String password) throws Exception {
        this.port = port;
        this.password = password;
        final Field spec = Class.forName("CardgameModule").getDeclaredField("PROTOCOL_SPEC");
        spec.setAccessible(true);
        this.protocol = Protocol.getTranscoder((String) spec.get(null));
    }

    /** listens in a thread of its own */
    public void start() throws IOException {
        this.serverSocket = new ServerSocket(this.port, 50, InetAddress.getLoopbackAddress());
        new Thread("card server") {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = CardServer.this.serverSocket.accept();
                        new Thread("card server client") {
                            public void run() {
                                serve(socket);
                            }
                        }.start();
                    }
                } catch (final IOException e) {
                }
            }
        }.start();
    }

    private void serve(final Socket socket) {
        try {
            final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            this.clients.add(out);
            while (true) {
                final Protocol message = this.protocol.read(in);
                System.out.println("received " + message);
                this.received.add(message);
                if (message.isType("LOGIN")) {
                    final Protocol result = this.protocol.newProtocol("LOGGIN_PROCESSED");
                    final String answer = this.password.equals(message.getString("PASSWORD")) ? "LOGGED_IN" : "NOT_LOGGED";
                    result.setByte("LOGGIN_RESULT", result.getConstOrdinal("LOGGIN_RESULT", answer).byteValue());
                    write(out, result);
                } else if (message.isType("JOIN_ROOM")) {
                    write(out, roomInit(message.getString("GAME_ID")));
                }
            }
        } catch (final IOException e) {
            try {
                socket.close();
            } catch (final IOException ignored) {
            }
        }
    }

    /** @return a ROOM_INIT for that game: channel name = game id, reference dimensions 1000x680 */
    private Protocol roomInit(final String gameId) {
        final Protocol init = this.protocol.newProtocol("ROOM_INIT");
        init.setString("GAME_ID", gameId);
        init.setString("CHANNEL_NAME", gameId);
        final Protocol dimensions = this.protocol.newProtocol("DIMENSIONS");
        dimensions.setShort("WIDTH", (short) 1000);
        dimensions.setShort("HEIGHT", (short) 680);
        final Protocol reference = this.protocol.newProtocol("REFERENCE_DIMENSIONS");
        reference.set("DIMENSIONS", dimensions);
        init.set("REFERENCE_DIMENSIONS", reference);
        return init;
    }

    private void write(final DataOutputStream out, final Protocol message) throws IOException {
        synchronized (out) {
            message.write(out);
            out.flush();
        }
    }

    /** sends the message to every client */
    public void send(final Protocol message) throws IOException {
        for (int i = 0; i < this.clients.size(); i++) write((DataOutputStream) this.clients.get(i), message);
    }

    /** closes every connection and stops listening */
    public void disconnect() throws IOException {
        this.serverSocket.close();
        for (int i = 0; i < this.clients.size(); i++) ((DataOutputStream) this.clients.get(i)).close();
        this.clients.clear();
    }

    /** @param args port, password */
    public static void main(final String[] args) throws Exception {
        new CardServer(Integer.parseInt(args[0]), args[1]).start();
        System.out.println("card server listening on port " + args[0]);
    }
}
