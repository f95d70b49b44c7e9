/*
 * Paints a table column header with a fixed title and an icon that shows the current sort
 * direction. Each call configures and returns this same renderer instance, so the title and
 * direction belong to the renderer and are shared by every cell it paints. Callers change them
 * through setTitle and setSortDirection, and the next render picks them up.
 */
package com.api.image.caching;

import com.api.framework.util.SimpleImageIcon;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class SortingTableHeaderRenderer extends DefaultTableCellRenderer implements TableCellRenderer	    	
{
	public SortingTableHeaderRenderer(String title, int sortDirection)	        
	{
		setTitle(title);
		setSortDirection(sortDirection);
        // The background is read once at construction, before any rendering, so callers can get
        // the starting colour back after changing it.
        m_DefaultBGColor = this.getBackground();
	}

	public void setTitle(String title)	
	{
		m_Title = title;
	}
	
	public String getTitle()	
	{
		return m_Title;
	}
	
    public void setSortDirection(int sortDirection)	
	{
    	m_SortDirection = sortDirection;
    	// validate and repaint ask Swing to lay out and paint this component again after the
    	// direction changes.
    	this.validate();
    	this.repaint();
    }

    public int getSortDirection()	
	{
    	return m_SortDirection;
    }
    
    public Color getDefaultBackgoundColor(){return m_DefaultBGColor;}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)	
    {
        // The value argument is ignored, so the header always shows m_Title whatever the table
        // model holds.
        this.setText(m_Title);
        // The border comes from the current look and feel, so the header matches the standard
        // header cells.
        this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setHorizontalTextPosition(SwingConstants.LEFT);    	
    	
        // Any direction other than SORT_UP or SORT_DOWN, including SORT_NONE, clears the icon.
        if(m_SortDirection == SORT_UP)
        {
        	this.setIcon(s_UpIcon);
        }
        else if(m_SortDirection == SORT_DOWN)
        {
        	this.setIcon(s_DownIcon);
        }
    	else
    	{
    		this.setIcon(null);
    	}
    	
        return this;
    }
    
    private int m_SortDirection;
    private String   m_Title;
    private final Color m_DefaultBGColor;
    
    public static final int SORT_NONE = 0;
    public static final int SORT_UP   = 1;
    public static final int SORT_DOWN = 2;       
    
    private static final long serialVersionUID = -1599272493509644356L;
    
    /**
     * Icons are loaded once when the class loads and are shared by all instances.
     */
    private static final ImageIcon s_UpIcon = SimpleImageIcon.loadImageIcon("/sherpaimages/sort_down.gif");
    private static final ImageIcon s_DownIcon = SimpleImageIcon.loadImageIcon("/sherpaimages/sort_up.gif");
}
