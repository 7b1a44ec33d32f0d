/*
 * Shows where server text ends up: a notice for an open table fills the table's notice dialog, a
 * notice for an unknown GAME_ID opens a popup window, and log text goes to the log tab. The tabs
 * switch the chat panel's text between the chat and the log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import base.GraphicalButton;
import base.TextPanel;

import java.awt.Frame;

import org.junit.Test;

/** Server notices and the game log. */
public class NoticeAndLogTest {
    private final TableFixture f;

    public NoticeAndLogTest() throws Exception {
        f = new TableFixture();
    }

    @Test
    public void aNoticeShowsOnTheTableAndOkHidesIt() throws Exception {
        ChatWindowFrame table = f.open("Alice", "notice");
        // The notice carries the table's GAME_ID, so it is shown on this table rather than in a
        // popup.
        f.server.send(f.m("OUT_OF_GAME_FLEXFRAME", "GAME_ID", "notice", "TEXT", "Bob leaves the table"));
        TableFixture.waitFor(() -> table.getSprite(ProtocolConstantChecker.NOTICE_TEXT) != null);
        assertEquals("Bob leaves the table", ((LabelSprite) table.getSprite(ProtocolConstantChecker.NOTICE_TEXT)).getText());
        assertEquals(255, table.getSprite(ProtocolConstantChecker.NOTICE_GROUP).lastAnimationStep().opacity);
        ((GraphicalButton) ((ComponentSprite) table.getSprite(ProtocolConstantChecker.NOTICE_OK_BUTTON)).getComponent()).doClick();
        // OK only makes the notice group transparent; the sprites stay on the stage for the next
        // notice.
        assertEquals(0, table.getSprite(ProtocolConstantChecker.NOTICE_GROUP).lastAnimationStep().opacity);
    }

    @Test
    public void aNoticeWithoutTableOpensAPopupThatOkCloses() throws Exception {
        f.open("Bob", "other");
        // No table has GAME_ID "unknown", so the notice needs a window of its own.
        f.server.send(f.m("OUT_OF_GAME_FLEXFRAME", "GAME_ID", "unknown", "TEXT", "The tournament starts"));
        PopupFrame[] popup = {null};
        // The popup is found by scanning every frame for a visible PopupFrame that already holds
        // the notice text.
        TableFixture.waitFor(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof PopupFrame && frame.isVisible()) popup[0] = (PopupFrame) frame;
            }
            return popup[0] != null && popup[0].getSprite(ProtocolConstantChecker.NOTICE_TEXT) != null;
        });
        assertEquals("The tournament starts", ((LabelSprite) popup[0].getSprite(ProtocolConstantChecker.NOTICE_TEXT)).getText());
        ((GraphicalButton) ((ComponentSprite) popup[0].getSprite(ProtocolConstantChecker.NOTICE_OK_BUTTON)).getComponent()).doClick();
        // OK disposes the popup, whereas on a table it only hides the notice.
        assertFalse(popup[0].isDisplayable());
    }

    @Test
    public void theLogGoesToTheLogTabAndTheTabsSwitchTheChatText() throws Exception {
        ChatWindowFrame table = f.open("Carol", "log");
        TextPanel text = table.getChannel().getTextPanel();
        // A chat line typed at the table appears in the chat text with a trailing newline.
        table.getChannel().sendMsg("hello", false, false);
        f.server.send(f.m("ADD_TO_TEXT_LOG", "GAME_ID", "log", "TEXT", "Carol wins 40"));

        // Clicking the log tab at 813,42 replaces the chat text with the log; the chat tab at
        // 739,42 brings "hello" back, so the log text is kept apart from the chat text.
        TableFixture.click(table.stage, 813, 42);
        TableFixture.waitFor(() -> text.inhalt.getText().equals("Carol wins 40"));
        TableFixture.click(table.stage, 739, 42);
        assertEquals("hello\n", text.inhalt.getText());
    }
}
