/*
 * Renders list entries as centred labels styled like table header cells, showing each value's
 * toString or an empty string for null.
 */
package com.api.framework.table;

import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.util.Platform;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.LookAndFeel;

public class DefaultRowHeaderRenderer extends JLabel implements ListCellRenderer
{
	/**
	 * Both fonts are loaded once when the class initializes; the constructor picks one by
	 * platform.
	 */
	private static final Font REG_FONT1 = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M1);
	private static final Font SMALL_FONT = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT_M2);
	private Font m_Font;

	public DefaultRowHeaderRenderer()
	{
		super();
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		// Takes the header background, foreground and cell border from the current look and feel
		// at construction time.
		LookAndFeel.installColors(this, "TableHeader.background", "TableHeader.foreground");
		LookAndFeel.installBorder(this, "TableHeader.cellBorder");

		if (Platform.getPlatform() == Platform.OS_PLATFORM_WINDOWS)
		{
			m_Font = REG_FONT1;
		}
		else
		{
			m_Font = SMALL_FONT;
		}
		setFont(m_Font);
	}

	@SuppressWarnings("rawtypes")
	public Component getListCellRendererComponent(JList tblList, Object oValue, int nIndex, boolean bSelected, boolean bHasFocus)
	{
		setText((oValue == null) ? "" : oValue.toString());
		// The same label is reused for every cell, so only its text changes per call.
		return this;
	}
}
