package com.api.applications.boxer.ui.lookandfeel;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.ui.dialogs.BoxerPreferencesDialog;
import com.api.applications.boxer.ui.dialogs.ColorSchemeEntry;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Static helpers that resolve fonts, colours and icon filters against the current look and feel,
 * each with a fixed fallback.
 */
public class IUIResources
{
	public final static String		UIPROPERTY_LINK_COLOR			= "Link.foreground";
	public final static String		UIPROPERTY_PLATE_GRAPHICS_COLOR	= "PlateGraphics.background";

	static public final Color		PLATE_GRAPHICS_DEFAULT			= new Color(200, 200, 200);
	static public final Color		TEXT_BG_COLOR_DEFAULT			= Color.white;
	
	public static enum StandardFont
	{
		DEFAULT, DEFAULT_P1, DEFAULT_P2, DEFAULT_M1, DEFAULT_M2, DEFAULT_M3, BOLD, BOLD_P1, BOLD_P2, BOLD_M1, BOLD_M2, BOLD_M3, MONOSPACE
	}
	
	public static enum StandardColor
	{
		BLUE_BACKGROUND, BLUE_FOREGROUND, GREEN_FOREGROUND, RED_FOREGROUND
	}
	
	/**
	 * Derives a font of the given size from a standard font
	 * 
	 * @param id
	 *            StandardFont identifier
	 * @param fontSize
	 *            Size of the derived font
	 * @return Derived font
	 */
	public static Font getCustomFont(StandardFont id, float fontSize)
	{
		Font font = getStandardFont(id).deriveFont(fontSize);
		return font;
	}
	
	/**
	 * Retrieve a standard font associated with an enumerated font by querying the current L&F
	 * 
	 * @param id
	 *            StandardFont identifier
	 * @return Font representation
	 */
	public static Font getStandardFont(StandardFont id)
	{
		LookAndFeel laf = UIManager.getLookAndFeel();
		// This Helvetica 12 font is used whenever the active look and feel is not an
		// INCellLookAndFeel.
		Font font = new Font("Helvetica", Font.PLAIN, 12);
		if (laf instanceof INCellLookAndFeel)
		{
			font = ((INCellLookAndFeel) laf).getStandardFont(id);
		}
		return font;
	}
	
	/**
	 * Retrieve a standard color associated with an enumerated color by querying the current L&F
	 * 
	 * @param id
	 *            StandardColor identifier
	 * @return Color representation
	 */
	public static Color getStandardColor(StandardColor id)
	{
		LookAndFeel laf = UIManager.getLookAndFeel();
		// White is returned for every id unless an INCellLookAndFeel is active.
		Color color = Color.white;
		if (laf instanceof INCellLookAndFeel)
		{
			color = ((INCellLookAndFeel) laf).getStandardColor(id);
		}
		return color;
	}
	
	// ------------------------------
	// Methods
	// ------------------------------

	/*****************************************************************************
	 * Choose an initial look and feel
	 ******************************************************************************/
	static public void chooseLookAndFeel(BoxerAppWindow mainFrame)
	{
		try
		{
			LookAndFeel laf = null;

			// Default LaF is INCell
			String laf_name = "";
			// The preferred look-and-feel class comes from the stored colour scheme; any failure
			// to load or instantiate it falls back to INCellLookAndFeel.
			ColorSchemeEntry scheme_entry = PreferenceConfigInfo.getSharedInstance().getColorScheme();

			try
			{
				laf_name = scheme_entry.getClassName();
				Class<?> laf_class = Class.forName(laf_name);
				laf = (LookAndFeel) laf_class.newInstance();
			}
			catch (Exception except)
			{
				// Couldn't find the specified laf, revert to the default
				laf = (LookAndFeel) INCellLookAndFeel.class.newInstance();
			}

			// deinitialize current L&F
			if (UIManager.getLookAndFeel() instanceof INCellLookAndFeel)
			{
				((INCellLookAndFeel) UIManager.getLookAndFeel())._uninitializeDefaults(UIManager.getDefaults());
			}

			// Only INCellLookAndFeel can be dynamically initialized and uninitialized
			if (laf instanceof INCellLookAndFeel)
			{
				((INCellLookAndFeel) laf)._preInitializeDefaults(UIManager.getDefaults());
				// Defaults are pre-initialized both before and after installation, since
				// setLookAndFeel resets the UIManager defaults; post-initialization then works on
				// the look-and-feel defaults.
				UIManager.setLookAndFeel(laf);
				((INCellLookAndFeel) laf)._preInitializeDefaults(UIManager.getDefaults());
				((INCellLookAndFeel) laf)._postInitializeDefaults(UIManager.getLookAndFeelDefaults());
			}
			else
			if (!(laf instanceof LookAndFeel))
			{
				// default to nimbus
				for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
				{
					if ("Nimbus".equals(info.getName()))
					{
						UIManager.setLookAndFeel(info.getClassName());
						break;
					}
				}
			}
			else
			{
				// Any other laf must be initialized via normal sequential means
				UIManager.setLookAndFeel(laf);
			}
			
			// Existing components keep their old UI delegates until the tree is refreshed.
			SwingUtilities.updateComponentTreeUI(mainFrame);

			// Update the preferences frame (if it exists)
			if (BoxerAppWindow.isReady() == true)
			{
				// The preferences dialog is refreshed only once the main window reports ready.
				BoxerPreferencesDialog pdiag = BoxerPreferencesDialog.getSharedInstance(mainFrame);
				SwingUtilities.updateComponentTreeUI(pdiag);
			}
		}
		catch (Exception exp)
		{
			// Any failure is logged and the previous look and feel stays in place.
			Debug.warn(BaseApplication.getInstance(), "_init() - Exception in setting L&F", exp);
		}
	}

	public static Color getLinkColor(JComponent component)
	{
		Color retval = null;
		// A null component is treated as enabled; blue is the last fallback when neither key is
		// defined.
		if (component == null || component.isEnabled() == true)
		{
			retval = UIManager.getColor(UIPROPERTY_LINK_COLOR);
		}
		else
		{
			retval = UIManager.getDefaults().getColor("nimbusDisabledText");
		}
		if (retval == null)
		{
			retval = Color.blue;
		}
		return retval;
	}

	public static Color getTextBackground(JComponent component)
	{
		Color retval = null;

		// A null component, or a missing background key for its UI class, yields white.
		if (component == null)
		{
			retval = TEXT_BG_COLOR_DEFAULT;
		}
		else if (component.isEnabled() == true)
		{
			retval = UIManager.getColor(component.getUIClassID() + ".background");
		}
		else
		{
			retval = UIManager.getDefaults().getColor(component.getUIClassID() + ".disabledBackground");
		}
		if (retval == null)
		{
			retval = TEXT_BG_COLOR_DEFAULT;
		}
		return retval;
	}

	/**
	 * Gets the plate graphics color from the current L&F
	 * 
	 * @return Plate graphics color
	 */
	public static Color getPlateGraphicsColor()
	{
		// Gray 200,200,200 is used when the current look and feel defines no plate graphics
		// colour.
		Color retval = UIManager.getColor(UIPROPERTY_PLATE_GRAPHICS_COLOR);
		if (retval == null)
		{
			retval = PLATE_GRAPHICS_DEFAULT;
		}
		return retval;
	}

	/*****************************************************************************
	 * Given an icon, returns it filtered through the named image filter class of this package. This may be the same icon or it may result in a new image.
	 * 
	 * @param ii
	 *            The icon to filter
	 * @param filter_name
	 *            The classname to use
	 * @return A new filtered icon
	 ******************************************************************************/
	public static ImageIcon filterIcon(ImageIcon ii, String filter_name)
	{
		ImageIcon retval = ii;
		try
		{
			Image image = ii.getImage();
			// The filter name is resolved relative to this package and must name an ImageFilter
			// with a no-argument constructor.
			Class<?> thefilter_class = Class.forName(IUIResources.class.getPackage().getName() + "." + filter_name);
			ImageFilter decolorize_filter = (ImageFilter) thefilter_class.newInstance();
			FilteredImageSource source = new FilteredImageSource(image.getSource(), decolorize_filter);
			// The filtered image is produced lazily by the toolkit; any loading or instantiation
			// error returns the original icon unchanged.
			retval = new ImageIcon();
			retval.setImage(Toolkit.getDefaultToolkit().createImage(source));
		}
		catch (Exception exp)
		{
			retval = ii;
		}
		return retval;
	}
}
