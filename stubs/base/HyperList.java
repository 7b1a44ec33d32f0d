/*
 * Stand-in for the chat client's nick list (base.HyperList).
 */
package base;

import base.instantwhois.InstantWhoisTarget;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;

public class HyperList {
    /** the component that shows the nicks */
    public final JList inhalt;

    public HyperList(final String[] nicks) {
        this.inhalt = new JList(nicks);
    }

    /** the list repaints itself; nothing to do */
    public void setRepaintComponent(final Component component) {
    }

    public void setSize(final Dimension size) {
        this.inhalt.setPreferredSize(size);
    }

    /** no user info popups here; nothing to do */
    public void setInstantWhoisTarget(final InstantWhoisTarget target) {
    }
}
