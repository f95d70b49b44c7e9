/*
 * Adapts an AcquisitionProtocol into the scripting settings view. It exposes the target device as
 * a plate or slide, a scanner view, a camera, the imaging field offsets, the channels and the time
 * schedule. The constructor builds everything except the channels, in a fixed order, and
 * getChannels rebuilds the channels from the protocol on every call. getIncludedFields combines
 * the field list with the protocol's per-well exclusions to find which fields a given well should
 * image.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.applications.boxer.data.protocoldesign.OffsetPoint;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.framework.util.Debug;
import com.api.scripting.IJyCamera;
import com.api.scripting.IJyChannel;
import com.api.scripting.IJyDevice;
import com.api.scripting.IJyField;
import com.api.scripting.IJyScanner;
import com.api.scripting.IJySettings;
import com.api.scripting.IJyTimeSchedule;
import com.api.scripting.IJyWell;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JySettings implements IJySettings {
    private AcquisitionProtocol m_Protocol;
    private IJyDevice m_Device;
    private IJyCamera m_Camera;
    private List<IJyChannel> m_Channels = new ArrayList<IJyChannel>();
    private IJyScanner m_Scanner;
    private List<IJyField> m_Fields = new ArrayList<IJyField>();
    private IJyTimeSchedule m_TimeSchedule;

    public JySettings(final AcquisitionProtocol protocol) {
        m_Protocol = protocol;
        // With a null protocol, every wrapper field stays null and the field list stays empty.
        if (m_Protocol == null) {
            return;
        }

        final IDevice device = m_Protocol.getDevice();
        // Any device that is not a Plate is cast to Slide.
        if (device instanceof Plate) {
            m_Device = new JyPlate((Plate) device);
        } else {
            m_Device = new JySlide((Slide) device);
        }
        // A new scanner view is built for each settings object. The camera pairs that scanner's
        // CCD with the protocol's camera and objective data.
        m_Scanner = new JyScanner();
        m_Camera = new JyCamera(m_Scanner.getCameraCCD(), m_Protocol.getCamera(), 
                                m_Protocol.getObjectiveLensInfo());

        // Fields keep the order of the protocol's offset points, so field index i refers to offset
        // point i.
        for (final OffsetPoint offset : m_Protocol.getPlateMap().getAcquisitionMode().getFieldOffsets().getOffset_point()) {
            m_Fields.add(new JyField(offset.getX(), offset.getY()));
        }

        // The schedule is created last and receives this object, after the protocol, device,
        // scanner, camera and fields are all assigned.
        m_TimeSchedule = new JyTimeSchedule(m_Protocol.getPlateMap().getTimeSchedule(), this);
    }

    public IJyScanner getScanner() {
        return m_Scanner;
    }

    /**
     * Return IJyPlate or IJySlide depending upon the kind of protocol.
     */
    public IJyDevice getDevice() {
        return m_Device;
    }

    /**
     * Returns the list of fields to be imaged.
     */
    public List<IJyField> getFields() {
        return m_Fields;
    }

    /**
     * Starts with every field index and removes those excluded for the well. Exclude rows and
     * columns are 1-based, while the well's indices are 0-based. Only the first matching exclude
     * is used, because of the break. For example, with 4 fields, an exclude at row 2, column 3
     * with fields {1, 3} matches the well at row index 1, column index 2 and gives [0, 2].
     */
    @Override
    public List<Integer> getIncludedFields(final IJyWell well) {
        final Set<Exclude> excludes = m_Protocol.getPlateMap().getAcquisitionMap().getExcludes();

        final List<IJyField> fields = getFields();
        final List<Integer> included = new ArrayList<Integer>();
        for (int i = 0;i < fields.size();i ++) {
            included.add(i);
        }

        if (excludes != null) {
            for (final Exclude exclude : excludes) {
                if (exclude.getRow()-1 == well.getRowIndex() && exclude.getCol()-1 == well.getColumnIndex()) {
                    for (final Integer fieldIndex : exclude.getImmutableFields()) {
                        // fieldIndex is an Integer, so List.remove(Object) removes by value, not
                        // by position. An index that is not in the list is ignored.
                        included.remove(fieldIndex);
                    }
                    break;
                }
            }
        }
        return included;
    }

    /**
     * Returns IJyCamera.
     */
    public IJyCamera getCamera() {
        return m_Camera;
    }

    /**
     * Returns the channels to be imaged.
     */
    public List<IJyChannel> getChannels() {
        // The same list instance is cleared and refilled with new JyChannel objects on every call,
        // so a list returned by an earlier call changes too.
        m_Channels.clear();
        for (final Wavelength w : m_Protocol.getWavelengths()) {
            m_Channels.add(new JyChannel(w));
        }
        return m_Channels;
    }

    public IJyTimeSchedule getTimeSchedule() {
        return m_TimeSchedule;
    }

    public void print(int tabs) {
        Debug.info("<Settings>");
        getScanner().print(tabs+4);
        getCamera().print(tabs+4);
        getDevice().print(tabs+4);
        Debug.info("<Fields>");
        for (final IJyField field : getFields()) {
            field.print(tabs+8);
        }
        Debug.info("</Fields>");
        Debug.info("<Channels>");
        for (final IJyChannel channel : getChannels()) {
            channel.print(tabs+8);
        }
        Debug.info("</Channels>");
        getTimeSchedule().print(tabs+4);
        Debug.info("</Settings>");
    }
}
