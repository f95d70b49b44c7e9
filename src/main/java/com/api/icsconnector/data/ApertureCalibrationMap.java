/*
 * Holds the excitation filter name, well id and aperture row count for one calibration entry, with
 * plain accessors. getBoxerWellId rewrites the stored dash-separated well id as row plus two-digit
 * column, and showInfo prints the fields and that rewritten id to standard output.
 */
package com.api.icsconnector.data;

import java.util.StringTokenizer;

public class ApertureCalibrationMap
{
    private String m_ExFilterName    = null;
    private String m_WellId          = null;
    /**
     * Defaults to 10 until setNumApertureRows changes it.
     */
    private int    m_NumApertureRows = 10;

    public ApertureCalibrationMap()
    {
    }

    public String getExFilterName()
    {
        return m_ExFilterName;
    }

    public void setExFilterName(String exFilterName)
    {
        m_ExFilterName = exFilterName;
    }

    public int getNumApertureRows()
    {
        return m_NumApertureRows;
    }

    public void setNumApertureRows(int numApertureRows)
    {
        m_NumApertureRows = numApertureRows;
    }

    public String getWellId()
    {
        return m_WellId;
    }

    public void setWellId(String wellId)
    {
        m_WellId = wellId;
    }

    /**
     * Returns null for a null id or any id that does not split into exactly two dash-separated
     * tokens; StringTokenizer drops empty tokens, so "-3" gives one token and null.
     */
    public String getBoxerWellId()
    {
        String resultWellId = null;

        if (m_WellId != null)
        {
            StringTokenizer tokenizer = new StringTokenizer(m_WellId, "-");
            if (tokenizer.countTokens() == 2)
            {
                String rowToken = tokenizer.nextToken();
                rowToken = rowToken.trim();
                String colToken = tokenizer.nextToken();
                colToken = colToken.trim();

                // One-character columns are zero-padded: "C-3" becomes "C03", while " C - 12 " is
                // trimmed to "C12".
                if (colToken.length() == 1)
                    resultWellId = rowToken + "0" + colToken;
                else
                    resultWellId = rowToken + colToken;
            }
        }

        return resultWellId;
    }

    public void showInfo()
    {
        System.out.println(" m_ExFilterName   = " + m_ExFilterName);
        System.out.println(" m_WellId         = " + m_WellId);
        System.out.println(" well id          = " + getBoxerWellId());
        System.out.println(" m_NumApertureRows= " + getNumApertureRows());
    }

}
