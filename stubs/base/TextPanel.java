/*
 * Stand-in for the chat client's chat text (base.TextPanel): plain text, no markup.
 */
package base;

import ani.handler.EventDelegator;

import java.awt.Window;

import javax.swing.JTextArea;

public class TextPanel {
    /** the component that shows the text */
    public final Content inhalt = new Content();
    private final EventDelegator eventDelegator = new EventDelegator();

    /** the text area; showTab names the tab that is shown */
    public static class Content extends JTextArea {
        public String tab = "default";

        public Content() {
            setEditable(false);
            setLineWrap(true);
        }

        public void showTab(final String name) {
            this.tab = name;
        }
    }

    /** the text opens no windows of its own; nothing to do */
    public void setParentWindow(final Window window, final PrivateFrameParent parent) {
    }

    public EventDelegator getEventDelegator() {
        return this.eventDelegator;
    }

    /** appends the text as given */
    public void print(final String text, final boolean scroll, final boolean highlight) {
        this.inhalt.append(text);
    }
}
