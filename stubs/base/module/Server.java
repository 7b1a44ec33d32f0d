/*
 * Stand-in for the chat client's server interface (base.module.Server): the chat client as a module sees it.
 */
package base.module;

import base.KImage;

import java.applet.AudioClip;

public interface Server {
    Object getProperty(String key);

    /** @return false when the key already holds another value */
    boolean setProperty(String key, Object value);

    Object removeProperty(String key);

    String getNick();

    String getHost();

    KImage getImage(String path);

    AudioClip getSound(String path);
}
