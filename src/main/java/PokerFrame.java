import base.module.Channel;
import base.module.Protocol;
import base.module.Server;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

/**
 * The poker table: the server's components on the stage and the chat column at the right of the 1000x680 table.
 */
public class PokerFrame extends ChatWindowFrame {

    public void setupContent(Dimension size, Server server, Channel channel, String name, Protocol protocol, GameResources resources) {
        this.session = new ProtocolConstantChecker(channel, server, name, protocol, resources);
        buildLayout(size);
        this.stage.setActionListener(this);
        addChatPanel(250, 870);
        addNicklist(250, 870);
        setTabTitles("poker/tab_chat.png", "poker/tab_chat_off.png", "poker/tab_log.png", "poker/tab_log_off.png");
        addAdminCallButton();
        // the hidden notice dialog that showTextMessage fills and its OK button hides
        showOkDialog("poker/dialogStatic.png", this.buttonColors);
        // the sound switch: all sounds, only the timeout sound, no sound
        addGroupSprite(ProtocolConstantChecker.SOUND_SWITCH_GROUP);
        // The switch group sits at (895, 15) at full opacity; SoundAndResizeTest clicks that point
        // to cycle the switch.
        animateSprite(ProtocolConstantChecker.SOUND_SWITCH_GROUP, 0, 895, 15, 255, 1.0f, 0.0f, false);
        addImageSprite(ProtocolConstantChecker.SOUND_ALL, 60000, loadImage("poker/sound_all.png"), null, null, "++SoundAll", ProtocolConstantChecker.SOUND_SWITCH_GROUP);
        addImageSprite(ProtocolConstantChecker.SOUND_TIMEOUT_ONLY, 60000, loadImage("poker/sound_timeout.png"), null, null, "++SoundTimeout", ProtocolConstantChecker.SOUND_SWITCH_GROUP);
        addImageSprite(ProtocolConstantChecker.SOUND_OFF, 60000, loadImage("poker/sound_off.png"), null, null, "++SoundOff", ProtocolConstantChecker.SOUND_SWITCH_GROUP);
        // Makes the image for the current shared flags the shown one; a new table starts on the
        // SOUND_ALL image.
        updateSoundSwitch();
    }

    public void actionPerformed(ActionEvent event) {
        // handleAction returns false when it did not take the event. Only then is the event
        // handled as a command.
        if (!handleAction(event)) {
            handleCommand(event);
        }
    }
}
