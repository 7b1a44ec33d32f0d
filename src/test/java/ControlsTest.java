/*
 * Checks that the controls a server message puts on the table send their messages: a numeric click
 * message comes back as a VOID_CONTROLLER protocol with that number as CONTROLLER_ID, and a text
 * one is written to the chat channel. Each test opens its own table through its own fixture in the
 * @Before step, then presses buttons directly or clicks stage coordinates and reads the next
 * protocol of the expected type from the fixture's server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import base.GraphicalButton;
import base.module.Protocol;

import org.junit.Before;
import org.junit.Test;

/** A control sends its message to the server or the chat channel. */
public class ControlsTest {
    private final TableFixture f;
    private ChatWindowFrame table;

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh fixture and
     * connection.
     */
    public ControlsTest() throws Exception {
        f = new TableFixture();
    }

    @Before
    public void putControlsOnTheTable() throws Exception {
        table = f.open("Alice", "controls");
        // Button 43 is a check box that starts in state 1 and has separate enable and disable
        // messages, 8 and 9.
        f.server.send(f.m("OUT_OF_TURN_CONTROLS", "GAME_ID", "controls",
                "REGULAR_BUTTON", new Object[] {f.m("REGULAR_BUTTON", "FULL_BUTTON_SETTINGS", f.button(41, 0, 0, "Sit in"), "CLICK_MSG", "7"),
                        f.m("REGULAR_BUTTON", "FULL_BUTTON_SETTINGS", f.button(42, 100, 0, "Lobby"), "CLICK_MSG", "/lobby")},
                "CHECK_BOX_BUTTON", new Object[] {f.m("CHECK_BOX_BUTTON", "FULL_BUTTON_SETTINGS", f.button(43, 200, 0, "Away"),
                        "ENABLE_MSG", f.m("ENABLE_MSG", "CLICK_MSG", "8"), "DISABLE_MSG", f.m("DISABLE_MSG", "CLICK_MSG", "9"),
                        "CHECK_BOX_STATE", (byte) 1)}));
        // Waiting until the status group is fully opaque makes sure the controls are placed before
        // any test presses them.
        TableFixture.waitFor(() -> table.getSprite(ProtocolConstantChecker.STATUS_GROUP).lastAnimationStep().opacity == 255);
    }

    /**
     * Presses the Swing button inside the sprite, so no stage coordinates are involved.
     */
    private void press(int id) {
        ((GraphicalButton) ((ComponentSprite) table.getSprite(id)).getComponent()).doClick();
    }

    @Test
    public void aButtonWithANumberSendsThatController() throws Exception {
        press(41);
        // Button 41 was sent with click message "7", so the controller number 7 is expected.
        assertEquals(7, f.next("VOID_CONTROLLER").getLong("CONTROLLER_ID"));
    }

    @Test
    public void aLabelledButtonIsPlacedAndSendsItsCommand() throws Exception {
        // Placed at 500,400 without the server, so the click below lands on it and its message "6"
        // must arrive.
        table.addLabelledButton(45, 60000, 500, 400, 0, 80, "poker/button.png", null, null, "Deal", "6");
        TableFixture.click(table.stage, 500, 400);
        assertEquals(6, f.next("VOID_CONTROLLER").getLong("CONTROLLER_ID"));
    }

    @Test
    public void checkBoxesImagesChatCommandsAndLongControllers() throws Exception {
        // The first press sends the enable message 8 and the second the disable message 9, so the
        // box toggles between presses.
        press(43);
        assertEquals(8, f.next("VOID_CONTROLLER").getLong("CONTROLLER_ID"));
        press(43);
        assertEquals(9, f.next("VOID_CONTROLLER").getLong("CONTROLLER_ID"));

        f.server.send(f.m("TURN_CHANGES", "GAME_ID", "controls", "ZIMAGE", new Object[] {f.image(44, 300, 300, "5")}));
        // The image only counts as placed once it has an animation step; clicking earlier could
        // miss it.
        TableFixture.waitFor(() -> table.getSprite(44) != null && table.getSprite(44).lastAnimationStep() != null);
        TableFixture.click(table.stage, 300, 300);
        assertEquals(5, f.next("VOID_CONTROLLER").getLong("CONTROLLER_ID"));

        // A long controller carries both the controller number and its value, here 12 and 500.
        table.sendLongController(12, 500);
        Protocol controller = f.next("LONG_CONTROLLER");
        assertEquals(12, controller.getLong("CONTROLLER_ID"));
        assertEquals(500, controller.getLong("LONG"));

        press(42);
        // Text click messages such as "/lobby" are not sent to the server but appear as lines in
        // the channel's chat text; the control with id 32788 is expected to write "/admincall -".
        press(32788);
        String chat = table.getChannel().getTextPanel().inhalt.getText();
        assertTrue(chat.contains("/lobby\n"));
        assertTrue(chat.contains("/admincall -\n"));
    }
}
