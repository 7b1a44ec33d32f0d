/*
 * Checks how the client table applies server messages. Each test opens a table under its own nick
 * and game id, sends a message through the fixture's server, and polls the client's sprites until
 * the change shows. One test sends a single TURN_CHANGES with a group, label, text, images, an
 * animation, a delayed removal, a sound and a pie cutout. The other shows out-of-turn controls in
 * the status group, hides them on REMOVE_CONTROLS, and replaces them with the next set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ani.AnimationStep;
import ani.Sprite;

import base.GraphicalButton;

import java.awt.geom.Arc2D;

import org.junit.Test;

/** A turn changes the table; controls out of turn show and hide. */
public class TableTest {
    private final TableFixture f;

    /**
     * JUnit builds one instance per test method, so each test gets its own server on its own port.
     */
    public TableTest() throws Exception {
        f = new TableFixture();
    }

    @Test
    public void aTurnChangesTheTable() throws Exception {
        ChatWindowFrame table = f.open("Alice", "turn");
        table.toFront();
        table.requestFocus();
        TableFixture.waitFor(() -> table.isFocused());
        // Group 20 holds label 21. The animation moves image 22 and takes label 21 along with it,
        // image 23 is removed after 300 ms, and the pie cutout runs on image 22.
        f.server.send(f.m("TURN_CHANGES", "GAME_ID", "turn", "GROUP", new Object[] {f.group(20, 100, 50, (short) 21)},
                "TEXT_LABEL", new Object[] {f.label(21, 5, 5)}, "FILL_TEXT_LABEL", new Object[] {f.fill(21, "Pot: 50")},
                "ZIMAGE", new Object[] {f.image(22, 300, 300, ""), f.image(23, 400, 300, "")},
                "ANIMATE_COMPONENT", new Object[] {f.m("ANIMATE_COMPONENT", "MAIN_COMPONENT", f.m("MAIN_COMPONENT", "COMPONENT_ID", (short) 22),
                        "ADDITIONAL_COMPONENTS", f.m("ADDITIONAL_COMPONENTS", "COMPONENT_ID", new Object[] {(short) 21}),
                        "ANIMATION_STEP", new Object[] {f.m("ANIMATION_STEP", "TIME_MILLIS", 100, "POSITION", f.position(310, 310)),
                                f.m("ANIMATION_STEP", "TIME_MILLIS", 200, "POSITION", f.position(320, 330))})},
                "DELAYED_REMOVE_COMPONENT", new Object[] {f.m("DELAYED_REMOVE_COMPONENT", "COMPONENT_ID", (short) 23, "TIME_MILLIS", 300,
                        "FINISH_ANIMATION_FIRST", false)},
                "SOUND", new Object[] {f.m("SOUND", "COMPONENT_ID", (short) 24, "FILENAME", "poker/deal.wav")},
                "PIE_CUTOUT", new Object[] {f.m("PIE_CUTOUT", "COMPONENT_ID", (short) 22, "ANGLE_ANIMATION", new Object[] {
                        f.m("ANGLE_ANIMATION", "START_ANGLE", f.m("START_ANGLE", "ANGLE", 0f), "END_ANGLE", f.m("END_ANGLE", "ANGLE", 0.25f),
                                "TIME_MILLIS", 500)})}));
        // The printed sound line shows that the message was handled; the file name has gained a
        // pics/ prefix.
        TableFixture.waitFor(() -> TableFixture.printed.toString().contains("sound: pics/poker/deal.wav"));
        LabelSprite label = (LabelSprite) table.getSprite(21);
        assertEquals("Pot: 50", label.getText());
        // The label's group id is the group's component id as text.
        assertEquals("20", label.getGroupID());
        // The label's box is a separate stage sprite, with the id "21C_BOX".
        assertNotNull(table.stage.getSprite("21C_BOX"));
        AnimationStep image = table.getSprite(22).lastAnimationStep();
        // The stage shows a sprite at its last step, here the second ANIMATION_STEP position (320,
        // 330).
        assertEquals(320, image.x);
        assertEquals(330, image.y);
        assertTrue(image.cut instanceof Arc2D);
        // An END_ANGLE of 0.25 of a turn gives an arc extent of 0.25 * 360 = 90 degrees.
        assertEquals(90.0, ((Arc2D) image.cut).getAngleExtent(), 0.01);
        // Label 21 was listed in ADDITIONAL_COMPONENTS, so its last step also ends at x 320.
        assertEquals(320, label.lastAnimationStep().x);
        // Image 23 still exists right after handling and must be gone once its 300 ms delay has
        // passed.
        assertNotNull(table.getSprite(23));
        TableFixture.waitFor(() -> table.getSprite(23) == null);
    }

    @Test
    public void controlsOutOfTurnShowInTheStatusGroupUntilRemoved() throws Exception {
        ChatWindowFrame table = f.open("Bob", "controls");
        // The label sits 30 above the buttons. The regular button sends "7", and the check box
        // sends "8" when it is checked and "9" when it is cleared.
        f.server.send(f.m("OUT_OF_TURN_CONTROLS", "GAME_ID", "controls", "TEXT_LABEL", new Object[] {f.label(30, 0, -30)},
                "REGULAR_BUTTON", new Object[] {f.m("REGULAR_BUTTON", "FULL_BUTTON_SETTINGS", f.button(31, 0, 0, "Sit in"), "CLICK_MSG", "7")},
                "CHECK_BOX_BUTTON", new Object[] {f.m("CHECK_BOX_BUTTON", "FULL_BUTTON_SETTINGS", f.button(32, 100, 0, "Away"),
                        "ENABLE_MSG", f.m("ENABLE_MSG", "CLICK_MSG", "8"), "DISABLE_MSG", f.m("DISABLE_MSG", "CLICK_MSG", "9"))}));
        // The status group reaching full opacity shows that the controls are in place.
        TableFixture.waitFor(() -> table.getSprite(ProtocolConstantChecker.STATUS_GROUP).lastAnimationStep().opacity == 255);
        for (int id = 30; id <= 32; id++) assertEquals("32775", table.getSprite(id).getGroupID());
        Sprite button = table.getSprite(31);
        assertTrue(((ComponentSprite) button).getComponent() instanceof GraphicalButton);
        // The stage sets a component's visibility only during layout, so layout must run before
        // the check.
        table.stage.doLayout();
        assertTrue(((ComponentSprite) button).getComponent().isVisible());

        f.server.send(f.m("REMOVE_CONTROLS", "GAME_ID", "controls"));
        // REMOVE_CONTROLS fades the status group to opacity 0, and the stage then hides every
        // member of that group.
        TableFixture.waitFor(() -> table.getSprite(ProtocolConstantChecker.STATUS_GROUP).lastAnimationStep().opacity == 0);
        table.stage.doLayout();
        assertFalse(((ComponentSprite) button).getComponent().isVisible());

        // the next controls replace the old ones
        f.server.send(f.m("OUT_OF_TURN_CONTROLS", "GAME_ID", "controls", "TEXT_LABEL", new Object[] {f.label(33, 0, 0)}));
        TableFixture.waitFor(() -> table.getSprite(33) != null);
        // Control 31 from the first set is gone once the new controls have arrived.
        assertNull(table.getSprite(31));
    }
}
