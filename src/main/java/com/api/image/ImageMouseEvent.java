package com.api.image;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * Image events fired when the mouse is used to inspect an image.
 *
 */
public class ImageMouseEvent extends MouseEvent
{
    /**
     * Image coordinates
     */
    private int m_ImageX;    // Image X-axis position.
    /**
     * The image coordinates are kept apart from the component coordinates held by MouseEvent,
     * because the two differ when the image is scaled or scrolled.
     */
    private int m_ImageY;    // Image Y-axis position.

    /**
     * Constrained image coordinates.
     */
    private int m_ConstrainedImageX;    // Constrained image X-axis position.
    /**
     * Stored separately from the raw image position; the constraint is applied by whoever creates
     * the event, not here.
     */
    private int m_ConstrainedImageY;    // Constrained image Y-axis position.


    /**
     * Initializes a new <code>ImageMouseEvent</code> object.
     *
     * @param p_Component the <code>Component</code> that originated the event
     * @param p_ID an integer that identifies the event type
     * @param p_When a long int that gives the time the event occurred
     * @param p_Modifiers the modifier keys down during event
     * @param p_XLoc the horizontal x coordinate at which the event occurred
     * @param p_YLoc the vertical y coordinate at which the event occurred
     * @param p_ClickCount the number of mouse clicks associated with event
     * @param p_PopupTrigger true if this event is a trigger for a popup menu
     * @param p_ImageX horizontal x coordinate within the image
     * @param p_ImageY vertical y coordinate within the image
     * @param p_ConstrainedImageX horizontal x coordinate within the constrained image
     * @param p_ConstrainedImageY vertical y coordinate within the constrained image
     */
    public ImageMouseEvent(Component p_Component,
                           int p_ID,
                           long p_When,
                           int p_Modifiers,
                           int p_XLoc,
                           int p_YLoc,
                           int p_ClickCount,
                           boolean p_PopupTrigger,
                           int p_ImageX,
                           int p_ImageY,
                           int p_ConstrainedImageX,
                           int p_ConstrainedImageY)
    {
        // This constructor has no button argument, so MouseEvent's own default applies to the
        // button.
        super(p_Component,
              p_ID,
              p_When,
              p_Modifiers,
              p_XLoc,
              p_YLoc,
              p_ClickCount,
              p_PopupTrigger);

        // The image coordinates are not checked against the image bounds; they are stored exactly
        // as supplied.
        m_ImageX = p_ImageX;
        m_ImageY = p_ImageY;
        m_ConstrainedImageX = p_ConstrainedImageX;
        m_ConstrainedImageY = p_ConstrainedImageY;
    }


    /**
     * Constructs a new <code>ImageMouseEvent</code> object.
     *
     * @param p_Component the <code>Component</code> that originated the event
     * @param p_ID an integer that identifies the event type
     * @param p_When a long int that gives the time the event occurred
     * @param p_Modifiers the modifier keys down during event
     * @param p_XLoc the horizontal x coordinate at which the event occurred
     * @param p_YLoc the vertical y coordinate at which the event occurred
     * @param p_ClickCount controls the consecutive clicks for a click event
     * @param p_PopupTrigger true if this event is a trigger for a popup menu
     * @param p_Button which, if any, of the mouse buttons has changed state
     * @param p_ImageX horizontal x coordinate within the image
     * @param p_ImageY vertical y coordinate within the image
     * @param p_ConstrainedImageX horizontal x coordinate within the constrained image
     * @param p_ConstrainedImageY vertical y coordinate within the constrained image
     */
    public ImageMouseEvent(Component p_Component,
                           int p_ID,
                           long p_When,
                           int p_Modifiers,
                           int p_XLoc,
                           int p_YLoc,
                           int p_ClickCount,
                           boolean p_PopupTrigger,
                           int p_Button,
                           int p_ImageX,
                           int p_ImageY,
                           int p_ConstrainedImageX,
                           int p_ConstrainedImageY)
    {
        // This constructor passes the button through, so getButton() reports which button changed
        // state.
        super(p_Component,
              p_ID,
              p_When,
              p_Modifiers,
              p_XLoc,
              p_YLoc,
              p_ClickCount,
              p_PopupTrigger,
              p_Button);

        m_ImageX = p_ImageX;
        m_ImageY = p_ImageY;
        m_ConstrainedImageX = p_ConstrainedImageX;
        m_ConstrainedImageY = p_ConstrainedImageY;
    }


    /**
     * Returns the horizontal x-coordinate at which the event occured.  The
     * coordinate is specified in the image coordinate system.
     *
     * @return the horizontal x-coordinate at which the event occured
     */
    public int getImageX()
    {
        return m_ImageX;
    }


    /**
     * Returns the vertical y coordinate at which the event occured.
     *
     * @return the vertical y coordinate at which the event occured
     */
    public int getImageY()
    {
        return m_ImageY;
    }


    /**
     * Returns the constained horizontal x-coordinate at which the event occured.
     * The coordinate is specified in the image coordinate system.
     *
     * @return the horizontal x-coordinate at which the event occured
     */
    public int getConstrainedImageX()
    {
        return m_ConstrainedImageX;
    }


    /**
     * Returns the constrained vertical y-coordinate at which the event occured.
     *
     * @return the vertical y coordinate at which the event occured
     */
    public int getConstrainedImageY()
    {
        return m_ConstrainedImageY;
    }
}
