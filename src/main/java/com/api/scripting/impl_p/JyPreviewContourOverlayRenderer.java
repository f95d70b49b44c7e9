/*
 * Makes the cell-counting overlay renderer usable as a scripting preview renderer; the second
 * constructor wraps a scripting contour model in JyContourModel before passing it to the parent.
 */
package com.api.scripting.impl_p;

import com.api.scripting.IJyContourModel;
import com.api.scripting.IJyPreviewOverlayRenderer;
import com.api.tools.cellcounting.CellCountingModel;
import com.api.tools.cellcounting.CellCountingOverlayRenderer;

public class JyPreviewContourOverlayRenderer extends CellCountingOverlayRenderer implements IJyPreviewOverlayRenderer {

	public JyPreviewContourOverlayRenderer(CellCountingModel model) {
		super(model);
	}

	public JyPreviewContourOverlayRenderer(IJyContourModel model) {
		super(new JyContourModel(model));
	}
}
