package com.api.applications.boxer.ui.datareview.models;

/**
 * A data model for channel viewers.
 */
public interface IDataReviewByChannelModel extends IDataReviewViewerModel {

}
