/*
 * Stand-in for the chat client's channel interface (base.module.Channel): a chat channel window.
 */
package base.module;

import base.CommonTextField;
import base.HyperList;
import base.TextPanel;

public interface Channel {
    void dispose();

    TextPanel getTextPanel();

    HyperList getNicklist();

    /** makes the field send what is typed into it to the channel */
    void initTextField(CommonTextField field);

    void sendMsg(String text, boolean silent, boolean command);
}
