/*
 * Walks through logging in to the card server and opening a table: the LOGIN and JOIN_ROOM
 * protocols, the window built from ROOM_INIT, the dialogs of a slow and a refused login, the
 * sharing of one connection per nick, and the closing of a channel for which no table module
 * appears. The tests drive the fixture's server and poll the windows until the expected state
 * shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import base.GroupChat;
import base.GroupFrame;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.Test;

/** Logging in, joining the room, opening the table. */
public class LoginTest {
    private final TableFixture f;

    public LoginTest() throws Exception {
        f = new TableFixture();
    }

    @Test
    public void loginJoinsTheRoomAndRoomInitOpensTheTable() throws Exception {
        // f.next returns the sent protocols of the named type in order, so LOGIN must come before
        // JOIN_ROOM.
        ChatWindowFrame table = f.open("Alice", "table1");
        assertEquals("Alice", f.next("LOGIN").getString("USER_NAME"));
        assertEquals("table1", f.next("JOIN_ROOM").getString("GAME_ID"));
        assertEquals("Channel: table1,  Nick: Alice", table.getTitle());
        // The stage keeps the 1000x680 reference size the server's coordinates are laid out for.
        assertEquals(new Dimension(1000, 680), table.stage.getDefaultSize());
        assertNotNull(table.stage.getSprite("chat"));
        assertNotNull(table.getSprite(ProtocolConstantChecker.CHAT_TAB));
        assertNotNull(table.getSprite(ProtocolConstantChecker.SOUND_ALL));

        // a second ROOM_INIT rebuilds the same window with the server's components
        f.server.send(f.m("ROOM_INIT", "GAME_ID", "table1", "CHANNEL_NAME", "table1",
                "REFERENCE_DIMENSIONS", f.m("REFERENCE_DIMENSIONS", "DIMENSIONS", f.dimensions(1000, 680)),
                "TEXT_LABEL", new Object[] {f.label(11, 10, 20)}, "FILL_TEXT_LABEL", new Object[] {f.fill(11, "Blinds 5/10")},
                "ZIMAGE", new Object[] {f.image(12, 300, 200, "")}, "GROUP", new Object[] {f.group(10, 100, 100, (short) 11)}));
        TableFixture.waitFor(() -> table.stage != null && table.getSprite(12) != null);
        assertEquals("Blinds 5/10", ((LabelSprite) table.getSprite(11)).getText());
        // Group 10 lists label 11 as a member, so the label's group ID becomes "10" and it moves
        // with the group.
        assertEquals("10", table.getSprite(11).getGroupID());
        // Each text label gets a box sprite whose id is the label id followed by C_BOX.
        assertNotNull(table.stage.getSprite("11C_BOX"));
        assertTrue(table.getSprite(12) instanceof ImageSprite);
        assertNotNull(table.stage.getSprite("chat"));
        table.dispose();
    }

    /**
     * The timeout stops the test if the refused login never returns.
     */
    @Test(timeout = 40000)
    public void aSlowLoginShowsTheConnectingDialogAndARefusedOneTheFailure() throws Exception {
        GroupFrame channel = new GroupFrame("table2", "Bob");
        boolean[] result = {true};
        // load blocks until the login is decided, so it runs in its own thread while the test
        // watches the dialogs.
        Thread init = new Thread(() -> result[0] = f.load(new PokerModule(), new GroupChat("Bob"), channel, "table2", "wrong"));
        init.start();
        // After three seconds the login is still pending, so only the connecting dialog (text 121)
        // is expected.
        Thread.sleep(3000);
        assertTrue(dialogShows(StringTable.get(121)));
        init.join();
        // A refused login makes load return false, closes the channel window and swaps the
        // connecting dialog for the failure dialog (text 122).
        assertFalse(result[0]);
        assertFalse(channel.isDisplayable());
        assertFalse(dialogShows(StringTable.get(121)));
        assertTrue(dialogShows(StringTable.get(122)));
    }

    /**
     * True if any visible MessageDialog holds exactly this text in the JTextArea that is its first
     * content component; |= keeps a match found in an earlier frame.
     */
    private static boolean dialogShows(String text) {
        boolean shown = false;
        for (Frame frame : Frame.getFrames()) {
            shown |= frame instanceof CardgameModule.MessageDialog && frame.isVisible()
                    && ((JTextArea) ((JFrame) frame).getContentPane().getComponent(0)).getText().equals(text);
        }
        return shown;
    }

    @Test
    public void aConnectionIsReusedForTheSameNickAndReplacedForAnother() throws Exception {
        GroupChat chat = new GroupChat("Carol");
        PokerModule first = new PokerModule();
        f.open(first, chat, "t1");
        PokerModule second = new PokerModule();
        f.open(second, chat, "t2");
        // Tables opened from the same chat client with the same nick reuse the registered
        // connection.
        assertSame(first.connection, second.connection);

        // the chat client's nick changed: the registered connection is closed and a new one logs in
        GroupChat renamed = new GroupChat("Dave");
        // Registering the old connection under the key the module looks up makes it find a
        // connection logged in with another nick.
        renamed.setProperty(CardgameModule.CONNECTION_KEY + f.port, first.connection);
        PokerModule third = new PokerModule();
        f.open(third, renamed, "t3");
        assertNotSame(first.connection, third.connection);
        assertTrue(first.connection.isDisconnected());
    }

    @Test(timeout = 20000)
    public void withoutATableTheChannelClosesAfterTenSeconds() throws Exception {
        ChatWindowFrame table = f.open("Erin", "t4");
        GroupFrame channel = new GroupFrame("lobby", "Erin");
        RoomManager connection = (RoomManager) table.getServer().getProperty(CardgameModule.CONNECTION_KEY + f.port);
        // No module ever opens a table for "no-module", so the channel is left waiting.
        connection.joinRoom(channel, "no-module");
        // After 8 seconds the channel must still be open and after 11 it must be closed, which
        // brackets the ten-second limit.
        Thread.sleep(8000);
        assertTrue(channel.isDisplayable());
        Thread.sleep(3000);
        assertFalse(channel.isDisplayable());
    }
}
