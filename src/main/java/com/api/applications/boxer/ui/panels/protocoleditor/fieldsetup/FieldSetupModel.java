/*
 * Keeps the field layout of an acquisition protocol for the protocol editor: how many imaging
 * fields a well gets, where each sits relative to the well centre, the spacing, shift and
 * exclusion settings, and which wells exclude which fields. Almost all of this state lives in the
 * protocol's plate map (FieldOffsets, Layout, Spacing, Shifting and the exclude set), which the
 * private _get helpers reach through _getProtocol. The model itself holds only the fixed-spacing
 * type, the selection, a copy of the current well and the maximum exclusion size. Field positions
 * move between the stored OffsetPoint set and CCDPanelInfo vectors through getPanelInfoList and
 * setPanelInfoList, and resetCCDPanelPositions regenerates them according to the spacing type. In
 * point-list mode each field is tied to one well by excludes that forbid it in every other well,
 * and changes are announced through property-change events and plate-view events.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcqModeDirection;
import com.api.applications.boxer.data.protocoldesign.AcquisitionMap;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ControlMap;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.applications.boxer.data.protocoldesign.ExcludeMutable;
import com.api.applications.boxer.data.protocoldesign.FieldOffsets;
import com.api.applications.boxer.data.protocoldesign.Layout;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.OffsetPoint;
import com.api.applications.boxer.data.protocoldesign.PlateMap;
import com.api.applications.boxer.data.protocoldesign.PlateMapAcquisitionMode;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants.AcquisitionModeDirection;
import com.api.applications.boxer.data.protocoldesign.Shifting;
import com.api.applications.boxer.data.protocoldesign.Spacing;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateViewEvent;
import com.api.applications.boxer.listeners.UIModeListener;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.overlays.PlateDisplayOverlayRenderer;
import com.api.framework.util.Debug;
import com.api.framework.util.XmlParserUtil;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Two creation paths exist: the public constructor binds a given protocol, while getInstance
 * builds a model with no protocol that reads and writes whatever ProtocolConfig reports as the
 * current protocol on every call.
 */
public class FieldSetupModel {
    /**
     * Stored in the protocol as the FieldOffsets mode string; getType and setType translate both
     * ways, and an unrecognised mode string reads back as FIXED.
     */
    public static enum FieldSpacingType {
        FIXED,
        RANDOMIZED,
        CUSTOM,
        POINTLIST;
        
        private FieldSpacingType() {
        }
    }

    /**
     * Stored as the FieldOffsets weight string; getExclusionType reads CENTER when the weight is
     * absent or unrecognised, and only the user-defined weight means NONE.
     */
    public static enum ExclusionType {
        EXCLUSION_NONE,
        EXCLUSION_CENTER,
        EXCLUSION_BORDER;
        
        private ExclusionType() {
        }
    }

    /**
     * Held only in this model and never written into the protocol; equals uses it to decide
     * whether the spacing values are compared at all.
     */
    public static enum FixedSpacingType {
        FIXED_SPACING_XY,
        FIXED_SPACING_OVERLAP;
        
        private FixedSpacingType() {
        }
    }

    /**
     * Every property below is fired with a null old value and the model itself as the new value,
     * so PropertyChangeSupport always delivers it and listeners must re-read the model instead of
     * using the event values.
     */
    public static final String SELECTED_FIELD_PROPERTY = "Field.selected";
    public static final String FIELD_SPACING_SHIFT_IS_ON_PROPERTY = "FieldSpacing.shift_is_on";
    public static final String FIXED_FIELD_SPACING_TYPE_PROPERTY = "Field.fixed_type";
    public static final String MODEL_UPDATED_PROPERTY = "field.model_updated";
    public static final String ALLOW_FIELD_SELECTION_PROPERTY = "field.selection";
    public static final String EXCLUSION_ZONE_MAX_SIZE_PROPERTY = "Exclusion.max_size";
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Public, but setFixedSpacingType is the path that also fires
     * FIXED_FIELD_SPACING_TYPE_PROPERTY.
     */
    public FixedSpacingType m_FixedSpacingType = FixedSpacingType.FIXED_SPACING_XY;
    public boolean m_ShiftIsOn = false;
    /**
     * Used for panel sizes only when no protocol is bound; with a bound protocol the protocol's
     * saved camera is used instead.
     */
    private ICCamera m_Camera;

    /**
     * A clone of the first well in the current well list, set by updateCurrentWell. It supplies
     * the well shape, internal size and well spacing; while it is null, getPanelOffsets returns an
     * empty list and setPanelOffsets does nothing.
     */
    private WellInfo m_CurrentUsedWell;

    /**
     * Kept in ascending order by setSelectedPanelIndices, which deleteCurrentlySelectedPoints
     * relies on when it removes entries from the back.
     */
    private ArrayList<Integer> m_SelectedPanelIndices = new ArrayList<Integer>();

    /**
     * Exclusion Size (um) can't be larger than max allowed exclusion zone size.
     * This size limit is related to the CURRENT size of the well. So it is NOT
     * a "constant" as one might think.
     */
    private double m_MaxAllowedExclusionZoneSize;

    /* Protocol for the Field Display */
    private AcquisitionProtocol m_Protocol = null;

    /**
     * Created only by the private constructor, so models built with a protocol have no controller.
     */
    private FieldSetupModelController m_Controller;
    private boolean m_IsListening = true;

    // ======
    // Constructor(s).
    // ======

    public FieldSetupModel(AcquisitionProtocol protocol) {
        // The well must be read before the reset, because the custom and random resets read
        // m_CurrentUsedWell for well spacing and shape; the reset runs without randomizing so
        // opening a protocol keeps its stored random positions.
        super();
        m_Camera = ICScanner.getSharedInstance().getCamera();
        m_Protocol = protocol;
        this.updateCurrentWell();
        boolean needsRandom = false;
        this.resetCCDPanelPositions(needsRandom);
    }

    // Singleton support
    private static FieldSetupModel s_Instance = null;

    /**
     * The shared instance is created on first use and has no protocol, so all of its reads go to
     * the current protocol; it also never calls updateCurrentWell on its own, leaving
     * m_CurrentUsedWell null until a caller does.
     */
    public static FieldSetupModel getInstance() {
        if (s_Instance == null) {
            s_Instance = new FieldSetupModel();
        }
        return s_Instance;
    }

    /**
     * Unlike the public constructor, this neither reads a well nor resets panel positions.
     */
    private FieldSetupModel() {
        super();
        m_Camera = ICScanner.getSharedInstance().getCamera();
        m_Controller = new FieldSetupModelController(this);
    }

    // ------------------------------------------------------------------------
    // Methods that affect the model.
    // ------------------------------------------------------------------------
    public AcqModeDirection _getAquisitionPattern() {
        // The default direction built here is returned whenever any link from protocol to plate
        // map to acquisition mode is missing.
        AcqModeDirection pattern = new AcqModeDirection(m_Protocol);
        // Without a protocol, the default direction is returned.
        AcquisitionProtocol protocol = _getProtocol();
        if (protocol != null) {
            PlateMap pm = protocol.getPlateMap();
            if (pm != null) {
                PlateMapAcquisitionMode pmam = pm.getAcquisitionMode();
                if (pmam != null) {
                    pattern = pmam.getDirection();
                }
            }
        }
        return pattern;
    }

    /**
     * Adds a field with no Z value. readFieldList and rebuildPointList pass plate coordinates
     * here, which _addField turns into well-relative offsets when the model is in point-list mode.
     */
    public void addOffsetPointField(double x, double y) {
        this._addField(false, x, y, null);
    }

    /**
     * Same as addOffsetPointField but keeps the given Z, which may be null.
     */
    public void addPointListField(double x, double y, Double z) {
        this._addField(true, x, y, z);
    }

    /**
     * Grows the field count by one, makes the row/column grid large enough, stores a new
     * OffsetPoint whose index is the old count, and then lets resetCCDPanelPositions re-lay the
     * fields for the current type. For FIXED that reset rebuilds the whole grid, so the given
     * position is replaced; for custom and point-list modes it is kept.
     */
    public void _addField(boolean absoluteLocation, double xPos, double yPos, Double zPos) {
        int currentNumFields = getCurrentNumFields() + 1;
        adjustRowsAndColumns(currentNumFields);
        FieldOffsets fieldOffsets = _getFieldOffsets();
        // The nearest well is looked up in every mode, but it only affects the offset in
        // point-list mode; elsewhere the offset is measured from 0,0.
        WellInfo well = _findNearestWell(xPos, yPos);
        double wellX = 0.0D;
        double wellY = 0.0D;
        if (this.getType() == FieldSpacingType.POINTLIST) {
            wellX = well.getCenterPositionX_um();
            wellY = well.getCenterPositionY_um();
        }
        // Round trip in point-list mode: a click at (4600, 8800) nearest a well centred at (4500,
        // 9000) stores x 100 and y 200; getPanelInfoList negates y to -200, and
        // getFieldsInAbsoluteCoordinates adds the centre back to give (4600, 8800) again when the
        // shift is zero.
        double xOffset = xPos - wellX;
        // The OffsetPoint Y values are in device coordinates.
        double yOffset = wellY - yPos;
        // Get the existing set of offset points; add the new point to the end of
        // the list.
        HashSet<OffsetPoint> offsetPoints = (HashSet<OffsetPoint>) fieldOffsets.getOffset_point();
        // The new point goes into a copy of the stored set, which replaces the stored set only
        // after the count and excludes have been updated.
        offsetPoints = (HashSet<OffsetPoint>) offsetPoints.clone();
        OffsetPoint newOffsetPoint = new OffsetPoint(m_Protocol);
        newOffsetPoint.setX(xOffset);
        newOffsetPoint.setY(yOffset);
        newOffsetPoint.setZ(zPos);
        // Using the old count as the index keeps the indices contiguous from 0 to count-1, which
        // getPanelInfoList needs to place each point in its array slot.
        newOffsetPoint.setIndex(currentNumFields - 1);
        offsetPoints.add(newOffsetPoint);
        // The count grows here, so setCurrentNumFields drops no existing exclude entries.
        this.setCurrentNumFields(currentNumFields);
        if (this.getType() == FieldSpacingType.POINTLIST) {
            this._updatePointListExclude(currentNumFields - 1, well);
        }
        fieldOffsets.setOffset_point(offsetPoints);
        boolean randomizeIfRandom = true;
        // The reset reads the offset set stored just above, so the new point is part of the panels
        // it re-lays.
        resetCCDPanelPositions(randomizeIfRandom);
        // Indices may now point at different fields, so the selection is emptied; this fires
        // SELECTED_FIELD_PROPERTY only when something was selected.
        this.setSelectedPanelIndices(new ArrayList<Integer>());
    }

    /**
     * 
     * @param listener PropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.pcs.addPropertyChangeListener(listener);
    }

    /**
     * Uses the protocol's plate configuration and lets the other overload fetch the well list.
     */
    public Map<Integer, WellInfo> buildFieldToWellMap() {
        return this.buildFieldToWellMap(null, null);
    }

    /**
     * For each field index, scans the plate column by column and, within a column, row by row
     * (both 1-based), and maps the field to the first well that does not exclude it: a well with
     * no exclude, or one whose exclude lists other fields only. Example: on a 2x2 plate where
     * field 0 is listed in the exclude of row 1 column 1 but nowhere else, field 0 maps to row 2
     * column 1. A field excluded everywhere is left out of the map. Returns null without a plate
     * configuration.
     */
    public Map<Integer, WellInfo> buildFieldToWellMap(PlateTypeConfigInfo config, Vector<WellInfo> wells) {
        if (config == null) {
            config = this.getPlateTypeConfigInfo();
        }
        if (config == null) {
            Debug.warn(this, "Unable to get plate configuration information.");
            return null;
        }
        Map<Integer, WellInfo> fieldToWellMap = new HashMap<Integer, WellInfo>();
        // Without a plate viewer UI nothing is mapped and an empty map is returned.
        if (BoxerAppWindow.getPlateViewerUI() != null) {
            HashSet<Exclude> excludes = (HashSet<Exclude>) this._getExcludes();
            if (excludes == null) {
                excludes = new HashSet<Exclude>();
            }
            if (wells == null) {
                // A bound protocol gets a fresh renderer configured for its own plate type;
                // otherwise the plate viewer's shared renderer supplies the wells.
                if (m_Protocol != null) {
                    PlateDisplayOverlayRenderer renderer = new PlateDisplayOverlayRenderer();
                    renderer.setPlateTypeConfigInfo(this.getPlateTypeConfigInfo());
                    wells = renderer.getCurrentWellInfoList();
                }
                else {
                    PlateDisplayOverlayRenderer renderer = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel()
                            .getPlateDisplayOverlayRenderer();
                    wells = renderer.getCurrentWellInfoList();
                }
            }
            // Map from well row/column offsets to WellInfo classes.
            Map<RowColumn, WellInfo> wellsMap = new HashMap<RowColumn, WellInfo>();
            for (WellInfo well : wells) {
                // WellInfo rows and columns are 0-based while Exclude rows and columns are
                // 1-based, hence the +1 so both maps share one key space.
                RowColumn rc = new RowColumn(well.getWellRow() + 1, well.getWellCol() + 1);
                wellsMap.put(rc, well);
            }
            // Map from well row/column to Exclude classes.
            Map<RowColumn, Exclude> excludeMap = new HashMap<RowColumn, Exclude>();
            for (Exclude exclude : excludes) {
                RowColumn rc = new RowColumn(exclude.getRow(), exclude.getCol());
                excludeMap.put(rc, exclude);
            }
            for (int field = 0; field < this.getCurrentNumFields(); field++) {
                // The labelled break ends the search for this field as soon as one well accepts
                // it, so each field maps to a single well.
                outerLoop: for (int col = 1; col <= config.getColumns(); ++col) {
                    for (int row = 1; row <= config.getRows(); ++row) {
                        RowColumn rc = new RowColumn(row, col);
                        if (true == excludeMap.containsKey(rc)) {
                            // An exclude without immutable fields excludes the whole well;
                            // otherwise only the listed fields are excluded.
                            Exclude exclude = excludeMap.get(rc);
                            if ((exclude.getImmutableFields().size() == 0)
                                    || (exclude.getImmutableFields().contains(new Integer(field)))) {
                                continue;
                            }
                        }
                        // This well is not excluded, and therefore... GO!
                        WellInfo well = wellsMap.get(rc);
                        // If the well list has no well at this position, the field is mapped to
                        // null.
                        fieldToWellMap.put(field, well);
                        break outerLoop;
                    }
                }
            }
        }
        return fieldToWellMap;
    }

    /**
     * Leaves an empty field list: no offsets, a count of 0 and no excludes. Rows, columns, spacing
     * and selection are not touched; readFieldList and rebuildPointList call this and then re-add
     * fields, so the first re-added field gets index 0.
     */
    public void clear() {
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        if (fieldOffsets == null) {
            return;
        }
        // A new empty set replaces the offsets, while the exclude set below is emptied in place.
        fieldOffsets.setOffset_point(new HashSet<OffsetPoint>());
        fieldOffsets.setNumber_of_fields(String.valueOf(0));
        Set<Exclude> excludes = this._getExcludes();
        if (excludes != null) {
            excludes.clear();
        }
    }

    /**
     * The protocol is deep-cloned so edits to the copy do not reach the original. The copy is
     * built with the private constructor, so it gets its own controller and its own
     * PropertyChangeSupport with no listeners registered. m_CurrentUsedWell must be non-null here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        FieldSetupModel clone = new FieldSetupModel();
        clone.m_Protocol = (AcquisitionProtocol) this._getProtocol().clone();
        clone.m_FixedSpacingType = this.m_FixedSpacingType;
        clone.m_ShiftIsOn = this.m_ShiftIsOn;
        clone.m_Camera = this.m_Camera;
        clone.m_CurrentUsedWell = this.m_CurrentUsedWell.clone();
        clone.m_SelectedPanelIndices = (ArrayList<Integer>) this.m_SelectedPanelIndices.clone();
        clone.m_MaxAllowedExclusionZoneSize = this.m_MaxAllowedExclusionZoneSize;
        return clone;
    }

    /**
     * Removes the selected fields and re-stores the rest. Point lists are handled in plate
     * coordinates so rebuildPointList can re-sort them and rebuild each field's well excludes;
     * other modes work on well-relative offsets and write the survivors back over the re-laid
     * panels.
     */
    @SuppressWarnings("unchecked")
    public void deleteCurrentlySelectedPoints() {
        FieldSpacingType type = this.getType();
        List<Integer> indices = this.getSelectedPanelIndices();
        int len = indices.size();
        // If we're deleting a PointList point, we operate on absolute
        // coordinates.
        Vector<Vector<Double>> fields = null;
        if (type == FieldSpacingType.POINTLIST) {
            fields = this.getFieldsInAbsoluteCoordinates();
        }
        else {
            fields = this.getPanelOffsets();
        }
        // Running backwards down the list because the indexes get messed
        // up when multiple elements are removed from the list.
        for (int i = len - 1; i >= 0; i--) {
            int field = indices.get(i).intValue();
            // The int argument selects Vector.remove(int index), not remove(Object). Since the
            // selection is ascending and removal runs from the back, for 5 fields with [1, 3]
            // selected, index 3 goes first and index 1 still names the same field.
            fields.remove(field);
        }
        this.setSelectedPanelIndices(new ArrayList<Integer>());
        if (type == FieldSpacingType.POINTLIST) {
            // rebuildPointList clears and re-adds every field, so field indices and excludes
            // follow the new sorted order.
            this.rebuildPointList(fields);
        }
        else {
            // The count is set first so the reset prunes or fills the panel list to match, and
            // setPanelOffsets then finds equal sizes and overwrites the positions the reset chose.
            this.setCurrentNumFields(fields.size());
            this.resetCCDPanelPositions(false);
            this.setPanelOffsets(fields);
        }
    }

    /**
     * Compares the stored layout settings of the two protocols, not object identity, the offsets
     * or the selection. Doubles are compared after rounding to hundredths with (int)(100 * v +
     * 0.5): 1.231 and 1.234 both give 123 and count as equal, while 1.236 gives 124.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        FieldSetupModel other = (FieldSetupModel) o;
        if (this.getCurrentNumFields() != other.getCurrentNumFields()) {
            return false;
        }
        if ((int) (100.0 * this.getExclusionSize() + 0.5D) != (int) (100.0 * other.getExclusionSize() + 0.5D)) {
            return false;
        }
        if (this.getExclusionType() != other.getExclusionType()) {
            return false;
        }
        if ((int) (100.0 * this.getFixedSpacingOverlap() + 0.5D) != (int) (100.0 * other.getFixedSpacingOverlap() + 0.5D)) {
            return false;
        }
        // The remaining values are compared only when this model has all spacing at zero or both
        // models use the same fixed-spacing type; otherwise the models are unequal.
        if (((this.getFixedSpacingXY_X() == 0.0D) && (this.getFixedSpacingXY_Y() == 0.0D) && (this
                .getFixedSpacingOverlap() == 0.0D)) || (this.m_FixedSpacingType == other.m_FixedSpacingType)) {
            if ((int) (100.0 * this.getFixedSpacingXY_X() + 0.5D) != (int) (100.0 * other.getFixedSpacingXY_X() + 0.5D)) {
                return false;
            }
            if ((int) (100.0 * this.getFixedSpacingXY_Y() + 0.5D) != (int) (100.0 * other.getFixedSpacingXY_Y() + 0.5D)) {
                return false;
            }
            if ((int) (100.0 * this.m_MaxAllowedExclusionZoneSize + 0.5D) != (int) (100.0
                    * other.m_MaxAllowedExclusionZoneSize + 0.5D)) {
                return false;
            }
            if (this._getPattern() != other._getPattern()) {
                return false;
            }
            if ((int) (100.0 * this.getShiftPositionX() + 0.5D) != (int) (100.0 * other.getShiftPositionX() + 0.5D)) {
                return false;
            }
            if ((int) (100.0 * this.getShiftPositionY() + 0.5D) != (int) (100.0 * other.getShiftPositionY() + 0.5D)) {
                return false;
            }
            if (this.getType() != other.getType()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A protocol without a Layout reports one column, and getCurrentNumRows likewise one row.
     */
    public int getCurrentNumCols() {
        int cols = 1;
        Layout layout = this._getLayout();
        if (layout != null) {
            cols = layout.getColumns();
        }
        return cols;
    }

    /**
     * The count is stored as a string and parsed on every call; it reads 1 when there are no field
     * offsets or the stored string is null, and a non-numeric string throws NumberFormatException.
     */
    public int getCurrentNumFields() {
        String strFields = null;
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        if (fieldOffsets != null) {
            strFields = fieldOffsets.getNumber_of_fields();
        }
        else {
            strFields = "1";
        }
        int numFields = 1;
        if (strFields != null) {
            numFields = Integer.parseInt(strFields);
        }
        return numFields;
    }

    public int getCurrentNumRows() {
        int rows = 1;
        Layout layout = this._getLayout();
        if (layout != null) {
            rows = layout.getRows();
        }
        return rows;
    }

    public WellInfo getCurrentUsedWell() {
        return this.m_CurrentUsedWell;
    }

    /**
     * The margin is stored as a string in FieldOffsets and reads 0 when absent; randomize scales
     * this value by 2E3 before using it.
     */
    public double getExclusionSize() {
        double marginUm = 0.0D;
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        if (fieldOffsets != null) {
            String strMargin = null;
            strMargin = fieldOffsets.getMargin();
            if (strMargin != null) {
                marginUm = Double.parseDouble(strMargin);
            }
        }
        return marginUm;
    }

    /**
     * Only the three known weight strings are mapped; anything else, including a missing weight,
     * reads as EXCLUSION_CENTER.
     */
    public ExclusionType getExclusionType() {
        ExclusionType exclusionType = ExclusionType.EXCLUSION_CENTER;
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        if (fieldOffsets != null) {
            String tag = fieldOffsets.getWeight();
            if (tag != null) {
                if (tag.equals(ProtocolConfigConstants.ACQUISITIONMODE_MODE_CENTER)) {
                    exclusionType = ExclusionType.EXCLUSION_CENTER;
                }
                else if (tag.equals(ProtocolConfigConstants.ACQUISITIONMODE_MODE_EDGE)) {
                    exclusionType = ExclusionType.EXCLUSION_BORDER;
                }
                else if (tag.equals(ProtocolConfigConstants.ACQUISITIONMODE_MODE_USERDEFINED)) {
                    exclusionType = ExclusionType.EXCLUSION_NONE;
                }
            }
        }
        return exclusionType;
    }

    public Vector<Vector<Double>> getFieldsInAbsoluteCoordinates() {
        return getFieldsInAbsoluteCoordinates(null, null);
    }

    /**
     * Converts the well-relative offsets from getPanelOffsets, shift included, to plate
     * coordinates by adding the centre of the well each field maps to in buildFieldToWellMap.
     * Example: offset (100, -50) in a well centred at (4500, 9000) gives (4600, 8950). Z is passed
     * through unchanged.
     */
    public Vector<Vector<Double>> getFieldsInAbsoluteCoordinates(PlateTypeConfigInfo config, Vector<WellInfo> wells) {
        Map<Integer, WellInfo> fieldToWellMap = this.buildFieldToWellMap(config, wells);
        Vector<Vector<Double>> fields = new Vector<Vector<Double>>();
        Vector<Vector<Double>> panelOffsets = this.getPanelOffsets();
        for (int i = 0; i < panelOffsets.size(); ++i) {
            WellInfo well = fieldToWellMap.get(new Integer(i));
            // A field with no mapped well falls back to the first well only when the caller passed
            // a well list; otherwise it is left out of the result.
            if (well == null) {
                Debug.warn("Failed to map point list field. Assigning to first well");
                if (wells != null) {
                    well = wells.get(0);
                }
            }
            if (well != null) {
                Vector<Double> panelOffset = panelOffsets.get(i);
                Vector<Double> absoluteField = new Vector<Double>();
                double x = panelOffset.get(0).doubleValue();
                double y = panelOffset.get(1).doubleValue();
                Double z = panelOffset.get(2);
                x += well.getCenterPositionX_um();
                y += well.getCenterPositionY_um();
                absoluteField.add(new Double(x));
                absoluteField.add(new Double(y));
                absoluteField.add(z);
                fields.add(absoluteField);
            }
        }
        return fields;
    }

    /**
     * The value is a percentage; -Double.MAX_VALUE is returned when the protocol has no Spacing
     * element.
     */
    public double getFixedSpacingOverlap() {
        // value is in percents
        double spacingPct = -Double.MAX_VALUE;
        Spacing spacing = this._getSpacing();
        if (spacing != null) {
            spacingPct = spacing.getSpacing_percentage();
        }
        return spacingPct;
    }

    public FixedSpacingType getFixedSpacingType() {
        return this.m_FixedSpacingType;
    }

    /**
     * Reads 0 when there is no Spacing element; getFixedSpacingXY_Y does the same for Y.
     */
    public double getFixedSpacingXY_X() {
        double spacingUm = 0.0D;
        Spacing spacing = this._getSpacing();
        if (spacing != null) {
            spacingUm = spacing.getSpacing_x();
        }
        return spacingUm;
    }

    public double getFixedSpacingXY_Y() {
        double spacingUm = 0.0D;
        Spacing spacing = this._getSpacing();
        if (spacing != null) {
            spacingUm = spacing.getSpacing_y();
        }
        return spacingUm;
    }

    public double getMaxAllowedExclusionZoneSize() {
        return this.m_MaxAllowedExclusionZoneSize;
    }

    /**
     * Without a bound protocol the live camera is asked for the panel height at the current
     * protocol's objective magnification, which is null when that protocol has no lens info; a
     * bound protocol uses its own saved camera.
     */
    public double getPanelHeightInMicron() {
        double height;
        if (m_Protocol == null) {
            // Using the current camera.
            height = m_Camera.getProtocolPanelHeight_um(_getObjectiveMagnification());
        }
        else {
            // Using the saved camera in Protocol Files.
            height = m_Protocol.getCamera().getProtocolPanelHeight_um();
        }
        return height;
    }

    /**
     * 
     * @return CCDPanelInfo.
     */
    public Vector<CCDPanelInfo> getPanelInfoList() {
        // Builds new CCDPanelInfo objects from the stored OffsetPoint set, putting each point into
        // an array slot by its index so the result is in field order whatever order the HashSet
        // iterates in. The indices must be distinct and cover 0 to size-1; the assert checks only
        // the range, and a duplicate index overwrites the earlier point. Changing the returned
        // panels has no effect until they are passed to setPanelInfoList.
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        OffsetPoint[] offsetPointArray = null;
        if (fieldOffsets != null) {
            // Get the existing set of offset points and convert to an array.
            HashSet<OffsetPoint> offsetPoints = (HashSet<OffsetPoint>) fieldOffsets.getOffset_point();
            if ((offsetPoints != null) && offsetPoints.isEmpty() == false) {
                offsetPointArray = new OffsetPoint[offsetPoints.size()];
                for (OffsetPoint offsetPoint : offsetPoints) {
                    assert ((offsetPoint.getIndex() >= 0) && (offsetPoint.getIndex() < offsetPointArray.length)) : "Index must be in range 0..offsetPointArray.length-1";
                    offsetPointArray[offsetPoint.getIndex()] = offsetPoint;
                }
            }
        }
        // Need to fill in CCDPanelInfo.
        double panelWidthInMicron = this.getPanelWidthInMicron();
        double panelHeightInMicron = this.getPanelHeightInMicron();
        Vector<CCDPanelInfo> panelInfoList = new Vector<CCDPanelInfo>();
        if (offsetPointArray != null) {
            for (int i = 0; i < offsetPointArray.length; ++i) {
                boolean isEnabled = false;
                OffsetPoint offsetPoint = offsetPointArray[i];
                CCDPanelInfo ccdPI = new CCDPanelInfo();
                ccdPI.setCCDPanelWidth(panelWidthInMicron);
                ccdPI.setCCDPanelHeight(panelHeightInMicron);
                // Rows and columns are not stored; they are derived from the field index through
                // the acquisition pattern and the current grid size.
                ccdPI.setColIndexInWell(this._getPanelCol(offsetPoint.getIndex()));
                ccdPI.setRowIndexInWell(this._getPanelRow(offsetPoint.getIndex()));
                ccdPI.setPanelCenterPositionX(offsetPoint.getX());
                // Offsets are stored with Y negated; setPanelInfoList negates again, so a stored Y
                // of 200 becomes a panel Y of -200 and is written back as 200.
                ccdPI.setPanelCenterPositionY(-offsetPoint.getY());
                Double offsetPointZ = offsetPoint.getZ();
                if (offsetPointZ != null) {
                    ccdPI.setPanelCenterPositionZ(offsetPointZ.doubleValue());
                }
                ccdPI.setFieldIndex(offsetPoint.getIndex());
                ccdPI.setEnabled(isEnabled);
                panelInfoList.addElement(ccdPI);
            }
        }
        return panelInfoList;
    }

    /**
     * Returns one [x, y, z] vector per field in field order, with the shift added to x and y and z
     * possibly null. Example: a panel at (100, -200) with shift (10, 0) gives (110, -200).
     * setPanelOffsets is the inverse.
     */
    public Vector<Vector<Double>> getPanelOffsets() {
        Vector<Vector<Double>> offsetPairsList = new Vector<Vector<Double>>();
        Vector<CCDPanelInfo> panelInfos = this.getPanelInfoList();
        if ((panelInfos != null) && (this.m_CurrentUsedWell != null)) {
            for (CCDPanelInfo ccdPI : panelInfos) {
                Vector<Double> offsets = new Vector<Double>();
                offsets.add(new Double(ccdPI.getPanelCenterPositionX() + this.getShiftPositionX()));
                offsets.add(new Double(ccdPI.getPanelCenterPositionY() + this.getShiftPositionY()));
                offsets.add(ccdPI.getPanelCenterPositionZ());
                offsetPairsList.add(offsets);
            }
        }
        return offsetPairsList;
    }

    public double getPanelWidthInMicron() {
        double width;
        if (m_Protocol == null) {
            // Using the current camera.
            width = m_Camera.getProtocolPanelWidth_um(_getObjectiveMagnification());
        }
        else {
            // Using the saved camera (in Protocol File).
            width = m_Protocol.getCamera().getProtocolPanelWidth_um();
        }
        return width;
    }

    /**
     * Null when there is no protocol or the protocol has no device; many callers, such as
     * readFieldList and the exclude rebuilds, use the result without a null check.
     */
    public PlateTypeConfigInfo getPlateTypeConfigInfo() {
        PlateTypeConfigInfo ptci = null;
        AcquisitionProtocol protocol = _getProtocol();
        if (protocol != null) {
            IDevice device = protocol.getDevice();
            if (device != null) {
                ptci = ProtocolConfig.mapDeviceToPlateTypeConfigInfo(device);
            }
        }
        return ptci;
    }

    /**
     * Returns the position in the absolute field list of the first field whose panel rectangle,
     * centred on the field, contains the point, or -1. Example: a 600 x 400 panel centred at
     * (1000, 2000) spans x 700 to 1300 and y 1800 to 2200; Rectangle2D.contains includes the low
     * edges and excludes the high ones, so (1300, 2000) misses.
     */
    public int getPointListFieldAtPoint(double x, double y) {
        double panelWidthInMicron = this.getPanelWidthInMicron();
        double panelHeightInMicron = this.getPanelHeightInMicron();
        Debug.info("Searching for " + x + "," + y);
        // Checking each of the fields in absolute coordinates as there may
        // be more than one field at a well.
        Vector<Vector<Double>> fields = this.getFieldsInAbsoluteCoordinates();
        int i = 0;
        for (Vector<Double> field : fields) {
            // Center of the field.
            Point2D.Double xy = new Point2D.Double(field.get(0), field.get(1));
            // Check if the point is within that field.
            Rectangle2D.Double rect = new Rectangle2D.Double(xy.x - (0.5D * panelWidthInMicron), xy.y
                    - (0.5D * panelHeightInMicron), panelWidthInMicron, panelHeightInMicron);
            if (rect.contains(new Point2D.Double(x, y))) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Integer> getSelectedPanelIndices() {
        return this.m_SelectedPanelIndices;
    }

    /**
     * Reads 0 when there is no Shifting element; getShiftPositionY does the same.
     */
    public double getShiftPositionX() {
        double shiftXUm = 0.0D;
        Shifting shifting = this._getShifting();
        if (shifting != null) {
            shiftXUm = shifting.getShift_x();
        }
        return shiftXUm;
    }

    public double getShiftPositionY() {
        double shiftYUm = 0.0D;
        Shifting shifting = this._getShifting();
        if (shifting != null) {
            shiftYUm = shifting.getShift_y();
        }
        return shiftYUm;
    }

    /**
     * FieldOffsets present but with no mode string is not guarded; a missing FieldOffsets or an
     * unknown mode reads as FIXED.
     */
    public FieldSpacingType getType() {
        FieldSpacingType type = FieldSpacingType.FIXED;
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        if (fieldOffsets != null) {
            String strType = fieldOffsets.getMode();
            if (strType.equals(ProtocolConfigConstants.ACQUISITIONMODE_MODE_FORMATION)) {
                type = FieldSpacingType.FIXED;
            }
            else if (strType.equals(ProtocolConfigConstants.ACQUISITIONMODE_MODE_RANDOM)) {
                type = FieldSpacingType.RANDOMIZED;
            }
            else if (strType.equals(ProtocolConfigConstants.ACQUISITIONMODE_MODE_CUSTOM)) {
                type = FieldSpacingType.CUSTOM;
            }
            else if (strType.equals(ProtocolConfigConstants.ACQUISITIONMODE_MODE_POINTLIST)) {
                type = FieldSpacingType.POINTLIST;
            }
        }
        return type;
    }

    /**
     * @return a Comparator that compares wellIds
     */
    public _WellIdComparator getWellIdComparator() {
        // A new comparator is returned each time; it reads the acquisition pattern and the
        // device's well map on every comparison.
        return new _WellIdComparator();
    }

    public double getWellSpacingX_um() {
        // Needs updateCurrentWell to have found a well first; getWellSpacingY_um has the same
        // precondition.
        return this.m_CurrentUsedWell.getWellSpacingX_um();
    }

    public double getWellSpacingY_um() {
        return this.m_CurrentUsedWell.getWellSpacingY_um();
    }

    public boolean isAllowFieldSelection() {
        boolean allow = false;
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        if (fieldOffsets != null) {
            // Without field offsets, field selection reads as not allowed.
            allow = fieldOffsets.getAllowFieldSelection();
        }
        return allow;
    }

    public boolean isPointList() {
        FieldSpacingType type = this.getType();
        boolean isPointList = type == FieldSpacingType.POINTLIST;
        return isPointList;
    }

    public boolean isShiftIsOn() {
        // True exactly when the spacing type is FIXED; the m_ShiftIsOn field is not consulted.
        FieldSpacingType type = this.getType();
        boolean isFixed = type == FieldSpacingType.FIXED;
        return isFixed;
    }

    public boolean isUseExclusion() {
        // True unless the weight string is the user-defined one, since a missing or unknown weight
        // reads as a centre exclusion.
        return this.getExclusionType() != ExclusionType.EXCLUSION_NONE;
    }

    /**
     * Reset X and Y offset Bp panel info from m_CurrentUsedWell to random
     * values.
     */
    public void randomize() {
        // Places every field at a random position inside the current well and writes the positions
        // back through setPanelInfoList. Square wells are sampled in rectangles; other shapes in
        // polar coordinates on an ellipse. Each field gets at most five draws and keeps the last
        // one even if it still overlaps an earlier field. m_CurrentUsedWell must be non-null.
        boolean squareWellDimension = (m_CurrentUsedWell.getWellShape() == WellInfo.WELL_SHAPE_SQUARE) ? true : false;
        double atrHorzUm = m_CurrentUsedWell.getInternalWellWidth_um();
        double atrVertUm = m_CurrentUsedWell.getInternalWellHeight_um();
        double panelWidthUm = getPanelWidthInMicron();
        double panelHeightUm = getPanelHeightInMicron();
        // The panel diagonal is used as the margin in the polar case, so a panel at any angle
        // stays inside the ellipse; for a 600 x 800 panel it is 1000.
        double diagonalUm = Math.sqrt(panelWidthUm * panelWidthUm + panelHeightUm * panelHeightUm);
        int fieldNumber = this.getPanelInfoList().size();
        double exclusionSizeUm = getExclusionSize() * 2E3D;
        boolean excludingCenter = (isUseExclusion() && (getExclusionType() == ExclusionType.EXCLUSION_CENTER));
        // Inner radius, as a fraction of the usable radius, used only for centre exclusion.
        // Example: exclusion 1000, diagonal 1000, internal width 6000 gives 2000 / 5000 = 0.4, so
        // no field centre is drawn inside 40 percent of the way out.
        double maxDistToCenter = excludingCenter ? (exclusionSizeUm + diagonalUm) / (atrHorzUm - diagonalUm) : 0.0;// ratio components
        if (isUseExclusion() && (getExclusionType() == ExclusionType.EXCLUSION_BORDER)) {
            if (exclusionSizeUm > 0.0) {
                // Border exclusion shrinks the usable well by the whole exclusion size on each
                // axis before sampling.
                atrHorzUm -= exclusionSizeUm;
                atrVertUm -= exclusionSizeUm;
            }
        }
        // Position has to be hold and index may be regenerated, for
        // random purpose panel must be checked to eliminate collision.
        final int MAX_TIME = 5;
        double[] xList = new double[fieldNumber];
        double[] yList = new double[fieldNumber];
        for (int i = 0; i < fieldNumber; i++) {
            // Position has to be regenerated. Panel collision or inside exclusion loop.
            int cycle = 0;
            while (true) {
                if (squareWellDimension == true) {
                    if (false == excludingCenter) {
                        // Uniform over the well shrunk by one panel, so the whole panel stays
                        // inside: with width 6000 and panel width 600, x falls in [-2700, 2700).
                        xList[i] = (Math.random() - 0.5D) * (atrHorzUm - panelWidthUm);
                        yList[i] = (Math.random() - 0.5D) * (atrVertUm - panelHeightUm);
                    }
                    else {
                        // With a centre exclusion, a square well is split into four rectangles
                        // that wind around a central exclusion square of side E like a pinwheel.
                        // Example with width and height 6000, E 1000 and 600 x 600 panels:
                        // quadrant 0 gives x in [-200, 2700] and y in [800, 2700], so no panel
                        // edge comes closer than 500 to the centre on the y side.
                        int quadrant = (int) Math.floor(4.0D * Math.random());
                        if (quadrant == 0) {
                            xList[i] = 0.25D * (atrHorzUm - exclusionSizeUm) + (Math.random() - 0.5D)
                                    * (0.5D * (atrHorzUm + exclusionSizeUm) - panelWidthUm);
                            yList[i] = 0.25D * (atrVertUm + exclusionSizeUm) + (Math.random() - 0.5D)
                                    * (0.5D * (atrVertUm - exclusionSizeUm) - panelHeightUm);
                        }
                        else if (quadrant == 1) {
                            xList[i] = 0.25D * (atrHorzUm + exclusionSizeUm) + (Math.random() - 0.5D)
                                    * (0.5D * (atrHorzUm - exclusionSizeUm) - panelWidthUm);
                            yList[i] = -0.25D * (atrVertUm - exclusionSizeUm) + (Math.random() - 0.5D)
                                    * (0.5D * (atrVertUm + exclusionSizeUm) - panelHeightUm);
                        }
                        else if (quadrant == 2) {
                            xList[i] = -0.25D * (atrHorzUm - exclusionSizeUm) + (Math.random() - 0.5D)
                                    * (0.5D * (atrHorzUm + exclusionSizeUm) - panelWidthUm);
                            yList[i] = -0.25D * (atrVertUm + exclusionSizeUm) + (Math.random() - 0.5D)
                                    * (0.5D * (atrVertUm - exclusionSizeUm) - panelHeightUm);
                        }
                        else if (quadrant == 3) {
                            xList[i] = -0.25D * (atrHorzUm + exclusionSizeUm) + (Math.random() - 0.5D)
                                    * (0.5D * (atrHorzUm - exclusionSizeUm) - panelWidthUm);
                            yList[i] = 0.25D * (atrVertUm - exclusionSizeUm) + (Math.random() - 0.5D)
                                    * (0.5D * (atrVertUm + exclusionSizeUm) - panelHeightUm);
                        }
                    }
                }
                else {
                    // The square root makes the points uniform over the area rather than bunched
                    // at the centre; with inner ratio 0.4 and a random value of 0.25 the ratio is
                    // 0.4 + 0.6 * 0.5 = 0.7.
                    double ratio = maxDistToCenter + (1.0D - maxDistToCenter) * Math.sqrt(Math.random());
                    double radiusRatio = ratio;
                    double theta = 2.0D * Math.PI * Math.random();
                    xList[i] = 0.5D * (atrHorzUm - diagonalUm) * radiusRatio * Math.cos(theta);
                    yList[i] = 0.5D * (atrVertUm - diagonalUm) * radiusRatio * Math.sin(theta);
                }
                // At rectangle/square case,mutual panels may collide.
                boolean collision = _hasCollision(xList, yList, panelWidthUm, panelHeightUm, i);
                // Check with previous set fields. Using rough estimation.
                if (collision == false) {
                    break; // No collision. position generating loop.
                }
                ++cycle;
                // The counter reaches five after the fifth colliding draw, so the last draw is
                // kept even though it overlaps.
                if (cycle >= MAX_TIME) {
                    // Attemption more than threshhold.
                    break;
                }
            }
        }
        // After set all Bp by random, assign back; Bp only has setter, must
        // update by Panel.
        Vector<CCDPanelInfo> ps = this.getPanelInfoList();
        // The panel list is read again and updated by position, so fieldNumber must still match
        // it; coordinates are rounded to float precision and Z values are kept.
        for (int i = 0; i < fieldNumber; i++) {
            CCDPanelInfo panelInfo = ps.elementAt(i);
            panelInfo.setPanelCenterPositionX((float) xList[i]);
            panelInfo.setPanelCenterPositionY((float) yList[i]);
        }
        this.setPanelInfoList(ps);

    }

    /**
     * Imports fields from an XML point list: reads the PointList type and plate name, asks for
     * confirmation when the plate names differ, sets the spacing type, clears the model and adds
     * each Point's x and y through addOffsetPointField. Declining the dialog returns true with
     * nothing changed. Any exception, including a type name that is not a FieldSpacingType,
     * returns false, and changes made before it stay in place.
     */
    public boolean readFieldList(File file) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs from the imported file.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document document = builder.parse(file);
            XPathFactory factory = XPathFactory.newInstance();
            XPath xPath = factory.newXPath();
            String expr = null;
            expr = "//PointList";
            // Only the first PointList element in the document is used.
            Object result = xPath.evaluate(expr, document, XPathConstants.NODE);
            Node node = (Node) result;
            String type = "POINTLIST";
            type = XmlParserUtil.getValue("@type", node, type);
            String saveType = type;
            String protocolPlate = "Unknown";
            protocolPlate = XmlParserUtil.getValue("Plate/@name", node, protocolPlate);
            PlateTypeConfigInfo config = this.getPlateTypeConfigInfo();
            String currentPlate = config.getPlateName();
            // A file without a plate name is treated as made for the current plate, so no dialog
            // is shown.
            if (protocolPlate.equals("Unknown")) {
                protocolPlate = currentPlate;
            }
            if ((protocolPlate.equals(currentPlate) == false)) {
                String message = "The Point List you selected was created for a different\n"
                        + "plate type than is currently being used.\n\n" + "Current Plate Type: '" + currentPlate + "'.\n"
                        + "Saved Plate Type: '" + protocolPlate + "'.\n\n"
                        + "Importing this point list may result in a different point/well mapping."
                        + "Are you sure you want to use the Point List for this plate type?";
                int selection = JOptionPane.showConfirmDialog(BoxerAppWindow.getSharedInstance(), message,
                        "Plate Type Mismatch", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (selection != JOptionPane.YES_OPTION) {
                    return true;
                }
            }
            FieldSpacingType fieldSpacingType = FieldSpacingType.valueOf(saveType);
            // The type is set before fields are added so that, for point lists, _addField stores
            // each point relative to its nearest well.
            this.setType(fieldSpacingType);
            this.clear();
            // An expression starting with // selects from the document root even when evaluated
            // against a node, so this matches every Point element in the file, not only those
            // under the chosen PointList.
            expr = "//Point";
            result = xPath.evaluate(expr, node, XPathConstants.NODESET);
            NodeList nodeList = (NodeList) result;
            for (int i = 0; i < nodeList.getLength(); ++i) {
                Node pointsNode = nodeList.item(i);
                Double x = 0.0D;
                // Missing x or y attributes read as 0; Z is not read, so imported fields have no
                // Z.
                x = XmlParserUtil.getValue("@x", pointsNode, x);
                Double y = 0.0D;
                y = XmlParserUtil.getValue("@y", pointsNode, y);
                this.addOffsetPointField(x, y);
            }
            this.pcs.firePropertyChange(MODEL_UPDATED_PROPERTY, null, this);
            return true;
        }
        catch (Exception exc) {
            return false;
        }
    }

    /**
     * @param previousIndexes first field index to add
     * @param currentIndexes field index to stop before
     */
    public void rebuildExcludes(int previousIndexes, int currentIndexes) {
        // Extends existing excludes when the field count grows from previousIndexes to
        // currentIndexes: a new field is added to an exclude only when that exclude lists exactly
        // as many fields as the new field's index, meaning it listed every earlier field. Example:
        // with [0, 1] and growth from 2 to 4, field 2 and then field 3 are added to give [0, 1, 2,
        // 3], while [1] is left as it is. Point lists are skipped because their excludes are
        // managed per field.
        if (this.getType() == FieldSpacingType.POINTLIST) {
            return;
        }
        HashSet<Exclude> excludes = (HashSet<Exclude>) this._getExcludes();
        if (excludes == null) {
            excludes = new HashSet<Exclude>();
        }
        // Only the set is copied; the exclude objects are shared, so adding fields below changes
        // them in place before the new set is stored.
        excludes = (HashSet<Exclude>) excludes.clone();
        // Map from well row/column to Exclude classes.
        Map<RowColumn, Exclude> excludeMap = new HashMap<RowColumn, Exclude>();
        for (Exclude exclude : excludes) {
            RowColumn rc = new RowColumn(exclude.getRow(), exclude.getCol());
            excludeMap.put(rc, exclude);
        }
        // Add each new field to the excludes that already list all earlier fields.
        PlateTypeConfigInfo config = this.getPlateTypeConfigInfo();
        for (int field = previousIndexes; field < currentIndexes; ++field) {
            for (int col = 1; col <= config.getColumns(); ++col) {
                for (int row = 1; row <= config.getRows(); ++row) {
                    RowColumn rc = new RowColumn(row, col);
                    if (excludeMap.containsKey(rc)) {
                        // Every stored exclude is assumed to be an ExcludeMutable.
                        ExcludeMutable exclude = (ExcludeMutable) excludeMap.get(rc);
                        if (exclude.getFields().size() == field) {
                            exclude.getFields().add(new Integer(field));
                        }
                    }
                }
            }
        }
        // Requires a protocol whose plate map has an acquisition map, and a plate viewer UI for
        // the redraw.
        AcquisitionMap acqMap = _getProtocol().getPlateMap().getAcquisitionMap();
        HashSet<Exclude> acceptableExcludes = new HashSet<Exclude>(excludes);
        acqMap.setExcludes(acceptableExcludes);
        // Update the WellDisplay in the Plate Viewer.
        EventNotifier.getInstance().notifyPlateViewEvent(null,
                PlateViewEvent.Reason.CURRENT_SELECTED_WELLS_UPDATE_NEEDED, _getProtocol());
        BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().redrawPlateViewerImage();
    }

    /**
     * @param fields fields in absolute coordinates
     */
    public void rebuildPointList(Vector<Vector<Double>> fields) {
        // Orders fields by the acquisition order of their nearest wells, then by x, then by y, and
        // re-adds them in that order so field indices follow the scan path. Example: two fields in
        // one well at x 100 and x 50 put the x 50 one first. Z values are not carried over, since
        // addOffsetPointField passes no Z.
        fields.sort(new Comparator<Vector<Double>>() {
            @Override
            public int compare(Vector<Double> field1, Vector<Double> field2) {
                // Nearest wells and the pattern are recomputed on every comparison, so sorting
                // costs a well scan per compare.
                WellInfo well1 = FieldSetupModel.this._findNearestWell(field1.get(0).doubleValue(),
                        field1.get(1).doubleValue());
                WellInfo well2 = FieldSetupModel.this._findNearestWell(field2.get(0).doubleValue(),
                        field2.get(1).doubleValue());
                AcqModeDirection ad = _getAquisitionPattern();
                ProtocolConfigConstants.AcquisitionModeDirection pattern = ProtocolConfigConstants.AcquisitionModeDirection
                        .parse(ad.getValue());
                if (pattern == null) {
                    pattern = ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_SNAKE;
                }
                int rc = FieldOffsets.compareRowColumn(pattern, well1.getWellRow(), well1.getWellCol(),
                        well2.getWellRow(), well2.getWellCol());
                if (rc == 0) {
                    // Math.signum turns the difference into -1, 0 or 1, so large coordinate
                    // differences cannot overflow the int cast.
                    rc = (int) Math.signum(field1.get(0).doubleValue() - field2.get(0).doubleValue());
                }
                if (rc == 0) {
                    rc = (int) Math.signum(field1.get(1).doubleValue() - field2.get(1).doubleValue());
                }
                return rc;
            }
        });
        this.clear();
        for (Vector<Double> field : fields) {
            Double x = field.get(0);
            Double y = field.get(1);
            this.addOffsetPointField(x.doubleValue(), y.doubleValue());
        }
        // Fired once after all fields are re-added, rather than once per field.
        this.pcs.firePropertyChange(MODEL_UPDATED_PROPERTY, null, this);
    }

    /**
     * @param fromList
     * @param indexes
     * @param toList
     */
    public ArrayList<Integer> rebuildSelectedIndices(Vector<Vector<Double>> fromList, List<Integer> indexes,
            Vector<Vector<Double>> toList) {
        // Maps selected indices in fromList to the positions of equal entries in toList, using
        // Vector element equality. Example: from [[1,2],[3,4]] with [1] selected, to [[3,4],[1,2]]
        // gives [0]. Entries missing from toList are dropped, duplicate values map to their first
        // occurrence, and the result keeps the input order rather than being sorted.
        ArrayList<Integer> newIndexes = new ArrayList<Integer>();
        for (Integer i : indexes) {
            Vector<Double> vDouble = fromList.get(i.intValue());
            if (toList.contains(vDouble)) {
                newIndexes.add(new Integer(toList.indexOf(vDouble)));
            }
        }
        return newIndexes;
    }

    /**
     * 
     * @param listener PropertyChangeListener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.pcs.removePropertyChangeListener(listener);
    }

    /**
     * Reset panel's X and Y offset Bp to default values.
     */
    public void resetCCDPanelPositions(boolean randomizeIfRandom) {
        // CUSTOM and any other type fall through to the custom reset; the randomize flag matters
        // only for RANDOMIZED.
        if (this.getType() == FieldSpacingType.FIXED) {
            this._resetFixedPanelPositions();
        }
        else if (this.getType() == FieldSpacingType.RANDOMIZED) {
            boolean callRandomize = randomizeIfRandom;
            this._resetRandomPanelPositions(callRandomize);
        }
        else if (this.getType() == FieldSpacingType.POINTLIST) {
            this._resetPointlistPanelPositions();
        }
        else {
            this._resetCustomPanelPositions();
        }
    }

    public void setAllowFieldSelection(boolean allow) {
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        if (fieldOffsets != null) {
            fieldOffsets.setAllowFieldSelection(allow);
        }
    }

    public void setCurrentNumCols(int numCols) {
        Layout layout = this._getLayout();
        // Writes only on change, and only when the protocol has a Layout; setCurrentNumRows
        // behaves the same for rows.
        if ((layout != null) && (getCurrentNumCols() != numCols)) {
            layout.setColumns(numCols);
        }
    }

    /**
     * Does nothing when the count is unchanged; otherwise trims exclude lists to the new count
     * before storing it. Every stored exclude is assumed to be an ExcludeMutable.
     */
    public void setCurrentNumFields(int numFields) {
        if (getCurrentNumFields() != numFields) {
            Set<Exclude> excludes = this._getExcludes();
            if (excludes != null) {
                HashSet<Exclude> acceptableExcludes = new HashSet<Exclude>();
                for (Exclude exclude : excludes) {
                    List<Integer> immutableFields = exclude.getImmutableFields();
                    // Taken before trimming, so a list emptied by trimming is not mistaken for a
                    // whole-well exclude.
                    boolean wholeWell = immutableFields.isEmpty();
                    List<Integer> truncatedList = new ArrayList<Integer>();
                    for (Integer field : immutableFields) {
                        // Exclude entries at or beyond the new count are dropped. For example, [1,
                        // 4, 5] with a count of 4 becomes [1]. An exclude whose list becomes
                        // empty is dropped.
                        if (field < numFields) {
                            truncatedList.add(field);
                        }
                    }
                    // Set the immutable fields to the truncated values.
                    ExcludeMutable mutableExclude = (ExcludeMutable) exclude;
                    mutableExclude.setFields(truncatedList);
                    if (wholeWell || !truncatedList.isEmpty()) {
                        acceptableExcludes.add(exclude);
                    }
                }
                _setExcludes(acceptableExcludes);
            }
            FieldOffsets fieldOffsets = this._getFieldOffsets();
            if (fieldOffsets != null) {
                fieldOffsets.setNumber_of_fields(String.valueOf(numFields));
            }
        }
    }

    public void setCurrentNumRows(int numRows) {
        Layout layout = this._getLayout();
        if ((layout != null) && (getCurrentNumRows() != numRows)) {
            layout.setRows(numRows);
        }
    }

    public void setExclusionSize(double marginUm) {
        // The margin is stored as a string, so the comparison is against the value parsed back
        // from it.
        if (this.getExclusionSize() != marginUm) {
            FieldOffsets fieldOffsets = this._getFieldOffsets();
            if (fieldOffsets != null) {
                fieldOffsets.setMargin(String.valueOf(marginUm));
            }
        }
    }

    public void setExclusionType(ExclusionType exclusionType) {
        // Any value other than BORDER or NONE, null included, is stored as the centre weight.
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        if (fieldOffsets != null) {
            String strExclusionType = ProtocolConfigConstants.ACQUISITIONMODE_MODE_CENTER;
            if (exclusionType == ExclusionType.EXCLUSION_BORDER) {
                strExclusionType = ProtocolConfigConstants.ACQUISITIONMODE_MODE_EDGE;
            }
            if (exclusionType == ExclusionType.EXCLUSION_NONE) {
                strExclusionType = ProtocolConfigConstants.ACQUISITIONMODE_MODE_USERDEFINED;
            }
            fieldOffsets.setWeight(strExclusionType);
        }
    }

    /**
     * Stores the overlap percentage and derives negative XY gaps from it, so neighbouring fixed
     * panels overlap. Example: 10 percent with a 600 x 400 panel gives -60 and -40, and
     * _resetFixedPanelPositions then steps 540 in x and 360 in y. Nothing happens when the value
     * is unchanged or there is no Spacing element.
     */
    public void setFixedSpacingOverlap(double sp) {
        if (this.getFixedSpacingOverlap() != sp) {
            Spacing spacing = this._getSpacing();
            if (spacing != null) {
                spacing.setSpacing_percentage(sp);
                // Percent to Microns.
                double p = sp * 0.01D;
                double spUmX = this.getPanelWidthInMicron() * p * (-1.0D);
                double spUmY = this.getPanelHeightInMicron() * p * (-1.0D);
                this.setFixedSpacingXY_X(spUmX);
                this.setFixedSpacingXY_Y(spUmY);
            }
        }
    }

    public void setFixedSpacingType(FixedSpacingType fixedSpacingType) {
        // Fires every time, even when the type is unchanged.
        this.m_FixedSpacingType = fixedSpacingType;
        this.pcs.firePropertyChange(FIXED_FIELD_SPACING_TYPE_PROPERTY, null, this);
    }

    public void setFixedSpacingXY_X(double spUmX) {
        // Nothing is stored when the value is unchanged or there is no Spacing element; the Y
        // setter behaves the same.
        if (this.getFixedSpacingXY_X() != spUmX) {
            Spacing spacing = this._getSpacing();
            if (spacing != null) {
                spacing.setSpacing_x(spUmX);
            }
        }
    }

    public void setFixedSpacingXY_Y(double spUmY) {
        if (this.getFixedSpacingXY_Y() != spUmY) {
            Spacing spacing = this._getSpacing();
            if (spacing != null) {
                spacing.setSpacing_y(spUmY);
            }
        }
    }

    public void setMaxAllowedExclusionZoneSize(double maxAllowedExclusionZoneSize) {
        // Fires only when the value changes; updateCurrentWell reaches this through
        // _updateMaxExclusionZoneSize.
        if (this.m_MaxAllowedExclusionZoneSize != maxAllowedExclusionZoneSize) {
            this.m_MaxAllowedExclusionZoneSize = maxAllowedExclusionZoneSize;
            this.pcs.firePropertyChange(EXCLUSION_ZONE_MAX_SIZE_PROPERTY, null, this);
        }
    }

    /**
     * Replaces the stored offset set with one built from the panels, keyed by each panel's field
     * index. A null or empty list leaves the stored offsets untouched, so removing all fields goes
     * through clear instead. The field count is not changed here.
     */
    public void setPanelInfoList(Vector<CCDPanelInfo> panelInfos) {
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        if (fieldOffsets == null) {
            return;
        }
        if ((panelInfos != null) && (panelInfos.size() > 0)) {
            // Build a new set of offset points from the panel infos.
            HashSet<OffsetPoint> ptr = new HashSet<OffsetPoint>();
            for (int i = 0; i < panelInfos.size(); i++) {
                CCDPanelInfo panelInfo = panelInfos.elementAt(i);
                OffsetPoint newOffsetPoint = new OffsetPoint(m_Protocol);
                newOffsetPoint.setX(panelInfo.getPanelCenterPositionX());
                // The OffsetPoint Y values are in device coordinates.
                newOffsetPoint.setY(-panelInfo.getPanelCenterPositionY());
                newOffsetPoint.setZ(panelInfo.getPanelCenterPositionZ());
                newOffsetPoint.setIndex(panelInfo.getFieldIndex());
                ptr.add(newOffsetPoint);
            }
            fieldOffsets.setOffset_point(ptr);
        }
    }

    /**
     * Inverse of getPanelOffsets: renumbers the panels in list order and subtracts the shift.
     * Example: point (110, -200) with shift (10, 0) becomes panel (100, -200), stored as offset Y
     * 200. Z values in the points are ignored and the panels keep their own. Lists of different
     * sizes leave the model unchanged.
     */
    public void setPanelOffsets(Vector<Vector<Double>> points) {
        Vector<CCDPanelInfo> panels = this.getPanelInfoList();
        if ((panels == null) || (this.m_CurrentUsedWell == null)) {
            return;
        }
        if (panels.size() != points.size()) {
            Debug.info("Size mismatch. No offsets sorting occurred");
            return;
        }
        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).setFieldIndex(i);
            panels.get(i).setPanelCenterPositionX(points.get(i).get(0).doubleValue() - this.getShiftPositionX());
            panels.get(i).setPanelCenterPositionY(points.get(i).get(1).doubleValue() - this.getShiftPositionY());
        }
        this.setPanelInfoList(panels);
    }

    public void setPattern(AcquisitionModeDirection pattern) {
        // The enum value is stored as its text, and nothing is written when it already matches.
        if (this._getPattern() != pattern) {
            FieldOffsets fieldOffsets = this._getFieldOffsets();
            if (fieldOffsets != null) {
                fieldOffsets.setPattern(pattern.text());
            }
        }
    }

    /**
     * @param selectedPanelIndices ArrayList of indices of the selected field.
     */
    public void setSelectedPanelIndices(ArrayList<Integer> selectedPanelIndices) {
        // FIXED allows no selection and RANDOMIZED at most one index; a request over those limits
        // is ignored and the old selection stays. The given list is kept and sorted in place, so
        // the caller's list changes too. The change check runs before sorting, so [3, 1] replacing
        // [1, 3] still fires SELECTED_FIELD_PROPERTY.
        if (selectedPanelIndices == null) {
            selectedPanelIndices = new ArrayList<Integer>();
        }
        if (((this.getType() == FieldSpacingType.FIXED) && (selectedPanelIndices.size() > 0))
                || ((this.getType() == FieldSpacingType.RANDOMIZED) && (selectedPanelIndices.size() > 1))) {
            return;
        }
        if (this.m_SelectedPanelIndices.equals(selectedPanelIndices) == false) {
            this.m_SelectedPanelIndices = selectedPanelIndices;
            this.m_SelectedPanelIndices.sort(new Comparator<Integer>() {

                @Override
                public int compare(Integer index1, Integer index2) {
                    return index1 - index2;
                }
            });
            this.pcs.firePropertyChange(SELECTED_FIELD_PROPERTY, null, this);
        }
    }

    public void setShiftPositionX(double shiftXUm) {
        // Stored as a float; setShiftPositionY does the same.
        if (this.getShiftPositionX() != shiftXUm) {
            Shifting shifting = this._getShifting();
            if (shifting != null) {
                shifting.setShift_x((float) shiftXUm);
            }
        }
    }

    public void setShiftPositionY(double shiftYUm) {
        if (this.getShiftPositionY() != shiftYUm) {
            Shifting shifting = this._getShifting();
            if (shifting != null) {
                shifting.setShift_y((float) shiftYUm);
            }
        }
    }

    public void setType(FieldSpacingType fieldSpacingType) {
        // A null type falls through to the formation mode string, the same as FIXED.
        String strFieldMode = ProtocolConfigConstants.ACQUISITIONMODE_MODE_FORMATION;
        if (fieldSpacingType == FieldSpacingType.FIXED) {
            strFieldMode = ProtocolConfigConstants.ACQUISITIONMODE_MODE_FORMATION;
        }
        else if (fieldSpacingType == FieldSpacingType.RANDOMIZED) {
            strFieldMode = ProtocolConfigConstants.ACQUISITIONMODE_MODE_RANDOM;
        }
        else if (fieldSpacingType == FieldSpacingType.CUSTOM) {
            strFieldMode = ProtocolConfigConstants.ACQUISITIONMODE_MODE_CUSTOM;
        }
        else if (fieldSpacingType == FieldSpacingType.POINTLIST) {
            strFieldMode = ProtocolConfigConstants.ACQUISITIONMODE_MODE_POINTLIST;
            // Switching to point-list replaces the control map and rebuilds every well's excludes
            // from the current fields; this happens before the mode string is written below.
            ControlMap controlMap = new ControlMap(this._getProtocol());
            this._getProtocol().getPlateMap().setControlMap(controlMap);
            this._updatePointListExcludes();
        }
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        if (fieldOffsets != null) {
            fieldOffsets.setMode(strFieldMode);
        }
        // Every type change puts the UI back in normal mode and announces it.
        NonProtocolModel.getInstance().setUIMode(UIModeListener.UIMode.NORMAL);
        EventNotifier.getInstance().notifyUIModeChanged(UIModeListener.UIMode.NORMAL);
    }

    /**
     * Sort field indexes by ordering them in the field pattern order.
     * 
     * @param panelInfos The fields to sort.
     */
    public void sortFields(Vector<CCDPanelInfo> panelInfos) {
        // Sorts panels by their row and column in the current acquisition pattern, then renumbers
        // them 0, 1, 2 in that order, so field indices follow the scan path; a null list is
        // ignored.
        if (panelInfos == null) {
            return;
        }
        Collections.sort(panelInfos, new OffsetComparator());
        for (int i = 0; i < panelInfos.size(); ++i) {
            CCDPanelInfo panelInfo = panelInfos.get(i);
            panelInfo.setFieldIndex(i);
        }
    }

    /**
     * Reads the first well of the current plate, from a fresh renderer for a bound protocol or
     * from the plate viewer otherwise. An empty well list leaves the previous well and the
     * exclusion limit unchanged; a found well also refreshes the exclusion limit, which can fire
     * EXCLUSION_ZONE_MAX_SIZE_PROPERTY.
     */
    public void updateCurrentWell() {
        Vector<WellInfo> infoList = new Vector<WellInfo>();
        if (m_Protocol != null) {
            PlateDisplayOverlayRenderer renderer = new PlateDisplayOverlayRenderer();
            renderer.setPlateTypeConfigInfo(this.getPlateTypeConfigInfo());
            infoList = renderer.getCurrentWellInfoList();
        }
        else {
            PlateDisplayOverlayRenderer renderer = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel()
                    .getPlateDisplayOverlayRenderer();
            infoList = renderer.getCurrentWellInfoList();
        }
        if (infoList.size() > 0) {
            // Got this from current plate, in micron.
            m_CurrentUsedWell = infoList.elementAt(0).clone();
            // Should call right after above. Exclusion upper bound changed accordingly.
            this._updateMaxExclusionZoneSize();
        }
    }

    /**
     * @param filePath
     */
    public void writeFieldList(String filePath) {
        // Writes the layout in the format readFieldList reads: a PointList element with the type
        // name, a Plate element with the plate name, and one Point per field with x and y only.
        // Point lists are written in plate coordinates; other types write well-relative offsets
        // with the shift added.
        FieldSpacingType fieldSpacingType = this.getType();
        PlateTypeConfigInfo config = this.getPlateTypeConfigInfo();
        XmlWriter writer = new XmlWriter();
        writer.element("PointList").attribute("type", fieldSpacingType.toString());
        writer.element("Plate").attribute("name", config.getPlateName());
        // The Plate element is closed before the points so they are written under PointList, not
        // under Plate.
        writer.end(); // End of plate element.
        Vector<Vector<Double>> fields = fieldSpacingType == FieldSpacingType.POINTLIST ? this
                .getFieldsInAbsoluteCoordinates() : this.getPanelOffsets();
        for (Vector<Double> field : fields) {
            double x = field.get(0).doubleValue();
            double y = field.get(1).doubleValue();
            writer.element("Point").attribute("x", Double.toString(x)).attribute("y", Double.toString(y));
            writer.end(); // End of point element.
        }
        writer.end(); // End of point list element.
        writer.write(new File(filePath));
    }

    /**
     * Adjust the number of current rows and columns. The resultant grid must
     * have room for at least <numFields> fields, and be nearly square (within 1 
     * row/col) as possible. When the number of fields can fit in a square grid, 
     * the square dimensions are used; when it takes more than a square grid 
     * to hold the fields, the rows and columns are adjusted.
     * @param numFields the number of fields
     */
    public void adjustRowsAndColumns(int numFields) {
        // With k = round(sqrt(n)), n < (k + 0.5)^2 = k^2 + k + 0.25, so n is at most k * (k + 1)
        // and k rows plus one always suffice. Examples: n = 7 gives k = 3 and a 3 x 3 grid; n = 5
        // gives k = 2, and since 5 > 4 the grid is 2 columns by 3 rows; n = 0 gives 0 x 0.
        int approxNumCols = (int) Math.round(Math.sqrt(numFields));
        int newNumCols;
        int newNumRows;
        if (numFields <= approxNumCols * approxNumCols) {
            newNumCols = newNumRows = approxNumCols;
            this.setCurrentNumRows(newNumRows);
            this.setCurrentNumCols(newNumCols);
        }
        else {
            newNumCols = approxNumCols;
            this.setCurrentNumCols(newNumCols);
            newNumRows = approxNumCols + 1;
            this.setCurrentNumRows(newNumRows);
        }
        Debug.info("adjusted rows = " + newNumRows + "; adjusted cols = " + newNumCols);
    }

    // ======
    // Private methods
    // ======

    private WellInfo _findNearestWell(double xPos, double yPos) {
        // Returns the well whose centre is nearest by squared distance, keeping the first on ties,
        // or null when there are no wells. The well list comes from a fresh renderer for a bound
        // protocol or from the plate viewer otherwise.
        Vector<WellInfo> wellInfos = new Vector<WellInfo>();
        if (m_Protocol != null) {
            PlateDisplayOverlayRenderer renderer = new PlateDisplayOverlayRenderer();
            renderer.setPlateTypeConfigInfo(this.getPlateTypeConfigInfo());
            wellInfos = renderer.getCurrentWellInfoList();
        }
        else {
            PlateDisplayOverlayRenderer renderer = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel()
                    .getPlateDisplayOverlayRenderer();
            wellInfos = renderer.getCurrentWellInfoList();
        }
        WellInfo bestWell = null;
        double minMetric = Double.MAX_VALUE;
        for (WellInfo wellInfo : wellInfos) {
            double wellX = wellInfo.getCenterPositionX_um();
            double wellY = wellInfo.getCenterPositionY_um();
            double metric = (xPos - wellX) * (xPos - wellX) + (yPos - wellY) * (yPos - wellY);
            if (metric < minMetric) {
                minMetric = metric;
                bestWell = wellInfo;
            }
        }
        return bestWell;
    }

    private Set<Exclude> _getExcludes() {
        // Null when any link from protocol to plate map to acquisition map is missing; callers
        // then start a new set.
        AcquisitionProtocol protocol = this._getProtocol();
        HashSet<Exclude> excludes = null;
        if (protocol != null) {
            PlateMap plateMap = protocol.getPlateMap();
            if (plateMap != null) {
                AcquisitionMap acqMap = plateMap.getAcquisitionMap();
                if (acqMap != null) {
                    excludes = acqMap.getExcludes();
                }
            }
        }
        return excludes;
    }

    private void _setExcludes(HashSet<Exclude> excludes) {
        // Does nothing when any link of the chain is missing.
        AcquisitionProtocol protocol = this._getProtocol();
        if (protocol != null) {
            PlateMap plateMap = protocol.getPlateMap();
            if (plateMap != null) {
                AcquisitionMap acqMap = plateMap.getAcquisitionMap();
                if (acqMap != null) {
                    acqMap.setExcludes(excludes);
                }
            }
        }
    }

    private FieldOffsets _getFieldOffsets() {
        // Null when any link of the chain is missing, in which case most getters here fall back to
        // their defaults.
        AcquisitionProtocol protocol = this._getProtocol();
        FieldOffsets fieldOffsets = null;
        if (protocol != null) {
            PlateMap plateMap = protocol.getPlateMap();
            if (plateMap != null) {
                PlateMapAcquisitionMode pmam = plateMap.getAcquisitionMode();
                if (pmam != null) {
                    fieldOffsets = pmam.getFieldOffsets();
                }
            }
        }
        return fieldOffsets;
    }

    /**
     * @return Raster or array layout
     */
    private Layout _getLayout() {
        Layout layout = null;
        AcquisitionProtocol protocol = this._getProtocol();
        if (protocol != null) {
            PlateMap plateMap = protocol.getPlateMap();
            if (plateMap != null) {
                PlateMapAcquisitionMode pmam = plateMap.getAcquisitionMode();
                if (pmam != null) {
                    layout = pmam.getLayout();
                }
            }
        }
        return layout;
    }

    /**
     * Get the objective magnification from the current protocol's data.
     * @return objective magnification for the current protocol
     */
    private Double _getObjectiveMagnification() {
        // Null when there is no protocol or it has no lens info; it is passed to the camera as is.
        Double mag = null;
        // Get the magnification of the current objective.
        AcquisitionProtocol protocol = this._getProtocol();
        if (protocol != null) {
            ObjectiveLensInfo oli = protocol.getObjectiveLensInfo();
            if (oli != null) {
                mag = new Double(oli.getMagnification());
            }
        }
        return mag;
    }

    /**
     * Get the field's column from its index. Look at the pattern, the rows and 
     * cols to do this. Rows and cols are a 0-based row/col index in the grid.
     * @param index the index of the field
     * @return the field column in its grid
     */
    private int _getPanelCol(int index) {
        // Examples with 3 columns and 2 rows: in horizontal snake, index 4 is in row 1, an odd
        // row, so its column is 3 - 1 - 1 = 1, and index 5 gets column 0; in vertical raster the
        // column is index / rows. An unrecognised pattern gives column 0. The snake cases recurse
        // into _getPanelRow only for horizontal patterns, where that method does not call back, so
        // the recursion always ends.
        AcquisitionModeDirection pattern = this._getPattern();
        int col = 0;
        int rows = Math.max(this.getCurrentNumRows(), 1);
        int cols = Math.max(this.getCurrentNumCols(), 1);
        if ((pattern == AcquisitionModeDirection.VERTICAL_RASTER)
                || (pattern == AcquisitionModeDirection.VERTICAL_SNAKE)) {
            col = index / rows;
        }
        else if (pattern == AcquisitionModeDirection.HORIZONTAL_RASTER) {
            col = index % cols;
        }
        else if (pattern == AcquisitionModeDirection.HORIZONTAL_SNAKE) {
            int row = this._getPanelRow(index);
            if ((row % 2) == 0) {
                // Row is even.
                col = index % cols;
            }
            else {
                // Row is odd.
                col = cols - 1 - (index % cols);
            }
        }
        return col;
    }

    /**
     * Get the Acquisition Pattern protocol from the XML tree.
     * Direction of image capture must be horizontal or vertical.
     * There is also a direction of raster or snake.
     * This establishes the numbering of the fields in the well.
     * @return Pattern acquisition mode from the XML tree
     */
    protected AcquisitionModeDirection _getPattern() {
        // Falls back to the horizontal raster text when there are no field offsets; a stored
        // string that the parse does not recognise yields whatever parse returns for it.
        FieldOffsets fieldOffsets = this._getFieldOffsets();
        String strPattern = null;
        if (fieldOffsets != null) {
            strPattern = fieldOffsets.getPattern();
        }
        else {
            strPattern = AcquisitionModeDirection.HORIZONTAL_RASTER.text();
        }
        return AcquisitionModeDirection.parse(strPattern);
    }

    /**
     * Get the field's row from its index. Look at the pattern, the rows and 
     * cols to do this. Rows and cols are a 0-based row/col index in the grid.
     * @param index the index of the field
     * @return the field row in its grid
     */
    private int _getPanelRow(int index) {
        // Example with 2 rows in vertical snake: index 3 is in column 1, an odd column, so its row
        // is 2 - 1 - 1 = 0, running back up. Vertical snake asks _getPanelCol, which for vertical
        // patterns does not call back here.
        AcquisitionModeDirection pattern = this._getPattern();
        int rows = Math.max(this.getCurrentNumRows(), 1);
        int cols = Math.max(this.getCurrentNumCols(), 1);
        int row = 0;
        if ((pattern == AcquisitionModeDirection.HORIZONTAL_RASTER)
                || (pattern == AcquisitionModeDirection.HORIZONTAL_SNAKE)) {
            row = index / cols;
        }
        else if (pattern == AcquisitionModeDirection.VERTICAL_RASTER) {
            row = index % rows;
        }
        else if (pattern == AcquisitionModeDirection.VERTICAL_SNAKE) {
            int col = this._getPanelCol(index);
            if ((col % 2) == 0) {
                row = index % rows;
            }
            else {
                row = rows - 1 - (index % rows);
            }
        }
        return row;
    }

    private AcquisitionProtocol _getProtocol() {
        // A model built with a protocol always uses it; the shared instance reads the current
        // protocol afresh on each call.
        if (m_Protocol != null) {
            return m_Protocol;
        }
        return ProtocolConfig.getCurrentProtocol();
    }

    private Shifting _getShifting() {
        // Null when any link of the chain is missing, so shift getters read 0.
        Shifting shifting = null;
        AcquisitionProtocol protocol = this._getProtocol();
        if (protocol != null) {
            PlateMap plateMap = protocol.getPlateMap();
            if (plateMap != null) {
                PlateMapAcquisitionMode pmam = plateMap.getAcquisitionMode();
                if (pmam != null) {
                    shifting = pmam.getShifting();
                }
            }
        }
        return shifting;
    }

    private Spacing _getSpacing() {
        // Null when any link of the chain is missing, which the spacing getters and setters turn
        // into defaults or no-ops.
        Spacing spacing = null;
        AcquisitionProtocol protocol = this._getProtocol();
        if (protocol != null) {
            PlateMap plateMap = protocol.getPlateMap();
            if (plateMap != null) {
                PlateMapAcquisitionMode pmam = plateMap.getAcquisitionMode();
                if (pmam != null) {
                    spacing = pmam.getSpacing();
                }
            }
        }
        return spacing;
    }

    /**
     * Two panels collide when their centres are less than one panel width apart in x and less than
     * one panel height apart in y. With 600-wide panels, centres 599 apart in x and 100 in y
     * collide; exactly 600 apart do not.
     */
    private boolean _hasCollision(double[] xList, double[] yList, double panelWidthUm, double panelHeightUm,
            int currentIndex) {
        for (int i = 0; i < currentIndex; i++) {
            if ((Math.abs(xList[i] - xList[currentIndex]) < panelWidthUm)
                    && (Math.abs(yList[i] - yList[currentIndex]) < panelHeightUm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Folds the shift into each panel and sets it to zero, so the positions seen by
     * getPanelOffsets do not change. The list is then trimmed from the end to the field count, or
     * extended with new panels for missing grid cells. Existing panels always keep their
     * positions; m_CurrentUsedWell must be non-null when panels are added.
     */
    private void _resetCustomPanelPositions() {
        Vector<CCDPanelInfo> panels = this.getPanelInfoList();
        // Need to push the shift values into the individual panels, then remove
        // them from the shift values.
        for (CCDPanelInfo panel : panels) {
            panel.setPanelCenterPositionX(panel.getPanelCenterPositionX() + this.getShiftPositionX());
            panel.setPanelCenterPositionY(panel.getPanelCenterPositionY() + this.getShiftPositionY());
        }
        this.setShiftPositionX(0.0D);
        this.setShiftPositionY(0.0D);
        // If there are too many panel infos, delete the extras and return.
        if (panels.size() > this.getCurrentNumFields()) {
            // Prune list to match expected size.
            while (panels.size() > this.getCurrentNumFields()) {
                // Removing from the end keeps the lowest field indices.
                panels.remove(panels.size() - 1);
            }
            this.setPanelInfoList(panels);
            return;
        }
        // When we're here, this means the list of panel infos has not yet been
        // filled.
        double panelWidthInMicron = this.getPanelWidthInMicron();
        double panelHeightInMicron = this.getPanelHeightInMicron();
        double wellSpacingX_um = this.m_CurrentUsedWell.getWellSpacingX_um();
        double wellSpacingY_um = this.m_CurrentUsedWell.getWellSpacingY_um();
        double garbageX = 0.0D;
        double garbageY = 0.0D;
        int totalNum = 0;
        for (int row = 0; row < this.getCurrentNumRows(); ++row) {
            for (int col = 0; col < this.getCurrentNumCols(); ++col) {
                // At most rows x columns panels are reached, so a grid smaller than the field
                // count leaves the list short.
                if (totalNum < panels.size()) {
                    // Existing panels are kept as they are.
                    ++totalNum;
                }
                else {
                    CCDPanelInfo newCcdPI = new CCDPanelInfo();
                    newCcdPI.setCCDPanelWidth(panelWidthInMicron);
                    newCcdPI.setCCDPanelHeight(panelHeightInMicron);
                    newCcdPI.setRowIndexInWell(row);
                    newCcdPI.setColIndexInWell(col);
                    newCcdPI.setFieldIndex(totalNum);
                    // New panels are placed on a diagonal from the lower-left area of the well and
                    // the pattern repeats every 20 fields. Example with well spacing 9000 and
                    // field 3: x = 9000 * (-0.4 + 0.004 * 3) = -3492 and y = 9000 * (-0.4 + 0.04 *
                    // 3) = -2520.
                    garbageX = -0.4D * wellSpacingX_um + 0.8D * wellSpacingX_um * 0.005D * (totalNum % 20);
                    garbageY = -0.4D * wellSpacingY_um + 0.8D * wellSpacingY_um * 0.05D * (totalNum % 20);
                    newCcdPI.setPanelCenterPositionX(garbageX);
                    newCcdPI.setPanelCenterPositionY(garbageY);
                    if (panels.size() < this.getCurrentNumFields()) {
                        panels.addElement(newCcdPI);
                    }
                    ++totalNum;
                }
            }
        }
        // Also runs when nothing was added, so the shift folded in above is stored with the
        // panels.
        this.setPanelInfoList(panels);
    }

    /**
     * Reset panel's X and Y offset Bp to default values, arrange in grid pattern.
     */
    private void _resetFixedPanelPositions() {
        // Discards any stored positions and rebuilds a grid of rows x columns cells, stepping
        // panel size plus spacing and centred on 0,0. Cells are created row by row, the first
        // numFields are kept, and those are then re-sorted into the acquisition pattern order and
        // renumbered.
        double panelWidthUm = this.getPanelWidthInMicron();
        double panelHeightUm = this.getPanelHeightInMicron();
        double xSpacingUm = 0.0D;
        double ySpacingUm = 0.0D;
        int numFields = this.getCurrentNumFields();
        try {
            xSpacingUm = this.getFixedSpacingXY_X();
            ySpacingUm = this.getFixedSpacingXY_Y();
        }
        catch (Exception exc) {
        }
        // Spacing applies only in FIXED mode; any other type packs the panels edge to edge.
        if (this.getType() != FieldSpacingType.FIXED) {
            xSpacingUm = 0.0D;
            ySpacingUm = 0.0D;
        }
        double totalPanelsWidth = panelWidthUm * this.getCurrentNumCols() + xSpacingUm * (this.getCurrentNumCols() - 1);
        double totalPanelsHeight = panelHeightUm * this.getCurrentNumRows() + ySpacingUm
                * (this.getCurrentNumRows() - 1);
        Vector<CCDPanelInfo> panels = new Vector<CCDPanelInfo>();
        double cnt = 0;
        double halfWidth = panelWidthUm / 2;
        double halfHeight = panelHeightUm / 2;
        double xStep = panelWidthUm + xSpacingUm;
        double yStep = panelHeightUm + ySpacingUm;
        double x = 0;
        double y = 0;
        for (int row = 0; row < this.getCurrentNumRows(); ++row) {
            for (int col = 0; col < this.getCurrentNumCols(); ++col) {
                CCDPanelInfo newCcdPI = new CCDPanelInfo();
                newCcdPI.setCCDPanelWidth(panelWidthUm);
                newCcdPI.setCCDPanelHeight(panelHeightUm);
                newCcdPI.setRowIndexInWell(row);
                newCcdPI.setColIndexInWell(col);
                newCcdPI.setFieldIndex((int) cnt);
                cnt++;
                // Example with 2 columns, 600-wide panels and spacing 100: total width is 1300, so
                // column 0 is at 300 - 650 = -350 and column 1 at 1000 - 650 = 350.
                x = halfWidth + xStep * col;
                y = halfHeight + yStep * row;
                // When the app window is ready and its Y axis is not inverted, row 0 is mirrored
                // to the top: with 2 rows of height 400 and no spacing, row 0 moves from 200 to
                // 600, which after centring is +200, and row 1 ends at -200.
                if (BoxerAppWindow.isReady() && (BoxerAppWindow.getSharedInstance().isYAxisInverted() == false)) {
                    y = (totalPanelsHeight - y);
                }
                x -= totalPanelsWidth / 2;
                y -= totalPanelsHeight / 2;
                newCcdPI.setPanelCenterPositionX(x);
                newCcdPI.setPanelCenterPositionY(y);
                if (panels.size() < numFields) {
                    panels.addElement(newCcdPI);
                }
            }
        }
        this.sortFields(panels);
        this.setPanelInfoList(panels);
    }

    /**
     * Reset panel's X and Y offset Bp to default values, for PointList mode.
     */
    private void _resetPointlistPanelPositions() {
        // Point lists use the custom reset, which keeps each field's stored position.
        this._resetCustomPanelPositions();
    }

    /**
     * Reset panel's X and Y offset Bp to default values, for Randomized mode.
     */
    private void _resetRandomPanelPositions(boolean randomizeIfRandom) {
        // Trims the list from the end or adds missing panels at the well centre; with the flag
        // set, randomize then redraws the positions of every field, not only the new ones.
        Vector<CCDPanelInfo> panels = this.getPanelInfoList();
        // If there are too many panel infos, delete the extras and return.
        if (panels.size() > this.getCurrentNumFields()) {
            // Prune list to match expected size.
            while (panels.size() > this.getCurrentNumFields()) {
                panels.remove(panels.size() - 1);
            }
            this.setPanelInfoList(panels);
            return;
        }
        // When we're here, this means the list of panel infos has not yet been
        // filled.
        double panelWidthInMicron = this.getPanelWidthInMicron();
        double panelHeightInMicron = this.getPanelHeightInMicron();
        double garbageX = 0.0D;
        double garbageY = 0.0D;
        int totalNum = 0;
        for (int row = 0; row < this.getCurrentNumRows(); ++row) {
            for (int col = 0; col < this.getCurrentNumCols(); ++col) {
                if (totalNum < panels.size()) {
                    // Existing panels are kept as they are.
                    ++totalNum;
                }
                else {
                    CCDPanelInfo newCcdPI = new CCDPanelInfo();
                    newCcdPI.setCCDPanelWidth(panelWidthInMicron);
                    newCcdPI.setCCDPanelHeight(panelHeightInMicron);
                    newCcdPI.setRowIndexInWell(row);
                    newCcdPI.setColIndexInWell(col);
                    newCcdPI.setFieldIndex(totalNum);
                    garbageX = 0.0D;
                    garbageY = 0.0D;
                    newCcdPI.setPanelCenterPositionX(garbageX);
                    newCcdPI.setPanelCenterPositionY(garbageY);
                    if (panels.size() < this.getCurrentNumFields()) {
                        panels.addElement(newCcdPI);
                    }
                    ++totalNum;
                }
            }
        }
        this.setPanelInfoList(panels);
        if (randomizeIfRandom) {
            this.randomize();
        }
    }

    /**
     * Only Rectangular shaped half size
     * can guarantee a non-collision.
     * 
     */
    private void _updateMaxExclusionZoneSize() {
        // The limit is half the smaller internal dimension of the current well: a 6000 x 4000 well
        // gives 2000. m_CurrentUsedWell must be non-null.
        double horizontalUm = this.m_CurrentUsedWell.getInternalWellWidth_um();
        double verticalUm = this.m_CurrentUsedWell.getInternalWellHeight_um();
        double maxSize;
        if (horizontalUm <= verticalUm) {
            // Got this from current plate, in micron.
            maxSize = (this.m_CurrentUsedWell.getInternalWellWidth_um()) / 2.0D;
        }
        else {
            maxSize = (this.m_CurrentUsedWell.getInternalWellHeight_um()) / 2.0D;
        }
        this.setMaxAllowedExclusionZoneSize(maxSize);
    }

    /**
     * Update the Excludes list to include this field.
     * @param field The index of the field.
     * @param wellToSkip The well that should not exclude this field.
     */
    private void _updatePointListExclude(int field, WellInfo wellToSkip) {
        // Adds the new field to the exclude of every well except wellToSkip, so in point-list mode
        // the field is allowed only in its own well. Example: on a 2x2 plate, a field placed in
        // row 1 column 1 is added to the excludes of the other three wells. The exclude objects
        // and the set are changed in place, then a copy of the set is stored and the plate view is
        // told to refresh.
        HashSet<Exclude> excludes = (HashSet<Exclude>) this._getExcludes();
        if (excludes == null) {
            excludes = new HashSet<Exclude>();
        }
        // Map from well row/column to Exclude classes.
        Map<RowColumn, Exclude> excludeMap = new HashMap<RowColumn, Exclude>();
        for (Exclude exclude : excludes) {
            RowColumn rc = new RowColumn(exclude.getRow(), exclude.getCol());
            excludeMap.put(rc, exclude);
        }
        PlateTypeConfigInfo config = this.getPlateTypeConfigInfo();
        for (int col = 1; col <= config.getColumns(); ++col) {
            for (int row = 1; row <= config.getRows(); ++row) {
                RowColumn rc = new RowColumn(row, col);
                // wellToSkip's row and column are 0-based, while the loop runs 1-based.
                if ((row == (wellToSkip.getWellRow() + 1)) && (col == (wellToSkip.getWellCol() + 1))) {
                    if (true == excludeMap.containsKey(rc)) {
                        Exclude exclude = excludeMap.get(rc);
                        assert exclude.getImmutableFields().contains(new Integer(field)) == false;
                    }
                    continue;
                }
                if (true == excludeMap.containsKey(rc)) {
                    // Only extend excludes that list specific fields; an empty
                    // list already excludes the whole well.
                    ExcludeMutable exclude = (ExcludeMutable) excludeMap.get(rc);
                    if (exclude.getFields().size() > 0) {
                        exclude.getFields().add(new Integer(field));
                    }
                }
                else {
                    // A well with no exclude gets one listing only this field, so it still accepts
                    // every other field.
                    ExcludeMutable exclude = new ExcludeMutable(this._getProtocol());
                    exclude.setRow(row);
                    exclude.setCol(col);
                    exclude.getFields().add(new Integer(field));
                    excludes.add(exclude);
                }
            }
        }
        // Requires a protocol whose plate map has an acquisition map, and a non-null plate
        // configuration for the loops above.
        AcquisitionMap acqMap = _getProtocol().getPlateMap().getAcquisitionMap();
        HashSet<Exclude> acceptableExcludes = new HashSet<Exclude>(excludes);
        acqMap.setExcludes(acceptableExcludes);
        EventNotifier.getInstance().notifyPlateViewEvent(null,
                PlateViewEvent.Reason.PLATE_CONFIG_INFO_UPDATE_NEEDED, config);
        // Update the WellDisplay in the Plate Viewer.
        EventNotifier.getInstance().notifyPlateViewEvent(null,
                PlateViewEvent.Reason.CURRENT_SELECTED_WELLS_UPDATE_NEEDED, _getProtocol());
    }

    /**
     * Rebuild the Excludes list for PointList mode from the fields' wells.
     */
    private void _updatePointListExcludes() {
        // Rules:
        //  1) By default every field is excluded on every well.
        //  2) Each field is allowed on the well it maps to.
        // Fields that map to no well fall back to the first well.
        Vector<WellInfo> wells = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel()
                .getPlateDisplayOverlayRenderer().getCurrentWellInfoList();
        // The first well of the plate viewer's list is the fallback for fields that
        // buildFieldToWellMap could not place; this method needs the plate viewer UI to exist.
        WellInfo firstWell = null;
        if ((wells != null) && (wells.size() > 0)) {
            firstWell = wells.get(0);
        }
        // The Excludes list is built from scratch.
        HashSet<Exclude> excludes = new HashSet<Exclude>();
        PlateTypeConfigInfo config = this.getPlateTypeConfigInfo();
        int panelsPerWell = this.getCurrentNumFields();
        // The field-to-well map is taken before any change, so it reflects the excludes in force
        // before this rebuild, while the set built below replaces them entirely.
        Map<Integer, WellInfo> fieldsMap = this.buildFieldToWellMap();
        // Map from well row/column to Exclude classes.
        Map<RowColumn, Exclude> excludeMap = new HashMap<RowColumn, Exclude>();
        for (Exclude exclude : excludes) {
            RowColumn rc = new RowColumn(exclude.getRow(), exclude.getCol());
            excludeMap.put(rc, exclude);
        }
        // Set all excludes immutable fields to all fields.
        for (int col = 1; col <= config.getColumns(); ++col) {
            for (int row = 1; row <= config.getRows(); ++row) {
                ExcludeMutable exclude = new ExcludeMutable(this._getProtocol());
                exclude.setRow(row);
                exclude.setCol(col);
                List<Integer> immutableFields = new ArrayList<Integer>();
                for (int field = 0; field < panelsPerWell; ++field) {
                    immutableFields.add(new Integer(field));
                }
                exclude.setFields(immutableFields);
                excludes.add(exclude);
                RowColumn rc = new RowColumn(exclude.getRow(), exclude.getCol());
                excludeMap.put(rc, exclude);
            }
        }
        for (int field = 0; field < panelsPerWell; ++field) {
            // This field is allowed on its mapped well.
            WellInfo well = fieldsMap.get(field);
            if (well == null) {
                well = firstWell;
            }
            if (well != null) {
                ExcludeMutable exclude = (ExcludeMutable) excludeMap.get(new RowColumn(well.getWellRow() + 1, well
                        .getWellCol() + 1));
                if (exclude != null) {
                    List<Integer> immutableFields = exclude.getFields();
                    if (immutableFields == null) {
                        immutableFields = new ArrayList<Integer>();
                    }
                    if (immutableFields.isEmpty()) {
                        // When there are no immutableFields yet, exclude all other fields.
                        for (int field2 = 0; field2 < panelsPerWell; ++field2) {
                            if (field2 != field) {
                                immutableFields.add(new Integer(field2));
                            }
                        }
                    }
                    else {
                        // When there are immutableFields, remove only this field.
                        if (immutableFields.contains(field)) {
                            immutableFields.remove(new Integer(field));
                        }
                    }
                }
            }
        }
        // Keep only the excludes that still list fields.
        HashSet<Exclude> immutableExcludes = new HashSet<Exclude>();
        for (Exclude exclude : excludeMap.values()) {
            if (exclude.getImmutableFields().size() > 0) {
                immutableExcludes.add(exclude);
            }
        }
        AcquisitionMap acqMap = _getProtocol().getPlateMap().getAcquisitionMap();
        HashSet<Exclude> acceptableExcludes = new HashSet<Exclude>(immutableExcludes);
        acqMap.setExcludes(acceptableExcludes);
        EventNotifier.getInstance().notifyPlateViewEvent(null,
                PlateViewEvent.Reason.PLATE_CONFIG_INFO_UPDATE_NEEDED, config);
        // Update the WellDisplay in the Plate Viewer.
        EventNotifier.getInstance().notifyPlateViewEvent(null,
                PlateViewEvent.Reason.CURRENT_SELECTED_WELLS_UPDATE_NEEDED, _getProtocol());
    }

    // ======
    // Private classes/interfaces
    // ======
    /** Class for comparing two field indices, using the orientation mode. */
    private class OffsetComparator implements Comparator<CCDPanelInfo> {
        /**
         * The pattern is read once when the comparator is made, so one sort uses a single pattern;
         * panels are compared by the row and column stored on them, not by field index.
         */
        private AcquisitionModeDirection pattern;

        /**
         * Create a comparator that compares field indices
         */
        public OffsetComparator() {
            this.pattern = FieldSetupModel.this._getPattern();
        }

        /**
         * Compare two field indices using the orientation mode.
         * @param field1Idx the first field index
         * @param field2Idx the second field index
         * @return a negative, zero, or positive integer depending if the first
         *         field index is less than, equal to, or greater than the second
         *         field index
         */
        @Override
        public int compare(CCDPanelInfo field1Idx, CCDPanelInfo field2Idx) {
            int row1 = field1Idx.getRowIndexInWell();
            int col1 = field1Idx.getColIndexInWell();
            int row2 = field2Idx.getRowIndexInWell();
            int col2 = field2Idx.getColIndexInWell();
            return FieldOffsets.compareRowColumn(this.pattern, row1, col1, row2, col2);
        }
    }

    /** Class for comparing two wellIds, using the acquisition pattern. */
    private class _WellIdComparator implements Comparator<String> {

        /**
         * Create a comparator that compares wellIds
         */
        public _WellIdComparator() {
        }

        /**
         * Compare two well ids using the acquisition pattern.
         * @param wellId1 the first well id
         * @param wellId2 the second well id
         * @return a negative, zero, or positive integer depending if the first
         *         well is less than, equal to, or greater than the second well
         */
        @Override
        public int compare(String wellId1, String wellId2) {
            // The pattern is re-read on each comparison, with horizontal snake as the fallback. A
            // missing device or a well id not found in the device's well map gives 0, so such
            // wells compare equal to any other.
            AcqModeDirection ad = _getAquisitionPattern();
            ProtocolConfigConstants.AcquisitionModeDirection pattern = ProtocolConfigConstants.AcquisitionModeDirection
                    .parse(ad.getValue());
            if (pattern == null) {
                pattern = ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_SNAKE;
            }
            AcquisitionProtocol aProtocol = _getProtocol();
            if ((pattern == null) || (aProtocol == null)) {
                return 0;
            }
            int rc = 0;
            IDevice device = aProtocol.getDevice();
            if (device != null) {
                Map<String, WellInfo> wellsMap = device.getWellMap();
                WellInfo well1 = wellsMap.get(wellId1);
                WellInfo well2 = wellsMap.get(wellId2);
                if ((well1 != null) && (well2 != null)) {
                    rc = FieldOffsets.compareRowColumn(pattern, well1.getWellRow(), well1.getWellCol(), well2
                            .getWellRow(), well2.getWellCol());
                }
            }
            return rc;
        }
    }

    /** Private class to hold a row/column index. */
    private class RowColumn {
        /**
         * Holds a 1-based row and column as a map key; all maps built here are filled and read
         * within one model, so keys match on row and column.
         */
        int row;
        int col;

        public RowColumn(int r, int c) {
            this.row = r;
            this.col = c;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (this.getClass() != o.getClass()) {
                return false;
            }
            final RowColumn other = (RowColumn) o;
            if (!this.getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (this.col != other.col) {
                return false;
            }
            if (this.row != other.row) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 31;
            int result = 1;
            // The enclosing model's hash is mixed in, so keys compare by their enclosing model as
            // well as by row and column.
            result = PRIME * result + this.getOuterType().hashCode();
            result = PRIME * result + this.col;
            result = PRIME * result + this.row;
            return result;
        }

        private FieldSetupModel getOuterType() {
            return FieldSetupModel.this;
        }
    }
}
