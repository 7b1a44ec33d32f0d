/*
 * Provides the abstract base for card game modules: init stores the server, channel, protocol and
 * settings table, and connect then uses them to get a RoomManager connection for the configured
 * port. The connection is shared with other modules through a server property whose key is
 * CONNECTION_KEY plus the port, so a live one is reused and a stale one is removed and its handler
 * closed. A new connection gets a transcoder built from PROTOCOL_SPEC, a started GameResources
 * handler and a login with the one-time password before it is published. init must run before
 * connect, since connect reads settings and server. MessageDialog gives the short notices used
 * while connecting.
 */
import base.module.Channel;
import base.module.Module;
import base.module.Protocol;
import base.module.Server;

import dalrenex.BaseCardgameModule$IOException;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Subclasses supply the game window through createFrame; connection handling and the module
 * accessors live here.
 */
public abstract class CardgameModule implements Module {

  /**
   * The server port is appended to this prefix, so port 4711 gives the property key
   * "cardServerConnection4711", one shared connection per port.
   */
  public static final String CONNECTION_KEY = "cardServerConnection";

  /**
   * Only read by connect, which turns it into the transcoder for each newly created connection.
   */
  private static final String PROTOCOL_SPEC = "1281045530;20;PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;CHANGE_PROTOCOL;CHANNEL_NAME;TEXT;IMAGE;USER_NAME;RED;GREEN;BLUE;COLOR;TOP_FADE_FROM;MIDDLE_FADE_TO;BOTTOM_SOLID;SPECULAR_SHADING;LOGGIN_RESULT;LOGGIN_PROCESSED;WIDTH;HEIGHT;POS_X;POS_Y;SCALE;ROTATE;OPACITY;POSITION;DIMENSIONS;COMPONENT_ID;Z_INDEX;TRANSPARENT_COLOR;TIME_MILLIS;GAME_ID;MONEY_AMOUNT;PASSWORD;LONG;INT;STRING;FLOAT;CLICK_MSG;SIMPLE_POKER_BUTTON;CUSTOM_BUTTON;BASE_COMPONENT;GROUP_MEMBERS;GROUP;REFERENCE_DIMENSIONS;TEXT_LABEL;FILL_TEXT_LABEL;ZIMAGE;ROOM_INIT;POKER_STYLE_PRESETS;POKER_BUTTONS_INIT;POKER_INIT;MENU_BUTTON_SETTING;PRE_SELECT_CONTROL_BUTTON_SETTING;FOLD_BUTTON_SETTING;CHECK_BUTTON_SETTING;BET_BUTTON_SETTING;BET_SLIDER_SETTING;BET_SLIDER_ADJUST_BUTTONS_SETTING;BET_SLIDER_INTERVAL_BUTTONS_SETTING;CHAT_SETTING;MENU_BUTTONS;FOLD_BUTTON;CHECK_BUTTON;CALL_BUTTON;BET_BUTTON;RAISE_BUTTON;POKER_BUTTON_SETTING;FRAME_COLOR;INPUT_BOX_BACKGROUND_COLOR;CHAT_AREA_BACKGROUND_COLOR;MAX_DIMENSIONS;HOVER_IMAGE;CLICK_IMAGE;LEFT_CLICK_FUNCTION;ANIMATE_COMPONENT;DELAYED_REMOVE_COMPONENT;SOUND;PIE_CUTOUT;TURN_CHANGES;ADD_TO_TEXT_LOG;BET_TYPE;MONEY_TYPE;CALL_AMOUNT;CALL_DISPLAY_AMOUNT;MIN_BET_AMOUNT;SELECTED_BET_AMOUNT;FIRST_BET_TAB_AMOUNT;MAX_BET_AMOUNT;MAX_IS_ALLIN;CLICK_BET_INCREMENT;CONTROLLER_ID;TIMEOUT_SOUND;DIRECT_CONTROLS;REMOVE_CONTROLS;SIT_OUT_CHECK_BOX;SIT_OUT_CONTROLS;CHECK_BOX_STATE;ENABLE_MSG;DISABLE_MSG;VISIBLE_STATE;REGULAR_BUTTON;CHECK_BOX_BUTTON;OUT_OF_TURN_CONTROLS;FULL_BUTTON_SETTINGS;OUT_OF_GAME_FLEXFRAME;FINISH_ANIMATION_FIRST;MAIN_COMPONENT;ADDITIONAL_COMPONENTS;ANIMATION_STEP;ANIMATION_FLAG_AND_ARG;ANIMATION_FLAG;ANIMATION_FLAG_ARG;FILENAME;PLAY_OFFSET;ANGLE_ANIMATION;START_ANGLE;END_ANGLE;ANGLE;ADD_HAND_CARDS_IMGS1;ADD_HAND_CARDS_IMGS2;SORT_INDEX;ADD_HAND_CARDS;REMOVE_ALL_HAND_CARDS;SET_ACTIVE_CARDS;JOIN_ROOM;LEAVE_ROOM;LOGIN;LOGOUT;LONG_CONTROLLER;INT_CONTROLLER;FLOAT_CONTROLLER;STRING_CONTROLLER;VOID_CONTROLLER;;5;;20;;;9;;23;;9;;9;;9;;9;;2;;2;;2;;29;30;31;;32;;32;;32;;33;34;35;;0;;37;;3;;3;;3;;3;;6;;6;;2;;41;42;43;44;45;;39;40;;3;;3;;32;45;;4;;9;;5;;9;;5;;4;;9;;6;;9;;26;59;;26;;48;46;49;;11;48;12;;62;63;;47;;62;50;92;;48;26;;62;27;93;94;95;;52;25;65;11;66;12;11;67;12;11;68;12;11;64;12;;73;74;75;76;77;78;79;80;81;;82;83;84;85;86;87;;52;70;71;;88;;88;;88;;88;;88;;88;;88;;88;;39;89;90;91;;11;60;12;;60;;60;;61;;61;;61;;36;;32;;50;;50;;47;;27;;27;;59;;128;129;11;130;12;;48;51;127;;48;134;135;;48;11;136;12;;52;11;66;12;11;67;12;11;68;12;11;64;12;11;96;12;11;97;12;11;98;12;11;99;12;;52;26;;0;;0;;53;;53;;53;;53;;53;;53;;1;;53;;5;;98;;52;102;103;104;105;106;107;108;109;110;111;112;113;;52;;57;118;119;120;121;;52;11;116;12;;0;;59;;59;;0;;125;59;;125;119;120;118;;52;11;66;12;11;67;12;11;122;12;11;123;12;;62;26;36;47;;52;26;;1;;48;;11;48;12;;51;46;11;131;12;;132;133;;0;;4;;9;;51;;137;138;51;;139;;139;;6;;11;68;12;;11;68;12;;3;;52;140;141;11;142;12;11;51;12;;52;;52;11;142;12;;52;;52;;28;54;;;112;55;;112;56;;112;58;;112;57;;112;;:LOGGED_IN;NOT_LOGGED;;MULTIPLES;POT_PARTS;;CHIPS;KNUDDELS;PLAYMONEY;;CHECKED;UNCHECKED;;ALWAYS;WHEN_OPENED;;SPEED_UP_FROM_ZERO;SLOW_DOWN_TO_ZERO;;;";

  /**
   * Stays null until connect runs, and is reset to null when publishing a new connection loses to
   * another module.
   */
  public RoomManager connection = null;

  public Server server;

  public Channel channel;

  public Protocol protocol;

  public Hashtable settings;

  public String moduleId;

  public String gameId;

  /**
   * Returns true once every field is stored; false comes only from the catch below.
   */
  public boolean init(String identifier, Server server, 
                      Channel channel, 
                      Protocol protocol, Hashtable table) {
    try {
      moduleId = identifier;
      this.server = server;
      this.channel = channel;
      this.protocol = protocol;
      settings = table;
      // The settings table must map "gameId" to a String; the value is later used by kill to
      // remove this module's listener.
      gameId = (String)table.get("gameId");
      return true;
    } catch (BaseCardgameModule$IOException e) {
      return false;
    }
  }

  public abstract ChatWindowFrame createFrame(GameResources resources, boolean[] soundFlags, 
                                              boolean[] timeoutSoundFlags);

  /**
   * Locks on the runtime class, so calls from modules of the same concrete class run one at a
   * time.
   */
  public boolean connect() {
    synchronized (getClass()) {
      // reuse the connection shared on the server for this port if there is one
      if (connection == null || connection.isDisconnected()) {
        connection = (RoomManager)server.getProperty(CONNECTION_KEY + getServerPort());
      }
      // A shared connection logged in under another nick is not reused as it is; closing its
      // handler leaves the next check to decide whether it is replaced.
      if (connection != null && !(connection.matchesKey(server.getNick()))) {
        GameResources handler = connection.getHandler();
        if (handler != null)
          handler.close();
      }
      if (connection == null || connection.isDisconnected()) {
        // Clears the stale shared entry and closes its handler before a replacement is built, so
        // two handlers for the same port are not left running.
        Object previous = server.removeProperty(CONNECTION_KEY + getServerPort());
        if (previous instanceof RoomManager) {
          GameResources handler = ((RoomManager)previous).getHandler();
          if (handler != null)
            handler.close();
        }
        Protocol proto = Protocol.getTranscoder(PROTOCOL_SPEC);
        connection = new RoomManager(server, proto, server.getNick(), getServerPort());
        // The handler gets a one-element port array holding the same port as the property key, and
        // is linked to the connection before start.
        GameResources lib = new GameResources(proto, server.getHost(), 
                                              new int[]{getServerPort()}, 
                                              connection);
        connection.setHandler(lib);
        lib.start();
        // With a 2000 ms delay this dialog appears only if login is still running then; hiding it
        // right after login keeps a quick login from flashing it.
        MessageDialog connectingDialog = 
          new MessageDialog(StringTable.get(120), 
                            StringTable.get(121), 
                            2000);

        boolean loggedIn = connection.login((String)settings.get("oneTimePassword"));
        connectingDialog.visible = false;
        connectingDialog.dispose();
        if (loggedIn) {
          // another module may have registered a connection meanwhile; retry then
          if (server.setProperty(CONNECTION_KEY + getServerPort(), connection)) {
            return true;
          } else {
            lib.close();
            connection = null;
            // The retry finds the connection the other module published and reuses it instead of
            // building a third.
            return connect();
          }
        } else {
          // On a failed login the error notice is shown at once (time 0), then the channel is
          // disposed and this module's listener removed.
          lib.close();
          new MessageDialog(StringTable.get(120), 
                            StringTable.get(122), 
                            0);
          channel.dispose();
          kill();
          return false;
        }
      }
    }
    // Reached when a live connection from the server property or an earlier call is reused.
    return true;
  }

  /**
   * Accepts any value whose toString parses as an int, so both 4711 and "4711" give 4711; 0 is
   * returned only when the catch fires.
   */
  public int getServerPort() {
    try {
      return Integer.parseInt(settings.get("serverPort").toString());
    } catch (BaseCardgameModule$IOException e) {
    }
    return 0;
  }

  /**
   * Does nothing before a connection exists; otherwise unregisters this module for its gameId on
   * the shared connection.
   */
  public void kill() {
    if (connection != null) {
      connection.removeListener(gameId, this);
    }
  }

  public String getModuleID() {
    return moduleId;
  }
  
  public Channel getChannel() {
    return channel;
  }
  
  public Server getServer() {
    return server;
  }

  /**
   * A small non-editable text window that either opens at once or waits for a one-shot timer.
   */
  public static class MessageDialog extends BaseFrame implements ActionListener {

    /**
     * Read when the timer fires; setting it to false before then cancels a delayed showing.
     */
    public boolean visible = true;

    public MessageDialog(String title, String message, int time) {
      setTitle(title);
      setSize(250, 200);
      JPanel panel = new JPanel();
      JTextArea area = new JTextArea();
      panel.setLayout(new GridLayout(1, 1));
      area.setEditable(false);
      area.setLineWrap(true);
      area.setText(message);
      panel.add(area);
      setContentPane(panel);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // a time of 0 shows the dialog at once, otherwise only after the delay
      if (time == 0) {
        setVisible(true);
      } else {
        // A single non-repeating tick calls actionPerformed once after the delay.
        Timer t = TimerUtil.createTimer(time, this);
        t.setRepeats(false);
        t.start();
      }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      try {
        // Applies the flag at that moment, so a dialog hidden in the meantime stays hidden.
        setVisible(visible);
      } catch (BaseCardgameModule$IOException e) {
      }
    }

  }
}
