/*
 * Returns the shared XDCEManager_New instance as the IXDCEManager, and setTheDocument ignores its
 * argument.
 */
package com.api.applications.boxer.data.imagestack;

import org.w3c.dom.Document;

public class XDCEManagerFactory {
    // Does nothing
    public static void setTheDocument(Document theDocument) {

    }

    public static IXDCEManager getXDCEManager() {
       return XDCEManager_New.getSharedInstance();
    }
}
