package com.api.applications.boxer.ui.datareview.models;

import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.ui.dialogs.ProgressBarDialog;

import java.util.Map;
import java.util.Vector;

/**
 * Interface for an overview data model.
 */
public interface IDataReviewOverviewModel extends IDataReviewViewerModel {

    // ------------------------------------------
    // Constants
    // ------------------------------------------
    /**
     * Map type has changed.
     */
    String MAP_TYPE_PROPERTY = "DataReviewOverview.map_type";
    /**
     * Display all fields setting has changed.
     */
    String DISPLAY_ALL_FIELDS_PROPERTY = "DataReviewOverview.display_all_field";
    /**
     * General Current Status has changed.
     */
    String CURRENT_STATUS_PROPERTY = "DataReview.current_status";

    // ------------------------------------------
    // Miscellaneous methods.
    // ------------------------------------------

    /**
     * Generates plate thumbnails.
     *
     * @param iTc Temporal section
     * @param iZ Z section
     * @param iWv Wavelength index
     * @param maptype Map Type
     */
    void generateThumbnails(int iTc, int iZ, int iWv, int maptype);
    
    /**
     * Generates plate thumbnails.
     *
     * @param wells Wells Id array
     * @param iTc Temporal section
     * @param iZ Z section
     * @param iWv Wavelength index
     * @param maptype Map Type 
     * @param progress Progress bar
     */
    void generateThumbnails(String[] wells, int iTc, int iZ, int iWv, int maptype, ProgressBarDialog progress);
    
     /**
     * Generates a thumbnail for a single field.
     *
     * @param rowIndex Row Index
     * @param colIndex Column Index
     * @param wellPath Well Path
     * @param panel Panel data
     * @return boolean
     */
    boolean generateNewThumbnail(int rowIndex, int colIndex, String wellPath, CCDPanelInfo panel);
    
    /**
     * Gets the list of well informations for the plate viewers.
     *
     * @return the well information list.
     */
    Vector<WellInfo> getWellInfoList();
    
    /**
     * Sets the list of well informations for the plate viewers.
     *
     * @param wil The well information list.
     */
    void setWellInfoList(Vector<WellInfo> wil);
    
    /**
     * Updates the well information list
     */
    void updateWellInfoList();

    /**
     * Gets the map of well informations for the plate viewers.
     *
     * @return the well information map.
     */
    Map<String, WellInfo> getWellInfoMap();
    
    /**
     * Gets the current operation of the plate viewer.
     *
     * @return the current operation of the plate viewer.
     */
    IPlateViewerUI.OperationStatus getCurrentOperation();
    
    /**
     * Sets the current operation of the plate viewer.
     *
     * @param os the current operation of the plate viewer.
     */
    void setCurrentOperation(IPlateViewerUI.OperationStatus os);
    
    /**
     * Gets the saved image stack.
     *
     * @return the saved image stack, or null if not set.
     */
    ImageStack getSavedImageStack();

    /**
     * Sets the saved image stack.
     *
     * @param is the image stack to be saved
     */
    void setSavedImageStack(ImageStack is);
    
    /**
     * Updates the image stack with an image.
     *
     * @param is Image Stack
     * @param im Image
     * @param fire Firing
     */
    void updateImageStack(ImageStack is, Image im, boolean fire);
    
    /**
     * Check if the thumbnails were generated from the ImageStack
     *
     * @return boolean
     */
    boolean isThumbnails();
    
    /**
     * Get the Map Type
     *
     * @return String
     */
    String getMapType();

    /**
     * Set the Map Type
     *
     * @param mt Map Type
     */
    void setMapType(String mt);

    /**
     * Check if all fields are displayed in plate viewer
     *
     * @return boolean
     */
    boolean isDisplayAllFields();

    /**
     * Sets whether all fields are displayed in plate viewer
     *
     * @param da boolean
     */
    void setDisplayAllFields(boolean da);
}
