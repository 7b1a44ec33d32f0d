/*
 * Starts a CardServer on a free local port, then loads PokerModule against it with a fresh
 * GroupChat and GroupFrame and waits until the module's connection holds the table for a game id.
 * Tests build server messages with m and its shape helpers, push them with server.send, and read
 * what the client sent back with next. A static block copies everything written to System.out into
 * printed, so tests can wait for console output. waitFor polls a condition every 20 ms for about 5
 * seconds.
 */
import static org.junit.Assert.assertTrue;

import ani.Stage;

import base.GroupChat;
import base.GroupFrame;
import base.module.Protocol;

import cardserver.CardServer;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The card-server stand-in and tables opened through PokerModule as the chat-client stand-in loads it. */
public class TableFixture {
    /** what the program printed, kept besides printing it */
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        // Keeps the real console so output still shows while it is also captured into printed; the
        // PrintStream autoflushes on println.
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
    }

    public final int port;
    public final CardServer server;

    public TableFixture() throws Exception {
        // Binding port 0 lets the system choose a free port; the probe is closed at once so
        // CardServer can bind the same number.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        // The server password matches the oneTimePassword that open passes to load.
        server = new CardServer(port, "secret");
        server.start();
    }

    /** loads PokerModule as GroupChat.main does */
    public boolean load(PokerModule module, GroupChat chat, GroupFrame channel, String gameId, String password) {
        // Every setting is a String, so the port number is converted to text.
        Hashtable settings = new Hashtable();
        settings.put("gameId", gameId);
        settings.put("serverPort", String.valueOf(port));
        settings.put("oneTimePassword", password);
        return module.init("PokerModule", chat, channel, null, settings);
    }

    /** loads the module and waits for its table */
    public ChatWindowFrame open(String nick, String gameId) throws Exception {
        return open(new PokerModule(), new GroupChat(nick), gameId);
    }

    public ChatWindowFrame open(PokerModule module, GroupChat chat, String gameId) throws Exception {
        // The frame is named after the game id, and the chat's nick becomes the frame's user.
        assertTrue(load(module, chat, new GroupFrame(gameId, chat.getNick()), gameId, "secret"));
        // the table is open once its ROOM_INIT is handled to the end
        waitFor(() -> module.connection.getRoom(gameId) != null && !handlingRoomInit());
        return module.connection.getRoom(gameId);
    }

    /**
     * Scans the stack of every live thread for a frame of a method named handleRoomInit, so it
     * returns true while any thread is still inside one.
     */
    private static boolean handlingRoomInit() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement call : stack) {
                if (call.getMethodName().equals("handleRoomInit")) return true;
            }
        }
        return false;
    }

    /** the next message of that type the server got */
    public Protocol next(String type) throws Exception {
        // Each poll waits up to 5 seconds; messages of other types are taken off the queue and
        // dropped, so a later next call never sees them.
        for (Protocol p; (p = (Protocol) server.received.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (p.isType(type)) return p;
        }
        throw new AssertionError("no " + type);
    }

    /** a click on the stage at that point of its default size */
    public static void click(Stage stage, int x, int y) {
        // Layout runs first so sprite bounds match the current size. The point is scaled from
        // default to actual size: with default width 800 and width 400, x = 300 becomes 300 * 400
        // / 800 = 150.
        stage.doLayout();
        stage.dispatchEvent(new MouseEvent(stage, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                x * stage.getWidth() / stage.getDefaultSize().width, y * stage.getHeight() / stage.getDefaultSize().height, 1, false));
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is checked before the deadline, so a condition already true passes at once
        // even when the time is up.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** a message: member names and values; arrays as Object[], nested messages as Protocol */
    public Protocol m(String type, Object... members) {
        // Members alternate name, value; an odd count throws ArrayIndexOutOfBoundsException. The
        // boxed type of each value picks the setter, so callers cast literals: (short) 10 calls
        // setShort, a plain 10 calls setInt. Any other type reaches the setByte cast and throws
        // ClassCastException.
        Protocol p = server.protocol.newProtocol(type);
        for (int i = 0; i < members.length; i += 2) {
            String name = (String) members[i];
            Object v = members[i + 1];
            if (v instanceof Protocol) p.set(name, (Protocol) v);
            else if (v instanceof Object[]) p.getArray(name).addAll(Arrays.asList((Object[]) v));
            else if (v instanceof String) p.setString(name, (String) v);
            else if (v instanceof Short) p.setShort(name, (Short) v);
            else if (v instanceof Integer) p.setInt(name, (Integer) v);
            else if (v instanceof Long) p.setLong(name, (Long) v);
            else if (v instanceof Float) p.setFloat(name, (Float) v);
            else if (v instanceof Boolean) p.setBoolean(name, (Boolean) v);
            else p.setByte(name, (Byte) v);
        }
        return p;
    }

    public Protocol position(int x, int y) {
        // (byte) 255 is stored as -1; the message carries the same bits.
        return m("POSITION", "POS_X", (short) x, "POS_Y", (short) y, "SCALE", 1f, "OPACITY", (byte) 255);
    }

    public Protocol base(int id, int x, int y) {
        return m("BASE_COMPONENT", "COMPONENT_ID", (short) id, "POSITION", position(x, y), "Z_INDEX", (short) 10);
    }

    public Protocol color(String type) {
        return m(type, "COLOR", m("COLOR", "RED", (byte) 200, "GREEN", (byte) 50, "BLUE", (byte) 50));
    }

    public Protocol dimensions(int w, int h) {
        return m("DIMENSIONS", "WIDTH", (short) w, "HEIGHT", (short) h);
    }

    public Protocol label(int id, int x, int y) {
        // The label's box uses the shared colour, with its OPACITY set to 180 on the
        // TRANSPARENT_COLOR message itself.
        Protocol box = color("TRANSPARENT_COLOR");
        box.setByte("OPACITY", (byte) 180);
        return m("TEXT_LABEL", "BASE_COMPONENT", base(id, x, y), "TRANSPARENT_COLOR", box,
                "MAX_DIMENSIONS", m("MAX_DIMENSIONS", "DIMENSIONS", dimensions(120, 20)));
    }

    public Protocol fill(int id, String text) {
        return m("FILL_TEXT_LABEL", "COMPONENT_ID", (short) id, "TEXT", text);
    }

    public Protocol image(int id, int x, int y, String click) {
        // The hover and click images are empty strings, and the click message comes from the
        // caller; the tests pass "".
        return m("ZIMAGE", "BASE_COMPONENT", base(id, x, y), "IMAGE", "poker/card.png",
                "HOVER_IMAGE", m("HOVER_IMAGE", "IMAGE", ""), "CLICK_IMAGE", m("CLICK_IMAGE", "IMAGE", ""),
                "LEFT_CLICK_FUNCTION", m("LEFT_CLICK_FUNCTION", "CLICK_MSG", click));
    }

    public Protocol group(int id, int x, int y, Short... members) {
        // A Short... argument arrives as a Short[], which is an Object[], so m adds the ids to the
        // COMPONENT_ID array.
        return m("GROUP", "BASE_COMPONENT", base(id, x, y), "GROUP_MEMBERS", m("GROUP_MEMBERS", "COMPONENT_ID", members));
    }

    public Protocol button(int id, int x, int y, String text) {
        // The three fade colours all use the single colour helper, so each has the same red 200,
        // green 50, blue 50.
        Protocol shading = m("SPECULAR_SHADING", "TOP_FADE_FROM", color("TOP_FADE_FROM"),
                "MIDDLE_FADE_TO", color("MIDDLE_FADE_TO"), "BOTTOM_SOLID", color("BOTTOM_SOLID"));
        return m("FULL_BUTTON_SETTINGS", "BASE_COMPONENT", base(id, x, y), "TEXT", text, "SPECULAR_SHADING", shading,
                "DIMENSIONS", dimensions(90, 24));
    }
}
