package com.api.framework.printing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;
import javax.swing.RepaintManager;

/**
* A Simple class for printing and page formatting image swing component
*/
public class PrintImage  implements Printable
{
	/**
	 * The same job carries the settings from showPageSetup into later prints, so one instance
	 * should serve both calls.
	 */
	private PrinterJob  m_PrintJob;
	private Component   m_Canvas;
	private PageFormat  m_PageFormat = null;

	
   /**
	   Create a new print Job
   */	
	public PrintImage( )
	{		
			// The page format is filled in lazily, by showPageSetup or by the first printDialog.
			m_PrintJob      = PrinterJob.getPrinterJob();
	}
	
	/**
	 * This functions popups up a page menu dialog
	 */
	public void showPageSetup( )
	{	
		if( m_PageFormat == null )
            m_PageFormat = m_PrintJob.defaultPage();

		// pageDialog hands back the format that was passed in when the user cancels, so the
		// earlier setup stays.
		m_PageFormat = m_PrintJob.pageDialog( m_PageFormat );
	}

	/**
	 The word print implies painting the Image using a printjob
	 We will have to popup a print job dialog modal function
	 * @return Returns true if the user confirmed the print dialog and the job was printed, false otherwise.
	 * @param title The title of the print job destination window
	 * @param canvas the component to print
	 */
	public boolean printDialog( String title, Component canvas )
	{
	    // Despite its name, this turns true only once the user has confirmed the dialog and print
	    // returned without throwing.
	    boolean cancelled=false;
		try 
		{
			// Stored before printing because the Printable callback receives no component and
			// reads this field.
			m_Canvas = canvas;			
			
			m_PrintJob.setJobName( title );
            m_PrintJob.setCopies( 1 ); // printer-based copies // default to 1
 
            // A plain PageFormat applies only when showPageSetup has never run; otherwise the
            // user's choice is kept.
            if( m_PageFormat == null )
            		m_PageFormat = new PageFormat();// set to default
 
            m_PrintJob.setPrintable( this, m_PageFormat );

            //Bring up the PrintJob Dialog to confirm
            if (m_PrintJob.printDialog())
        	{
            	m_PrintJob.print();
        		cancelled=true;
        	}
		}
		catch ( PrinterException e )
		{
			// Errors are reported to the user and the method returns false, so callers never see
			// the exception.
			JOptionPane.showMessageDialog( null,"Printer Error:\n"+ e, "Printing Error", JOptionPane.ERROR_MESSAGE );
		}
		return cancelled;
	}

	/**
	   Prints the component without showing a print dialog.
	   @param canvas the component to print
	*/	
	public void printJob( Component canvas )
	{
		try 
		{
			m_Canvas = canvas;			
			
            m_PrintJob.setCopies( 1 ); // printer-based copies // default to 1
 
            // A plain PageFormat applies unless showPageSetup or printDialog ran first.
            if( m_PageFormat == null )
            		m_PageFormat = new PageFormat();// set to default
            m_PrintJob.setPrintable( this, m_PageFormat );

            m_PrintJob.print();
  		}
		catch ( PrinterException e )
		{
			JOptionPane.showMessageDialog( null,"Printer Error:\n"+ e, "Printing Error", JOptionPane.ERROR_MESSAGE );
		}
	}
	/**
	 Please see the Printable interface for more details.	
	 */		
	@Override
	public int print(Graphics g, PageFormat format, int page_index)
    {
        // The whole component goes on one page; returning NO_SUCH_PAGE for any later index ends
        // the job after page 0.
        if (page_index > 0) 
           return Printable.NO_SUCH_PAGE;

        Graphics2D g2 = (Graphics2D) g;
        // Painting straight into the printer graphics avoids an offscreen screen buffer;
        // restoreDoubleBuffering below turns buffering back on.
        disableDoubleBuffering( m_Canvas );
        
        // The origin of the user's space is at the upper-left 
        // corner of the imageable area of the page.
        g2.translate( format.getImageableX(), format.getImageableY());

        //set the clipping rectangle to the size of the component, with extra height
		Rectangle bounds = m_Canvas.getBounds( null );
		
        // The extra 100 units of height keep content drawn just below the bounds from being
        // clipped.
        g2.setClip( 0, 0, (int) bounds.getWidth(), (int) bounds.getHeight()+100 );

        /* If the component is larger than the imageable area of the page,
           scale the graphics context down uniformly so that it fits. */
        double scaleX = format.getImageableWidth() / (double) bounds.width;
        double scaleY = format.getImageableHeight() / (double) bounds.height;
        // Scaling happens only to shrink, never to enlarge. For example, imageable 468x648 and a
        // component 936x500 give scale 0.5 on both axes.
        if( scaleX < 1.0 || scaleY < 1.0 )
        {
        		double scale = ( scaleX < scaleY ) ? scaleX : scaleY;
            g2.scale( scale, scale );
        }
        
        // Laying the component out again before paint makes children take their current sizes.
        m_Canvas.invalidate();
        m_Canvas.validate();
        m_Canvas.paint( g2 );
        
        // This runs only if paint returns normally; an exception from paint leaves buffering off.
        restoreDoubleBuffering( m_Canvas );
        // Now tell the calling method that we rendered our page successfully.
        return Printable.PAGE_EXISTS;
    }

    /**Turns off double buffering for Swing or AWT*/
    public static void disableDoubleBuffering(Component c)
    {
		 RepaintManager currentManager = RepaintManager.currentManager(c);
		 currentManager.setDoubleBufferingEnabled(false);
    }
    /**Turns on double buffering for Swing or AWT*/
    public static void restoreDoubleBuffering(Component c)
    {
		 RepaintManager currentManager = RepaintManager.currentManager(c);
	 	 currentManager.setDoubleBufferingEnabled(true);
    }
}
