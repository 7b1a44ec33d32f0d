/*
 * Stand-in for the animation engine's check box (ani.GraphicalCheckboxButtonExtender): a click on the
 * button toggles it and reports the on or off message to its item and action listeners.
 */
package ani;

import base.GraphicalButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class GraphicalCheckboxButtonExtender implements ActionListener {
    private final GraphicalButton button;
    private final String onMessage;
    private final String offMessage;
    private boolean checked;
    private final Vector itemListeners = new Vector();
    private final Vector actionListeners = new Vector();

    public GraphicalCheckboxButtonExtender(final GraphicalButton button, final String checkedImage,
            final String uncheckedImage, final String onMessage, final String offMessage, final boolean checked) {
        this.button = button;
        this.onMessage = onMessage;
        this.offMessage = offMessage;
        this.checked = checked;
        button.addActionListener(this);
    }

    public void addItemListener(final ItemListener listener) {
        this.itemListeners.add(listener);
    }

    public void addActionListener(final ActionListener listener) {
        this.actionListeners.add(listener);
    }

    public void actionPerformed(final ActionEvent event) {
        this.checked = !this.checked;
        final ItemEvent item = new ItemEvent(this.button, ItemEvent.ITEM_STATE_CHANGED, this.button,
                this.checked ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        for (int i = 0; i < this.itemListeners.size(); i++) ((ItemListener) this.itemListeners.get(i)).itemStateChanged(item);
        final ActionEvent action = new ActionEvent(this.button, ActionEvent.ACTION_PERFORMED,
                this.checked ? this.onMessage : this.offMessage);
        for (int i = 0; i < this.actionListeners.size(); i++) ((ActionListener) this.actionListeners.get(i)).actionPerformed(action);
    }
}
