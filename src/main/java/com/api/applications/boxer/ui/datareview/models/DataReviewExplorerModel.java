package com.api.applications.boxer.ui.datareview.models;

/**
 * The data model of an image explorer (composite) window: the image stack, well, field, time
 * point, Z section and channel it shows.
 */
public class DataReviewExplorerModel extends DataReviewViewerModel implements IDataReviewExplorerModel
{
}
