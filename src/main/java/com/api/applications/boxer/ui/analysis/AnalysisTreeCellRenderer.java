/*
 * Tree renderer for the analysis tree that sets icons and labels by how deep a node is. Nodes at
 * path length 3 hold analyses. They show the analysis user name and an icon that marks whether the
 * model lists that analysis as active. Nodes directly under the root, at path length 2, show the
 * analysis class name and a class icon. The root and any other node keep the default look from the
 * superclass.
 */
package com.api.applications.boxer.ui.analysis;

import com.api.applications.boxer.data.analysis.AnalysisModel;
import com.api.framework.util.SimpleImageIcon;
import com.api.scripting.IJyAnalysis;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class AnalysisTreeCellRenderer extends DefaultTreeCellRenderer {

    private AnalysisModel m_AnalysisPanelModel;
    /**
     * The icons are loaded once per renderer and reused for every row.
     */
    private final Icon m_ActiveIcon = SimpleImageIcon.loadImageIcon("/images/analysis_active.png");
    private final Icon m_AnalysisClassIcon = SimpleImageIcon.loadImageIcon("/images/analysis_class.png");
    private final Icon m_AnalysisIcon = SimpleImageIcon.loadImageIcon("/images/analysis.png");

    public AnalysisTreeCellRenderer(AnalysisModel model) {
        m_AnalysisPanelModel = model;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel,
        boolean expanded,
        boolean leaf, int row,
        boolean hasFocus) {

        Component c = super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row,
                hasFocus);

        if (c instanceof JLabel && value instanceof DefaultMutableTreeNode) {
            JLabel label = (JLabel) c;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            // Path length counts nodes from the root: the root is 1, its children are 2 and their
            // children are 3.
            if (node.getPath().length == 3) {

                // The active list is fetched from the model on every render, so a change shows at
                // the next repaint.
                Vector<IJyAnalysis> activeAnalyses = m_AnalysisPanelModel.getActiveAnalyses();
                if (activeAnalyses.size() > 0) {
                    Object object = node.getUserObject();
                    // When the active list is non-empty, a node whose user object is not an
                    // analysis keeps the superclass icon.
                    if (object instanceof IJyAnalysis) {
                        IJyAnalysis activeAnalysis = (IJyAnalysis)object;
                        if (activeAnalyses.contains(activeAnalysis)) {
                            label.setIcon(m_ActiveIcon);
                        }
                        else{
                            label.setIcon(m_AnalysisIcon);
                        }
                    }
                }
                else {
                    // When no analysis is active, every depth-3 node gets the plain icon without
                    // its user object being checked.
                    label.setIcon(m_AnalysisIcon);
                }
                
                if (value instanceof DefaultMutableTreeNode) {
                    if (((DefaultMutableTreeNode)value).getUserObject() instanceof IJyAnalysis) {
                        ((IJyAnalysis)((DefaultMutableTreeNode)value).getUserObject()).getUserName();
                        // The label shows the analysis user name in place of the node's default
                        // text.
                        label.setText(((IJyAnalysis)((DefaultMutableTreeNode)value).getUserObject()).getUserName());
                    }
                }
            }
            else if (node.getPath().length == 2){
                label.setIcon(m_AnalysisClassIcon);

                if (value instanceof DefaultMutableTreeNode) {
                    if (((DefaultMutableTreeNode)value).getUserObject() instanceof IJyAnalysis) {
                        // Class-level nodes take their text from the class name of the analysis
                        // stored on them.
                        label.setText(((IJyAnalysis)((DefaultMutableTreeNode)value).getUserObject()).getClassName());
                    }
                }
            }
            
        }

        return c;
    }
}
