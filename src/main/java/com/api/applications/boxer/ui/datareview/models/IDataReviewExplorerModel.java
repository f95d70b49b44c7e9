package com.api.applications.boxer.ui.datareview.models;

/**
 * Interface for an explorer data model.
 */
public interface IDataReviewExplorerModel extends IDataReviewViewerModel {

}
