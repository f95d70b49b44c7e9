/*
 * Holds a display name, a node type fixed at construction and an arbitrary value object for a
 * liquid-handling tree; cards cast the value to their own event type.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling;

/**
 *  Simple abstraction of the Liquid Handling tree node.
 */
public class LiquidHandingIndexTreeNode
{
    private String m_NodeName  = null;
    /**
     * Null until setValue is called.
     */
    private Object m_Value     = null;
    /**
     * The constructor always overwrites this default, and with no setter the type never changes
     * afterwards.
     */
    private int    m_NodeType  = TREE_NODE_TYPE_UNKNOWN;

    public static final int TREE_NODE_TYPE_UNKNOWN = -1;
    public static final int TREE_NODE_TYPE_ACTION  = 0;
    public static final int TREE_NODE_TYPE_EVENT   = 1;

    public LiquidHandingIndexTreeNode(String nodeName, int nodeType)
    {
        this.m_NodeName = nodeName;
        this.m_NodeType = nodeType;
    }

    public String getNodeName()
    {
        return m_NodeName;
    }

    public void setNodeName(String _name)
    {
        m_NodeName = _name;
    }

    public Object getValue()
    {
        return m_Value;
    }

    public void setValue(Object m_Value)
    {
        this.m_Value = m_Value;
    }

    public int getNodeType()
    {
        return m_NodeType;
    }

    @Override
    public String toString()
    {
        // A component that renders nodes by toString shows the name.
        return m_NodeName;
    }
} /* class LiquidHandingIndexTreeNode */
