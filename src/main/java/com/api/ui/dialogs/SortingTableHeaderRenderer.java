package com.api.ui.dialogs;

import com.api.framework.util.SimpleImageIcon;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * custom header renderer
 */
class SortingTableHeaderRenderer
    extends DefaultTableCellRenderer
    implements TableCellRenderer {
    private static final long serialVersionUID = 110885853133725885L;
	public static final int SORT_NONE = 0;
    public static final int SORT_UP = 1;
    public static final int SORT_DOWN = 2;

    /**
     * SORT_UP shows the sort_down image and SORT_DOWN shows sort_up; the names follow the
     * direction constants, not the file names.
     */
    private static final ImageIcon s_UpIcon = SimpleImageIcon.loadImageIcon("/sherpaimages/sort_down.gif");
    private static final ImageIcon s_DownIcon = SimpleImageIcon.loadImageIcon("/sherpaimages/sort_up.gif");

    // alignment and title
    private int m_SortDirection;
    private int m_HorizontalAlignment;
    private String m_Title;
    private final Color m_DefaultBGColor;

    /**
     * initialize cell title
     */
    public SortingTableHeaderRenderer(String title, int sortDir) {
    	this(title, sortDir, SwingConstants.CENTER);
    }
    
    public SortingTableHeaderRenderer(String title, int sortDir, int align) {
        // set title
        setTitle(title);
        // set sort direction
        setSortDirection(sortDir);
        // set column header cell alignment
        setHorizontalAlignment(align);
        // get default header background color
        m_DefaultBGColor = getBackground();
    }

    /**
     * set display title
     */
    public void setTitle(String title) {
        m_Title = title;
    }

    /**
     * returns display title
     */
    public String getTitle() {
        return (m_Title);
    }

    /**
     * set sort-by direction
     */
    public void setSortDirection(int dir) {
        m_SortDirection = dir;
        // This runs in the constructor before m_DefaultBGColor is set; it uses only inherited
        // component state.
        validate();
        repaint();
    }

    /**
     * set horizontal alignment
     */
    public void setHorizontalAlignment(int align) {
        // This override only stores the value; getTableCellRendererComponent hands it to the label
        // through setHorizontalAlignment.
        m_HorizontalAlignment = align;
    }

    /**
     * returns sort-by direction
     */
    public int getSortDirection() {
        return (m_SortDirection);
    }
    
    /**
     * returns default header background color
     */
    public Color getDefaultBackgoundColor() {
        return (m_DefaultBGColor);
    }

    /** 
     * returns horizontal alignment
     */
    public int getHorizontalAlignment() {
    	return (m_HorizontalAlignment);
    }
    
    /**
     * returns table cell component
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // set title
        setText(m_Title);
        // set border
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        // set alignment
        setHorizontalAlignment(m_HorizontalAlignment);
        // set position
        setHorizontalTextPosition(SwingConstants.LEFT);
        // set icon
        if (m_SortDirection == SORT_UP) {
            setIcon(s_UpIcon);
        } else if (m_SortDirection == SORT_DOWN) {
            setIcon(s_DownIcon);
        } else {
            setIcon(null);
        }

        // return header cell
        return (this);
    }
}
