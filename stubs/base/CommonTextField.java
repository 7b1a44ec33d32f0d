/*
 * Stand-in for the chat client's input field (base.CommonTextField).
 */
package base;

import javax.swing.JTextField;

public class CommonTextField extends JTextField {
}
