/*
 * Extends Nimbus with fixed font and color maps and writes its own entries into the UI defaults. A
 * static block registers bundled font files before any instance exists, so the constructor can
 * derive plain, bold and monospace sizes from the two reference fonts. _preInitializeDefaults
 * replaces entries whose color exactly equals a fixed blue and writes a few keys by hand, and
 * _postInitializeDefaults sets the default font and tree indent. Each entry passes through
 * _addDefault, which records its key so that _uninitializeDefaults can remove it again, making
 * these entries owned by this class until it is uninitialized.
 */
package com.api.applications.boxer.ui.lookandfeel;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.framework.util.Debug;
import com.api.iwl.util.ColorUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

public class INCellLookAndFeel extends NimbusLookAndFeel {

    public static String DEF_FONT_FAMILY =
        "GE Inspira Sans"; // human readable font family internal to file
    public static String BOLD_FONT_FAMILY =
        "GE Inspira Sans Bold"; // human readable font family internal to file
    /**
     * Base point size; the other standard fonts are built as offsets from it, from 11 up to 16
     * points.
     */
    private static int DEF_FONT_SIZE = 14;

    public static Font s_ReferenceFontPlain = null;
    public static Font s_ReferenceFontBold = null;


    //
    // mappings from Standard Fonts to Standard Colors
    //

    protected Map<IUIResources.StandardFont, Font> m_FontMap =
        new HashMap<IUIResources.StandardFont, Font>();
    /**
     * Subclasses overwrite entries here after this constructor has run, as the dark-room variant
     * does for BLUE_FOREGROUND.
     */
    protected Map<IUIResources.StandardColor, Color> m_ColorMap =
        new HashMap<IUIResources.StandardColor, Color>();

    //
    // default colors - must dance around NIMBUS annoying overrides
    //

    public static Color DEFAULT_BLUE_BACKGROUND =
        new Color(59, 115, 185);
    public static Color DEFAULT_BLUE_FOREGROUND =
        new Color(0, 55, 125);
    public static Color DEFAULT_GREEN_FOREGROUND =
        new Color(59, 185, 115);
    public static Color DEFAULT_RED_FOREGROUND =
        new Color(185, 59, 59);

    /**
     * Every key written through _addDefault, in order and with repeats, used to undo those
     * entries.
     */
    private List<String> m_OrigSettings = new ArrayList<String>();

    //
    // register the bundled fonts from the font folder, then build the
    // reference fonts from their family names
    //
    static {
        // Each file is loaded from the configured font folder and registered, so that a Font
        // created later by family name can resolve to it; a failure is only logged, and the loop
        // goes on to the next file.
        String[] aFontFiles = {"GEInspiraSans.otf", "GEInspiraSans-Bold.otf"};
        Path aFontFolder = BoxerConfigEngine.getFontFolder();
        for (String aFontFile : aFontFiles) {
            try {
                Font aFont = Font.createFont(Font.TRUETYPE_FONT, aFontFolder.resolve(aFontFile).toFile());
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(aFont);
            } catch (Exception e) {
                Debug.warn("Failed loading font " + aFontFile + " from " + aFontFolder.toString(), e);
            }
        }
        // Built from family names, not from the loaded Font objects, so if registration failed
        // Java substitutes its default logical font.
        s_ReferenceFontPlain = new Font(DEF_FONT_FAMILY, Font.PLAIN, DEF_FONT_SIZE);
        s_ReferenceFontBold = new Font(BOLD_FONT_FAMILY, Font.PLAIN, DEF_FONT_SIZE);
    }


    public INCellLookAndFeel() {
        // NOTE: These font sizes are relative to DEF_FONT_SIZE
        m_FontMap.put(IUIResources.StandardFont.DEFAULT,
                      s_ReferenceFontPlain);
        // deriveFont with a float changes only the size, for example 14 + 1 gives 15 pt, and keeps
        // the family and style.
        m_FontMap.put(IUIResources.StandardFont.DEFAULT_P1,
                      s_ReferenceFontPlain.deriveFont(DEF_FONT_SIZE + 1f));
        m_FontMap.put(IUIResources.StandardFont.DEFAULT_P2,
                      s_ReferenceFontPlain.deriveFont(DEF_FONT_SIZE + 2f));
        m_FontMap.put(IUIResources.StandardFont.DEFAULT_M1,
                      s_ReferenceFontPlain.deriveFont(DEF_FONT_SIZE - 1f));
        m_FontMap.put(IUIResources.StandardFont.DEFAULT_M2,
                      s_ReferenceFontPlain.deriveFont(DEF_FONT_SIZE - 2f));
        m_FontMap.put(IUIResources.StandardFont.DEFAULT_M3,
                      s_ReferenceFontPlain.deriveFont(DEF_FONT_SIZE - 3f));

        m_FontMap.put(IUIResources.StandardFont.BOLD,
                      s_ReferenceFontBold);
        m_FontMap.put(IUIResources.StandardFont.BOLD_P1,
                      s_ReferenceFontBold.deriveFont(DEF_FONT_SIZE + 1f));
        m_FontMap.put(IUIResources.StandardFont.BOLD_P2,
                      s_ReferenceFontBold.deriveFont(DEF_FONT_SIZE + 2f));
        m_FontMap.put(IUIResources.StandardFont.BOLD_M1,
                      s_ReferenceFontBold.deriveFont(DEF_FONT_SIZE - 1f));
        m_FontMap.put(IUIResources.StandardFont.BOLD_M2,
                      s_ReferenceFontBold.deriveFont(DEF_FONT_SIZE - 2f));
        m_FontMap.put(IUIResources.StandardFont.BOLD_M3,
                      s_ReferenceFontBold.deriveFont(DEF_FONT_SIZE - 3f));

        // A logical Java family, which is always present, so the status bar's monospace font does
        // not depend on the bundled files.
        m_FontMap.put(IUIResources.StandardFont.MONOSPACE,
                      new Font("Monospaced", Font.BOLD, DEF_FONT_SIZE));

        //
        m_ColorMap.put(IUIResources.StandardColor.BLUE_BACKGROUND,
                       DEFAULT_BLUE_BACKGROUND);
        m_ColorMap.put(IUIResources.StandardColor.BLUE_FOREGROUND,
                       DEFAULT_BLUE_FOREGROUND);
        m_ColorMap.put(IUIResources.StandardColor.GREEN_FOREGROUND,
                       DEFAULT_GREEN_FOREGROUND);
        m_ColorMap.put(IUIResources.StandardColor.RED_FOREGROUND,
                       DEFAULT_RED_FOREGROUND);
    }

    protected Font getStandardFont(IUIResources.StandardFont std) {
        return m_FontMap.get(std);
    }

    protected Color getStandardColor(IUIResources.StandardColor std) {
        return m_ColorMap.get(std);
    }


    /**
     * Scans the defaults installed in UIManager, not currentDefaults, for Color values equal to
     * the fixed blue, and writes the standard blue background under the same key into
     * currentDefaults.
     */
    public void _preInitializeDefaults(UIDefaults currentDefaults) {
        //
        // Hack to dance around annoying NIMBUS problems replacing the LookAndFeel
        //

        Color nimbusDefBlue = new Color(57, 105, 138);

        // For all the blue that gets used, iterate through every key in the
        // defaults, find blue and replace it

        for (Enumeration e = UIManager.getDefaults().keys(); e.hasMoreElements();) {
            Object key = e.nextElement();

            Object val = UIManager.get(key);

            if ( val != null && val instanceof Color ) {
                Color c = (Color)val;

                // Color.equals compares the full RGBA value, so a shade that differs by one unit
                // is not replaced, which is why some keys are also set by hand below.
                if ( c.equals(nimbusDefBlue) ) {
                    _addDefault(currentDefaults, (String)key, IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_BACKGROUND));
                }
            }
        }

        //
        // hand scripted default colors that didn't work above (sigh)
        //

        _addDefault(currentDefaults,
                    "List[Selected].textBackground",
                    IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_BACKGROUND));

        _addDefault(currentDefaults,
                    "List[Selected].textForeground", Color.white);

        _addDefault(currentDefaults,
                    IUIResources.UIPROPERTY_LINK_COLOR, IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND));

        _addDefault(currentDefaults,
                    "TitledBorder.font", IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));

    }


    /**
     * Kept apart from _preInitializeDefaults; the entries here are the default font and a 5-pixel
     * tree child indent.
     */
    public void _postInitializeDefaults(UIDefaults currentDefaults) {
        _addDefault(currentDefaults,
                    "defaultFont", IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT));

        // tree indentation
        _addDefault(currentDefaults, "Tree.leftChildIndent", Integer.valueOf(5));

    }

    public void _uninitializeDefaults(UIDefaults currentDefaults) {
    try {
        // Removes every recorded key, including ones set by subclasses, then empties the list so a
        // later initialization records afresh.
        for(String key : m_OrigSettings) {
            currentDefaults.remove(key);
        }
        m_OrigSettings.clear();
    } catch(Exception e) {
        e.printStackTrace();
    }
    }



    public String getName() {
        return "INCell";
    }


    /**
     * A class name containing "INCellDarkRoom" maps to "Dark Room"; any other maps to "Original",
     * and a null name throws.
     */
    public static String getLabel(String theOpenClass){
        String aLabel = "Original";
        if(theOpenClass.contains("INCellDarkRoom"))
            aLabel = "Dark Room";

        return aLabel;
    }

    /**
     * Logs only the entries whose value is a Color, one line each as key and value.
     */
    public static void printDefaults() {
        for (java.util.Map.Entry<Object, Object> anEntry : UIManager.getDefaults().entrySet()) {
            if (anEntry.getValue() instanceof Color) {
                Debug.info("DEFAULT: " + anEntry.getKey().toString() + " = " +
                           anEntry.getValue().toString());
            }
        }
    }

    protected static Color _getColor(String theColorString) {
        return ColorUtils.nameToColor(theColorString);
    }

    /**
     * put replaces any earlier value for the same key, and the key is recorded again.
     */
    protected void _addDefault(UIDefaults currentDefaults, String theID, Object theObject) {
        currentDefaults.put(theID, theObject);
        // keep track of our special settings, so _uninitializeDefaults() can remove them again
        m_OrigSettings.add(theID);
    }

}
