package com.api.iwl.listener;

import java.awt.Font;

/**
 * <pre>
 * <b>Class</b>: FontChooserListener
 * <b>Description</b>: The FontChooserListener interface defines a notification mechanism when a font has been selected.
 *             The object that implements this interface can then register with a font chooser
 *             to be notified when the font selected from the choice list,
 *             </pre>
 */
public interface FontChooserListener
{
    /**
     * <pre>
     * <b>Method</b>: fontValueChanged
     * <b>Description</b>: Callback method that is triggered when a choice is made from the font choice list.
     *
     * @param font The font that was chosen.
     *             </pre>
     */
    public void fontValueChanged(Font font);
}
