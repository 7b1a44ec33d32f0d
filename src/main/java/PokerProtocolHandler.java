/*
 * Turns incoming card-game protocol packets into actions on the game window registered for the
 * packet's GAME_ID. handleProtocol passes each packet to dispatchProtocol, which branches on the
 * type name. Frames and modules are found through a RoomManager stored as a property on the chat,
 * under CONNECTION_KEY followed by the server port. ROOM_INIT creates or reuses a frame, and
 * ROOM_INIT and TURN_CHANGES both build groups first, then text labels, fill texts and images, so
 * each component can be placed into a group whose member ids are already collected. The two
 * one-element flag arrays are handed to every frame this handler creates, and most methods swallow
 * BaseCardgameProtocolTreatment.Exception and return false, null or nothing.
 */
import base.GraphicalButton;
import base.GroupChat;
import base.GroupFrame;
import base.module.Channel;
import base.module.Protocol;
import base.module.Server;

import dalrenex.BaseCardgameProtocolTreatment;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Behandelt ankommende Kartenspiel-Pakete und setzt sie in Aktionen auf dem zugehoerigen Spielfenster um.
 */
public class PokerProtocolHandler  {
	
	/**
	 * The server given to the constructor, cast to GroupChat; it holds the connection property and
	 * supplies the nick for window titles and the parent for message popups.
	 */
	public final GroupChat chat;
	/**
	 * Appended to CONNECTION_KEY in getConnection, so handlers for different ports look up
	 * different RoomManagers.
	 */
	public final int serverPort;
	
	/** Flags, die neu erzeugten Spielfenstern uebergeben werden */
	public final boolean[]  soundFlags = new boolean[1];
	
	/** Flags, die neu erzeugten Spielfenstern uebergeben werden */
	public final boolean[]  timeoutSoundFlags = new boolean[1];		
	
	
	/**
	 * The server must really be a GroupChat, or the cast below throws ClassCastException. Both
	 * sound flags start at true before any frame receives the arrays.
	 */
	public PokerProtocolHandler(Server server, int serverPort) {
		soundFlags[0] = true;
		timeoutSoundFlags[0] = true;
		this.chat = (GroupChat) server;
		this.serverPort = serverPort;
	}
	

	/** Liefert immer true. */
	public  boolean acceptsFrame(ChatWindowFrame frame) {
		// Accepts every frame without inspecting it, including null.
		return true;
	}



	/** Liefert immer true. */
	public  boolean acceptsModule(CardgameModule module) {
		return true;
	}


	
	
	/** 
	 * Behandelt ein komplettes Paket; Protokollfehler werden ignoriert.
	 */
	public  void handleProtocol(Protocol p) {
		// The boolean from dispatchProtocol is dropped. Only
		// BaseCardgameProtocolTreatment.Exception is swallowed, so other runtime exceptions such
		// as ClassCastException reach the caller.
		try {
			dispatchProtocol(p);
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
		}
	}
	/**
	 * 
	 * Verteilt ein Paket anhand seines Typs auf die passende Behandlung.
	 * 
	 * @return true fuer ROOM_INIT, OUT_OF_GAME_FLEXFRAME, PRE_SELECT_CONTROLS und ADD_TO_TEXT_LOG
	 */
	public boolean dispatchProtocol(Protocol p) {
		// Most branches compare this name with equals, while ADD_TO_TEXT_LOG and
		// OUT_OF_TURN_CONTROLS are tested with p.isType.
		String msgType = p.getTypeName();

		// Null when the packet is null or has no readable GAME_ID, which in turn makes getFrame
		// return null.
		String gameId = getGameId(p);

		// Looked up before branching. The ROOM_INIT branch ignores it and handleRoomInit looks the
		// frame up again, while OUT_OF_GAME_FLEXFRAME may receive null and then opens a popup.
		ChatWindowFrame frame = getFrame(gameId);
		
		if (msgType.equals("ROOM_INIT")) {
			handleRoomInit(p);
			return true;
		}
		else if (msgType.equals("OUT_OF_GAME_FLEXFRAME")) {
			showMessage(p, frame);
			return true;
		}
		else { 
			// ohne Spielfenster werden die uebrigen Pakete ignoriert
			if (frame == null) 
				return false;
		}
		
		// TURN_CHANGES, REMOVE_CONTROLS and OUT_OF_TURN_CONTROLS are processed but fall through to
		// return false. The result therefore marks only the four types named in the Javadoc, not
		// whether a packet was handled.
		if (msgType.equals("TURN_CHANGES")) {
			handleTurnChanges(p, frame);
		}
		else if (msgType.equals("PRE_SELECT_CONTROLS")) {
			handlePreSelectControls(p, frame);
			return true;
		}
		else if (p.isType("ADD_TO_TEXT_LOG")) {
			// The TEXT field is appended to the frame's log as a single line.
			frame.printLogLine(p.getString("TEXT"));
			return true;
		}
		else if (msgType.equals("REMOVE_CONTROLS")) {
			handleRemoveControls(p, frame);
		}
		else if (p.isType("OUT_OF_TURN_CONTROLS")) {
			handleOutOfTurnControls(p, frame);
		}
		return false;
	}	
	
	/**
	 * Protokollausgabe; derzeit ohne Wirkung.
	 */
	public void logMessage(String log_message) {
	}

	/**
	 * Liefert das Spielfenster zur Spiel-Id oder null.
	 */
	public ChatWindowFrame getFrame(String gameId) {
		// Returns null in three cases: gameId is null, no RoomManager is registered for this port,
		// or the lookup throws a protocol exception.
		try {
			if (gameId == null) 
				return null;
				
			RoomManager handler = getConnection();
			if (handler == null) 
				return null;
				
			return handler.getRoom(gameId);
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
			return null;
		}
	}



	
	
	/**
	 * For port 4711 the key is CONNECTION_KEY followed by "4711". A property of any other type
	 * than RoomManager makes the cast throw ClassCastException, which the catch below does not
	 * handle.
	 */
	public RoomManager getConnection() {
		try {
			Object prop = chat.getProperty(CardgameModule.CONNECTION_KEY + serverPort);
			if (prop == null) 
				return null;
			else
				return (RoomManager) prop;
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
			return null;
		}
	}
	


	/**
	 * Same guard chain as getFrame, but returns the listener module the RoomManager holds for the
	 * game id.
	 */
	public CardgameModule getModule(String gameId) {
		try {
			if (gameId == null) 
				return null;
				
			RoomManager handler = getConnection();
			if (handler == null) 
				return null;
				
			return handler.getListener(gameId);	
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
			return null;
		}
	}


	
	/** Traegt das Spielfenster zur Spiel-Id in der Verbindung ein */
	public  void setFrame(String gameId, ChatWindowFrame f) {
		// Without a registered RoomManager the frame is silently not stored, so a later getFrame
		// for this id returns null.
		try {
			RoomManager handler = getConnection();
			if (handler == null) 
				return ;
				
			handler.putRoom(gameId, f);	
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
		}
	}
	
	
	/**
	 * Wendet die Aenderungen eines Spielzugs auf das Fenster an.
	 */
	private final void	handleTurnChanges(Protocol protocol, ChatWindowFrame frame) {			
		// Groups are built first because applyTextLabels and applyImages need the member lists to
		// find each component's group. Mode 0 marks turn changes; ROOM_INIT passes 1.
		HashMap groups = buildGroups(protocol, frame);
		applyTextLabels(protocol, frame, groups,0)	;
		applyFillTextLabels(protocol, frame);
		applyImages(protocol, frame, groups);
		
		// Within one turn the order is: animations, then delayed removals, then sounds, then pie
		// cutouts. An exception here is not caught locally, so it skips every later step and ends
		// in handleProtocol.
		Vector animateComponentProtocol = protocol.getArray("ANIMATE_COMPONENT");
		for (Iterator it = animateComponentProtocol.iterator(); it.hasNext(); ) 
			animateComponent((Protocol)it.next(), frame);
		
		Vector delayedRemoveProtocol = protocol.getArray("DELAYED_REMOVE_COMPONENT");
		for (Iterator it = delayedRemoveProtocol.iterator(); it.hasNext(); ) 
			handleDelayedRemove((Protocol)it.next(), frame);		
		
		Vector soundProtocol = protocol.getArray("SOUND");
		for (Iterator it = soundProtocol.iterator(); it.hasNext(); ) {
			Protocol play_sound_protocol = (Protocol)it.next();
			if (play_sound_protocol.isType("SOUND")) {
				short sound_component_id = play_sound_protocol.getShort("COMPONENT_ID");
				String filename = play_sound_protocol.getString("FILENAME");
				Protocol offsetProtocol = play_sound_protocol.get("PLAY_OFFSET");
				// A sound without a PLAY_OFFSET block starts at offset 0 ms.
				int millis = (offsetProtocol==null)?0:offsetProtocol.getInt("TIME_MILLIS");
				if (frame != null)
					frame.playSound(sound_component_id, filename, millis);
			}
		}
		
		// Pie-Cutouts ausfuehren
		Vector pie_cutOutActions = protocol.getArray("PIE_CUTOUT");
		// For each PIE_CUTOUT, every ANGLE_ANIMATION entry rotates the same sprite from
		// START_ANGLE to END_ANGLE over TIME_MILLIS, one entry after another.
		for (Iterator it = pie_cutOutActions.iterator(); it.hasNext(); ) {
			Protocol pie_cutOutCommand = (Protocol)it.next();			
			short componentID = pie_cutOutCommand.getShort("COMPONENT_ID");
			// und hole nun alle Animationswerte
			Vector allAnimations = pie_cutOutCommand.getArray("ANGLE_ANIMATION");
			// und animiere nacheinander alle Winkelwerte		
			for (Iterator it2 = allAnimations.iterator(); it2.hasNext(); ) {
				Protocol rotation = (Protocol)it2.next();			
				// The radius argument falls back to 80.0f when the step has no RADIUS field, for
				// example for a step given only angles and a duration.
				frame.rotateSprite(componentID, 
								rotation.get("START_ANGLE").getFloat("ANGLE"), 
								rotation.get("END_ANGLE").getFloat("ANGLE"), 
								rotation.getInt("TIME_MILLIS"),
								rotation.contains("RADIUS")?(rotation.getFloat("RADIUS")):80.0f);						
			}
		}
	}
	

		
	
	
	/**
	 * Liest alle Checkbox-Buttons des PRE_SELECT_CONTROLS-Blocks.
	 */
	public void handlePreSelectControls(Protocol protocol, ChatWindowFrame frame) {
		// Each checkbox goes through readCheckboxButton, which catches its own protocol
		// exceptions, so one bad checkbox does not stop the loop.
		try {
			Protocol preSelectBlock = protocol.get("PRE_SELECT_CONTROLS");
			Vector checkboxes = preSelectBlock.getArray("CHECKBOX_BUTTON");
			for (Iterator it = checkboxes.iterator(); it.hasNext(); ) {
				Protocol checkbox = (Protocol) it.next();
				readCheckboxButton(checkbox, frame);
			}
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
		}
	}
	
	public void readCheckboxButton(Protocol checkbox, ChatWindowFrame frame) {
		try {
			if (checkbox != null) {
				if (checkbox.isType("CHECKBOX_BUTTON")) { 
					String text = checkbox.getString("TEXT");
					String enabled_message = checkbox.get("ENABLE_MSG").getString("CLICK_MSG");
					String disable_message = checkbox.get("DISABLE_MSG").getString("CLICK_MSG");
					int initial_selection = checkbox.getConstAsOrdinal("TOGGLE_STATE");  
					int initial_state = checkbox.getConstAsOrdinal("BUTTON_STATE"); 
				}
			}
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
			
		}
	}
	
    
    /**
	 * Zeigt den Text des Pakets an; ohne Spielfenster in einem neuen Popup.
	 */
	public void showMessage(Protocol p, ChatWindowFrame frame) {
		// With a frame the text appears inside it. Without one, a new 347x196 popup owned by the
		// chat shows the text and is made visible.
		try {
			String message = p.getString("TEXT");
			if (frame == null) {
				PopupFrame pf = new PopupFrame(chat, 347,196);
				pf.showTextMessage(null, message);
				pf.setVisible(true);
			}
			else
				frame.showTextMessage(null, message);
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
		}
	}

	/**
	 * Richtet das Spielfenster fuer ein ROOM_INIT-Paket ein und erzeugt es, falls noch keines vorhanden ist.
	 */
	public void handleRoomInit(Protocol p) {
		// Unlike dispatchProtocol, this reads GAME_ID with getString directly, so a protocol
		// exception here propagates to handleProtocol.
		logMessage("RoomInit");
		String gameId = p.getString("GAME_ID");
		String channelName = p.getString("CHANNEL_NAME");
		ChatWindowFrame frame = getFrame(gameId);
		// getDimension looks for a DIMENSIONS block nested inside REFERENCE_DIMENSIONS and uses
		// 400x500 if that block is missing.
		Dimension referenceDimensions = getDimension(p.get("REFERENCE_DIMENSIONS"));
		CardgameModule mod = getModule(gameId);
		// Checked before any frame is created, so a ROOM_INIT for an unknown game id leaves no
		// window behind.
		if (mod == null) {
			// ohne Modul fuer diese Spiel-Id wird das Paket nicht behandelt
			logMessage("No poker module with id \"" + gameId + "\" found.");
			return;
		}
		Channel c = mod.getChannel();
		Server s = mod.getServer();
		
		// getModule returned a module only because getConnection was non-null a moment earlier, so
		// these two calls dereference it without a check.
		GameResources resources = getConnection().getHandler();
		Protocol translateProtocol = getConnection().getProtocol();
		
		if (frame == null) {
			// Every frame gets the same two flag arrays owned by this handler.
			frame = mod.createFrame(resources, this.soundFlags,this.timeoutSoundFlags);
				// The parent is set only when the module's channel is a GroupFrame, otherwise
				// null.
				frame.setPrivateFrameParent( ((c instanceof GroupFrame)?((GroupFrame)c) : null ));
			// Registered before the listener is added, so later packets for this game id find the
			// frame.
			setFrame(gameId, frame);
			frame.addWindowListener(getConnection());		
		}
		else {
			logMessage("PokerFrame already present");
		}
		// Runs for new frames and for frames that are already present.
		frame.setupContent(referenceDimensions, s, c, gameId, translateProtocol, resources);
		setWindowTitle(frame, gameId, channelName);
		// Mode 1 marks labels created during room initialisation.
		HashMap groups = buildGroups(p, frame);
		
		applyTextLabels(p, frame, groups, 1)	;
		applyFillTextLabels(p, frame);
		// Hier dann die Bitmap-Bilder erstellen
		applyImages(p, frame, groups);
		// Fill texts are applied a second time, after the images.
		applyFillTextLabels(p, frame);
		frame.setVisible(true);
	}


	/** Das Spielfenster erhaelt einen Titel aus Channel-Name und Nick */
	public  void setWindowTitle(ChatWindowFrame frame, String gameID, String channelName) {
		try {
			// A channel "lobby" and nick "anna" produce "Channel: lobby,  Nick: anna", with two
			// spaces before Nick.
			frame.setTitle("Channel: " + channelName + ",  Nick: " + chat.getNick());
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
		}
	}


	/**
	 * Position in protocol extrahieren und ohne Verzoegerung anwenden.
	 */
	public boolean applyPosition(Protocol p, int id, ChatWindowFrame frame) {
		// Delegates with a duration of 0 ms, so the sprite is placed at once instead of being
		// animated.
		try {
			return applyPositionWithIndex(p, id, 0, frame);
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
			return false;
		}
	}


	/**
	 * Position in protocol extrahieren und mit der angegebenen Dauer animieren.
	 */
	public boolean applyPositionWithIndex(Protocol p, int id, int millisUntilsteady, ChatWindowFrame frame) { 
		// Returns false when the block has no POSITION, which leaves the sprite where it was.
		try {
			Protocol posInfo = p.get("POSITION");
			if(posInfo==null) {
				logMessage("No pos information in Protocol: "+p.getTypeName());
				return false;
			}
			
			short pos_x = posInfo.getShort("POS_X");
			short pos_y = posInfo.getShort("POS_Y");
			// OPACITY arrives as a signed byte. Masking with 0xff maps it to 0..255, so byte -1
			// becomes 255 and not -1.
			int alpha = posInfo.getByte("OPACITY") & 0xff;
			float scale = posInfo.getFloat("SCALE");
			float angle = posInfo.getFloat("ROTATE");
			
			frame.animateSprite(id, millisUntilsteady, pos_x,pos_y, alpha, scale, angle, false);
			return true;
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
			return false;
		}
	}
	
	
	/**
	 * Baut aus einem ZIMAGE-Block einen Bild-Button im Spielfenster und setzt seine Position.
	 */
	public boolean applyImage(Protocol imageProtocol, ChatWindowFrame frame, int rectangleGroupId) {
	// Only ZIMAGE blocks are handled; other types and null return false. A missing HOVER_IMAGE,
	// CLICK_IMAGE or LEFT_CLICK_FUNCTION sub-block makes the whole image fail.
	try {
		if (imageProtocol != null) {
			if (imageProtocol.isType("ZIMAGE")) { 
				Protocol baseComponent = imageProtocol.get("BASE_COMPONENT");
				short componentID = baseComponent.getShort("COMPONENT_ID");
				frame.addImageButton(componentID, 
								baseComponent.getShort("Z_INDEX"),
								imageProtocol.getString("IMAGE"),
								imageProtocol.get("HOVER_IMAGE").getString("IMAGE"),
								imageProtocol.get("CLICK_IMAGE").getString("IMAGE"),
								imageProtocol.get("LEFT_CLICK_FUNCTION").getString("CLICK_MSG"),
								rectangleGroupId);
				// The button is added first and positioned afterwards, because applyPosition
				// animates an existing sprite by id.
				applyPosition(baseComponent, componentID, frame);
				return true;
			}
		}
	}
    catch (BaseCardgameProtocolTreatment.Exception e) {
    }
	
		
		return false;
	}
	
	
	/**
	 * Liefert die Komponenten-Id, bevorzugt aus dem BASE_COMPONENT-Block.
	 */
	public int getComponentId(Protocol p) {
		// Blocks such as TEXT_LABEL and ZIMAGE carry the id in BASE_COMPONENT, while
		// FILL_TEXT_LABEL-style blocks carry COMPONENT_ID directly. The short is widened to int.
		Protocol workingP = p.get("BASE_COMPONENT");
		if (workingP == null)
			workingP = p;
		return workingP.getShort("COMPONENT_ID");
	}
	
	/** 
	 * Liefert die Gruppen-Id, in der die Komponente enthalten ist. 
	 * 
	 * Liegt die Komponente in keiner Gruppe, wird NOT_FOUND geliefert, bei einem Protokollfehler 0.
	 */
	public int findGroupId(HashMap groups, int id) {
	// Linear scan over all groups. If an id belongs to several groups, the HashMap iteration order
	// decides which one is returned.
	try {
		// schaue alle Gruppen im "GROUP_MEMBERS" durch...
		for (Iterator it = groups.keySet().iterator(); it.hasNext(); ) {
			Integer rectangleGroupID = (Integer) it.next();
			Vector memberIds = (Vector) groups.get(rectangleGroupID); 
			// .. und, wenn dann die gesuchte Id dort dabei ist, darf ich die Id ausliefern
			if (memberIds != null)
				for (Iterator it2 = memberIds.iterator(); it2.hasNext(); ) {
					// Members are stored as Short by applyGroup, so they are compared through
					// intValue. NOT_FOUND (-32769) lies below the short range of -32768..32767, so
					// it can never equal a real id.
					Short rectangleID = (Short) it2.next(); 
					if (rectangleID.intValue() == id)
						return rectangleGroupID.intValue();
				}
		}
	}
	catch (BaseCardgameProtocolTreatment.Exception figa) {
		// A protocol exception yields 0, which differs from the NOT_FOUND result for "in no
		// group".
		return 0;
	}
		return ProtocolConstantChecker.NOT_FOUND;
	}	
	
	
	
	/**
	 * Animiert die Hauptkomponente und alle Zusatzkomponenten durch jeden ANIMATION_STEP.
	 */
	public void animateComponent(Protocol animateProtocol, ChatWindowFrame frame) {
		// Packets that are null or of another type are ignored without logging.
		if(animateProtocol!=null) {
			if(animateProtocol.isType("ANIMATE_COMPONENT")) {
				Protocol main_component = animateProtocol.get("MAIN_COMPONENT");
			
				short componentId = main_component.getShort("COMPONENT_ID");
				HashSet componentIDs = new HashSet();
				// in jedem Fall wird die Hauptid als to-do angenommen
				componentIDs.add(new Integer(componentId));
				Protocol additionalComponents = animateProtocol.get("ADDITIONAL_COMPONENTS");
				if (additionalComponents != null) { 
					Vector all_component_identifiers = additionalComponents.getArray("COMPONENT_ID");  
					for (Iterator it = all_component_identifiers.iterator(); it.hasNext(); ) {
						Short component_Id = (Short) it.next();
						short addComponentId = component_Id.shortValue();
						componentIDs.add(new Integer(addComponentId));
					}
				}
				
				// Jeder ANIMATION_STEP bringt seine eigene Dauer mit
				Vector animations =  animateProtocol.getArray("ANIMATION_STEP");
				for (Iterator positions = animations.iterator(); positions.hasNext(); ) {
					Protocol next_animation_step = (Protocol) positions.next();
					// Each step carries its own duration. With main id 5, additional ids [5, 7]
					// and two steps, the set is {5, 7} and applyPositionWithIndex runs 2 x 2 = 4
					// times.
					int millisUntilSteady = next_animation_step.getInt("TIME_MILLIS");					
					for (Iterator it = componentIDs.iterator(); it.hasNext(); ) {
						Integer component_id = (Integer) it.next();
						applyPositionWithIndex(next_animation_step, component_id.intValue(), millisUntilSteady, frame);						
					}
				}
				return;
			}
		}
	}
	
	

	
	public void applyImages(Protocol p, ChatWindowFrame frame, HashMap groups) {
	try {
		Vector images =  p.getArray("ZIMAGE");
		for (Iterator it = images.iterator(); it.hasNext(); ) {
			Protocol image = (Protocol) it.next();
			int componentID = getComponentId(image);
			// An image whose id is in no group receives NOT_FOUND as its group id.
			int groupID = findGroupId(groups, componentID);
			applyImage(image, frame, groupID);
		}
	}
	catch (BaseCardgameProtocolTreatment.Exception figa) {
	}
	}
	
	public Color getColor(Protocol p) {
		return 	p.getColor();
	}
	
	
	/**
	 * The first protocol exception ends the loop, so later FILL_TEXT_LABEL blocks in the same
	 * packet are skipped.
	 */
	public void applyFillTextLabels(Protocol p, ChatWindowFrame frame) {
	try {
		Vector label_component_ids = p.getArray("FILL_TEXT_LABEL");
		for (Iterator it = label_component_ids.iterator(); it.hasNext(); ) {
			Protocol label = (Protocol) it.next();
			applyFillTextLabel(label, frame);
		}	
	}
	catch (BaseCardgameProtocolTreatment.Exception fi) {
	}
		
	}
	
	/**
	 * Legt alle TEXT_LABEL-Bloecke an, jeweils in der Gruppe, die ihre Komponente enthaelt.
	 */
	public void applyTextLabels(Protocol p, ChatWindowFrame frame, HashMap groups, int mode) 	{
	try {
		Vector label_component_ids = p.getArray("TEXT_LABEL");

		for (Iterator it = label_component_ids.iterator(); it.hasNext(); ) {
			Protocol label = (Protocol) it.next();
			int componentID = getComponentId(label);
			int groupID = findGroupId(groups, componentID);
			// The mode is passed through unchanged: 0 from turn changes, 1 from room init, 2 from
			// out-of-turn controls.
			applyTextLabel(label, frame, groupID, mode);
		}
	}
	catch (BaseCardgameProtocolTreatment.Exception fi) {
	}		
	}
	
	
	
	/** Setzt den Text eines vorhandenen TextLabels */
	public boolean applyFillTextLabel(Protocol protocol, ChatWindowFrame frame) {
	try {
		if (protocol != null) {
			// Changes only the text of a sprite that already exists under COMPONENT_ID. Null and
			// other block types return false.
			if (protocol.isType("FILL_TEXT_LABEL")) { 
				short compID = protocol.getShort("COMPONENT_ID");
				String labelText = protocol.getString("TEXT");
				frame.setSpriteText(compID, labelText);
				return true;
			}
		}
	}
	catch (BaseCardgameProtocolTreatment.Exception fi) {
	}
	
		return false;
	}
	
	
	
	/** Legt ein TextLabel aus einem TEXT_LABEL-Block an und setzt seine Position */
	public boolean applyTextLabel(Protocol protocol, ChatWindowFrame frame, int rectangleGroupId, int mode) {
	try {	
		if (protocol != null) {
			if (protocol.isType("TEXT_LABEL")) { 
				Protocol baseComponent = protocol.get("BASE_COMPONENT");
				short id = baseComponent.getShort("COMPONENT_ID");
				short zIndex = baseComponent.getShort("Z_INDEX");
				
				Protocol transp_color = protocol.get("TRANSPARENT_COLOR");
				// Same 0..255 conversion as in applyPositionWithIndex. The colour itself comes
				// from the same TRANSPARENT_COLOR block.
				int fontAlpha = transp_color.getByte("OPACITY") & 0xff;
		    	Color fontColor = getColor(transp_color);
				Dimension labelDimensions = getDimension(protocol.get("MAX_DIMENSIONS"));

		    	
		    	// The label is created with the group id found by applyTextLabels and then
		    	// positioned by applyPosition.
		    	frame.addLabelChoice(id, zIndex, fontColor, fontAlpha, labelDimensions.width, labelDimensions.height, rectangleGroupId, mode, false);
				applyPosition(baseComponent, id, frame);
				return true;
			}
		}
	}
	catch (BaseCardgameProtocolTreatment.Exception fi) {
	}
		return false;
	}	
	
	/**
	 * Baut alle GROUP-Bloecke und liefert je Gruppen-Id die Ids ihrer Mitglieder.
	 */
	public HashMap buildGroups(Protocol p, ChatWindowFrame frame) {
		// Maps each group sprite id (Integer) to a Vector of member ids (Short). Blocks for which
		// applyGroup returns NOT_FOUND are left out. Protocol exceptions are not caught here.
		HashMap groups = new HashMap();
		Vector groupProtocols = p.getArray("GROUP");
		for (Iterator it = groupProtocols.iterator(); it.hasNext(); ) {
			Vector components_in_group = new Vector();
			// A fresh vector is created for each block, and applyGroup fills it as an
			// out-parameter.
			int groupSpriteId = applyGroup((Protocol)it.next(), frame, components_in_group);
			if (groupSpriteId != ProtocolConstantChecker.NOT_FOUND)
				groups.put(new Integer(groupSpriteId), components_in_group);
		}
		return groups;
	}
		
	/** Legt eine leere Gruppe an und sammelt die Ids ihrer Mitglieder in components_in_group */
	public int applyGroup(Protocol protocol, ChatWindowFrame frame, Vector components_in_group) {
		if (protocol != null) {
			// Without a frame nothing is created and NOT_FOUND is returned, so the group stays out
			// of the map.
			if ((protocol.isType("GROUP")) && (frame != null)) { 
				Protocol baseComponent = protocol.get("BASE_COMPONENT");
				short id = baseComponent.getShort("COMPONENT_ID");
				short zIndex = baseComponent.getShort("Z_INDEX");
				// die leere Gruppe erstellen...
				frame.addGroupSprite(id);
				// First puts the group at 0,0 with opacity 255, scale 1 and angle 0. applyPosition
				// then overrides this if POSITION is present; if it is absent, these defaults
				// stay.
				frame.animateSprite(id, 0, 0, 0, 255, 1f, 0f, false);
				applyPosition(baseComponent, id, frame);
				// Only ids are collected here. The member sprites are created later by
				// applyTextLabels and applyImages, which look up their group in the resulting map.
				Protocol group_members = protocol.get("GROUP_MEMBERS");
				if ((group_members != null) && (frame != null)) { 
					Vector all_component_identifiers = group_members.getArray("COMPONENT_ID");  
					for (Iterator it = all_component_identifiers.iterator(); it.hasNext(); ) {
						Short rectangleSpriteId = (Short) it.next();
						components_in_group.add(rectangleSpriteId);
					}
				}		
				return id;
			}
		}
		return ProtocolConstantChecker.NOT_FOUND;		
	}
	
	
	/**
	 * Legt einen Checkbox-Button aus einem CHECK_BOX_BUTTON-Block an und setzt seine Position.
   	 */
	public boolean applyCheckBoxButton(Protocol protocol, ChatWindowFrame frame, int rectangleGroupId) {
		try {
			if (protocol != null) {
				if (protocol.isType("CHECK_BOX_BUTTON")) { 
					Protocol fullButtonSettings = protocol.get("FULL_BUTTON_SETTINGS");
					String clickEnableMsg = protocol.get("ENABLE_MSG").getString("CLICK_MSG");
					String clickDisableMsg = protocol.get("DISABLE_MSG").getString("CLICK_MSG");
					int buttonState = protocol.getConstAsOrdinal("CHECK_BOX_STATE");  
					// The box starts checked only when its state ordinal equals the ordinal of the
					// CHECKED constant of CHECK_BOX_STATE.
					boolean checkboxEnabled = (buttonState == protocol.getConstOrdinal("CHECK_BOX_STATE", "CHECKED").byteValue());

					Protocol baseComponent = fullButtonSettings.get("BASE_COMPONENT");
					short id = baseComponent.getShort("COMPONENT_ID");
					short zIndex = baseComponent.getShort("Z_INDEX");
			    	String text = fullButtonSettings.getString("TEXT");
			    	
		    	    Color[] colorTrend  = GraphicalButton.newTrendFromProtocol(fullButtonSettings);

					// Size comes from the DIMENSIONS inside FULL_BUTTON_SETTINGS. The button is
					// created at 0,0 and moved afterwards by applyPosition.
					Dimension dims = getDimension(fullButtonSettings);
					frame.createCheckboxButton(id, zIndex, colorTrend, 0, 0, 
							dims.width, dims.height, checkboxEnabled, text, clickEnableMsg, clickDisableMsg, rectangleGroupId);
					applyPosition(baseComponent, id, frame);	
					return true;
				}
			}
		}
		catch (BaseCardgameProtocolTreatment.Exception fi) {
		}
		return false;
	}
	
	

	/**
	 * Legt einen normalen Button aus einem REGULAR_BUTTON-Block an und setzt seine Position.
   	 */
	public boolean applyRegularButton(Protocol regularProtocol, ChatWindowFrame frame, int rectangleGroupId) {
	try {
		if (regularProtocol != null) {
			if (regularProtocol.isType("REGULAR_BUTTON")) { 
				Protocol fullButtonProtocol = regularProtocol.get("FULL_BUTTON_SETTINGS");
				Protocol baseComponent = fullButtonProtocol.get("BASE_COMPONENT");
				short id = baseComponent.getShort("COMPONENT_ID");
				short zIndex = baseComponent.getShort("Z_INDEX");
		    	String text = fullButtonProtocol.getString("TEXT");
		    	
		    	Color[] colorTrend =  GraphicalButton.newTrendFromProtocol(fullButtonProtocol);
				
				// CLICK_MSG is read from the REGULAR_BUTTON block itself, while text, colours, id
				// and size come from FULL_BUTTON_SETTINGS.
				String clickMsg = regularProtocol.getString("CLICK_MSG");
				Dimension dims = getDimension(fullButtonProtocol);
				frame.createButton(id, zIndex, colorTrend, 0, 0, dims.width, dims.height, text, clickMsg, rectangleGroupId);	
				applyPosition(baseComponent, id, frame);	
				return true;
			}
		}
	}
	catch (BaseCardgameProtocolTreatment.Exception fi) {
	}		
		return false;	
	}
	
	
	/**
	 * Liest den DIMENSIONS-Block; fehlt er, wird 400x500 geliefert.
	 */
	public  Dimension getDimension(Protocol p) {
		// WIDTH 640 and HEIGHT 480 give Dimension(640, 480). A missing DIMENSIONS block gives
		// 400x500, and a protocol exception gives null.
		try {
			Protocol dims = p.get("DIMENSIONS");
			if(dims==null) {
				logMessage("No dimension information in Protocol: "+p.getTypeName());
				return new Dimension(400, 500);
			}
			
			short width = dims.getShort("WIDTH");
			short height = dims.getShort("HEIGHT");
			
			return new Dimension(width, height);
		}	
		catch (BaseCardgameProtocolTreatment.Exception figa) {
			return null;
		}
	}
	
	
	
	/** Blendet alle Kontrollelemente aus, wenn das Paket ein REMOVE_CONTROLS ist oder enthaelt */
	private final boolean handleRemoveControls(Protocol p, ChatWindowFrame frame) {
		// Accepts either a packet of type REMOVE_CONTROLS or one containing such a block. In the
		// second case p is reassigned inside the condition. Coming from dispatchProtocol, the
		// first test already matches.
		try {	
			if (p.isType("REMOVE_CONTROLS") || 
					(p != null && ((p =p.get("REMOVE_CONTROLS")) != null) && p.isType("REMOVE_CONTROLS"))) { 
				frame.hideAll();			
				return true;
			}
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
			
		}
		return false;
	}	
	
	/** Liest die Chat-Einstellungen aus dem Paket, ohne sie anzuwenden */
	public void applyChatSetting(Protocol p, ChatWindowFrame frame) {
		try {	
			Protocol chatSetting = p.get("CHAT_SETTING");
			if(chatSetting==null) {
				logMessage("No chat setting in Protocol: "+p.getTypeName());
				return;
			}
			
			short width = chatSetting.getShort("WIDTH");
			Color c = getColor(chatSetting.get("FRAME_COLOR"));
			Protocol trans_chat_background = chatSetting.get("INPUT_BOX_BACKGROUND_COLOR").get("TRANSPARENT_COLOR");
			Protocol trans_chat_fg = chatSetting.get("CHAT_AREA_BACKGROUND_COLOR").get("TRANSPARENT_COLOR");
			
			int chBG_A = trans_chat_background.getByte("OPACITY") & 0xff;
			Color chBG_C = getColor(trans_chat_background);
			int chFG_A = trans_chat_fg.getByte("OPACITY") & 0xff;
			Color chFG_C = getColor(trans_chat_fg);
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
			
		}
	}	
	
	
	
	
	
  public void handleDelayedRemove(Protocol p, ChatWindowFrame frame) {
		// Accepts either the block itself or a wrapper containing it. Protocol exceptions are not
		// caught here, so they abort the rest of handleTurnChanges.
		Protocol justOneDeleteInformation = p.isType("DELAYED_REMOVE_COMPONENT")?p:p.get("DELAYED_REMOVE_COMPONENT");
		if(justOneDeleteInformation==null) {
			logMessage("No deleteinformation found in "+p.getTypeName());
			return;
		}

		int componentId = getComponentId(justOneDeleteInformation);
		int millis = justOneDeleteInformation.getInt("TIME_MILLIS");
		// Passed on to removeSpriteDelayed together with the delay in TIME_MILLIS.
		boolean removeAnimationFirst = justOneDeleteInformation.getBoolean("FINISH_ANIMATION_FIRST");
		frame.removeSpriteDelayed(componentId, millis, removeAnimationFirst);
	}


  public void playTimeoutSound(ChatWindowFrame frame, Protocol p) {
	try {
  	  // Accepts a TIMEOUT_SOUND packet or one containing that block. Without one, nothing plays.
  	  Protocol timeoutProtocol = p.isType("TIMEOUT_SOUND")?p:p.get("TIMEOUT_SOUND");
  	  
  	if (timeoutProtocol == null)
  		return;
  	    
    Protocol soundP = timeoutProtocol.get("SOUND");
    if(soundP.isType("SOUND")) {
    	short sound_component_id = soundP.getShort("COMPONENT_ID");
    	String filename = soundP.getString("FILENAME");
    	
    	Protocol offsetProtocol = soundP.get("PLAY_OFFSET");
    	// As with normal sounds, a missing PLAY_OFFSET means 0 ms, but this sound is played
    	// through playLoopingSound.
    	int millis = (offsetProtocol==null)?0:offsetProtocol.getInt("TIME_MILLIS");
		if (frame != null)
			frame.playLoopingSound(sound_component_id, filename, millis);
	    }
    	
	}
	catch (BaseCardgameProtocolTreatment.Exception figa) {
		
	}
  }	
  
  
  /** Liefert die Spiel-Id des Pakets oder null */
  public String getGameId(Protocol workingP) {
    try {
      if (workingP == null)
        return null;
      
      // Any protocol exception while reading GAME_ID falls through to the null return below.
      return workingP.getString("GAME_ID");    
    }
    catch (BaseCardgameProtocolTreatment.Exception figa) {
    }
    
    return null;
  }  
	
	
	
	private final void handleOutOfTurnControls(Protocol workingP,ChatWindowFrame frame)
	{
		try {
			// The status sprite is removed before the new controls are built and shown again only
			// at the end. A protocol exception in between skips showStatus.
			frame.removeStatusSprite();
			Vector label_component_ids = workingP.getArray("TEXT_LABEL");
			for (Iterator it = label_component_ids.iterator(); it.hasNext(); ) {
				Protocol textLabel = (Protocol) it.next();
				// Every out-of-turn label goes into OUT_OF_TURN_GROUP with mode 2 instead of a
				// group looked up by id.
				applyTextLabel(textLabel, frame, ProtocolConstantChecker.OUT_OF_TURN_GROUP, 2);	
			}
			
			label_component_ids = workingP.getArray("FILL_TEXT_LABEL");
			for (Iterator it = label_component_ids.iterator(); it.hasNext(); ) {
				Protocol textLabel = (Protocol) it.next();
				applyFillTextLabel(textLabel, frame);
			}
			
			Vector all_regular_buttons = workingP.getArray("REGULAR_BUTTON");
			
			for (Iterator it = all_regular_buttons.iterator(); it.hasNext(); ) {
				Protocol button = (Protocol) it.next();
				applyRegularButton(button, frame, ProtocolConstantChecker.OUT_OF_TURN_GROUP);
			}
			
			Vector checkboxes = workingP.getArray("CHECK_BOX_BUTTON");
			for (Iterator it = checkboxes.iterator(); it.hasNext(); ) {
				Protocol checkbox = (Protocol) it.next();
				applyCheckBoxButton(checkbox, frame, ProtocolConstantChecker.OUT_OF_TURN_GROUP);
			}

			frame.showStatus();
		}
		catch (BaseCardgameProtocolTreatment.Exception figa) {
			
		}
	}	

}
