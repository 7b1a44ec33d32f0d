import base.module.Protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * the connection to the card server.
 * connects in a thread of its own, hands each protocol it reads to its listener and sends protocols.
 */
public class GameResources implements Runnable {
    private final Protocol transcoder;
    private final String host;
    private final int[] ports;
    private final ServerConnectionListener listener;
    private Socket socket;
    private DataOutputStream out;
    private volatile boolean closed = false;

    /**
     * @param transcoder reads the protocols from the connection
     * @param host the card server's host
     * @param ports the ports to try, in order
     * @param listener receives the protocols and the state of the connection
     */
    public GameResources(final Protocol transcoder, final String host, final int[] ports, final ServerConnectionListener listener) {
        this.transcoder = transcoder;
        this.host = host;
        this.ports = ports;
        this.listener = listener;
    }

    /**
     * starts the thread that connects and reads
     */
    public void start() {
        final Thread thread = new Thread(this, "card server connection");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * connects at the first port that answers, then reads until the connection ends
     */
    public void run() {
        try {
            for (int i = 0; i < this.ports.length && this.socket == null && !this.closed; i++) {
                try {
                    this.socket = new Socket(this.host, this.ports[i]);
                } catch (final IOException e) {}
            }
            if (this.socket == null) return;
            final DataInputStream in = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
            this.out = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
            this.listener.setReady();
            while (!this.closed) {
                this.listener.dispatch(this.transcoder.read(in));
            }
        } catch (final IOException e) {
        } finally {
            close();
            this.listener.closeRooms();
        }
    }

    /**
     * @param prot the protocol to send
     * @return false if the connection is closed or the protocol could not be written
     */
    public synchronized boolean send(final Protocol prot) {
        if (this.closed || this.out == null) return false;
        try {
            prot.write(this.out);
            this.out.flush();
            return true;
        } catch (final IOException e) {
            close();
            return false;
        }
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * ends the connection
     */
    public void close() {
        this.closed = true;
        try {
            if (this.socket != null) this.socket.close();
        } catch (final IOException e) {}
    }
}
