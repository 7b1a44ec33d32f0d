/*
 * Shows a standalone notice window drawn on a Stage: the constructor builds a notice group holding
 * a background image and an OK button, then opens the frame. showTextMessage fills the text
 * through the parent class and animates the group to the centre of the stored size at opacity 255.
 * Any action reported by the stage disposes the frame. setupContent is overridden to create only
 * the session, and it runs first so the session exists before the sprite calls.
 */
import ani.Stage;

import base.instantwhois.InstantWhoisTarget;
import base.module.Channel;
import base.module.Protocol;
import base.module.Server;

import dalrenex.AnimatedPopupFrame$IOException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.WindowConstants;

public class PopupFrame extends ChatWindowFrame implements ActionListener {

  /**
   * Kept so showTextMessage can place the notice at the centre, e.g. 400 by 300 gives 200 and 150.
   */
  private Dimension size;

  public PopupFrame(Server server, int width, int height) {
    // Only the server is known here; channel, nick, protocol and resources are passed as null.
    setupContent(null, server, null, null, null, null);
    size = new Dimension(width, height);
    stage = new Stage(getServer(), size.width, size.height);
    addComponentListener(this);
    setContentPane(stage);
    stage.setPreferredSize(size);
    pack();
    addGroupSprite(ProtocolConstantChecker.NOTICE_GROUP);
    // The group starts with zero values; showTextMessage later moves it to the centre with 255.
    animateSprite(ProtocolConstantChecker.NOTICE_GROUP, 0, 0, 0, 0, 0.0F, 0.0F, false);
    // Depth 49999 keeps the background just below the OK button at 50001.
    addImageSprite(ProtocolConstantChecker.NOTICE_BACKGROUND, 49999, 
                   loadImage("poker/dialogStatic.png"), null, null, null, 
                   ProtocolConstantChecker.NOTICE_GROUP);
    animateSprite(ProtocolConstantChecker.NOTICE_BACKGROUND, 0, 0, 0, 255, 1.0F, 0.0F, false);
    createButton(ProtocolConstantChecker.NOTICE_OK_BUTTON, 50001, new 
                 Color[]{new Color(223, 184, 185), new Color(165, 125, 125), 
                 new Color(119, 80, 81)}, 0, 0, 100, 22, "OK", 
                 "FLEX_FRAME_OK", ProtocolConstantChecker.NOT_FOUND);
    // Grouping makes the OK button move with the notice group.
    groupSprites(ProtocolConstantChecker.NOTICE_GROUP, ProtocolConstantChecker.NOTICE_OK_BUTTON);
    animateSprite(ProtocolConstantChecker.NOTICE_OK_BUTTON, 0, 0, 60, 255, 1.0F, 0.0F, false);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // Stage actions arrive in actionPerformed, which closes the window.
    stage.setActionListener(this);
    setVisible(true);
  }

  @Override
  public void showTextMessage(String labelText, String text) {
    try {
      super.showTextMessage(labelText, text);
      // Uses the size set in the constructor, so it relies on construction having finished.
      animateSprite(ProtocolConstantChecker.NOTICE_GROUP, 0, size.width / 2, 
                    size.height / 2, 255, 1.0F, 0.0F, false);
    } catch (AnimatedPopupFrame$IOException e) {
    }
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    dispose();
  }

  /**
   * Ignores startSize and resources setup beyond the session; the catch leaves session unchanged
   * on failure.
   */
  @Override
  public void setupContent(Dimension startSize, 
                           Server server, 
                           Channel channel, String nick, 
                           Protocol protocol, 
                           GameResources lib) {
    try {
      session = new ProtocolConstantChecker(channel, server, nick, protocol, lib);
    } catch (AnimatedPopupFrame$IOException e) {
    }
  }

  /**
   * Wraps the single component in an array and hands it to the array overload.
   */
  public void addInstantWhois(Component c, 
                              InstantWhoisTarget.InstantWhoisComponentWrapperFactory wrapperFactory) {
    try {
      addInstantWhois(new Component[]{c});
    } catch (AnimatedPopupFrame$IOException e) {
    } 
  }

}
