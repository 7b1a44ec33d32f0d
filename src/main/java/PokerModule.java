import base.module.Channel;
import base.module.Protocol;
import base.module.Server;

import java.util.Hashtable;

/**
 * Das Poker-Modul: meldet sich am Kartenserver an, betritt den Raum des Spiels und zeigt den Tisch in einem PokerFrame.
 */
public class PokerModule extends CardgameModule {

  @Override
  public boolean init(String identifier, Server server, 
                      Channel channel, 
                      Protocol protocol, Hashtable table) {
    // Either a failing super.init or a failing connect ends init with false, before any listener
    // is added or room is joined.
    if (!super.init(identifier, server, channel, protocol, table) || !connect()) {
      return false;
    }
    // The listener is added before joinRoom, so a reply to the join finds it.
    connection.addListener(gameId, this);
    connection.joinRoom(channel, gameId);
    return true;
  }

  /** Alle Tische teilen die Ton-Schalter ueber die gegebenen Arrays. */
  @Override
  public ChatWindowFrame createFrame(GameResources resources, boolean[] soundFlags, 
                                     boolean[] timeoutSoundFlags) {
    PokerFrame frame = new PokerFrame();
    // Only the array references are stored, so the sound switch on one table changes the flags of
    // every table.
    frame.soundFlags = soundFlags;
    frame.timeoutSoundFlags = timeoutSoundFlags;
    return frame;
  }
}
