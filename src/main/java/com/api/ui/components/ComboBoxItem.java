/*
 * Wraps any object as a combo box entry with optional display text and an enabled flag. toString
 * yields the text shown in lists and tables, and marks disabled entries with an HTML colour
 * prefix. Equality and hashing depend only on the wrapped object, so a lookup by value finds an
 * entry whatever its text or state.
 */
package com.api.ui.components;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Combo box entry wrapping an object, with an optional display text and an
 * enabled state.
 * 
 */
public class ComboBoxItem
{
    /**
     * Constructs an enabled ComboBoxItem without an object
     */
    public ComboBoxItem()
    {
        // Without an object, toString gives "" even if text is set later, because the text is only
        // used when an object is present.
        _init(null, true);
    }
    /**
     * Constructs an enabled ComboBoxItem
     * 
     * @param object
     */
    public ComboBoxItem(Object object)
    {
        _init(object, true);
    }
    /**
     * Constructs a ComboBoxItem
     * 
     * @param object
     * @param enabled
     */
    public ComboBoxItem(Object object, boolean enabled)
    {
        _init(object, enabled);
    }

    private void _init(Object object, boolean enabled)
    {
        // Both fields go through the public setters, so all three constructors follow the same
        // path.
        setObject(object);
        setEnabled(enabled);
    }

    public Object getObject()
    {
        return m_Object;
    }
    public void setObject(Object object)
    {
        m_Object = object;
    }

    public String getText()
    {
        return m_Text;
    }
    public void setText(String text)
    {
        m_Text = text;
    }

    public boolean isEnabled()
    {
        return m_Enabled;
    }
    public void setEnabled(boolean enabled)
    {
        m_Enabled = enabled;
    }

    /**
     * Text is chosen in this order: the explicit text, then the object itself when it is a String,
     * then the object's own toString, with null turned into "".
     */
    public String toString()
    {
        String text = "";

        if (m_Object != null)
        {
            if (m_Text != null)
            {
                text = m_Text;
            }
            else if (m_Object instanceof String)
            {
                text = (String)m_Object;
            }
            else
            {
                text = m_Object.toString();

                if (text == null)
                {
                    text = "";
                }
            }
        }

        if (!isEnabled())
        {
            // A look and feel may lack this key, in which case gray is used.
            Color color = UIManager.getColor("Label[Disabled].textForeground");

            if (color == null)
            {
                color = Color.gray;
            }

            // Masking removes alpha before hex formatting; for example Color.gray (0xFF808080)
            // gives "808080", producing "<HTML><P color="808080">" followed by the text.
            text = String.format("<HTML><P color=\"%06X\">", color.getRGB() & 0x00FFFFFF) + text;
        }

        return text;
    }

    /**
     * The hash uses only the wrapped object, matching equals; a null object hashes to 31 * 1 + 0 =
     * 31.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_Object == null) ? 0 : m_Object.hashCode());
        return result;
    }
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        // The exact class comparison means an instance of a subclass never equals a plain
        // ComboBoxItem.
        if (getClass() != obj.getClass())
        {
            return false;
        }

        ComboBoxItem other = (ComboBoxItem)obj;

        if (m_Object == null)
        {
            if (other.m_Object != null)
            {
                return false;
            }
        }
        else if (!m_Object.equals(other.m_Object))
        {
            return false;
        }
        return true;
    }

    private Object m_Object;
    private String m_Text;
    private boolean m_Enabled;

}
