package com.api.tools.measure;

import com.api.framework.file.FileUtility;
import com.api.framework.file.filters.CSVFilter;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.ui.dialogs.FileChooserDialogFactory;
import com.api.ui.dialogs.FileChooserDialogInterface;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class provides a mechanism to export picked measurements from an
 * instance of a measurement model, to a CSV file.
 */
public class MeasurementsExporter
{
	/**
	 * Show dialog and prompt user for location to export picked mouse
	 * measurements to a local CSV file.
	 * @param measureModel The measurement Model. This will not be NULL, since it is only
	 * possible to call this function once measurement has been active.
	 */
	public static void exportMeasurementsToCSVFile(Window dialogOwner, MeasureModel measureModel)
	{
		FileChooserDialogInterface dialog;
		dialog = FileChooserDialogFactory.getInstance(dialogOwner);
    	dialog.setFileFilter(new CSVFilter());

    	// Assumes the model already has an image; a null image or filename fails before the dialog
    	// opens.
    	String parsedFilename = FileUtility.getFilenameNoSuffix(measureModel.get5DImage().getFilename());

    	dialog.setBaseSaveFilename(parsedFilename+"_measurements");

    	// Show the dialog
    	int approve = dialog.showSaveDialog(dialogOwner, "Save Measurements As CSV File.", "csv"); //$NON-NLS-1$

    	// Get the dialog selection
    	File selection = dialog.getSelectedFile();

    	// 0 means the save was approved
    	if(selection != null && approve == 0)
    	{
			_saveMeasureModelAsCSVFile(selection, measureModel);
    	}
	}
	
	/**
	 * Exports the measurements to the file specified.
	 * @param filename The filename of the file to export to.
	 * @param measureModel The measurement model to export.
	 */
	public static void exportMeasurementsToSpecifiedCSVFile(
			File filename,
			MeasureModel measureModel
	)
	{
		_saveMeasureModelAsCSVFile(filename, measureModel);
	}

	/**
	 * Show dialog and prompt user for location to export captured measurements
	 * to a local CSV file.
	 * 
	 * @param manager The manager holding the captured measurements. Nothing is
	 * exported if it holds no captured measurements.
	 */
	public static void exportCapturedMeasurementsToCSVFile(
			Window windowOwner,
			CapturedMeasurementsManager manager
	)
	{
		// Guards the getCapturedMeasurementAtIndex(0) call below, which would fail on an empty
		// manager.
		if(manager.getNumCapturedMeasurements() > 0)
		{
			FileChooserDialogInterface dialog;
			dialog = FileChooserDialogFactory.getInstance(windowOwner);
	    	dialog.setFileFilter(new CSVFilter());
	
	    	String parsedFilename = FileUtility.getFilenameNoSuffix(
	    			manager.getCapturedMeasurementAtIndex(0).getImageFilename()
	    	);
	    	dialog.setBaseSaveFilename(parsedFilename+"_captured_measurements");
	
	    	// Show the dialog
	    	int approve = dialog.showSaveDialog(
	    			windowOwner, 
	    			"Save Captured Measurements As CSV File.", 
	    			"csv"
	    	); //$NON-NLS-1$
	
	    	// Get the dialog selection
	    	File selection = dialog.getSelectedFile();
	
	    	// 0 means the save was approved
	    	if(selection != null && approve == 0)
	    	{
	    		_saveCapturedMeasurementsAsCSVFile(selection, manager);
	    	}
		}
	}
	
	public static void exportCapturedMeasurementsToSpecifiedCSVFile(
			File filename,
			CapturedMeasurementsManager manager
	)
	{
		// No emptiness check is made here, so an empty manager reaches the index 0 lookup in the
		// save method, and the resulting exception is only logged.
		_saveCapturedMeasurementsAsCSVFile(filename, manager);
	}
	
	/**
	 * Saves the captured measurements held by {@code manager} to a CSV file
	 * specified by {@code csvFile}.
	 * 
	 * @param csvFile The file to save the measurement files to.
	 * @param manager The manager holding the captured measurements.
	 */
	private static void _saveCapturedMeasurementsAsCSVFile(
			File csvFile,
			CapturedMeasurementsManager manager
	)
	{
        // CRLF line endings are used in every row of the file.
        char[] newLine = { '\r', '\n' };

        try
        {
        	String filename = csvFile.getAbsolutePath();
        	
        	// Add ".csv" to end of filename if not already present
        	if(filename.lastIndexOf(".csv") == -1)
        	{
	        	filename = filename + ".csv";
        	}
        	
        	// If a write fails, the catch block logs the error but the writer is never closed,
        	// which can leave a partial file and an open handle.
        	BufferedWriter writer = new BufferedWriter(new FileWriter(filename));

        	// Get the parsed fullname from the filename
        	String parsedFilename = manager.getCapturedMeasurementAtIndex(0).getImageFilename();
    		
    		// Write the filename at the top of the file
        	writer.write("File:"+parsedFilename+String.valueOf(newLine));
    		
        	SimpleDateFormat formatter;
        	String str;

        	// Write out the time/date at the top of the file
        	formatter = new SimpleDateFormat("MMMMM dd yyyy 'at' hh:mm:ss aaa"); //$NON-NLS-1$
        	str = formatter.format(new java.util.Date());
        	writer.write("Date:"+str+String.valueOf(newLine));

        	
        	int ncaps = manager.getNumCapturedMeasurements();
        	for(int i=0; i<ncaps; i++)
        	{
        		CapturedMeasurements cap = manager.getCapturedMeasurementAtIndex(i);
        		
        		writer.write(String.valueOf(newLine));
    		
        		// Write out the label for this capture
        		String measureLabel = cap.getLabel();
	        	writer.write("Capture Label:"+measureLabel+String.valueOf(newLine));
        		
	        	// Methods outside 0 to 3 write no method text, but the line ending is still
	        	// written below.
	        	switch(cap.getMeasurementMethod())
	        	{
				case MeasureConstants.METHOD_TWO_POINT:
					writer.write("Measure Method:Standard Two Point");
					break;
				case MeasureConstants.METHOD_SINGLE_REFERENCE:
					writer.write("Measure Method:Single Reference");
					break;
				case MeasureConstants.METHOD_LEAP_FROG:
					writer.write("Measure Method:Leap Frog");
					break;
				case MeasureConstants.METHOD_MULTIPLE_SEGMENT:
					writer.write("Measure Method:Multiple Segment");
					break;
	        	}
	        	
	        	// Write [Enter] with no comma after
	        	writer.write(newLine, 0, 2);
	        	
	        	// The leading " ," leaves the first column blank so that data lines up under the
	        	// row-label column of the other export.
	        	writer.write(" , Line #, Distance" + String.valueOf( newLine ));
	        	
	        	float[] dvals = cap.getDataValues();
	        	int nlines = dvals.length;
	        	for(int lineCount=0; lineCount<nlines; lineCount++)
	        	{
	        		// Line numbers are 1-based; each row has the form " ,n,value".
	        		writer.write( 
	        				" ," 
	        				+ (lineCount+1)
	        				+ "," + dvals[lineCount] + String.valueOf( newLine ) );
	        	}
        	}
        	
        	// Close the stream. This will also force a flush on the stream,
        	//  so that all of the potentially temporarily buffered text
        	//  will be written to the file.
        	writer.close();
        }
        catch(Exception e)
        {
        	Debug.warn("Failed to save measurements CSV file!", e); //$NON-NLS-1$
        }
	}
	
	/**
	 * Saves the measurements in the {@code measureModel} to a CSV file
	 * specified by {@code csvFile}.
	 * 
	 * @param csvFile The file to save the measurement files to.
	 * @param measureModel The model containing all the measurements picked 
	 * using the measurement tool.
	 */
	private static void _saveMeasureModelAsCSVFile(
			File csvFile,
			MeasureModel measureModel
	)
	{
        char[] newLine = { '\r', '\n' };

        try
        {
        	// Uses the same suffix rule and error handling as the captured export.
        	String filename = csvFile.getAbsolutePath();
        	
        	// Add ".csv" to end of filename if not already present
        	if(filename.lastIndexOf(".csv") == -1)
        	{
	        	filename = filename + ".csv";
        	}
        	
        	BufferedWriter writer = new BufferedWriter(new FileWriter(filename));

        	// Get the parsed fullname from the filename
        	FiveDImage image = measureModel.get5DImage();
    		String parsedFilename = image.getFullFilename(); 
    		
    		// Write the filename at the top of the file
        	writer.write("File:"+parsedFilename+String.valueOf(newLine));
    		
        	SimpleDateFormat formatter;
        	String str;

        	// Write out the time/date at the top of the file
        	formatter = new SimpleDateFormat("MMMMM dd yyyy 'at' hh:mm:ss aaa"); //$NON-NLS-1$
        	str = formatter.format(new java.util.Date());
        	writer.write("Date:"+str+String.valueOf(newLine));

        	switch(measureModel.getMeasureMethod())
        	{
			case MeasureConstants.METHOD_TWO_POINT:
				writer.write("Measure Method:Standard Two Point");
				break;
			case MeasureConstants.METHOD_SINGLE_REFERENCE:
				writer.write("Measure Method:Single Reference");
				break;
			case MeasureConstants.METHOD_LEAP_FROG:
				writer.write("Measure Method:Leap Frog");
				break;
			case MeasureConstants.METHOD_MULTIPLE_SEGMENT:
				writer.write("Measure Method:Multiple Segment");
				break;
        	}
        	
        	// Write [Enter] with no comma after
        	writer.write(newLine, 0, 2);
        	
        	// Write out the header line (column headers)
        	int ncols = measureModel.getColumnCount();
        	int nrows = measureModel.getRowCount();
        	
        	//Add a space for the row labels
        	writer.write(" ,");
        	// Commas go between columns only, and the line ending is written after the last one.
        	// With zero columns no line ending is written at all.
        	for(int i=0; i<ncols; i++)
        	{
        		writer.write(measureModel.getColumnName(i));
        		if( i<(ncols-1) )
        		{
        			// Write a comma
        			writer.write ( ",");
        		}
        		else
        		{
        			// Write [Enter] with no comma after
        			writer.write(newLine, 0, 2);
        		}
        	}
        	
        	// Write out the body lines
        	for(int i=0; i<nrows; i++)
        	{
        		// Write a blank space that will be filled with line labels
        		writer.write(" ,");
        		for(int j=0; j<ncols; j++)
        		{
        			// The cast requires every cell to be a String, otherwise a ClassCastException
        			// occurs, which is caught and only logged. A null cell makes write throw.
        			String s = (String) measureModel.getValueAt(i,j);
        			writer.write(s);
            		if( j<(ncols-1) )
            		{
            			// Write a comma
            			writer.write ( ",");
            		}
            		else
            		{
            			// Write [Enter] with no comma after
            			writer.write(newLine, 0, 2);
            		}        			
        		}
        	}
        	
        	// Close the stream. This will also force a flush on the stream,
        	//  so that all of the potentially temporarily buffered text
        	//  will be written to the file.
        	writer.close();
        }
        catch(Exception e)
        {
        	Debug.warn("Failed to save measurements CSV file!", e); //$NON-NLS-1$
        }
	}
}
