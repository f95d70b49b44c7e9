/*
 * Builds an ImageStack from image-stack XML as a SAX handler: startElement and endElement dispatch
 * on the element name and on flags that record which section is open. Everything inside
 * AutoLeadAcquisitionProtocol is passed to the superclass protocol parser, and the finished
 * protocol is stored on the stack when that element closes. Other elements fill the application,
 * creation, merge-history, image and performance-event data. An Image object is built between its
 * start and end tags and collected in an insertion-ordered set. When ImageStack closes, autofocus
 * attribute maps gathered earlier are attached to images by GUID, and both lookup maps are
 * cleared.
 */
package com.api.applications.boxer.data.xml;

import com.api.applications.boxer.data.imagestack.ConfocalSettings;
import com.api.applications.boxer.data.imagestack.Creation;
import com.api.applications.boxer.data.imagestack.FFC;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.Images;
import com.api.applications.boxer.data.imagestack.MergeFile;
import com.api.applications.boxer.data.imagestack.PerformanceEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.framework.util.XmlParserUtil;

import java.awt.Dimension;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ImageStackSAXContentHandler extends AcquisitionProtocolSAXContentHandler {
    /**
     * Target object given to the constructor; each parsed section is written into it rather than
     * returned.
     */
    private ImageStack m_ImageStack;
    /**
     * Image whose start tag has been seen and whose end tag has not; null at other times, which is
     * what lets startElement handle Well, Exposure and the other image children only inside an
     * Image.
     */
    private Image m_Image = null;
    /**
     * Insertion-ordered, so images keep document order; a new set is made for each Images element.
     */
    private LinkedHashSet<Image> m_ImageSet = null;
    /**
     * True between Well start and end; while true, only Column and Row are read and other child
     * tags of the image are skipped.
     */
    private boolean m_ProcessingWell = false;
    private Images m_Images;
    /**
     * Maps the GUID attribute of each AutoFocusResult to its remaining attributes; applied to
     * images only when ImageStack closes.
     */
    private HashMap<String, HashMap<String, String>> m_AutoFocusResultMap = new HashMap<>();
    /**
     * Maps each Image GUID string to its object so autofocus results can be matched to images at
     * the end.
     */
    private HashMap<String, Image> m_ImageMap = new HashMap<>();
    private boolean m_InPerformanceEvents;
    /**
     * Keyed by event type, or by type plus time for non-plate events; a new map per
     * PerformanceEvents element, handed to the stack at its end.
     */
    private Map<String, PerformanceEvent> m_PerformanceEventList = null;
    /**
     * Data pairs of the Event being read; reset to null at each Event start and end, created on
     * the first Data child.
     */
    private HashMap<String, String> m_PerformanceEventDataPairs;
    private String m_PerformanceEventType;
    private Long m_PerformanceEventTime;
    /**
     * While true, every start and end event is forwarded to the superclass and no other branch
     * runs.
     */
    private boolean m_InAcquisitionProtocol;
    /**
     * Set when an FFC element opens; Shading and Additive tags are read only after that.
     */
    private boolean m_InFFC;
    private boolean m_InMergeHistory;
    /**
     * Filled by MergeFile elements and attached to the stack's merge history when MergeHistory
     * closes.
     */
    private List<MergeFile> m_MergeFiles;

    /**
     * The stack's file is passed to the superclass so the protocol parser works on the same
     * source.
     */
    public ImageStackSAXContentHandler(ImageStack imageStack) {
        super(imageStack.getFile());
        this.m_ImageStack = imageStack;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // This check and the flag check below come first so that protocol children are never
        // handled by the image-stack branches, even when a name matches one of their tags.
        if (qName.equals("AutoLeadAcquisitionProtocol")) {
            this.m_InAcquisitionProtocol = true;
            super.startElement(uri, localName, qName, attributes);
        } else if (this.m_InAcquisitionProtocol) {
            super.startElement(uri, localName, qName, attributes);
        } else if (qName.equals(ImageStackXMLTags.APPLICATION_TAG)) {
            this.m_ImageStack.setAppName(XmlParserUtil.getValue("name", attributes, "Unknown"));
            this.m_ImageStack.setAppVersion(XmlParserUtil.getValue("software_version", attributes, "Unknown"));
            this.m_ImageStack.setAppSerialNumber(XmlParserUtil.getValue("serial_number", attributes, "Unknown"));
            this.m_ImageStack.setAppLabel(XmlParserUtil.getValue("software_label", attributes, "Unknown"));
        } else if (qName.equals(ImageStackXMLTags.MERGEHISTORY_TAG)) {
            this.m_InMergeHistory = true;
            this.m_MergeFiles = new ArrayList<>();
        } else if (this.m_InMergeHistory) {
            if (qName.equals(ImageStackXMLTags.MH_MERGEFILE_TAG)) {
                _parseMergeFile(attributes);
            }
        } else if (qName.equals(ImageStackXMLTags.COMPUTER_TAG)) {
            this.m_ImageStack.setComputerName(XmlParserUtil.getValue("name", attributes, "Unknown"));
        } else if (qName.equals(ImageStackXMLTags.OPERATOR_TAG)) {
            this.m_ImageStack.setOperatorLogin(XmlParserUtil.getValue("login", attributes, "Unknown"));
        } else if (qName.equals(ImageStackXMLTags.UUID_TAG)) {
            // A missing value attribute yields a random UUID; a malformed string makes
            // UUID.fromString throw IllegalArgumentException, which ends the parse.
            this.m_ImageStack.setUuid(
                    UUID.fromString(XmlParserUtil.getValue("value", attributes, UUID.randomUUID().toString())));
        } else if (qName.equals(ImageStackXMLTags.CREATION_TAG)) {
            String date = XmlParserUtil.getValue("date", attributes, "Unknown");
            String time = XmlParserUtil.getValue("time", attributes, "Unknown");
            // Stored on the Creation object as given; it is not applied to the parsed date.
            Long timeZoneOffset_ms = XmlParserUtil.getValue("timeZoneOffset", attributes, Long.valueOf(0));

            String regex = "-";
            // Only the first character of regex is used, and every occurrence is replaced, e.g.
            // time "13-45-07" becomes "13:45:07" so it fits the HH:mm:ss pattern.
            String timezone = time.replace(regex.charAt(0), ':');

            // Kept as the current time if parsing fails, e.g. when date or time is missing and
            // falls back to "Unknown".
            Date creationDate = new Date();
            try {
                String dateformat = "yyyy-MM-dd HH:mm:ss";

                SimpleDateFormat df = new SimpleDateFormat(dateformat);
                String datestr = date + " " + timezone;
                creationDate = df.parse(datestr);
            } catch (ParseException e) {
                Debug.warn("Error parsing Creation date (" + date + " " + timezone + "). Using current date");
            }

            Creation imageStackCreationDate = new Creation();
            imageStackCreationDate.setDate(date);
            imageStackCreationDate.setTime(timezone);
            imageStackCreationDate.setCreationDate(creationDate);
            imageStackCreationDate.setTimeZoneOffset_ms(timeZoneOffset_ms);

            this.m_ImageStack.setCreation(imageStackCreationDate);
        } else if (qName.equals(ImageStackXMLTags.AUTOFOCUSRESULTS_TAG)) {
            this.m_AutoFocusResultMap.clear();
        } else if (qName.equals(ImageStackXMLTags.AF_AUTOFOCUSRESULT_TAG)) {
            // The GUID attribute becomes the map key and every other attribute is kept as a pair;
            // without a GUID the key is null.
            String filename = null;
            HashMap<String, String> newAfrMap = new HashMap<>();
            for (int i = 0; i < attributes.getLength(); i++) {
                String attrName = attributes.getQName(i);
                String attrValue = attributes.getValue(i);
                if (attrName.equals("GUID")) {
                    filename = attrValue;
                } else {
                    newAfrMap.put(attrName, attrValue);
                }
            }
            this.m_AutoFocusResultMap.put(filename, newAfrMap);
        } else if (qName.equals(ImageStackXMLTags.IMAGES_TAG)) {
            this.m_Images = new Images();
            this.m_Images.setVersion(XmlParserUtil.getValue("version", attributes, "Unknown"));
            this.m_Images.setNumberOfImages(XmlParserUtil.getValue("number", attributes, Long.valueOf(0)));
            this.m_Images.setImage_format(XmlParserUtil.getValue("image_format", attributes, "TIFF"));
            this.m_Images.setPath(XmlParserUtil.getValue("path", attributes, "PathNotFound"));
            // A fresh set and an emptied GUID map mean only images of the latest Images element
            // are collected and matched.
            this.m_ImageSet = new LinkedHashSet();
            this.m_ImageMap.clear();
        } else if (qName.equals(ImageStackXMLTags.I_IMAGE_TAG)) {
            this.m_Image = new Image();
            this.m_Image.setVersion(XmlParserUtil.getValue("version", attributes, "Unknown"));

            // A missing GUID falls back to "Unknown", which UUID.fromString rejects with
            // IllegalArgumentException.
            String guid = XmlParserUtil.getValue("GUID", attributes, "Unknown");
            this.m_Image.setGUID(UUID.fromString(guid));
            this.m_Image.setCell_count(XmlParserUtil.getValue("cell_count", attributes, Integer.valueOf(0)));
            // Milliseconds become seconds, e.g. 250 ms gives 0.25 s; a missing attribute gives 0.1
            // ms, i.e. 0.0001 s.
            double acqTime_ms = XmlParserUtil.getValue("acquisition_time_ms", attributes, 0.1);
            this.m_Image.setAcquisitionTime_sec(acqTime_ms * 0.001D);
            this.m_Image.setTimestamp_sec(XmlParserUtil.getValue("timestamp_sec", attributes, 0.0D));
            this.m_Image.setFilename(XmlParserUtil.getValue("filename", attributes, "Unknown"));
            this.m_ImageMap.put(guid, this.m_Image);
        } else if (this.m_Image != null) {
            if (qName.equals(ImageStackXMLTags.I_I_WELL_TAG)) {
                this.m_ProcessingWell = true;
                this.m_Image.setWellLabel(XmlParserUtil.getValue("label", attributes, "Unknown"));
            } else if (this.m_ProcessingWell) {
                if (qName.equals(ImageStackXMLTags.I_I_WELL_COLUMN_TAG)) {
                    // 99 is stored when the number attribute is missing.
                    this.m_Image.setWellColNum(XmlParserUtil.getValue("number", attributes, Integer.valueOf(99)));
                } else if (qName.equals(ImageStackXMLTags.I_I_WELL_ROW_TAG)) {
                    this.m_Image.setWellRowNum(XmlParserUtil.getValue("number", attributes, Integer.valueOf(99)));
                }
            } else if (qName.equals(ImageStackXMLTags.I_I_OFFSETFROMWELLCENTER_TAG)) {
                this.m_Image.setOffsetFromWellCenterX_um(XmlParserUtil.getValue("x", attributes, 0.0D));
                this.m_Image.setOffsetFromWellCenterY_um(XmlParserUtil.getValue("y", attributes, 0.0D));
            } else if (qName.equals(ImageStackXMLTags.I_I_MINMAXMEAN_TAG)) {
                this.m_Image.setMinimum(XmlParserUtil.getValue("min", attributes, 100.0D));
                this.m_Image.setMaximum(XmlParserUtil.getValue("max", attributes, 65535.0D));
                this.m_Image.setMean(XmlParserUtil.getValue("mean", attributes, 32767.0D));
                this.m_Image.setSBR(XmlParserUtil.getValue("sbr", attributes, 1.0D));
            } else if (qName.equals(ImageStackXMLTags.I_I_FOCUSPOSITION_TAG)) {
                double focusPosition = XmlParserUtil.getValue("z", attributes, 0.0D);
                String unit = XmlParserUtil.getValue("unit", attributes, "Unknown");
                if (unit.equalsIgnoreCase("mm")) {
                    // Millimetres become micrometres, e.g. 1.5 mm gives 1500; any other unit is
                    // kept unchanged.
                    focusPosition *= 1000.0D;
                }
                this.m_Image.setFocusPosition_cc_um(focusPosition);
            } else if (qName.equals(ImageStackXMLTags.I_I_EXPOSURE_TAG)) {
                double exposureTime = XmlParserUtil.getValue("time", attributes, 10.0D);
                String unit = XmlParserUtil.getValue("unit", attributes, "Unknown");
                // Units containing "ec" are taken as seconds; anything else, including a missing
                // unit, is treated as milliseconds, e.g. 20 becomes 0.02 s and the default 10
                // becomes 0.01 s.
                if (!unit.contains("ec")) {
                    exposureTime /= 1000.0D;
                }
                this.m_Image.setExposure_sec(exposureTime);
            } else if (qName.equals(ImageStackXMLTags.I_I_CONFOCALSETTINGS_TAG)) {
                // Confocal settings are stored only when the running application is confocal;
                // otherwise the element is ignored.
                if (BaseApplication.getInstance().isConfocal()) {
                    double ct_laserPower_percent = XmlParserUtil.getValue("laser_power", attributes, 100.0D);
                    // Percent becomes a fraction in 0.1..1 for negatives and 0..1 otherwise: 75
                    // gives 0.75, 150 is clamped to 1.0, and -5 becomes 0.1.
                    double ct_laser_power = ct_laserPower_percent / 100.0D;
                    if (ct_laser_power < 0.0D) {
                        ct_laser_power = 0.1D;
                    } else if (ct_laser_power > 1.0D) {
                        ct_laser_power = 1.0D;
                    }
                    int apertureRows = XmlParserUtil.getValue("aperture_rows", attributes, Integer.valueOf(1));
                    double apertureSize = XmlParserUtil.getValue("aperture", attributes, 2.0D);
                    ConfocalSettings confocalSettings = new ConfocalSettings(ct_laser_power, apertureRows,
                            apertureSize);
                    this.m_Image.setConfocalSettings(confocalSettings);
                }
            } else if (qName.equals(ImageStackXMLTags.I_I_EXCITATIONFILTER_TAG)) {
                String filterName = XmlParserUtil.getValue("name", attributes, "Unknown");
                this.m_Image.setExFilterName(filterName);
            } else if (qName.equals(ImageStackXMLTags.I_I_EMISSIONFILTER_TAG)) {
                String filterName = XmlParserUtil.getValue("name", attributes, "Unknown");
                this.m_Image.setEmFilterName(filterName);
            } else if (qName.equals(ImageStackXMLTags.I_I_IDENTIFIER_TAG)) {
                this.m_Image.setFieldIndex(XmlParserUtil.getValue("field_index", attributes, Integer.valueOf(0)));
                this.m_Image.setTimeIndex(XmlParserUtil.getValue("time_index", attributes, Integer.valueOf(0)));
                this.m_Image.setWaveIndex(XmlParserUtil.getValue("wave_index", attributes, Integer.valueOf(0)));
                this.m_Image.setZIndex(XmlParserUtil.getValue("z_index", attributes, Integer.valueOf(0)));
            } else if (qName.equals(ImageStackXMLTags.I_I_IMAGEERRORLOG_TAG)) {
                this.m_Image.setAcquisitionSessionType(XmlParserUtil.getValue("acquisition", attributes, "ACQUISITION"));
            } else if (qName.equals(ImageStackXMLTags.I_I_FFC_TAG)) {
                this.m_InFFC = true;
                // The FFC object is attached here so the Shading and Additive branch can fill it
                // through getFFC().
                FFC ffc = new FFC();
                ffc.setApplied(XmlParserUtil.getValue("applied", attributes, Boolean.valueOf(false)));
                this.m_Image.setFFC(ffc);
            } else if (qName.equals(ImageStackXMLTags.I_I_PLATEPOS_TAG)) {
                this.m_Image.setPlatePosition_cc_um(XmlParserUtil.getValue("x", attributes, 0.0D),
                        XmlParserUtil.getValue("y", attributes, 0.0D));
            } else if (this.m_InFFC) {
                if (qName.equals(ImageStackXMLTags.I_I_FFC_SHADING_TAG)) {
                    this.m_Image.getFFC().setGainFileName(XmlParserUtil.getValue("file", attributes, ""));
                    this.m_Image.getFFC().setDate(XmlParserUtil.getValue("date", attributes, ""));
                    this.m_Image.getFFC().setTime(XmlParserUtil.getValue("time", attributes, ""));
                } else if (qName.equals(ImageStackXMLTags.I_I_FFC_ADDITIVE_TAG)) {
                    this.m_Image.getFFC().setOffsetFileName(XmlParserUtil.getValue("file", attributes, ""));
                }

            }
        } else if (qName.equals(ImageStackXMLTags.PERFORMANCEEVENTS_TAG)) {
            this.m_InPerformanceEvents = true;
            this.m_PerformanceEventList = new HashMap<>();
        } else if (this.m_InPerformanceEvents) {
            if (qName.equals(ImageStackXMLTags.PERFORMANCEEVENTS_EVENT_DATA_TAG)) {
                String key = XmlParserUtil.getValue("key", attributes, "Unknown");
                String value = XmlParserUtil.getValue("value", attributes, "Unknown");
                if (this.m_PerformanceEventDataPairs == null) {
                    this.m_PerformanceEventDataPairs = new HashMap<>();
                }
                this.m_PerformanceEventDataPairs.put(key, value);
            } else if (qName.equals(ImageStackXMLTags.PERFORMANCEEVENTS_EVENT_TAG)) {
                this.m_PerformanceEventType = XmlParserUtil.getValue("type", attributes, "Unknown");
                this.m_PerformanceEventTime = XmlParserUtil.getValue("time", attributes, Long.valueOf(0));
                // Clearing the pairs here keeps Data from an earlier event from being attached to
                // this one.
                this.m_PerformanceEventDataPairs = null;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The superclass finishes the protocol first so getProtocol returns the complete result
        // before it is stored.
        if (qName.equals("AutoLeadAcquisitionProtocol")) {
            super.endElement(uri, localName, qName);
            this.m_ImageStack.setProtocol(getProtocol());
            this.m_InAcquisitionProtocol = false;
        } else if (this.m_InAcquisitionProtocol) {
            super.endElement(uri, localName, qName);
        } else if (qName.equals(ImageStackXMLTags.MERGEHISTORY_TAG)) {
            this.m_ImageStack.getMergeHistory().setMergedFiles(this.m_MergeFiles);
            this.m_InMergeHistory = false;
        } else if (qName.equals(ImageStackXMLTags.I_IMAGE_TAG)) {
            this.m_ImageSet.add(this.m_Image);
            // A status message is sent at every 10000th image (10000, 20000, ...) to report
            // loading progress.
            if (this.m_ImageSet.size() % 10000 == 0) {
                EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST,
                        "Image Stack Loading: Loaded " + this.m_ImageSet.size() + " Images", true);
            }
            // Cleared so tags after this Image are no longer treated as its children.
            this.m_Image = null;
        } else if (qName.equals(ImageStackXMLTags.IMAGES_TAG)) {
            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Image Stack Loading: Done", true);

            this.m_Images.setImageSet(this.m_ImageSet);
            this.m_ImageStack.setImagesElement(this.m_Images);

            try {
                // Any exception is rethrown as a SAXException carrying only its message, which
                // stops the parse.
                ImageStackXMLUtils._comparePaths(this.m_ImageStack.getFile(), m_Images.getPath(), this.m_Images);
            } catch (Exception e) {
                throw new SAXException(e.getMessage());
            }

            // For a full-size ROI the camera size is derived from the image dimensions times the
            // binning, e.g. 1024x1024 images at binning 2 give 2048 columns and 2048 rows.
            if (getProtocol().getCamera().getRoiValue().isFullSize()) {
                int binningValue = getProtocol().getCamera().getBinningValue();
                Dimension imageDimensions = this.m_Images.getImageDimensions(binningValue);
                getProtocol().getCamera().setCols(imageDimensions.width * binningValue);
                getProtocol().getCamera().setRows(imageDimensions.height * binningValue);
            }

            this.m_Images = null;
        } else if (qName.equals(ImageStackXMLTags.I_I_WELL_TAG)) {
            this.m_ProcessingWell = false;
        } else if (qName.equals(ImageStackXMLTags.IMAGESTACK_TAG)) {
            // Each autofocus entry is attached to the image with the same GUID; both maps are
            // cleared afterwards.
            for (Iterator it = this.m_AutoFocusResultMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry en = (Map.Entry) it.next();
                Image anImage = this.m_ImageMap.get(en.getKey());
                anImage.setMetaInfoMap((HashMap<String, String>) en.getValue());
            }
            this.m_ImageMap.clear();
            this.m_AutoFocusResultMap.clear();
        } else if (qName.equals(ImageStackXMLTags.PERFORMANCEEVENTS_TAG)) {
            this.m_InPerformanceEvents = false;
            this.m_ImageStack.setPerformanceEvents(this.m_PerformanceEventList);
            this.m_PerformanceEventList = null;
        } else if ((this.m_InPerformanceEvents) && (qName.equals(ImageStackXMLTags.PERFORMANCEEVENTS_EVENT_TAG))) {
            // Non-plate events are keyed by type and time so repeated events of one type are kept apart
            String mapKey = this.m_PerformanceEventType;
            // Plate events are keyed by type alone, so a later plate event of the same type
            // replaces the earlier one; e.g. type "FOCUS" at time 5000 gets key "FOCUS_5000".
            if (!this.m_PerformanceEventType.contains("PLATE_")) {
                mapKey = mapKey + "_" + this.m_PerformanceEventTime;
            }
            this.m_PerformanceEventList.put(mapKey, new PerformanceEvent(this.m_PerformanceEventType,
                    this.m_PerformanceEventTime, this.m_PerformanceEventDataPairs));
            // Reset so that values from this event do not carry over into the next one.
            this.m_PerformanceEventType = "Unknown";
            this.m_PerformanceEventTime = 0L;
            this.m_PerformanceEventDataPairs = null;
        }
    }

    /**
     * Appends one merge-file entry from the element's attributes; a missing uuid is replaced by a
     * random one, and a malformed uuid throws IllegalArgumentException.
     */
    private void _parseMergeFile(Attributes attributes) {
        String file = XmlParserUtil.getValue("file", attributes, "");
        String creationDate = XmlParserUtil.getValue("creation_date", attributes, "");
        String creationTime = XmlParserUtil.getValue("creation_time", attributes, "");
        String mergeFileGUID = XmlParserUtil.getValue("uuid", attributes, UUID.randomUUID().toString());

        this.m_MergeFiles.add(new MergeFile(file, creationDate, creationTime, UUID.fromString(mergeFileGUID)));
    }

    @Override
    protected boolean _IsEndAtProtocolEnd() {
        return false;
    }
}
