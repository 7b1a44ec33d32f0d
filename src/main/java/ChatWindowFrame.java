/*
 * Base Swing frame that hosts a sprite Stage for a chat-and-game window. Subclasses build their
 * content in setupContent: buildLayout comes first, then the chat panel, nick list, buttons,
 * labels and images are added as sprites whose integer ids are turned into strings. Sprites are
 * found with getSprite, placed, shown or hidden by appending AnimationSteps, and swapped through
 * replaceSprite under the stage paint lock. handleAction and handleCommand interpret button
 * events, either by matching the event source against known sprites or by turning the action
 * command into a chat message or a controller protocol sent through the session. A 500 ms timer
 * runs while the frame is shown and rescales the stage to the window, and one-element flag arrays
 * shared with sound conditions decide which sounds may play.
 */
import ani.AnimationStep;
import ani.GraphicalCheckboxButtonExtender;
import ani.GroupSprite;
import ani.Sprite;
import ani.Stage;
import ani.TextPanelSprite;
import ani.handler.EventDelegator;

import base.CommonTextField;
import base.GraphicalButton;
import base.GroupChat;
import base.HyperList;
import base.KImage;
import base.PrivateFrameParent;
import base.TextPanel;
import base.instantwhois.InstantWhoisTarget;
import base.module.Channel;
import base.module.Protocol;
import base.module.Server;

import dalrenex.BaseCardgameFrame.ParseException;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.lang.ref.WeakReference;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Abstract class: each concrete subclass must implement setupContent, and nothing here builds
 * content on its own.
 */
public abstract class ChatWindowFrame extends BaseFrame implements ComponentListener, ActionListener, ItemListener, InstantWhoisTarget {
    /**
     * Sprite canvas. It is null before buildLayout and after disposeStage, so every sprite helper
     * below needs buildLayout to have run first.
     */
    public Stage stage;
    /**
     * Supplies channel, server, protocol, resources and game id to the accessors below. It must be
     * set before buildLayout, because the Stage constructor takes getServer().
     */
    public ProtocolConstantChecker session;
    /**
     * One-element array so the same array object can be handed to sound conditions while
     * handleAction later flips element 0; true means all sounds are enabled.
     */
    public boolean[] soundFlags = {true};
    /**
     * Flag for looping timeout sounds. Together with soundFlags it decides which of the three
     * sound-switch sprites updateSoundSwitch shows.
     */
    public boolean[] timeoutSoundFlags = {true};
    /**
     * Condition of the most recently started looping sound; stopLoopingSound disables it and
     * playLoopingSound replaces it.
     */
    private SwitchableCondition timeoutSoundCondition;
    /**
     * Stage size seen on the previous resizeToFit tick, used to work out how much the window grew
     * on each axis; it starts at 1x1.
     */
    private Dimension lastSize = new Dimension(1, 1);
    /**
     * Gradient handed as trend colors to the help, admin-call and leave buttons.
     */
    public Color[] buttonColors = {new Color(14661816), new Color(10780029), new Color(7884880)};
    /**
     * The four tab image names below are stored by setTabTitles; switchTab loads one pair or the
     * other depending on which tab is active.
     */
    private String chatTabText = null;
    private String chatLogTabText = null;
    private String chatTabLogText = null;
    private String historyTabText = null;
    /**
     * Replaced by buildLayout with a fresh panel. Instant-whois components are added to whichever
     * panel is current.
     */
    private JPanel contentPanel = new JPanel();
    private PrivateFrameParent privateFrameParent;
    /**
     * Polls every 500 ms and calls resizeToFit; componentResized is empty, so this polling is what
     * keeps the stage matched to the window. componentShown starts it, and componentHidden and
     * dispose stop it.
     */
    private Timer updateTimer = TimerUtil.createTimer(500, new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            try {
                ChatWindowFrame.this.resizeToFit();
            } catch (ParseException e) {
                return;
            }
        }
    });

    /**
     * Registers the frame as its own component listener so that showing and hiding start and stop
     * updateTimer. The inner minimum size is 500x340.
     */
    public ChatWindowFrame() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addComponentListener(this);
        GroupChat.fireFrameCreated(this);
        GroupChat.setInnerMinSize(this, 500, 340);
    }

    public void setPrivateFrameParent(PrivateFrameParent parent) {
        try {
            this.privateFrameParent = parent;
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * Subclasses build the whole window here, normally by calling buildLayout and then the add*
     * helpers.
     */
    public abstract void setupContent(Dimension size, Server server, Channel channel, String name, Protocol protocol, GameResources resources);

    /**
     * Kills any previous stage, then creates a new panel and a stage of the given size, laid out
     * with SpacingLayout. pack then sizes the frame to the stage's preferred size.
     */
    public void buildLayout(Dimension dimension) {
        try {
            disposeStage();
            this.contentPanel = new JPanel();
            this.stage = new Stage(getServer(), dimension.width, dimension.height);
            setContentPane(this.contentPanel);
            this.contentPanel.setLayout(new SpacingLayout(64, 0, 0));
            this.contentPanel.add(this.stage);
            this.stage.setPreferredSize(dimension);
            addGroupSprite(ProtocolConstantChecker.STATUS_GROUP);
            // The status group starts hidden, with opacity 0 and scale 0; showStatus later makes
            // it visible.
            animateSprite(ProtocolConstantChecker.STATUS_GROUP, 0, 0, 0, 0, 0.0f, 0.0f, false);
            addGroupSprite(ProtocolConstantChecker.OUT_OF_TURN_GROUP);
            // The out-of-turn group becomes a child of the status group, so it is only seen while
            // the status group is visible.
            groupSprites(ProtocolConstantChecker.STATUS_GROUP, ProtocolConstantChecker.OUT_OF_TURN_GROUP);
            animateSprite(ProtocolConstantChecker.OUT_OF_TURN_GROUP, 1, 0, 0, 255, 1.0f, 0.0f, false);
            pack();
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * Wraps the channel's text panel in a 437-pixel-high sprite. The layer argument goes where
     * createButtonSprite passes x in a two-int AnimationStep, and the panel sits at y 278. An
     * event delegator of the same size and a text field follow.
     */
    public void addChatPanel(int width, int layer) {
        int height = 437;
        TextPanel textPanel = getChannel().getTextPanel();
        // The channel is cast to PrivateFrameParent, so the channel object must also implement
        // that interface.
        textPanel.setParentWindow(this, (PrivateFrameParent) getChannel());
        TextPanelSprite panelSprite = new TextPanelSprite(1, getServer(), "chat", width, height, textPanel);
        panelSprite.addAnimationStep(new AnimationStep(layer, 278));
        // When AppContext.disableWhois is set, no whois target is attached.
        panelSprite.setInstantWhoisTarget(AppContext.disableWhois ? null : this);
        panelSprite.setDoScale(true);
        this.stage.addSprite(panelSprite);
        EventDelegator delegator = textPanel.getEventDelegator();
        delegator.setSize(width, height);
        // The delegator gets the same width and height as the text panel, joins the "chat" group
        // and gets a 0,0 step, so it lines up with the text panel sprite.
        ComponentSprite delegatorSprite = new ComponentSprite(2, this.stage, "chatEventDelegator", width, height, delegator);
        delegatorSprite.setGroupID("chat");
        this.stage.addSprite(delegatorSprite);
        delegatorSprite.addAnimationStep(new AnimationStep(0, 0));
        // The input field is 4 pixels narrower than the panel and 24 high, and sits at y 514 below
        // the text.
        CommonTextField textField = this.stage.addTextFieldSprite(1, null, "", 15, width - 4, 24, new AnimationStep(layer, 514), true);
        getChannel().initTextField(textField);
    }

    /**
     * Wraps the channel's nick list content in a scrollable sprite 150 pixels high at y 603. Both
     * the list and its inner content are sized before painting.
     */
    public void addNicklist(int width, int layer) {
        HyperList hyperList = getChannel().getNicklist();
        hyperList.setRepaintComponent(this.stage);
        hyperList.setSize(new Dimension(width, 150));
        hyperList.inhalt.setSize(new Dimension(width, 150));
        hyperList.setInstantWhoisTarget(AppContext.disableWhois ? null : this);
        // The frame is made visible first because AWT's getGraphics returns null for a component
        // that is not displayable, and the next line paints with it.
        setVisible(true);
        hyperList.inhalt.paint(getGraphics());
        ComponentSprite nickSprite = new ComponentSprite(1, this.stage, "nicks", width, 150, hyperList.inhalt);
        nickSprite.setScrollable(true);
        nickSprite.addAnimationStep(new AnimationStep(layer, 603));
        this.stage.addSprite(nickSprite);
    }

    /**
     * Builds the notice group: a background image at layer 49999 and an OK button at layer 50001
     * just above it, 60 pixels down within the group. The group is left invisible until
     * showTextMessage moves it into view.
     */
    public void showOkDialog(String imageName, Color[] trendColors) {
        try {
            addGroupSprite(ProtocolConstantChecker.NOTICE_GROUP);
            animateSprite(ProtocolConstantChecker.NOTICE_GROUP, 0, 0, 0, 0, 0.0f, 0.0f, false);
            addImageSprite(ProtocolConstantChecker.NOTICE_BACKGROUND, 49999, loadImage(imageName), null, null, null, ProtocolConstantChecker.NOTICE_GROUP);
            animateSprite(ProtocolConstantChecker.NOTICE_BACKGROUND, 0, 0, 0, 255, 1.0f, 0.0f, false);
            // handleAction recognises this button by its wrapped component, not by the
            // "FLEX_FRAME_OK" command.
            createButtonSprite(ProtocolConstantChecker.NOTICE_OK_BUTTON, 50001, trendColors, 0, 0, 100, 22, "OK", "FLEX_FRAME_OK", false, false, null, null, ProtocolConstantChecker.NOT_FOUND);
            groupSprites(ProtocolConstantChecker.NOTICE_GROUP, ProtocolConstantChecker.NOTICE_OK_BUTTON);
            animateSprite(ProtocolConstantChecker.NOTICE_OK_BUTTON, 0, 0, 60, 255, 1.0f, 0.0f, false);
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * Help button at 747,15, sized 70x24, on layer 60000 above the notice sprites. Its label is
     * StringTable entry 73 and its action command is the caller's.
     */
    public void addHelpButton(String actionCommand) {
        try {
            createButtonSprite(ProtocolConstantChecker.HELP_BUTTON, 60000, this.buttonColors, 747, 15, 70, 24, StringTable.get(73), actionCommand, false, false, "", "", ProtocolConstantChecker.NOT_FOUND);
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * The "/admincall -" command begins with "/", so handleCommand sends it as a chat message.
     */
    public void addAdminCallButton() {
        try {
            createButtonSprite(ProtocolConstantChecker.ADMIN_BUTTON, 60000, this.buttonColors, 965, 15, 70, 24, StringTable.get(74), "/admincall -", false, false, "", "", ProtocolConstantChecker.NOT_FOUND);
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * Stores all four names for switchTab. Each tab sprite is created only when both names of its
     * pair are non-null: the chat tab at 739,42 shows chatTitle, and the log tab at 813,42 shows
     * historyTitle.
     */
    public void setTabTitles(String chatTitle, String chatLogTitle, String chatTabTitle, String historyTitle) {
        try {
            this.chatTabText = chatTitle;
            this.chatLogTabText = chatLogTitle;
            this.chatTabLogText = chatTabTitle;
            this.historyTabText = historyTitle;
            if (!(chatTitle == null || chatLogTitle == null)) {
                addImageSprite(ProtocolConstantChecker.CHAT_TAB, 999, loadImage(chatTitle), null, null, "++TabChat", ProtocolConstantChecker.NOT_FOUND);
                animateSprite(ProtocolConstantChecker.CHAT_TAB, 0, 739, 42, 255, 1.0f, 0.0f, false);
            }
            if (!(chatTabTitle == null || historyTitle == null)) {
                addImageSprite(ProtocolConstantChecker.LOG_TAB, 999, loadImage(historyTitle), null, null, "++TabHis", ProtocolConstantChecker.NOT_FOUND);
                animateSprite(ProtocolConstantChecker.LOG_TAB, 0, 813, 42, 255, 1.0f, 0.0f, false);
            }
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * With delete true, the sprite is taken off the stage first through removeSprite, which
     * already appends its own delete step, and then gets this step as well. Returns false when no
     * sprite has that id.
     */
    public boolean animateSprite(int spriteId, int millis, int x, int y, int opacity, float scale, float rotation, boolean delete) {
        try {
            Sprite sprite = delete ? removeSprite(spriteId) : getSprite(spriteId);
            if (sprite == null) {
                return false;
            }
            return animateSpriteStep(sprite, millis, x, y, opacity, scale, rotation, delete);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Opacity is clamped to 0..255 before the byte cast, so 300 becomes 255, stored as byte -1,
     * which has bit pattern 0xFF. A negative input becomes 0. The stage is repainted so the new
     * step takes effect.
     */
    public boolean animateSpriteStep(Sprite sprite, int millis, int x, int y, int opacity, float scale, float rotation, boolean delete) {
        try {
            int clampedOpacity = Math.max(Math.min(opacity, 255), 0);
            sprite.addAnimationStep(new AnimationStep(millis, x, y, scale, rotation, (byte) clampedOpacity, delete));
            this.stage.repaint();
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The sprite is looked up now, not when the timer fires. A delay of zero or less acts at once,
     * and otherwise a one-shot timer runs the removal.
     */
    public void removeSpriteDelayed(int spriteId, int delay, boolean animate) {
        try {
            if (delay <= 0) {
                hideOrRemoveSprite(this.stage, getSprite(spriteId), animate);
                return;
            }
            // The listener holds only weak references, so the pending timer alone does not keep
            // the stage or sprite reachable; if either has been collected, the callback does
            // nothing.
            Timer timer = TimerUtil.createTimer(delay, new WeakSpriteRemover(this.stage, getSprite(spriteId), animate));
            timer.setRepeats(false);
            timer.start();
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * With animate, the sprite gets a zero-length step with opacity 0, scale 0 and the delete
     * flag, and the stage drops it through that step; otherwise it is removed at once. A null
     * stage or sprite is ignored.
     */
    public static void hideOrRemoveSprite(Stage stage, Sprite sprite, boolean animate) {
        if (!(stage == null || sprite == null)) {
            if (animate) {
                sprite.addAnimationStep(new AnimationStep(0, 0, 0, 0.0f, 0.0f, 0, true));
            } else {
                stage.removeSprite(sprite);
            }
            stage.repaint();
        }
    }

    /**
     * Holds the stage paint lock across the remove and the add. If a different sprite already has
     * the same id, it is removed, and its last step, re-derived with zero duration, becomes the
     * newcomer's first step unless that step deletes. The replacement therefore appears where the
     * old sprite ended.
     */
    public void replaceSprite(Sprite replacement) {
        synchronized (stage.getPaintLock()) {
            Sprite replaced = stage.getSprite(replacement.getID());
            if (!(replaced == null || replaced == replacement)) {
                log("Replacing component " + replacement.getID());
                stage.removeSprite(replaced);
                // carry the old sprite's final state over to the new one
                AnimationStep lastAnimation = replaced.lastAnimationStep();
                if (lastAnimation != null) {
                    AnimationStep nextAnimation = lastAnimation.deriveStep(0, null);
                    if (!nextAnimation.mustDelete()) {
                        replacement.addAnimationStep(nextAnimation);
                    }
                }
            }
            stage.addSprite(replacement);
        }
    }

    /**
     * A null name gives a null image, which callers use for absent hover or click images. Other
     * names are looked up under "pics/".
     */
    public KImage loadImage(String name) {
        try {
            if (name == null) {
                return null;
            }
            return getServer().getImage("pics/" + name);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * With insert true, the label is built without an id and labelId is ignored; callers then pass
     * -1. When groupId names an existing sprite, the label joins it at 0,0. A non-null background
     * adds a box on layer-1 that is 10 pixels wider, with id label id plus "C_BOX".
     */
    public LabelSprite addLabel(int labelId, int layer, Color backgroundColor, int backgroundOpacity, int width, int height, int groupId, int fontStyle, int fontSize, Color foregroundColor, Color shadowColor, boolean insert) {
        LabelSprite labelSprite;
        if (!insert) {
            labelSprite = new LabelSprite(toIdString(labelId), layer, "", fontSize, fontStyle, foregroundColor, shadowColor, width);
        } else {
            labelSprite = new LabelSprite(layer, "", fontSize, fontStyle, foregroundColor, shadowColor, width);
        }
        Sprite parentSprite = getSprite(groupId);
        if (parentSprite != null) {
            labelSprite.setGroupID(parentSprite.getID());
            labelSprite.addAnimationStep(new AnimationStep(0, 0));
        }
        replaceSprite(labelSprite);
        if (backgroundColor != null) {
            BoxSprite boxSprite = new BoxSprite(layer - 1, labelSprite.getID() + "C_BOX", backgroundColor, width + 10, height, labelSprite);
            boxSprite.setBorder(3, 4, backgroundOpacity);
            this.stage.addSprite(boxSprite);
        }
        return labelSprite;
    }

    /**
     * Mode 3 adds a white 12-point style-1 label with a black shadow and returns true. Any other
     * mode adds the same label but returns false.
     */
    public boolean addLabelChoice(int spriteId, int layer, Color backgroundColor, int backgroundOpacity, int width, int height, int groupId, int mode, boolean insert) {
        try {
            if (mode == 3) {
                addLabel(spriteId, layer, backgroundColor, backgroundOpacity, width, height, groupId, 1, 12, Color.white, Color.black, insert);
                return true;
            } else if (mode == 3) {
                addLabel(spriteId, layer, backgroundColor, backgroundOpacity, width, height, groupId, 0, 12, Color.black, null, insert);
                return true;
            } else {
                addLabel(spriteId, layer, backgroundColor, backgroundOpacity, width, height, groupId, 1, 12, Color.white, Color.black, insert);
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Clears any previous message, moves the notice group to 355,277 and makes it opaque. The body
     * text goes 2 pixels above the group origin. A title is added at -123,-73 only when firstLine
     * is not null.
     */
    public void showTextMessage(String firstLine, String secondLine) {
        hideTextMessage();
        animateSprite(ProtocolConstantChecker.NOTICE_GROUP, 0, 355, 277, 255, 1.0f, 0.0f, false);
        // A null background means addLabel draws no box behind the text.
        addLabelChoice(ProtocolConstantChecker.NOTICE_TEXT, 50001, null, 180, 300, 400, ProtocolConstantChecker.NOTICE_GROUP, 3, false);
        setSpriteText(ProtocolConstantChecker.NOTICE_TEXT, secondLine);
        animateSprite(ProtocolConstantChecker.NOTICE_TEXT, 0, 0, -2, 255, 1.0f, 0.0f, false);
        if (firstLine != null) {
            addLabelChoice(ProtocolConstantChecker.NOTICE_TITLE, 50001, null, 180, 300, 400, ProtocolConstantChecker.NOTICE_GROUP, 3, false);
            setSpriteText(ProtocolConstantChecker.NOTICE_TITLE, firstLine);
            animateSprite(ProtocolConstantChecker.NOTICE_TITLE, 0, -123, -73, 255, 1.0f, 0.0f, false);
        }
    }

    /**
     * The group is only made invisible, so the background and OK button from showOkDialog stay for
     * the next message; just the two text labels are removed.
     */
    public void hideTextMessage() {
        try {
            animateSprite(ProtocolConstantChecker.NOTICE_GROUP, 0, 0, 0, 0, 0.0f, 0.0f, false);
            removeSprite(ProtocolConstantChecker.NOTICE_TEXT);
            removeSprite(ProtocolConstantChecker.NOTICE_TITLE);
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * Button sprites wrap a GraphicalButton, and that button, not the sprite, is the event source,
     * so this compares the wrapped component. A null or non-component sprite gives false.
     */
    public boolean isSpriteOwnedBy(Object candidate, Sprite sprite) {
        try {
            if (sprite instanceof ComponentSprite) {
                return ((ComponentSprite) sprite).getComponent() == candidate;
            }
            return false;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The priority becomes the sound's string key. Playback is conditioned on soundFlags and this
     * window, and nothing happens when the server has no such sound.
     */
    public void playSound(int priority, String soundName, int delay) {
        AudioClip sound = getServer().getSound("pics/" + soundName);
        if (sound != null) {
            this.stage.addSound(sound, delay, toIdString(priority), new FocusedWindowCondition(this.soundFlags, this));
        }
    }

    /**
     * The previous looping sound's condition is disabled before a new one replaces it, since only
     * the newest stays in the field where stopLoopingSound can reach it.
     */
    public void playLoopingSound(int priority, String soundName, int delay) {
        AudioClip sound = getServer().getSound("pics/" + soundName);
        if (sound != null) {
            stopLoopingSound();
            this.timeoutSoundCondition = new SwitchableCondition(this.timeoutSoundFlags);
            this.stage.addSound(sound, delay, toIdString(priority), this.timeoutSoundCondition);
        }
    }

    public void stopLoopingSound() {
        if (this.timeoutSoundCondition != null) {
            this.timeoutSoundCondition.setDisabled(true);
        }
    }

    /**
     * Angles are fractions of a full turn: a start of 0.25 and an end of 0.75 give an Arc2D
     * starting at 90 degrees with an extent of 180. The pie arc lies on a circle of the given
     * radius centred on the origin, within bounds (-r,-r,2r,2r).
     */
    public void rotateSprite(int spriteId, float startAngle, float endAngle, int millis, float radius) {
        Sprite sprite = getSprite(spriteId);
        AnimationStep lastAnimation = sprite == null ? null : sprite.lastAnimationStep();
        // Nothing happens when the sprite is missing or has no steps yet, because the new step is
        // derived from the last one.
        if (lastAnimation != null) {
            Rectangle2D.Double bounds = new Rectangle2D.Double(-radius, -radius, 2.0f * radius, 2.0f * radius);
            sprite.addAnimationStep(lastAnimation.deriveStep(millis, new Arc2D.Double(bounds, 360.0f * startAngle, (endAngle - startAngle) * 360.0f, Arc2D.PIE)));
        }
    }

    /**
     * Every id-based lookup goes through toIdString, so sprites added directly to the stage must
     * use the same decimal form, e.g. "50001".
     */
    public Sprite getSprite(int spriteId) {
        try {
            return this.stage.getSprite(toIdString(spriteId));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Appends a delete step and then takes the sprite off the stage. Returns the removed sprite,
     * or null if none had the id.
     */
    public Sprite removeSprite(int spriteId) {
        Sprite sprite = getSprite(spriteId);
        if (sprite != null) {
            animateSpriteStep(sprite, 0, 0, 0, 0, 0.0f, 0.0f, true);
            this.stage.removeSprite(sprite);
        }
        return sprite;
    }

    /**
     * Returns false when the id is unknown or names a sprite that is not a LabelSprite.
     */
    public boolean setSpriteText(int spriteId, String text) {
        try {
            Sprite sprite = getSprite(spriteId);
            if (sprite instanceof LabelSprite) {
                ((LabelSprite) sprite).setText(text);
                return true;
            }
            return false;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Adds an image sprite and then applies properties read from the main image: "transparent",
     * and either "circcut" or "quadcut". The getInt default of -1 marks a missing property, and
     * when both are positive, circcut wins.
     */
    public boolean addImageButton(int spriteId, int layer, String mainImage, String hoverImage, String clickImage, String clickMessage, int groupId) {
        try {
            KImage mainKImage = loadImage(mainImage);
            boolean result = addImageSprite(spriteId, layer, mainKImage, loadImage(hoverImage), loadImage(clickImage), clickMessage, groupId);
            if (mainKImage != null) {
                // The cast holds because addImageSprite has just put an ImageSprite under this id.
                ImageSprite imageSprite = (ImageSprite) getSprite(spriteId);
                imageSprite.setTransparent(mainKImage.getBoolean("transparent"));
                int circCut = mainKImage.getInt("circcut", -1);
                int quadCut = mainKImage.getInt("quadcut", -1);
                if (circCut > 0) {
                    imageSprite.setCircCut(circCut);
                } else if (quadCut > 0) {
                    imageSprite.setQuadCut(quadCut);
                }
            }
            return result;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Replaces any sprite with the same id, then tries to group it. The grouping result is
     * ignored, so NOT_FOUND or a missing group leaves the sprite ungrouped and the method still
     * returns true.
     */
    public boolean addImageSprite(int spriteId, int layer, KImage image, KImage hoverImage, KImage clickImage, String clickMessage, int groupId) {
        try {
            replaceSprite(new ImageSprite(layer, toIdString(spriteId), image, hoverImage, clickImage, clickMessage));
            groupSprites(groupId, spriteId);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Creates the group only if the id is free, so calling it twice keeps the existing group with
     * its children and steps. Returns whether a group was created.
     */
    public boolean addGroupSprite(int groupId) {
        try {
            if (getSprite(groupId) == null) {
                replaceSprite(new GroupSprite(toIdString(groupId)));
                return true;
            }
            return false;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Returns false, changing nothing, unless both sprites exist; otherwise the child takes the
     * parent's id as its group id.
     */
    public boolean groupSprites(int parentId, int childId) {
        try {
            Sprite childSprite = getSprite(childId);
            Sprite parentSprite = getSprite(parentId);
            if (childSprite == null || parentSprite == null) {
                return false;
            }
            childSprite.setGroupID(parentSprite.getID());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public Sprite createButton(int spriteId, int layer, Color[] trendColors, int x, int y, int width, int height, String label, String actionCommand, int groupId) {
        try {
            return createButtonSprite(spriteId, layer, trendColors, x, y, width, height, label, actionCommand, false, false, null, null, groupId);
        } catch (ParseException e) {
            return null;
        }
    }

    public Sprite createCheckboxButton(int spriteId, int layer, Color[] trendColors, int x, int y, int width, int height, boolean checked, String label, String onProtocol, String offProtocol, int groupId) {
        try {
            return createButtonSprite(spriteId, layer, trendColors, x, y, width, height, label, null, true, checked, onProtocol, offProtocol, groupId);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Builds a GraphicalButton with empty text, wraps it in a ComponentSprite with an initial x,y
     * step, and registers this frame for its events. The visible text is a separate label sprite
     * two layers up, grouped into the button. getServer() must be a GroupChat, or the cast fails.
     */
    public Sprite createButtonSprite(int spriteId, int layer, Color[] trendColors, int x, int y, int width, int height, String label, String actionCommand, boolean checkbox, boolean checked, String onProtocol, String offProtocol, int groupId) {
        GraphicalButton button = new GraphicalButton((GroupChat) getServer(), "", Color.white, Color.black, Color.black, Color.black);
        if (!(trendColors == null)) {
            // The first two trend slots get trendColors, and the third gets a reversed copy.
            button.setTrend(trendColors, trendColors, GraphicalButton.newReverseTrend(trendColors));
        }
        button.setActionCommand(actionCommand);
        button.useBuffer = false;
        ComponentSprite buttonSprite = new ComponentSprite(layer, this.stage, toIdString(spriteId), width, height, button);
        buttonSprite.addAnimationStep(new AnimationStep(x, y));
        // Checkbox buttons get an extender showing checkbox images and carrying the on and off
        // protocol strings, and the frame listens to it for both item and action events. Plain
        // buttons report only action events.
        if (checkbox) {
            button.centerLabelOnly();
            GraphicalCheckboxButtonExtender checkExtender = new GraphicalCheckboxButtonExtender(button, "poker/checkbox_1.png", "poker/checkbox_0.png", onProtocol, offProtocol, checked);
            checkExtender.addItemListener(this);
            checkExtender.addActionListener(this);
        } else {
            button.addActionListener(this);
        }
        replaceSprite(buttonSprite);
        if (label != null) {
            // The label box is passed Color.green with opacity 0.
            addLabel(-1, layer + 2, Color.green, 0, width, height, spriteId, 1, 12, Color.white, Color.black, true).setText(label);
        }
        if (groupId != ProtocolConstantChecker.NOT_FOUND) {
            groupSprites(groupId, spriteId);
        }
        return buttonSprite;
    }

    /**
     * Image button placed opaque at x,y, with actionCommand as its click message. labelOffset is
     * passed as the label's width and width as its height.
     */
    public Sprite addLabelledButton(int spriteId, int layer, int x, int y, int labelOffset, int width, String mainImage, String hoverImage, String clickImage, String label, String actionCommand) {
        addImageSprite(spriteId, layer, loadImage(mainImage), loadImage(hoverImage), loadImage(clickImage), actionCommand, ProtocolConstantChecker.NOT_FOUND);
        animateSprite(spriteId, 0, x, y, 255, 1.0f, 0.0f, false);
        if (label != null) {
            addLabel(-1, layer + 1, null, 0, labelOffset, width, spriteId, 1, 12, Color.white, Color.black, true).setText(label);
        }
        return getSprite(spriteId);
    }

    /**
     * True when either side of the candidate is larger than the screen.
     */
    public boolean exceedsScreen(Dimension candidate) {
        try {
            Dimension screenSize = AppContext.getDisplay().getScreenSize();
            return candidate.width > screenSize.width || candidate.height > screenSize.height;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Uniform takes the smaller factor so the result fits; otherwise it takes the larger factor.
     * With a base of 1000x700, scaleX 0.8 and scaleY 0.6, uniform gives 600x420 and non-uniform
     * gives 800x560. Both sides are rounded.
     */
    public Dimension scaleDimension(Dimension base, double scaleX, double scaleY, boolean uniform) {
        try {
            double scaleFactor;
            if (uniform) {
                scaleFactor = scaleX < scaleY ? scaleX : scaleY;
            } else {
                scaleFactor = scaleX > scaleY ? scaleX : scaleY;
            }
            Dimension scaled = new Dimension();
            scaled.width = (int) Math.round(scaleFactor * base.width);
            scaled.height = (int) Math.round(scaleFactor * base.height);
            return scaled;
        } catch (ParseException e) {
            return null;
        }
    }

    public void componentHidden(ComponentEvent event) {
        try {
            this.updateTimer.stop();
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * Move and resize events are ignored; updateTimer polls the size instead.
     */
    public void componentMoved(ComponentEvent event) {
    }

    public void componentResized(ComponentEvent event) {
    }

    /**
     * Runs on each timer tick. It records the current stage size, then rescales the stage's
     * default size to the window while keeping the aspect ratio. A zero-width or zero-height stage
     * is skipped.
     */
    public void resizeToFit() {
        try {
            Dimension currentSize = this.stage.getSize();
            Dimension previousSize = this.lastSize;
            this.lastSize = new Dimension(currentSize);
            if (currentSize.height > 0 && currentSize.width > 0) {
                Dimension defaultSize = this.stage.getDefaultSize();
                int minWidth = 650;
                // Widths under 650 are treated as 650 before the scale factors are computed.
                if (currentSize.width < minWidth) {
                    currentSize.width = minWidth;
                }
                double scaleX = (double) currentSize.width / defaultSize.width;
                double scaleY = (double) currentSize.height / defaultSize.height;
                // Example with default 1000x700: from 800x560 to 900x560 gives deltaX 100 and
                // deltaY 0, so the larger factor 0.9 applies and the result is 900x630. If that
                // exceeds the screen, the smaller factor 0.8 gives 800x560.
                int deltaX = currentSize.width - previousSize.width;
                int deltaY = currentSize.height - previousSize.height;
                // use the smaller scale unless the window grew along exactly one axis
                boolean shrinking = !((deltaX == 0 && deltaY > 0) || (deltaX > 0 && deltaY == 0));
                Dimension newSize = scaleDimension(defaultSize, scaleX, scaleY, shrinking);
                // If the smaller factor makes the result narrower than 650, the larger factor is
                // used instead.
                if (shrinking && newSize.width < minWidth) {
                    newSize = scaleDimension(defaultSize, scaleX, scaleY, false);
                }
                if (!shrinking && exceedsScreen(newSize)) {
                    newSize = scaleDimension(defaultSize, scaleX, scaleY, true);
                }
                // The stage is resized only when the result differs, and the frame's inner size is
                // always set to match it.
                if (!this.stage.getSize().equals(newSize)) {
                    this.stage.setSize(newSize);
                }
                GroupChat.setInnerSize(this, newSize.width, newSize.height);
            }
        } catch (ParseException e) {
            return;
        }
    }

    public void componentShown(ComponentEvent event) {
        try {
            this.updateTimer.start();
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * The accessors from here on assume session is set; only ParseException is caught.
     */
    public Channel getChannel() {
        try {
            return this.session.getChannel();
        } catch (ParseException e) {
            return null;
        }
    }

    public Server getServer() {
        try {
            return this.session.getServer();
        } catch (ParseException e) {
            return null;
        }
    }

    public Protocol getProtocol() {
        try {
            return this.session.getProtocol();
        } catch (ParseException e) {
            return null;
        }
    }

    public GameResources getSender() {
        try {
            return this.session.getResources();
        } catch (ParseException e) {
            return null;
        }
    }

    public String getChannelName() {
        try {
            return this.session.getGameId();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Decimal form used as every sprite id, e.g. 50001 becomes "50001" and -1 becomes "-1".
     */
    public String toIdString(int id) {
        return String.valueOf(id);
    }

    /**
     * Empty body: log messages are discarded.
     */
    public void log(String message) {
    }

    /**
     * Nulls the field after kill, so a second call does nothing.
     */
    public void disposeStage() {
        if (this.stage != null) {
            this.stage.kill();
            this.stage = null;
        }
    }

    /**
     * Clears components, disposes the channel, then the window, and last stops the timer and kills
     * the stage.
     */
    public void dispose() {
        getContentPane().removeAll();
        removeAll();
        if (getChannel() != null) {
            getChannel().dispose();
        }
        super.dispose();
        this.privateFrameParent = null;
        this.updateTimer.stop();
        disposeStage();
    }

    /**
     * Sends a LONG_CONTROLLER protocol with the controller id and value. Any exception is printed,
     * not thrown.
     */
    public void sendLongController(long controllerId, long value) {
        try {
            Protocol controllerProtocol = getProtocol().newProtocol("LONG_CONTROLLER");
            controllerProtocol.setLong("CONTROLLER_ID", controllerId);
            controllerProtocol.setLong("LONG", value);
            getSender().send(controllerProtocol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one switch sprite is shown: ALL while soundFlags is set, else TIMEOUT_ONLY while
     * timeoutSoundFlags is set, else OFF. The others are hidden with opacity 0 and scale 0.
     */
    public void updateSoundSwitch() {
        try {
            if (this.soundFlags[0]) {
                animateSprite(ProtocolConstantChecker.SOUND_ALL, 0, 0, 0, 255, 1.0f, 0.0f, false);
                animateSprite(ProtocolConstantChecker.SOUND_TIMEOUT_ONLY, 0, 0, 0, 0, 0.0f, 0.0f, false);
                animateSprite(ProtocolConstantChecker.SOUND_OFF, 0, 0, 0, 0, 0.0f, 0.0f, false);
            } else if (this.timeoutSoundFlags[0]) {
                animateSprite(ProtocolConstantChecker.SOUND_ALL, 0, 0, 0, 0, 0.0f, 0.0f, false);
                animateSprite(ProtocolConstantChecker.SOUND_TIMEOUT_ONLY, 0, 0, 0, 255, 1.0f, 0.0f, false);
                animateSprite(ProtocolConstantChecker.SOUND_OFF, 0, 0, 0, 0, 0.0f, 0.0f, false);
            } else {
                animateSprite(ProtocolConstantChecker.SOUND_ALL, 0, 0, 0, 0, 0.0f, 0.0f, false);
                animateSprite(ProtocolConstantChecker.SOUND_TIMEOUT_ONLY, 0, 0, 0, 0, 0.0f, 0.0f, false);
                animateSprite(ProtocolConstantChecker.SOUND_OFF, 0, 0, 0, 255, 1.0f, 0.0f, false);
            }
        } catch (ParseException e) {
            return;
        }
    }

    /**
     * Shows the text panel's "log" or "default" tab and swaps both tab images to the matching
     * names. The casts need both tab sprites, so setTabTitles must have received all four names.
     */
    public void switchTab(boolean showLog) {
        getChannel().getTextPanel().inhalt.showTab(showLog ? "log" : "default");
        Sprite chatSprite = getSprite(ProtocolConstantChecker.CHAT_TAB);
        Sprite historySprite = getSprite(ProtocolConstantChecker.LOG_TAB);
        if (showLog) {
            ((ImageSprite) chatSprite).setImage(loadImage(this.chatLogTabText));
            ((ImageSprite) historySprite).setImage(loadImage(this.chatTabLogText));
        } else {
            ((ImageSprite) chatSprite).setImage(loadImage(this.chatTabText));
            ((ImageSprite) historySprite).setImage(loadImage(this.historyTabText));
        }
        this.stage.repaint();
    }

    /**
     * Frames the text with the panel's switchtab markers for "log" and "default", so the line goes
     * into the log tab and later output returns to the default tab.
     */
    public void printLogLine(String text) {
        try {
            getChannel().getTextPanel().print("°>{switchtab}log<°" + text + "§°>{switchtab}default<°", true, false);
        } catch (ParseException e) {
        }
    }

    /**
     * Leave and OK are matched through their wrapped components, while the tabs and sound
     * switches, which are image sprites, are compared with the source directly. The sound switches
     * cycle ALL to TIMEOUT_ONLY to OFF and back to ALL. Returns false for unknown sources.
     */
    public boolean handleAction(ActionEvent event) {
        Object source = event.getSource();
        if (source == null) {
            return false;
        }
        if (isSpriteOwnedBy(source, getSprite(ProtocolConstantChecker.LEAVE_BUTTON))) {
            // The frame is disposed before the server is asked to drop and rejoin the group, and
            // getChannelName still reads from session after dispose.
            dispose();
            Server server = this.session.getServer();
            if (server instanceof GroupChat) {
                ((GroupChat) server).removeGroup(getChannelName());
                ((GroupChat) server).rejoinChannel(getChannelName());
            }
            return true;
        } else if (source == getSprite(ProtocolConstantChecker.CHAT_TAB)) {
            switchTab(false);
            return true;
        } else if (source == getSprite(ProtocolConstantChecker.LOG_TAB)) {
            switchTab(true);
            return true;
        } else if (isSpriteOwnedBy(source, getSprite(ProtocolConstantChecker.NOTICE_OK_BUTTON))) {
            hideTextMessage();
            return true;
        } else if (source == getSprite(ProtocolConstantChecker.SOUND_ALL)) {
            this.soundFlags[0] = false;
            updateSoundSwitch();
            return true;
        } else if (source == getSprite(ProtocolConstantChecker.SOUND_TIMEOUT_ONLY)) {
            this.soundFlags[0] = false;
            this.timeoutSoundFlags[0] = false;
            updateSoundSwitch();
            return true;
        } else if (source != getSprite(ProtocolConstantChecker.SOUND_OFF)) {
            return false;
        } else {
            this.soundFlags[0] = true;
            this.timeoutSoundFlags[0] = true;
            updateSoundSwitch();
            return true;
        }
    }

    /**
     * A command starting with "/" goes to the channel as a message, and null or empty returns
     * false. Any other command is parsed as a controller id for a VOID_CONTROLLER protocol; a
     * non-numeric one such as "---" throws, is printed, and the method still returns true.
     */
    public boolean handleCommand(ActionEvent event) {
        if (event.getActionCommand() != null && event.getActionCommand().startsWith("/")) {
            getChannel().sendMsg(event.getActionCommand(), false, true);
            return true;
        } else if (event.getActionCommand() == null || event.getActionCommand().length() <= 0) {
            return false;
        } else {
            // a numeric action command is the id of a controller to trigger
            try {
                long controllerId = Long.parseLong(event.getActionCommand());
                Protocol controllerProtocol = getProtocol().newProtocol("VOID_CONTROLLER");
                controllerProtocol.setLong("CONTROLLER_ID", controllerId);
                getSender().send(controllerProtocol);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Checkbox item events reach this frame but are ignored here.
     */
    public void itemStateChanged(ItemEvent event) {
    }

    /**
     * Covers the window with a light gray pixel scaled 1500 times at opacity 120 on layer 48999.
     * The 250x58 leave button sits above it at 353,310.
     */
    public void addLeaveButtons() {
        try {
            addImageSprite(ProtocolConstantChecker.LEAVE_OVERLAY, 48999, KImage.LIGHT_GRAY_PIXEL, null, null, null, ProtocolConstantChecker.NOT_FOUND);
            createButtonSprite(ProtocolConstantChecker.LEAVE_BUTTON, 49000, this.buttonColors, 0, 0, 250, 58, StringTable.get(119), "---", false, false, "", "", ProtocolConstantChecker.NOT_FOUND);
            animateSprite(ProtocolConstantChecker.LEAVE_OVERLAY, 0, 0, 0, 120, 1500.0f, 0.0f, false);
            animateSprite(ProtocolConstantChecker.LEAVE_BUTTON, 0, 353, 310, 255, 1.0f, 0.0f, false);
        } catch (ParseException e) {
        }
    }

    /**
     * Removes every sprite in the out-of-turn group but keeps the group, moving it to 200,623 and
     * making it opaque.
     */
    public void removeStatusSprite() {
        try {
            Sprite groupSprite = getSprite(ProtocolConstantChecker.OUT_OF_TURN_GROUP);
            if (groupSprite != null) {
                this.stage.removeSpritesOfGroup(groupSprite.getID());
                animateSprite(ProtocolConstantChecker.OUT_OF_TURN_GROUP, 0, 200, 623, 255, 1.0f, 0.0f, false);
            }
        } catch (ParseException e) {
        }
    }

    /**
     * Hides the turn-controls group and shows the status group.
     */
    public void showStatus() {
        try {
            hideOthersExcept(ProtocolConstantChecker.STATUS_GROUP);
            animateSprite(ProtocolConstantChecker.STATUS_GROUP, 0, 0, 0, 255, 1.0f, 0.0f, false);
        } catch (ParseException e) {
        }
    }

    /**
     * Stops the looping sound, then hides each of the two groups whose id differs from
     * exceptSpriteId.
     */
    public void hideOthersExcept(int exceptSpriteId) {
        stopLoopingSound();
        int[] spriteIds = {ProtocolConstantChecker.TURN_CONTROLS_GROUP, ProtocolConstantChecker.STATUS_GROUP};
        for (int i = 0; i < spriteIds.length; i++) {
            if (exceptSpriteId != spriteIds[i]) {
                animateSprite(spriteIds[i], 0, 0, 0, 0, 0.0f, 0.0f, false);
            }
        }
    }

    /**
     * Passes NOT_FOUND, so both groups are hidden whenever it differs from their ids.
     */
    public void hideAll() {
        try {
            hideOthersExcept(ProtocolConstantChecker.NOT_FOUND);
        } catch (ParseException e) {
        }
    }

    /**
     * Instant-whois components attach to the current content panel, which buildLayout replaces.
     */
    public void addInstantWhois(Component[] components) {
        try {
            InstantWhoisUtil.add(this.contentPanel, components, 0);
        } catch (ParseException e) {
        }
    }

    public void removeInstantWhois(Component[] components) {
        try {
            InstantWhoisUtil.remove(this.contentPanel, components);
        } catch (ParseException e) {
        }
    }

    /**
     * The content panel's size as a rectangle at origin 0,0.
     */
    public Rectangle getInstantWhoisParentSize() {
        try {
            return new Rectangle(this.contentPanel.getSize());
        } catch (ParseException e) {
            return null;
        }
    }

    public Container getInstantWhoisTargetComponent() {
        return this.contentPanel;
    }

    public PrivateFrameParent getPrivateFrameParentForInstantWhois() {
        return this.privateFrameParent;
    }

    /**
     * Timer callback for removeSpriteDelayed. hideOnly carries the animate flag: true appends a
     * delete step, and false removes the sprite at once.
     */
    protected static class WeakSpriteRemover implements ActionListener {
        public final boolean hideOnly;
        public final WeakReference spriteRef;
        public final WeakReference stageRef;

        public WeakSpriteRemover(Stage stage, Sprite sprite, boolean animate) {
            this.stageRef = new WeakReference(stage);
            this.spriteRef = new WeakReference(sprite);
            this.hideOnly = animate;
        }

        /**
         * A collected stage or sprite comes back as null, and hideOrRemoveSprite then does
         * nothing.
         */
        public void actionPerformed(ActionEvent event) {
            try {
                ChatWindowFrame.hideOrRemoveSprite((Stage) this.stageRef.get(), (Sprite) this.spriteRef.get(), this.hideOnly);
            } catch (ParseException e) {
            }
        }
    }
}
