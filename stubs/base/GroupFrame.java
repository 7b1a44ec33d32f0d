/*
 * Stand-in for the chat client's channel window (base.GroupFrame): chat text, nick list and input field.
 */
package base;

import base.module.Channel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class GroupFrame extends JFrame implements Channel, PrivateFrameParent {
    private final TextPanel textPanel = new TextPanel();
    private final HyperList nicklist;
    private final CommonTextField textField = new CommonTextField();

    public GroupFrame(final String name, final String nick) {
        super(name);
        this.nicklist = new HyperList(new String[] {nick});
        initTextField(this.textField);
        getContentPane().add(this.textPanel.inhalt, BorderLayout.CENTER);
        getContentPane().add(this.nicklist.inhalt, BorderLayout.EAST);
        getContentPane().add(this.textField, BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(400, 300);
        setVisible(true);
    }

    public TextPanel getTextPanel() {
        return this.textPanel;
    }

    public HyperList getNicklist() {
        return this.nicklist;
    }

    /** Enter sends the field's text */
    public void initTextField(final CommonTextField field) {
        field.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                sendMsg(field.getText(), false, false);
                field.setText("");
            }
        });
    }

    /** prints the text and shows it in the chat text */
    public void sendMsg(final String text, final boolean silent, final boolean command) {
        System.out.println(getTitle() + ": " + text);
        this.textPanel.print(text + "\n", true, false);
    }
}
