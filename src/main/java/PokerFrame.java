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
        showAdminCallDialog();
        // the hidden notice dialog that showTextMessage fills and its OK button hides
        showOkDialog("poker/dialogStatic.png", this.buttonColors);
        // the sound switch: all sounds, only the timeout sound, no sound
        addGroupSprite(32887);
        animateSprite(32887, 0, 895, 15, 255, 1.0f, 0.0f, false);
        addImageSprite(32888, 60000, loadImage("poker/sound_all.png"), null, null, "++SoundAll", 32887);
        addImageSprite(32889, 60000, loadImage("poker/sound_timeout.png"), null, null, "++SoundTimeout", 32887);
        addImageSprite(32890, 60000, loadImage("poker/sound_off.png"), null, null, "++SoundOff", 32887);
        updateTabVisibility();
    }

    public void actionPerformed(ActionEvent event) {
        if (!handleAction(event)) {
            handleCommand(event);
        }
    }
}
