/*
 * Text field subclass that adds nothing to JTextField.
 */
package com.api.applications.boxer.ui.lookandfeel;

import javax.swing.JTextField;

public class IUITextField extends JTextField
{
}
