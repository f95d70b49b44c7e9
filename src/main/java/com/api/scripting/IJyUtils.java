package com.api.scripting;

import java.awt.Color;

 // ********************************************************************************
    // Notifications to user
    // ********************************************************************************
  

public interface IJyUtils {
 /**
  * Shows a message to the user under its own title.
  */
 void addPopupStatusMessage(String popupStatusTitle, String message);
 /**
  * Preview contours from the current analysis in this color.
  */
 void addPreviewContours(Color color);
 void addPreviewContours(IJyContourModel contourModel, Color color);
 /**
  * Adds overlay shapes for the preview.
  */
 void addPreviewShapes(IJyShapeModel shapeModel);
 void addStatusMessage(String message);
 /**
  * Sends a command with no reply; use controlworxQueryString to read a response.
  */
 void controlworxCommand(String cmd);

 /**
  * Returns the command response for queries (start with ?), or empty string for commands
  */
 String controlworxQueryString(String cmd);
 
 /**
  * Debug-level log output.
  */
 void debug(String message);
 
 /**
  * Return the location of the images acquired during a scan.
  * getAnalysisProtocolFolder() builds on top of this path.
  */
 String getUserTempFolder();

 /**
  * Return a path to a unique and non-existing folder
  * for each protocol / analysis.
  * Folder is not necessarily created
  * Important: Temporary images can NOT be used after the analysis has been processed.
  * @return  Physical folder path
  */
 String getAnalysisProtocolFolder();

 /**
  * Info-level log output.
  */
 void info(String message);

 /**
  * Value sets the bar position and message is shown beside it.
  */
 void setProgressBarProgress(int value, String message);
 
 void showProgressBar(boolean displayProgressBar);
 
 /**
  * Warning-level log output.
  */
 void warn(String message);

 /**
  * Combines three images as the red, green and blue parts of one file; overwriteOld controls
  * whether an existing file is replaced.
  */
 boolean write48BitTiff(String outPath, IJyImageStackImage redImage, IJyImageStackImage greenImage, IJyImageStackImage blueImage, boolean overwriteOld);
}
