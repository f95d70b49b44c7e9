package com.api.ui.renderers;

import java.awt.Color;
import java.awt.Stroke;

/**
 *  This class is used as a simple wrapper structure for color and stroke properties.
 *
 */
public class CustomRenderingDefinition
{

    ///////////////////////////////// Fields //////////////////////////////////

    private final Color m_Color;
    /**
     * Immutable pair of a color and a stroke; either may be null.
     */
    private final Stroke m_Stroke;


    ///////////////////////////// Constructor/s ///////////////////////////////

    public CustomRenderingDefinition(final Color toolColor, final Stroke toolStroke)
    {
        m_Color = toolColor;
        m_Stroke = toolStroke;
    }


    ///////////////////////////// Access Methods //////////////////////////////

    public Color getColor()
    {
        return m_Color;
    }

    public Stroke getStroke()
    {
        return m_Stroke;
    }

}
