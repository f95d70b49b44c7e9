/*
 * Holds one scan's panel meta-info list, a retrieval-failure flag and a boolean list. Callers can
 * change these after construction because none of the fields is final.
 */
package com.api.icsconnector.managers;

import com.api.icsconnector.data.PanelScanResponseMetaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PsScanMutableStateObject
{
    Vector<PanelScanResponseMetaInfo> metaInfoList = null;
    public boolean failedRetrievePanelData;
    public List<Boolean> findAFZ = new ArrayList<Boolean>();

    public PsScanMutableStateObject(Vector<PanelScanResponseMetaInfo> metaInfoList, boolean failedRetrievePanelData, List<Boolean> findAFZ)
    {
        this.metaInfoList = metaInfoList;
        this.failedRetrievePanelData = failedRetrievePanelData;
        // The empty-list initializer is always replaced here, so findAFZ is whatever the caller
        // passed, null included.
        this.findAFZ = findAFZ;
    }
}
