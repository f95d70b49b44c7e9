/*
 * Tree cell renderer that lets DefaultTreeCellRenderer set up the label and then replaces the icon
 * of each leaf node. Annotation nodes get a note icon, keyword nodes a keyword icon and every
 * other leaf a grey bullet. The three icons are loaded once, when the renderer is constructed.
 */
package com.api.ui.panels;

import com.api.framework.util.SimpleImageIcon;
import com.api.ui.components.AnnotationTreeNode;
import com.api.ui.components.KeywordTreeNode;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that shows a bullet icon depending on the node type.
 */
class InfoCellRenderer extends DefaultTreeCellRenderer {
    private final ImageIcon m_NormalBullet;
    private final ImageIcon m_AnnotationBullet;
    private final ImageIcon m_KeywordBullet;

    public InfoCellRenderer() {
        // Loaded from classpath resources here rather than on each paint, because the renderer is
        // called for every visible row.
        m_NormalBullet = SimpleImageIcon.loadImageIcon("/sherpaimages/grey_bullet.gif");
        m_AnnotationBullet = SimpleImageIcon.loadImageIcon("/sherpaimages/anno_note.gif");
        m_KeywordBullet = SimpleImageIcon.loadImageIcon("/sherpaimages/keyword.gif");
    }

    public Component getTreeCellRendererComponent(JTree jTree,
                                                  Object object,
                                                  boolean isSelected,
                                                  boolean expanded,
                                                  boolean isLeaf,
                                                  int row,
                                                  boolean flag4) {

        // Called first so the selection colours, text and default icon are in place before the
        // leaf icon is swapped.
        super.getTreeCellRendererComponent(jTree, object, isSelected, expanded, isLeaf, row, flag4);

        // Non-leaf nodes keep the default folder icon chosen by the superclass.
        if (isLeaf) {
            ImageIcon objectImageIcon = _findIcon(object);
            if (objectImageIcon != null) {
                setIcon(objectImageIcon);
            }
        }

        // Returns the same component for every cell, as DefaultTreeCellRenderer does.
        return this;
    }

    private ImageIcon _findIcon(Object object) {
        ImageIcon imageIcon = null;

        // The annotation test comes first, so only non-annotation nodes can get the keyword icon.
        if (object instanceof AnnotationTreeNode) {
            imageIcon = m_AnnotationBullet;

        } else {
            imageIcon = m_NormalBullet;

            if (object instanceof KeywordTreeNode) {
                imageIcon = m_KeywordBullet;
            }
        }

        return imageIcon;
    }

}
