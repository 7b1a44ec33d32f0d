/*
 * Covers the ways a table goes away: closing its window or killing its module sends LEAVE_ROOM
 * with the table's GAME_ID, and a dropped server connection puts a half-transparent overlay and a
 * leave button on every open table. Pressing that button is expected to close only its own table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.GraphicalButton;
import base.GroupChat;

import java.awt.event.WindowEvent;

import org.junit.Test;

/** Leaving the table, and the lost connection. */
public class LeaveTest {
    private final TableFixture f;

    public LeaveTest() throws Exception {
        f = new TableFixture();
    }

    @Test
    public void closingTheTableLeavesTheRoomAndKillClosesIt() throws Exception {
        PokerModule module = new PokerModule();
        ChatWindowFrame table = f.open(module, new GroupChat("Alice"), "leave");
        // The closing event is dispatched as the window manager would when the user closes the
        // window.
        table.dispatchEvent(new WindowEvent(table, WindowEvent.WINDOW_CLOSING));
        assertEquals("leave", f.next("LEAVE_ROOM").getString("GAME_ID"));
        // Leaving also removes the room from the connection, so a later lookup of its GAME_ID
        // finds nothing.
        assertNull(module.connection.getRoom("leave"));

        PokerModule other = new PokerModule();
        ChatWindowFrame second = f.open(other, new GroupChat("Bob"), "kill");
        other.kill();
        // Killing the module is expected to dispose the table window as well as send LEAVE_ROOM.
        assertFalse(second.isDisplayable());
        assertEquals("kill", f.next("LEAVE_ROOM").getString("GAME_ID"));
    }

    @Test
    public void aLostConnectionPutsTheLeaveButtonOnEveryTable() throws Exception {
        // Both tables use the same chat client, so they share one connection and both see it drop.
        GroupChat chat = new GroupChat("Carol");
        ChatWindowFrame first = f.open(new PokerModule(), chat, "lost1");
        ChatWindowFrame second = f.open(new PokerModule(), chat, "lost2");
        f.server.disconnect();
        // the grey pane is placed after the leave button is added
        TableFixture.waitFor(() -> first.getSprite(ProtocolConstantChecker.LEAVE_OVERLAY) != null && first.getSprite(ProtocolConstantChecker.LEAVE_OVERLAY).lastAnimationStep() != null
                && second.getSprite(ProtocolConstantChecker.LEAVE_OVERLAY) != null && second.getSprite(ProtocolConstantChecker.LEAVE_OVERLAY).lastAnimationStep() != null);
        // Opacity 120 out of 255 leaves the table visible behind the overlay.
        assertEquals(120, first.getSprite(ProtocolConstantChecker.LEAVE_OVERLAY).lastAnimationStep().opacity);

        ((GraphicalButton) ((ComponentSprite) first.getSprite(ProtocolConstantChecker.LEAVE_BUTTON)).getComponent()).doClick();
        assertFalse(first.isDisplayable());
        assertTrue(second.isDisplayable());
        // The fixture records what the chat client is asked to do; leaving after a lost connection
        // must remove the group and rejoin the channel for lost1 only.
        String printed = TableFixture.printed.toString();
        assertTrue(printed.contains("removeGroup lost1"));
        assertTrue(printed.contains("rejoinChannel lost1"));
    }
}
