/*
 * Stand-in for the animation engine's event delegator (ani.handler.EventDelegator): a transparent component
 * over the chat text that the chat client hands its mouse events through.
 */
package ani.handler;

import javax.swing.JComponent;

public class EventDelegator extends JComponent {
}
