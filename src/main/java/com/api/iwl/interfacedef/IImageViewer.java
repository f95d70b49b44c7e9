/*
 * Contract for viewer commands: zoom steps, resets, paired required and cancelled calls for ROI
 * zooming, distance measuring and image moving, plus ruler rotation.
 */
package com.api.iwl.interfacedef;

public interface IImageViewer
{
public void zoomIn();

public void zoomOut();

public void resetToDefault();

public void resetToCenter();

public void zoomToROIRequired();

public void zoomToROICancelled();

public void measureDistanceRequired();

public void measureDistanceCancelled();

public void moveImageRequired();

public void moveImageCancelled();

public void rotateRuler(double theta);
}
