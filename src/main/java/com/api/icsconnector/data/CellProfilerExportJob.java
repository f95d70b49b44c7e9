/*
 * Writes a CSV listing the shared image stack's image files in a layout for CellProfiler, when the
 * stack's protocol asks for that output. doWork groups images into rows by plate, well, field, Z
 * and time index, with one filename column per wavelength. The rows are collected in a map sorted
 * by ImageSorter, then written as a header and one line per row into the stack's destination
 * folder. Key holds a row's identity and prints its metadata columns. Errors during the export are
 * logged as warnings rather than thrown.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.icsconnector.utils.PlateUtility;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class CellProfilerExportJob
{
    /**
     * Prefix of the per-wavelength filename columns; each header column appends that wavelength's
     * emission filter name.
     */
    private static final String FILENAME_HEADER_STR = "Image_FileName_";
    private static final String PLATEID_HEADER_STR = "Metadata_plateID";
    private static final String WELL_HEADER_STR = "Metadata_well";
    private static final String FIELD_HEADER_STR = "Metadata_field";
    private static final String ZINDEX_HEADER_STR = "Metadata_zIndex";
    private static final String TIMEINDEX_HEADER_STR = "Metadata_timeIndex";
    
    /**
     * The argument is not used; all input comes from the shared ImageStack when doWork runs.
     */
    public CellProfilerExportJob(File stackDuplToDest)
    {

    }

    public void doWork()
    {
        ImageStack imageStack = ImageStack.getSharedInstance();
        // Without a shared stack or a protocol there is nothing to export, and the method returns
        // before logging.
        if (imageStack == null) {
            return;
        }
        AcquisitionProtocol protocol = imageStack.getProtocol();
        if (protocol == null) {
            return;
        }
        
        if (protocol.getOutput().shouldSaveAsCellProfiler())
        {
            try
            {
                int numWavelengths = protocol.getWavelengths().size();

                // The TreeMap orders and matches keys with ImageSorter, not Key.equals, so rows
                // come out sorted by plate, well, field, Z and time.
                Map<Key, String[]> imgMap = new TreeMap<>(new ImageSorter());

                for (Image img : imageStack.getImagesElement().getImageSet())
                {
                    WellInfo wellInfo = new WellInfo();
                    // Image well numbers are converted to zero-based before WellInfo builds the
                    // standard well label.
                    wellInfo.setWellCol(img.getWellColNum()-1);
                    wellInfo.setWellRowLabel(PlateUtility.getPlateRowLabel(img.getWellRowNum()-1));
                    
                    Key key = new Key(protocol.getNameP(), wellInfo.getStdWellLabel(),
                                        img.getFieldIndex(), img.getZIndex(), img.getTimeIndex());

                    // Images that differ only in wavelength share a key and fill different slots
                    // of the same array; a second image with the same key and wave index replaces
                    // the first.
                    if(!imgMap.containsKey(key)) {
                        imgMap.put(key, new String[numWavelengths]);
                    }
                    
                    String[] filenames = imgMap.get(key);
                    // A wave index outside 0..numWavelengths-1 throws, which the catch below turns
                    // into a warning, ending the export.
                    filenames[img.getWaveIndex()] = img.getFilename();
                }
                
                // The output file is "<protocol name>_CellProfiler.csv" in the stack's destination
                // folder.
                String cellProfilerExportFile = Paths.get(imageStack.getImageStackDestinationFolder()).resolve(protocol.getNameP()+"_CellProfiler.csv").toString();
                OutputStreamWriter outputStreamWriter = FileUtility.createOutputStreamFile(cellProfilerExportFile);
                _writeHeader(outputStreamWriter, protocol);
                for (Map.Entry<Key,String[]> entry : imgMap.entrySet())
                {
                    _writeEntry(outputStreamWriter,entry);
                }
                outputStreamWriter.close();
               
            }
            catch (Exception e)
            {
                Debug.warn("Failed to export to CellProfiler", e);
            }

        }

        // Logged on every run that reaches this point, whether or not CellProfiler output was
        // requested.
        Debug.info("Export to CellProfiler doing work...");
    }

    /**
     * Writes the filenames joined by commas, where StringUtils.join prints an unfilled wavelength
     * slot as an empty field, then the key's five metadata values.
     */
    private void _writeEntry(OutputStreamWriter outputStreamWriter,Map.Entry<Key,String[]> entry) throws IOException
    {
        outputStreamWriter.write(StringUtils.join(entry.getValue(),","));
        outputStreamWriter.write(",");
        outputStreamWriter.write(entry.getKey().toString());
        outputStreamWriter.write("\n");
    }

    /**
     * Column order here must match _writeEntry: one filename column per protocol wavelength, then
     * plate, well, field, Z and time; the header follows wavelength list order while row slots are
     * filled by wave index.
     */
    private void _writeHeader(OutputStreamWriter outputStreamWriter,
            AcquisitionProtocol protocol) throws IOException
    {
        for (Wavelength w : protocol.getWavelengths())
        {
            outputStreamWriter.write(FILENAME_HEADER_STR+w.getEmFilterName());
            outputStreamWriter.write(",");
        }
        outputStreamWriter.write(StringUtils.join(new String[]{PLATEID_HEADER_STR,WELL_HEADER_STR, FIELD_HEADER_STR, ZINDEX_HEADER_STR, TIMEINDEX_HEADER_STR},","));
        outputStreamWriter.write("\n");
    }
    
    
    /**
     * Identity of one CSV row; toString yields its metadata columns in header order.
     */
    private class Key
    {
        public String plateId;
        public String wellId;
        public int fieldIndex;
        public int zIndex;
        public int tIndex;

        public Key(String _plateId,String _wellId, int _fieldIndex, int _zIndex, int _tIndex)
        {
            plateId = _plateId;
            wellId = _wellId;
            fieldIndex = _fieldIndex;
            zIndex = _zIndex;
            tIndex = _tIndex;
        }
        
        @Override
        public String toString()
        {
            return plateId + "," + wellId + "," + fieldIndex + "," + zIndex + "," + tIndex;
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Key other = (Key) obj;
            // Keys from different job instances never compare equal.
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (fieldIndex != other.fieldIndex)
                return false;
            if (plateId == null)
            {
                if (other.plateId != null)
                    return false;
            }
            else if (!plateId.equals(other.plateId))
                return false;
            if (tIndex != other.tIndex)
                return false;
            if (wellId == null)
            {
                if (other.wellId != null)
                    return false;
            }
            else if (!wellId.equals(other.wellId))
                return false;
            if (zIndex != other.zIndex)
                return false;
            return true;
        }

        private CellProfilerExportJob getOuterType()
        {
            return CellProfilerExportJob.this;
        }
    }

    /**
     * Compares plate id and well label as strings, so labels sort lexicographically, then field, Z
     * and time index numerically.
     */
    private class ImageSorter implements Comparator<Key>
    {
        @Override
        public int compare(Key o1, Key o2)
        {
            int cmp = o1.plateId.compareTo(o2.plateId);
            if(cmp != 0) {
                return cmp;
            }
            
            cmp = o1.wellId.compareTo(o2.wellId);
            if(cmp != 0) {
                return cmp;
            }
            
            if(o1.fieldIndex != o2.fieldIndex) {
                return o1.fieldIndex - o2.fieldIndex;
            }
            
            if(o1.zIndex != o2.zIndex) {
                return o1.zIndex - o2.zIndex;
            }
            
            if(o1.tIndex != o2.tIndex) {
                return o1.tIndex - o2.tIndex;
            }
            
            return 0;
        }
    }
    
}
