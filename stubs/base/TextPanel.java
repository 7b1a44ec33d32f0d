/*
 * Stand-in for the chat client's chat text (base.TextPanel): plain text in tabs. Of the chat client's markup
 * it reads only the tab marks °>{switchtab}NAME<°, after which text goes to that tab, and drops the § that
 * ends a run; the text area shows one tab at a time.
 */
package base;

import ani.handler.EventDelegator;

import java.awt.Window;
import java.util.Hashtable;

import javax.swing.JTextArea;

public class TextPanel {
    /** the component that shows the text */
    public final Content inhalt = new Content();
    private final EventDelegator eventDelegator = new EventDelegator();
    /** the tab that print adds to */
    private String printTab = "default";

    /** the text area; showTab shows the text of that tab */
    public static class Content extends JTextArea {
        /** the tab that is shown */
        private String tab = "default";
        /** the text of each tab, by name */
        private final Hashtable tabs = new Hashtable();

        public Content() {
            setEditable(false);
            setLineWrap(true);
        }

        public synchronized void showTab(final String name) {
            this.tab = name;
            setText(tabText(name).toString());
        }

        /** adds the text to the tab, and to the area when that tab is shown */
        synchronized void add(final String name, final String text) {
            tabText(name).append(text);
            if (name.equals(this.tab)) {
                append(text);
            }
        }

        private StringBuffer tabText(final String name) {
            if (!this.tabs.containsKey(name)) {
                this.tabs.put(name, new StringBuffer());
            }
            return (StringBuffer) this.tabs.get(name);
        }
    }

    /** the text opens no windows of its own; nothing to do */
    public void setParentWindow(final Window window, final PrivateFrameParent parent) {
    }

    public EventDelegator getEventDelegator() {
        return this.eventDelegator;
    }

    /** adds the text to the tabs that its marks name, starting in the tab that the last mark named */
    public synchronized void print(final String text, final boolean scroll, final boolean highlight) {
        String[] pieces = text.replace("§", "").split("°>\\{switchtab\\}");
        for (int i = 0; i < pieces.length; i++) {
            String piece = pieces[i];
            if (i > 0) {
                int end = piece.indexOf("<°");
                this.printTab = piece.substring(0, end);
                piece = piece.substring(end + 2);
            }
            this.inhalt.add(this.printTab, piece);
        }
    }
}
