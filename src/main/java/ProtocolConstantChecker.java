import base.module.Channel;
import base.module.Protocol;
import base.module.Server;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Haelt Channel, Server, Spiel-Id, Protokoll und Ressourcen eines Spielmoduls und enthaelt eine
 * Pruefung, die die oeffentlichen Konstanten von Datenklassen auf doppelte Werte untersucht.
 */

public class ProtocolConstantChecker  {

	/**
	 * Konstruktor mit allen Grundobjekten des Spielmoduls
	 */
	public ProtocolConstantChecker(Channel channel, Server server, String gameId, Protocol protocol, GameResources resources) {
		this.channel = channel;
		this.server = server;
		// A null game id is stored as an empty string and other ids are trimmed, so getGameId
		// never returns null.
		this.gameId = ((gameId==null)?"":gameId.trim());
		this.protocol = protocol;
		this.resources = resources;
	}
	
	
	/**
	 * @return Channel auf den das Game-Modul zugreift
	 */
	public Channel getChannel() {
		return channel;
	}
	

	/**
	 * @return Server auf den das Game-Modul zugreift
	 */
	public Server getServer() {
		return server;
	}


	/**
	 * @return ID des Spiels
	 */
	public String getGameId() {
		return gameId;
	}


	/**
	 * @return Protokoll des Moduls
	 */
	public Protocol getProtocol() {
		return protocol;
	}


	/**
     * Liefert die Spielressourcen
     * @return die Spielressourcen
     */
    public GameResources getResources()
    {
        return resources;
    }

	private final Channel channel;
	private final Server server;
	private final String gameId;
	private final Protocol protocol;
	private final GameResources resources;

	
	/** Konstante fuer nicht gesetzt */
	  public final static int NOT_FOUND = -32769;

	/** Grauer Schleier ueber dem Tisch nach Verbindungsverlust */
	public final static int LEAVE_OVERLAY = 32790;

	/** Button zum Verlassen des Tisches nach Verbindungsverlust */
	public final static int LEAVE_BUTTON = 32791;

	/** Gruppen-Id der Statusanzeige, die die Kontrollelemente ausserhalb des eigenen Zugs enthaelt */
	public final static int STATUS_GROUP = 32773;

	/** Gruppen-Id der Kontrollelemente im eigenen Zug */
	public final static int TURN_CONTROLS_GROUP = 32772;

	/** Gruppen-Id der Kontrollelemente ausserhalb des eigenen Zugs */
	public final static int OUT_OF_TURN_GROUP = 32775;

	/** Reiter des Chats */
	public final static int CHAT_TAB = 32881;

	/** Reiter des Spielprotokolls */
	public final static int LOG_TAB = 32882;

	/** Text der Meldung */
	public final static int NOTICE_TEXT = 32769;

	/** Ueberschrift der Meldung */
	public final static int NOTICE_TITLE = 32778;

	/** OK-Button der Meldung */
	public final static int NOTICE_OK_BUTTON = 32770;

	/** Gruppen-Id der Meldung */
	public final static int NOTICE_GROUP = 32776;

	/** Hintergrundbild der Meldung */
	public final static int NOTICE_BACKGROUND = 32787;

	/** Button fuer den Admin-Ruf */
	public final static int ADMIN_BUTTON = 32788;

	/** Hilfe-Button */
	public final static int HELP_BUTTON = 32789;

	/** Gruppen-Id des Ton-Schalters */
	public final static int SOUND_SWITCH_GROUP = 32887;

	/** Ton-Schalter: alle Toene an */
	public final static int SOUND_ALL = 32888;

	/** Ton-Schalter: nur der Timeout-Ton */
	public final static int SOUND_TIMEOUT_ONLY = 32889;

	/** Ton-Schalter: alle Toene aus */
	public final static int SOUND_OFF = 32890;

	/**
	 * These int pairs share values (NONE and ZERO_ALT 0, SECOND and TWO_ALT 2, THIRD and THIRD_ALT
	 * 3). checkFieldCollisions reports them.
	 */
	public final static int NONE = 0;
	public final static int FIRST = 1;
	public final static int THIRD = 3;
	public final static int THIRD_ALT= 3;
	public final static int LARGE_LIMIT = 50000;
	public final static int SECOND = 2;
	public final static int MAX_LIMIT = 60000;
	public final static int RESERVED_BLOCK = 49000;
	public final static int HIGH_CODE = 32967;
	public final static int TOP_CODE = 42767;
	public final static int ZERO_ALT = 0;
	public final static int TWO_ALT = 2;


	
	public static  void checkFieldCollisions(String[] args)  {
	   System.out.println("start");
	    
	    ArrayList classNames = new ArrayList();   
	    
	    classNames.add("ProtocolConstantChecker.class");
	    classNames.add("poker.PokerFrameData.class");

	    defaultFile: for (int pos = 0; pos < classNames.size(); pos++) { 
	        
	      String next = classNames.get(pos).toString();
    
	      if (!next.endsWith(".class"))
	        continue;
 
	      // This turns a file path into a class name. "./bin/classes/poker/X.class" becomes
	      // "poker.X", and "poker.PokerFrameData.class" becomes "poker.PokerFrameData".
	      String check = next.replace("/", "\\").replace(".\\bin\\classes\\", "").replace("\\", ".").replace(".class", "");
	      System.out.println("checking: " + check);
	      
	      try {
	        Class myClass = Class.forName(check);
	        
	        if (myClass.isInterface())
	          continue defaultFile;
	        
	        // getFields returns public fields only, inherited ones included.
	        Field[] fields = myClass.getFields();
	        
	        Constructor[] cons = myClass.getConstructors();
	        
	        // Klasse einmal instanziieren; vorhandene Konstruktoren werden mit null-Argumenten aufgerufen
	        if (cons.length == 0) {
	          myClass.newInstance();
	        }
	        else {
	          int dummyParams = cons[0].getParameterTypes().length;
	        
	          // The first public constructor is called with all arguments null. A primitive
	          // parameter then throws IllegalArgumentException, which the outer catch prints, and
	          // that class's fields are not checked.
	          cons[0].newInstance(new Object[dummyParams]);
	        } 
	        
	        HashMap collisionCheckHashMap = new HashMap();
	        
	        for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
	          try {
	            // Z_INDEX-, TEXT_LABEL_STATE- und byte-Konstanten werden nicht abgeglichen
	            if (fields[fieldIndex].getName().startsWith("Z_INDEX") ||
	                fields[fieldIndex].getName().startsWith("TEXT_LABEL_STATE") ||
	                (fields[fieldIndex].getType() == byte.class))
	              continue;
	            
	            // get(null) works only for static fields. An instance field throws, its trace is
	            // printed, and the loop continues.
	            fields[fieldIndex].setAccessible(true);
	            
	            // The map runs from value to name, so put returns the earlier name for an equal
	            // value. Equality uses equals, so an Integer 3 and a Short 3 do not collide.
	            Object old = collisionCheckHashMap.put(fields[fieldIndex].get(null), fields[fieldIndex].getName());
	            
	            if (old != null) {
	              System.out.println("Collision of values: " + fields[fieldIndex].getName() + " == " + old.toString());
	            }
	          }
	          catch (Exception e) {
	            e.printStackTrace();
	          }

	        }
	      }
	      catch (Exception e) {
	          e.printStackTrace();
	      }
	    }	    
	}
 

}
