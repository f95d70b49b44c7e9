/*
 * Builds a scripting-side view of the scanner hardware in one pass, in the constructor, by reading
 * the shared ICScanner instance. It wraps each emission filter, excitation filter, objective lens
 * and polychroic mirror, and creates its own CCD camera wrapper. The lists are filled only once,
 * so hardware changes made later are not reflected. The getters return the same mutable lists held
 * in the fields. print walks the same structure and writes nested tag lines through Debug.info.
 */
package com.api.scripting.impl_p;

import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICPolychroicMirrorList;
import com.api.icsconnector.hardware.ICScanner;
import com.api.scripting.IJyCameraCCD;
import com.api.scripting.IJyFilter;
import com.api.scripting.IJyObjective;
import com.api.scripting.IJyPolychroic;
import com.api.scripting.IJyScanner;

import java.util.ArrayList;
import java.util.List;

public class JyScanner implements IJyScanner {
    /**
     * The camera wrapper is created here and is not taken from the ICScanner instance.
     */
    private final IJyCameraCCD m_CameraCCD;
    private List<IJyFilter> m_EmFilters = new ArrayList<IJyFilter>();
    private List<IJyFilter> m_ExFilters = new ArrayList<IJyFilter>();
    private List<IJyObjective> m_Objectives = new ArrayList<IJyObjective>();
    private List<IJyPolychroic> m_Polychroics = new ArrayList<IJyPolychroic>();

    public JyScanner() {
        m_CameraCCD = new JyCameraCCD();        
        // All four hardware lists below come from this single shared instance.
        ICScanner boxer = ICScanner.getSharedInstance();

        ICFilterWheel pEmFilters = boxer.getFilterSet().getEmFilterWheel();
        ICFilterWheel pExFilters = boxer.getFilterSet().getExFilterWheel();
        ICPolychroicMirrorList pPoly = boxer.getICPolychroicMirrorList();

        // The loop is by index, so position i in m_EmFilters matches slot i of the emission filter
        // wheel. An empty wheel leaves the list empty.
        for (int i = 0; i < pEmFilters.getNumberOfFilters(); i++) {
            ICFilter currentFilter = pEmFilters.getFilterAt(i);
            m_EmFilters.add(new JyFilter(currentFilter));
        }

        for (int i = 0; i < pExFilters.getNumberOfFilters(); i++) {
            ICFilter currentFilter = pExFilters.getFilterAt(i);
            m_ExFilters.add(new JyFilter(currentFilter));
        }

        // Objectives
        for (ICLen len : boxer.getICLenList().getLensList()) {
            m_Objectives.add(new JyObjective(len));
        }

        // Polychroics
        for (ICPolychroicMirror mirror : pPoly.getPolychroicMirrorList()) {
            // Only the mirror's name is passed on, so a polychroic wrapper carries no other mirror
            // data.
            m_Polychroics.add(new JyPolychroic(mirror.getName()));
        }
    }

    public IJyCameraCCD getCameraCCD() {
        return m_CameraCCD;
    }

    public List<IJyObjective> getObjectives() {
        // Returns the live list, so a caller that changes it changes this scanner's state.
        return m_Objectives;
    }

    public List<IJyPolychroic> getPolychroics() {
        return m_Polychroics;
    }

    public List<IJyFilter> getEmissionFilters() {
        return m_EmFilters;
    }

    public List<IJyFilter> getExcitationFilters() {
        return m_ExFilters;
    }

    /**
     * tabs is not used for the tags this method writes itself. It is only passed on: +4 for the
     * camera and +8 for items inside a group tag.
     */
    public void print(int tabs) {
        Debug.info("<Scanner>");
        getCameraCCD().print(tabs+4);
        Debug.info("<Objectives>");
        for (IJyObjective objective : getObjectives()) {
            objective.print(tabs+8);
        }
        Debug.info("</Objectives>");
        Debug.info("<Polychroics>");
        for (IJyPolychroic polychroic : getPolychroics()) {
            polychroic.print(tabs+8);
        }
        Debug.info("</Polychroics>");
        Debug.info("<ExcitationFilters>");
        for (IJyFilter filter : getExcitationFilters()) {
            filter.print(tabs+8);
        }
        Debug.info("</ExcitationFilters>");
        Debug.info("<EmissionFilters>");
        for (IJyFilter filter : getEmissionFilters()) {
            filter.print(tabs+8);
        }
        Debug.info("</EmissionFilters>");
        Debug.info("</Scanner>");
    }
}
