/*
 * Tree node that holds either a device or a plain label such as a category name. getUserObject
 * hides the device behind its name, so code that compares user objects with strings can find
 * device nodes by name. getDevice returns the wrapped device itself, and toString renders user
 * devices in bold.
 */
package com.api.applications.boxer.ui.panels.devicemanager;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.PlateConfig;

import javax.swing.tree.DefaultMutableTreeNode;

public class DeviceNode extends DefaultMutableTreeNode
{

    public DeviceNode(Object userObject)
    {
        super(userObject);
    }

    /**
     * Returns null for label nodes, such as category headings, so callers must check the result.
     */
    public IDevice getDevice()
    {
        IDevice device = null;
        Object userObject = super.getUserObject();
        if(userObject instanceof IDevice)
            device = (IDevice)userObject;

        return device;
    }

    /**
     * Returns a String in every case: the device's name for a device node, or the label's toString
     * otherwise.
     */
    @Override
    public Object getUserObject() {
        Object tempUser = super.getUserObject();
        if (tempUser instanceof IDevice) {
            tempUser = ((IDevice)tempUser).getName();
        }
        return tempUser.toString() ;
    }



    /**
     * For a device found at the user location, the name gets an HTML bold prefix, which Swing
     * labels render as bold text. All other nodes show their plain toString text.
     */
    public String toString() // user devices are shown in bold
    {
        Object tempUser = super.getUserObject();
        String name = null ;
        if (tempUser instanceof IDevice)
        {
            IDevice thedevice = (IDevice)tempUser;
            if (PlateConfig.getDeviceLocation(thedevice.getFileConfiguration()) == PlateConfig.DeviceLocation.USER_DEVICE)
            {
                name =  "<HTML><B>" + thedevice.getName();

            }
            else
            {
                PlateConfig.getDeviceLocation(thedevice.getFileConfiguration());
            }
        }
        // all other nodes show their plain text
        if(name == null)
            name = tempUser.toString();
        return  name;
    }
}
