package com.api.framework.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

public class SimpleImageIcon
{
    public static ImageIcon loadImageIcon(String name)
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        ImageIcon icon=null;
        // Names are resolved relative to this class's package unless they start with "/".
        URL url = SimpleImageIcon.class.getResource(name);

        // If no resource is found, fall back to a file path relative to the working directory
        if (url != null)
            icon = new ImageIcon(toolkit.getImage(url));
        else
            icon = new ImageIcon("."+name);
        
        return icon;
    }
    

    public static Image loadImage(String name)
    {
    	Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image=null;
        URL url = SimpleImageIcon.class.getResource(name);

        // If no resource is found, fall back to a file path relative to the working directory
        if (url != null)
            image = toolkit.getImage(url);
        else
            image = toolkit.getImage("."+name);
        
        return image;
    }
}
