/*
 * Stores a camera region of interest as a row and column count, where a negative value in either
 * stands for the full sensor.
 */
package com.api.applications.boxer.data.protocoldesign;

public class CameraRoiSettings  {
    
    private int m_Rows;
    private int m_Columns;

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        CameraRoiSettings other = (CameraRoiSettings) obj;
        if ( m_Columns != other.m_Columns )
            return false;
        if ( m_Rows != other.m_Rows )
            return false;
        return true;
    }

    public  CameraRoiSettings() {
        // -1 marks full size, so a default instance reports isFullSize and prints "Full Size".
        m_Rows = -1;
        m_Columns = -1;
    }
    
    public CameraRoiSettings( int rows, int columns ) {
        m_Rows = rows;
        m_Columns = columns;
    }
    
    public boolean isFullSize() {
        // One negative value is enough: rows 480 with columns -1 is still full size.
        return m_Rows < 0 || m_Columns < 0;
    }
    
    public int getRows() {
        return m_Rows;
    }

    public int getColumns() {
        return m_Columns;
    }

    public void setRowsColumns( int rows, int columns) {
        m_Rows = rows;
        m_Columns = columns;
    }

    @Override
    public String toString() {
        if ( isFullSize() ) {
            return "Full Size";
        } else {
            // Columns come first, so 480 rows and 640 columns print as "640 X 480".
            return String.format("%d X %d", getColumns(), getRows());
        }
    }

}
