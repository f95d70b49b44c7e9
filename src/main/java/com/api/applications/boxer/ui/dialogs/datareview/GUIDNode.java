package com.api.applications.boxer.ui.dialogs.datareview;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that always reports itself as non-leaf, so it can be expanded and its
 * children loaded on demand.
 */
class GUIDNode extends DefaultMutableTreeNode {
    /**
     * Labels are expected in the form "GUID: <id>"; the expand listener in
     * ImageStackPropertiesDialog cuts that prefix off.
     */
    public GUIDNode (String label) {
        super (label);
    }
    
    @Override
    public boolean isLeaf() {
        // Always non-leaf, so the tree shows an expand handle even before any children are added.
        return false;       
    }
}
