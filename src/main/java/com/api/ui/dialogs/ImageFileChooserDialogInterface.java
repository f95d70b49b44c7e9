/*
 * Extends the general file chooser contract with image operations: reading a region of interest
 * and a frame rate, and showing dialogs to save a window image, save a movie or load an image,
 * each returning an int.
 */
package com.api.ui.dialogs;

import com.api.framework.geometry.RoiBox;
import com.api.image.FiveDImage;
import com.api.ui.components.ImageCanvas;

import java.awt.Window;
import java.awt.image.BufferedImage;

/**
 * interface for the Image File Chooser Dialog
 *
 */

public interface ImageFileChooserDialogInterface extends FileChooserDialogInterface {

    RoiBox getRoi();

    float getSelectedFPS();

    int showSaveImageWindowDialog(BufferedImage winImage, FiveDImage img5d, Window parent);

    int showSaveMovieDialog(RoiBox rgn,
                                    String uniqueName, ImageCanvas ic, Window parent);

    int showLoadImageDialog(Window parent);
}
