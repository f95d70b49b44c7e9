package com.api.applications.boxer.events;

public class ImageViewLayoutSetupEvent {
     
    private int m_SelectedRow;
    private int m_SelectedCol;
    
    /**
     * Sole constructor holding the selected layout cell.
     * 
     * @param row	Selected row.
     * @param col	Selected column.
     */
    public ImageViewLayoutSetupEvent( int row, int col) {
        super();
        
        // These zeros are overwritten right away; row and column are stored as given with no range
        // check.
        m_SelectedRow = 0;
        m_SelectedCol = 0;
        
        m_SelectedRow = row;
        m_SelectedCol = col;
    }

    public int getSelectedRow(){ return m_SelectedRow;} 
    public int getSelectedCol(){ return m_SelectedCol;} 
}
