/*
 * Holds the element names of the image-stack XML as constants, extending the acquisition-protocol
 * tag set so that both are reachable through this class. ImageStackSAXContentHandler compares
 * qName against these values; it reads the I_I_ tags only while an Image element is open. Some
 * names repeat across sections, so a handler has to use the enclosing section to tell them apart.
 */
package com.api.applications.boxer.data.xml;

public class ImageStackXMLTags extends AcquisitionProtocolXMLTags {
    public static final String IMAGESTACK_TAG = "ImageStack";
    public static final String UUID_TAG = "UUID";
    public static final String APPLICATION_TAG = "Application";
    public static final String CREATION_TAG = "Creation";
    public static final String MERGEHISTORY_TAG = "MergeHistory";
    public static final String MH_MERGEFILE_TAG = "MergeFile";
    public static final String PLATEID_TAG = "PlateID";
    public static final String OPERATOR_TAG = "Operator";
    public static final String COMPUTER_TAG = "Computer";
    public static final String SPECIMENHOLDER_TAG = "SpecimenHolder";
    public static final String CORRECTIONINFO_TAG = "CorrectionInfo";
    public static final String AUTOFOCUSRESULTS_TAG = "AutoFocusResults";
    public static final String AF_AUTOFOCUSRESULT_TAG = "AutoFocusResult";
    public static final String IMAGES_TAG = "Images";
    public static final String I_IMAGE_TAG = "Image";
    public static final String I_I_WELL_TAG = "Well";
    public static final String I_I_WELL_ROW_TAG = "Row";
    public static final String I_I_WELL_COLUMN_TAG = "Column";
    public static final String I_I_OFFSETFROMWELLCENTER_TAG = "OffsetFromWellCenter";
    public static final String I_I_MINMAXMEAN_TAG = "MinMaxMean";
    public static final String I_I_FOCUSPOSITION_TAG = "FocusPosition";
    public static final String I_I_EXPOSURE_TAG = "Exposure";
    public static final String I_I_EXCITATIONFILTER_TAG = "ExcitationFilter";
    public static final String I_I_EMISSIONFILTER_TAG = "EmissionFilter";
    public static final String I_I_CONFOCALSETTINGS_TAG = "ConfocalSettings";
    public static final String I_I_USEOZMODULE_TAG = "UseOZModule";
    public static final String I_I_IDENTIFIER_TAG = "Identifier";
    public static final String I_I_IMAGEERRORLOG_TAG = "ImageErrorLog";
    public static final String I_I_FFC_TAG = "FFC";
    public static final String I_I_FFC_ADDITIVE_TAG = "Additive";
    public static final String I_I_FFC_SHADING_TAG = "Shading";
    public static final String I_I_PLATEPOS_TAG = "PlatePosition_um";
    public static final String PERFORMANCEEVENTS_TAG = "PerformanceEvents";
    /**
     * Same value as TIMESERIESLOG_EVENT_TAG; the handler tells them apart only by its
     * performance-events flag.
     */
    public static final String PERFORMANCEEVENTS_EVENT_TAG = "Event";
    public static final String PERFORMANCEEVENTS_EVENT_DATA_TAG = "Data";
    public static final String ANALYSES_TAG = "Analyses";
    public static final String ANALYSES_ANALYSIS_TAG = "Analysis";
    public static final String ACTIVEANALYSES_TAG = "ActiveAnalyses";
    public static final String TIMESERIESLOG_TAG = "TimeSeriesLog";
    /**
     * Same string as PERFORMANCEEVENTS_EVENT_TAG, so matching on the name alone cannot separate
     * the two sections.
     */
    public static final String TIMESERIESLOG_EVENT_TAG = "Event";
    /**
     * Holds the element name; the next three hold its start-tag, end-tag and empty-element forms
     * as literal markup.
     */
    public static final String ftag = "Fragment";
    public static final String fstag = "<Fragment>";
    public static final String fetag = "</Fragment>";
    public static final String fsetag = "<Fragment/>";
}
