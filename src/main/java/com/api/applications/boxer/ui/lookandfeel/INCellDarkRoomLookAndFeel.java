/*
 * A dark variant of the base look and feel that reuses its font and color maps, sets this look and
 * feel's blue foreground to the lighter blue, and writes extra dark-theme entries into the UI
 * defaults after the base class has written its own. Every entry goes through _addDefault, so the
 * base class's _uninitializeDefaults removes these keys as well.
 */
package com.api.applications.boxer.ui.lookandfeel;

import java.awt.Color;

import javax.swing.UIDefaults;

public class INCellDarkRoomLookAndFeel extends INCellLookAndFeel {

  private static final Color DARK_BACKGROUND = _getColor("#222222");
  private static final Color LIGHT_BACKGROUND = _getColor("#000000");
  private static final Color FIELD_BACKGROUND = _getColor("#646464");
  private static final Color DARK_TEXT_FOREGROUND = _getColor("#D0D0D0");
  private static final Color LIGHT_TEXT_FOREGROUND = _getColor("#F0F0F0");
  private static final Color DISABLED_TEXT_FOREGROUND = _getColor("#777777");
  private static final Color BALLOON_FOREGROUND = _getColor("#000000");
  private static final Color BALLOON_BACKGROUND = _getColor("#FEFFDD");
  private static final Color PLATE_GRAPHICS_BACKGROUND = _getColor("#505050");


  /**
   * The superclass constructor has already filled m_ColorMap, so this put overwrites its
   * BLUE_FOREGROUND entry.
   */
  public INCellDarkRoomLookAndFeel() {

    //
    // use the lighter blue for the blue foreground
    //

    m_ColorMap.put(IUIResources.StandardColor.BLUE_FOREGROUND,
                   DEFAULT_BLUE_BACKGROUND);
  }

  public String getName() {
    return "INCellDarkRoom";
  }


  public void _preInitializeDefaults(UIDefaults currentDefaults) {

    try {
      // The base entries are written first, so for any key set in both places the dark-room value
      // put below is the one that remains.
      super._preInitializeDefaults(currentDefaults);

      _addDefault(currentDefaults, "nimbusOverrides", System.currentTimeMillis());
      _addDefault(currentDefaults, "nimbusBase", LIGHT_BACKGROUND);
      _addDefault(currentDefaults, "nimbusBackground", LIGHT_BACKGROUND);

      _addDefault(currentDefaults, "nimbusDisabledText", DISABLED_TEXT_FOREGROUND);
      _addDefault(currentDefaults, "background", LIGHT_BACKGROUND);

      _addDefault(currentDefaults, "nimbusLightBackground", FIELD_BACKGROUND);
      _addDefault(currentDefaults, "control", DARK_BACKGROUND);


      // Enabled menu, menu item and check box menu item text all get the lightest text color.
      _addDefault(currentDefaults, "Menu[Enabled].textForeground", LIGHT_TEXT_FOREGROUND);
      _addDefault(currentDefaults, "MenuItem[Enabled].textForeground", LIGHT_TEXT_FOREGROUND);
      _addDefault(currentDefaults, "CheckBoxMenuItem[Enabled].textForeground", LIGHT_TEXT_FOREGROUND);


      _addDefault(currentDefaults, "text", DARK_TEXT_FOREGROUND);
      _addDefault(currentDefaults, "foreground", DARK_TEXT_FOREGROUND);
      _addDefault(currentDefaults, "ToolTip.textForeground", LIGHT_BACKGROUND);
      _addDefault(currentDefaults, "ToolTip[Disabled].background", DARK_TEXT_FOREGROUND);
      _addDefault(currentDefaults, "ToolTip.disabledText", LIGHT_TEXT_FOREGROUND);


      _addDefault(currentDefaults, "EditorPane.background", LIGHT_BACKGROUND);

      _addDefault(currentDefaults, "TitledBorder.titleColor", LIGHT_TEXT_FOREGROUND);
      _addDefault(currentDefaults, "line.border", DARK_TEXT_FOREGROUND);

      _addDefault(currentDefaults, "BalloonTip.background", BALLOON_BACKGROUND);
      _addDefault(currentDefaults, "BalloonTip.foreground", BALLOON_FOREGROUND);

      // A plain Integer, the divider thickness in pixels.
      _addDefault(currentDefaults, "SplitPane.dividerSize", 4);

      _addDefault(currentDefaults, IUIResources.UIPROPERTY_PLATE_GRAPHICS_COLOR, PLATE_GRAPHICS_BACKGROUND);


      // Icons are passed through the swap and decolorize filters
      _addDefault(currentDefaults, "icon.filter", "IUISwapFilter|IUIDecolorizeFilter");


    }
    catch (Exception ee) {
      // The exception is printed and otherwise ignored, so entries added before the failure stay
      // in the defaults and stay recorded for removal.
      ee.printStackTrace();
    }


  }


}
