/*
 * Checks the sound switch that all tables of one chat client share, the conditions that decide
 * whether a sound plays, the stopping of the looping timeout sound, and how a resized table keeps
 * its proportions. Sound state lives in one-element boolean arrays that every table and condition
 * refers to, so a change made at one table shows at the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import base.GroupChat;

import java.awt.Dimension;

import javax.swing.JFrame;

import org.junit.Test;

/** The sound switch and the resized table. */
public class SoundAndResizeTest {
    private final TableFixture f;

    public SoundAndResizeTest() throws Exception {
        f = new TableFixture();
    }

    /**
     * Returns the id of the last sound sprite in the SOUND_ALL to SOUND_OFF range that is fully
     * opaque, or 0 if none is; it relies on those ids being consecutive.
     */
    private static int shown(ChatWindowFrame table) {
        int shown = 0;
        for (int id = ProtocolConstantChecker.SOUND_ALL; id <= ProtocolConstantChecker.SOUND_OFF; id++) {
            if (table.getSprite(id).lastAnimationStep().opacity == 255) shown = id;
        }
        return shown;
    }

    @Test
    public void theSoundSwitchCyclesForEveryTable() throws Exception {
        GroupChat chat = new GroupChat("Alice");
        ChatWindowFrame first = f.open(new PokerModule(), chat, "sound1");
        ChatWindowFrame second = f.open(new PokerModule(), chat, "sound2");
        // Both tables hold the same arrays, so a switch at one changes the other.
        assertSame(first.soundFlags, second.soundFlags);
        assertEquals(ProtocolConstantChecker.SOUND_ALL, shown(first));
        // The switch sits at 895,15; each click moves all to timeout only (sound off, timeout on),
        // then to off (both off), then back to all.
        TableFixture.click(first.stage, 895, 15);
        assertFalse(second.soundFlags[0]);
        assertTrue(second.timeoutSoundFlags[0]);
        assertEquals(ProtocolConstantChecker.SOUND_TIMEOUT_ONLY, shown(first));
        TableFixture.click(first.stage, 895, 15);
        assertFalse(second.timeoutSoundFlags[0]);
        assertEquals(ProtocolConstantChecker.SOUND_OFF, shown(first));
        TableFixture.click(first.stage, 895, 15);
        assertTrue(second.soundFlags[0] && second.timeoutSoundFlags[0]);
        assertEquals(ProtocolConstantChecker.SOUND_ALL, shown(first));
    }

    @Test
    public void soundsPlayOnlyWhileOnAndFocusedAndTheTimeoutSoundStops() throws Exception {
        JFrame window = new JFrame();
        boolean[] flags = {true};
        // The flag is on, but a window that was never shown has no focus, so no sound plays.
        assertFalse(new FocusedWindowCondition(flags, window).compute());
        SwitchableCondition timeout = new SwitchableCondition(flags);
        // The copy keeps its own disabled state: disabling the original leaves the copy on until
        // its own flag is cleared.
        SwitchableCondition copy = new SwitchableCondition(timeout);
        timeout.setDisabled(true);
        assertFalse(timeout.compute());
        assertTrue(copy.compute());
        copy.setFlag(false);
        assertFalse(copy.compute());
        try {
            // A flag condition accepts only a one-element array; two elements throw
            // IllegalArgumentException.
            new FlagCondition(new boolean[2]);
            throw new AssertionError("two flags accepted");
        } catch (IllegalArgumentException e) {
        }

        ChatWindowFrame table = f.open("Bob", "loop");
        // The first sound is stopped by stopLoopingSound and the second by hideAll; once the third
        // has played and 400 ms more have passed, neither earlier file may have been played.
        table.playLoopingSound(1, "poker/timeout.wav", 300);
        table.stopLoopingSound();
        table.playLoopingSound(2, "poker/timeout2.wav", 300);
        table.hideAll();
        table.playLoopingSound(3, "poker/timeout3.wav", 100);
        TableFixture.waitFor(() -> TableFixture.printed.toString().contains("sound: pics/poker/timeout3.wav"));
        Thread.sleep(400);
        assertFalse(TableFixture.printed.toString().contains("timeout.wav"));
        assertFalse(TableFixture.printed.toString().contains("timeout2.wav"));
    }

    /**
     * Sets the window's inner size, waits for the stage to reach the expected size, then checks
     * again after 600 ms so a later layout pass cannot change it.
     */
    private static void resize(ChatWindowFrame table, int width, int height, int expectedWidth, int expectedHeight) throws Exception {
        GroupChat.setInnerSize(table, width, height);
        TableFixture.waitFor(() -> table.stage.getSize().equals(new Dimension(expectedWidth, expectedHeight)));
        Thread.sleep(600);
        assertEquals(new Dimension(expectedWidth, expectedHeight), table.stage.getSize());
    }

    @Test
    public void aResizedTableKeepsItsProportions() throws Exception {
        // The scale is width/1000 or height/680: 800x680 gives 0.8 and 1.0, the smaller, 800x544;
        // 900x544 gives 0.9 and 0.8, the larger, 900x612; 500 wide is raised to 650, 0.65,
        // 650x442; 2600x442 gives 2.6 and 0.65, and since 2.6 would pass the screen the smaller is
        // used, 650x442.
        ChatWindowFrame table = f.open("Carol", "resize");
        // narrower: the smaller scale
        resize(table, 800, 680, 800, 544);
        // wider only: the larger scale
        resize(table, 900, 544, 900, 612);
        // never narrower than 650
        resize(table, 500, 612, 650, 442);
        // wider only, but past the screen: the smaller scale
        resize(table, 2600, 442, 650, 442);
    }
}
