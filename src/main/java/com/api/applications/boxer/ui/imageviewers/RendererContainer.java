package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.ui.datareview.renderers.IDataReviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides operations to use when multiple single renderers exist
 * 
 */
public class RendererContainer extends LinkedHashMap<String, ISingleRendererContainer> implements IImageRendererProvider {
    /**
     * Converts this container to a list of viewer images
     * 
     * @return the focused image panel of each renderer
     */
    public List<ViewerImagePanel> asListOfViewerPanels() {
        // The list follows the map's insertion order, so index i matches the i-th renderer added.
        List<ViewerImagePanel> list = new ArrayList<ViewerImagePanel>();
        for (ISingleRendererContainer rc : this.values()) {
            list.add(rc.getFocusedImagePanel());
        }
        return list;
    }

    /**
     * Return if the renderer is actionable, that is, it has enabled action
     * 
     * @param renderer -
     *                target renderer
     */
    public boolean isActionable(ISingleRendererContainer renderer) {
        assert renderer != null;

        boolean isActionable = true;

        // If renderer has no data review model then it has enabled actions
        //
        if (renderer.getDataReviewModel() == null) {
            isActionable = true;
        } else {
            // Check for any renderer that has no actions enabled.
            //
            for (ISingleRendererContainer r : this.values()) {
                // Any renderer without a data review model is skipped here.
                if (r.getDataReviewModel() != null && r.getDataReviewModel().isNoActions()) {
                    // A single renderer with actions disabled makes every renderer non-actionable.
                    return false;
                }
            }

            // Check if renderer is focused
            //
            if (renderer.getDataReviewModel().isFocusWindow()) {
                isActionable = true;
            } else {
                // If not focused all we care is the focus is slaved
                //
                isActionable = false;
                // An unfocused renderer is actionable only when it and the focused renderer are
                // both slaved.
                if (renderer.getDataReviewModel().isSlaved()) {

                    // Locate focused render to check if slaved
                    //
                    for (IDataReviewRenderer r : this.values()) {
                        // Once we have found the focused, check to see if it
                        // is slaved or not.
                        //
                        if (r.getDataReviewModel() != null && r.getDataReviewModel().isFocusWindow()) {
                            // If no renderer is focused, the result stays false.
                            isActionable = r.getDataReviewModel().isSlaved();
                            break;
                        }
                    }
                }
            }
        }

        return isActionable;
    }

    @Override
    public ISingleRendererContainer getFocusedRenderer() {
        for (ISingleRendererContainer rc : this.values()) {
            // Renderers without a data review model are skipped rather than treated as focused.
            if (rc.getDataReviewModel() != null && rc.getDataReviewModel().isFocusWindow()) {
                return rc;
            }
        }
        if (this.values() != null && this.values().size() > 0) {
            // With no focused renderer, the first in insertion order is chosen and marked focused,
            // so later calls return the same one.
            ISingleRendererContainer rc = this.values().iterator().next();
            // Make it the focused one
            if (rc != null && rc.getDataReviewModel() != null) {
                rc.getDataReviewModel().setFocusWindow(true);
            }
            // This can return a renderer whose model is null, which then never gets the focus
            // flag.
            return rc;
        }
        return null;
    }

    @Override
    public List<ISingleRendererContainer> getActionableRenderers() {
        // Calls isActionable per renderer, which loops over all renderers, so the cost grows with
        // the square of the count.
        List<ISingleRendererContainer> list = new ArrayList<ISingleRendererContainer>();
        for (ISingleRendererContainer rc : this.values()) {
            if (isActionable(rc)) {
                list.add(rc);
            }
        }
        return list;
    }

    @Override
    public List<ISingleRendererContainer> getAllRenderers() {
        // A new list is returned, so callers can change it without touching the map.
        List<ISingleRendererContainer> list = new ArrayList<ISingleRendererContainer>(this.values());
        return list;
    }

    @Override
    public ISingleRendererContainer getRenderer(String rendererId) {
        ISingleRendererContainer rc = get(rendererId);
        return rc;
    }

    @Override
    public Set<Map.Entry<String, ISingleRendererContainer>> getEntrySet(){
        return entrySet();
    }    

    @Override
    public ViewerImagePanel getFocusedImagePanel(){
        if(getFocusedRenderer() == null){
            return null;
        }
        // getFocusedRenderer is called twice; the first call may already have set focus on the
        // first renderer, so both calls return the same one.
        return getFocusedRenderer().getFocusedImagePanel();
    }

}
