package com.api.applications.boxer.ui.datareview.models;

/**
 * The shared data model of a by-channel data review window: it holds the image stack, well,
 * field, time point and Z section that all the window's channel viewers show; each viewer shows
 * its own channel through a {@link DataReviewByChannelProxyModel}.
 */
public class DataReviewByChannelModel extends DataReviewViewerModel implements IDataReviewByChannelModel
{
}
