package com.api.framework.preferences;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;

import java.awt.Font;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * This class represents panels that are used in the preferences system.
 */
public abstract class PreferencePanel extends JPanel
{
  /** The font for all content in Preferences. */
  protected static final Font PREFERENCE_FONT = IUIResources.getStandardFont( IUIResources.StandardFont.DEFAULT_M1 );

  /**
   * The parenting window of this Panel
   */
  private final Window m_ParentWindow;

// CONSTRUCTOR FUNCTIONS ---------------------------------------------------------------------
	
  /**
   * Default constructor.
   * @param ParentWindow The parenting window of this Panel.
   */
  public PreferencePanel( Window ParentWindow )
  {
    // Held for subclasses that need the enclosing window, for example as a dialog owner.
    m_ParentWindow = ParentWindow;
  }

  /**
   * Get the parenting window of the Panel.
   */
  public Window getParentWindow()
  {
    return m_ParentWindow;
  }

  /**
   * The currently active panel (only one per instance of the preferences panel will exist).
   * Called by the preference panel to tell this panel that it has been brought up and so the panel
   * can initiate any tasks to prepare for user interaction.
   */
  public abstract void panelShowing();
}
