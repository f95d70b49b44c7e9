/*
 * Tree node that wraps one segmentation contour, with any number of child nodes and a validity
 * flag. Children are kept in the order they were added, and the contour is fixed at construction.
 */
package com.api.tools.cellcounting;

import java.util.Vector;

class ContourNode
{
    //--------------------------------------------------------------------------
    // Private Data Members
    //--------------------------------------------------------------------------
    private final Vector<ContourNode> m_Children 
      = new Vector<ContourNode>();
    /**
     * Starts false and changes only through setValid.
     */
    private boolean m_Valid;
    private final Segmentation m_CellContour;

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    public ContourNode(Segmentation contour)
    {
        m_CellContour = contour;
        m_Valid = false;
    }

    //--------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------
    public Segmentation getCellContour() { return m_CellContour; }
    public void addChild(ContourNode child) { m_Children.add(child); }
    /**
     * Returns the node's own Vector, so changes made by callers alter this node's children.
     */
    public Vector<ContourNode> getChildren() { return m_Children; }
    public void setValid(boolean valid) { m_Valid = valid; }
    public boolean isValid() { return m_Valid; }

} // end ContourNode
