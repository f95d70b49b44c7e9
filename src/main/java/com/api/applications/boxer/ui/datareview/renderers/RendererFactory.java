/*
 * Static factory with one method per renderer kind. Each method passes the main frame to a
 * constructor and returns a new instance on every call, with nothing cached. The FFC and mini-scan
 * constructors are protected, so code outside this package that does not subclass them must create
 * them here.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;

public class RendererFactory
{
	public static AcquisitionByChannelRenderer createAcquisitionByChannelRenderer(BoxerAppWindow mainFrame)
	{
		return new AcquisitionByChannelRenderer(mainFrame);
	}

	public static DataReviewCompositeRenderer createDataReviewCompositeRenderer(BoxerAppWindow mainFrame)
	{
		return new DataReviewCompositeRenderer(mainFrame);
	}

	public static FFCCompositeRenderer createFFCImageRenderer(BoxerAppWindow mainFrame)
	{
		return new FFCCompositeRenderer(mainFrame);
	}

	public static DataReviewOverviewRenderer createDataReviewOverviewRenderer(BoxerAppWindow mainFrame)
	{
		return new DataReviewOverviewRenderer(mainFrame);
	}

	public static ProtocolByChannelRenderer createProtocolByChannelRenderer(BoxerAppWindow mainFrame)
	{
		return new ProtocolByChannelRenderer(mainFrame);
	}

	public static MiniScanCompositeRenderer createMiniscanColorRenderer(BoxerAppWindow mainFrame)
	{
		return new MiniScanCompositeRenderer(mainFrame);
	}
}//end of RendererFactory
