/*
 * Stand-in for the chat client (base.GroupChat): it holds the nick and the properties that modules share,
 * gives placeholder images and printing sounds, and loads a module into a channel window as the chat
 * client does.
 */
package base;

import base.module.Module;
import base.module.Server;

import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.util.Hashtable;

public class GroupChat implements Server {
    private final String nick;
    private final Hashtable properties = new Hashtable();

    public GroupChat(final String nick) {
        this.nick = nick;
    }

    public Object getProperty(final String key) {
        return this.properties.get(key);
    }

    public synchronized boolean setProperty(final String key, final Object value) {
        final Object old = this.properties.get(key);
        if (old != null && old != value) return false;
        this.properties.put(key, value);
        return true;
    }

    public Object removeProperty(final String key) {
        return this.properties.remove(key);
    }

    public String getNick() {
        return this.nick;
    }

    public String getHost() {
        return "localhost";
    }

    /** no art ships: a blank placeholder */
    public KImage getImage(final String path) {
        return new KImage(48, 24);
    }

    /** a clip that prints its path when it plays */
    public AudioClip getSound(final String path) {
        return new AudioClip() {
            public void play() {
                System.out.println("sound: " + path);
            }

            public void loop() {
                play();
            }

            public void stop() {
            }
        };
    }

    public void removeGroup(final String name) {
        System.out.println("removeGroup " + name);
    }

    public void rejoinChannel(final String name) {
        System.out.println("rejoinChannel " + name);
    }

    /** the chat client decorates its new windows; nothing to do here */
    public static void fireFrameCreated(final Window window) {
    }

    /** sets the window's minimum size so that its inside is width x height */
    public static void setInnerMinSize(final Window window, final int width, final int height) {
        final Insets insets = window.getInsets();
        window.setMinimumSize(new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom));
    }

    /** sets the window's size so that its inside is width x height */
    public static void setInnerSize(final Window window, final int width, final int height) {
        final Insets insets = window.getInsets();
        window.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    /**
     * opens a channel window and loads the module into it
     * @param args nick, module class, game id, server port, one-time password
     */
    public static void main(final String[] args) throws Exception {
        final GroupChat chat = new GroupChat(args[0]);
        final GroupFrame channel = new GroupFrame(args[2], args[0]);
        final Hashtable settings = new Hashtable();
        settings.put("gameId", args[2]);
        settings.put("serverPort", args[3]);
        settings.put("oneTimePassword", args[4]);
        final Module module = (Module) Class.forName(args[1]).getDeclaredConstructor().newInstance();
        System.out.println(args[1] + (module.init(args[1], chat, channel, null, settings) ? " started" : " did not start"));
    }
}
