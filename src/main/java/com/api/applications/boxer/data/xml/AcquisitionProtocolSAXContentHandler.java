/*
 * Builds an AcquisitionProtocol from a protocol XML document by acting as a SAX handler.
 * startElement reads each tag's attributes into the protocol, endElement hands over the
 * collections gathered since the matching start tag, and characters buffers the text of the user
 * comment and the camera description. Nesting is tracked with boolean "in" flags, so a child tag
 * is only read while its parent's flag is set; the if-else chains are ordered, and the first
 * branch that matches wins. Lists such as wavelengths, liquid operations and events, waves, time
 * points, offset points and excludes are created at their parent's start tag, filled by child tags
 * and stored on the protocol at the parent's end tag. Lengths, wavelengths, exposures and
 * temperatures are converted to the protocol's units as they are read. At the root end tag the
 * handler fills in a default phase image geometry, expands all-field excludes and, when
 * _IsEndAtProtocolEnd allows, throws EndOfProtocolException to stop the parse.
 */
package com.api.applications.boxer.data.xml;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.AcqWave;
import com.api.applications.boxer.data.protocoldesign.AcquisitionMap;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.AddTopBatchAnalysisQueue;
import com.api.applications.boxer.data.protocoldesign.Aspirate;
import com.api.applications.boxer.data.protocoldesign.Camera;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.Combining;
import com.api.applications.boxer.data.protocoldesign.ControlMap;
import com.api.applications.boxer.data.protocoldesign.Deconvolution;
import com.api.applications.boxer.data.protocoldesign.Direction;
import com.api.applications.boxer.data.protocoldesign.Dispense;
import com.api.applications.boxer.data.protocoldesign.Event;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.applications.boxer.data.protocoldesign.ExcludeMutable;
import com.api.applications.boxer.data.protocoldesign.FieldOffsets;
import com.api.applications.boxer.data.protocoldesign.Flush;
import com.api.applications.boxer.data.protocoldesign.LaserAutoFocus;
import com.api.applications.boxer.data.protocoldesign.Layout;
import com.api.applications.boxer.data.protocoldesign.LiquidHandling;
import com.api.applications.boxer.data.protocoldesign.LiquidOperation;
import com.api.applications.boxer.data.protocoldesign.Microscopy;
import com.api.applications.boxer.data.protocoldesign.NamingConvention;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.OffsetPoint;
import com.api.applications.boxer.data.protocoldesign.Operation;
import com.api.applications.boxer.data.protocoldesign.Output;
import com.api.applications.boxer.data.protocoldesign.PlateHeater;
import com.api.applications.boxer.data.protocoldesign.PlateMapAcquisitionMode;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.Prime;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.ProtocolLiquidHandlingEvent;
import com.api.applications.boxer.data.protocoldesign.ReviewScanProtocol;
import com.api.applications.boxer.data.protocoldesign.RowColNaming;
import com.api.applications.boxer.data.protocoldesign.SegmentationParameters;
import com.api.applications.boxer.data.protocoldesign.Shifting;
import com.api.applications.boxer.data.protocoldesign.SoftwareAutoFocus;
import com.api.applications.boxer.data.protocoldesign.Spacing;
import com.api.applications.boxer.data.protocoldesign.Specimen;
import com.api.applications.boxer.data.protocoldesign.StackDestination;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wash;
import com.api.applications.boxer.data.protocoldesign.Wave;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.data.protocoldesign.ZDimensionParameters;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.components.userdefined.ReportPathWrapper;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.util.Debug;
import com.api.framework.util.SortableVector;
import com.api.framework.util.XmlParserUtil;
import com.api.icsconnector.data.ControlWellFunction;
import com.api.icsconnector.data.ControlWellType;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance parses one document: its flags, lists and text buffers are never reset by any
 * method here, and the protocol it fills is created together with the handler.
 */
public class AcquisitionProtocolSAXContentHandler extends DefaultHandler
{
	/**
	 * Source file of the protocol; it is passed to the protocol only when the root
	 * AutoLeadAcquisitionProtocol tag starts.
	 */
	private File														m_File									= null;
	/**
	 * The protocol being filled, created once with false as its constructor argument; getProtocol
	 * returns this same object, so if parsing stops early the caller sees whatever was read up to
	 * that point.
	 */
	private AcquisitionProtocol											protocol								= new AcquisitionProtocol(false);
	/**
	 * True between the UserComment start and end tags, so that characters() sends text into
	 * m_UserComment.
	 */
	private boolean														m_InUserComment							= false;
	/**
	 * Only ever appended to, never cleared, so the text of every UserComment element read by this
	 * handler ends up in one string.
	 */
	private StringBuffer												m_UserComment							= new StringBuffer();
	/**
	 * While true, startElement sends every tag to the camera branch, so no other section is
	 * recognised until the Camera end tag clears it.
	 */
	private boolean														m_InCamera;
	/**
	 * True between the Description start and end tags inside Camera; characters() then appends to
	 * m_CameraDescription.
	 */
	private boolean														m_InCameraDescription;
	private StringBuffer												m_CameraDescription						= new StringBuffer();
	/**
	 * True between the Wavelengths start and end tags; while it is set, startElement only handles
	 * Wavelength and its children.
	 */
	private boolean														m_InWavelengths;
	/**
	 * Set by the Wavelength start tag; the per-wavelength child tags such as filters, exposure and
	 * offsets are only read while it is true.
	 */
	private boolean														m_InWavelength;
	/**
	 * The Wavelength being built between its start and end tags; the _parseWavelength* helpers
	 * write into it, and it is null again after each Wavelength end tag.
	 */
	private Wavelength													m_Wavelength;
	/**
	 * Created fresh at each Wavelengths start tag and stored on the protocol at its end, so a
	 * later Wavelengths section replaces an earlier one.
	 */
	private ArrayList<Wavelength>										m_Wavelengths;
	/**
	 * Records that a Combining tag was seen; without one, the root end tag derives the phase image
	 * geometry from the live camera.
	 */
	private boolean														m_HaveCombining;
	/**
	 * Set by _parsePlate when SampleHolderType names a slide; it routes slide geometry tags to the
	 * m_Slide parsers until the Plate end tag.
	 */
	private boolean														m_InSlide;
	private Slide														m_Slide;
	/**
	 * Set by _parsePlate for any other holder type; it routes plate geometry tags to the m_Plate
	 * parsers until the Plate end tag.
	 */
	private boolean														m_InPlate;
	private Plate														m_Plate;
	/**
	 * Points to whichever of m_Slide or m_Plate _parsePlate created, and is stored on the protocol
	 * at the Plate end tag.
	 */
	private IDevice														m_Device;
	/**
	 * While true, startElement only handles plate-map children, so a top-level tag nested inside
	 * PlateMap is not recognised.
	 */
	private boolean														m_InPlateMap;
	private boolean														m_InLiquidHandling;
	/**
	 * Operations collected under LiquidHandling, created at its start and stored on the liquid
	 * handling at its end.
	 */
	private ArrayList<Operation>										m_Operations;
	private boolean														m_InOperation;
	private Operation													m_Operation;
	/**
	 * Events of the current Operation; recreated at each Operation start tag, so events never
	 * carry over from one operation to the next.
	 */
	private ArrayList<ProtocolLiquidHandlingEvent>						m_LiquidEvents;
	private boolean														m_InTimeSchedule;
	/**
	 * Waves read under TimeSchedule; recreated at each TimeSchedule start and stored only if
	 * non-empty when Waves ends.
	 */
	private ArrayList<Wave>												m_Waves;
	private boolean														m_InWaves;
	private boolean														m_InTimes;
	/**
	 * Time points read under Times; sorted by index before they are stored, so their order in the
	 * document does not matter.
	 */
	private SortableVector<TimePoint>									m_TimePoints;
	private boolean														m_InTimePoint;
	private TimePoint													m_TimePoint;
	private boolean														m_InTimePointEvents;
	/**
	 * AcqWave ids of the current Events element, turned into an Event on the current time point at
	 * the Events end tag.
	 */
	private Set<AcqWave>												m_AcqWaves;
	private boolean														m_InNamingConvention;
	/**
	 * Row naming entries collected under NamingConvention; stored only if at least one was read.
	 */
	private HashSet<RowColNaming>										m_NamingRows;
	/**
	 * Column naming entries collected under NamingConvention; stored only if at least one was
	 * read.
	 */
	private HashSet<RowColNaming>										m_NamingColumns;
	private boolean														m_InControlWells;
	private boolean														m_InAcquisitionMode;
	private boolean														m_InFieldOffsets;
	/**
	 * Offset points collected under FieldOffsets and attached to m_FieldOffsets at its end tag.
	 */
	private HashSet<OffsetPoint>										m_Offset_points;
	/**
	 * Field offsets built by the FieldOffsets or PointList start tag; FieldOffsets installs them
	 * at its end tag, PointList installs them at once.
	 */
	private FieldOffsets												m_FieldOffsets;
	private boolean														m_InAcquisitionMap;
	/**
	 * Excludes read under AcquisitionMap; recreated at each AcquisitionMap start and attached at
	 * the AcquisitionMap or FieldOffsets end tag when non-empty.
	 */
	private HashSet<Exclude>											m_Excludes;
	private boolean														m_InOutput;
	private boolean														m_InReviewScanProtocol;
	/**
	 * Analysis strings read under ReviewScanProtocol, stored at its end tag; created only when
	 * that tag starts.
	 */
	private HashSet<String>												m_Analyses;
	/**
	 * Model that receives the Point children of a PointList through addPointListField; created,
	 * then cleared, at each PointList start.
	 */
	private FieldSetupModel												m_FieldSetupModel;
	/**
	 * True after a PointList start and false after a FieldOffsets start, telling the two
	 * field-offset forms apart.
	 */
	private boolean														m_IsNewPointList										= false;
	/**
	 * Control well types by name, used only for lookups while the ControlWell tags are read; never
	 * stored on the protocol itself.
	 */
	private HashMap<String, ControlWellType>							m_ControlWellTypes;
	/**
	 * Well id to control well type, built from the ControlWell tags and handed to a new ControlMap
	 * at the ControlWells end tag.
	 */
	private HashMap<String, ControlWellType>							m_ControlWells;

	/**
	 * Only stores the file; all parse state starts at its field defaults, and the protocol already
	 * exists.
	 */
	public AcquisitionProtocolSAXContentHandler(File file)
	{
		m_File = file;
	}

	/**
	 * Returns the protocol filled so far; meaningful once the parse has reached the root end tag
	 * or stopped there.
	 */
	public AcquisitionProtocol getProtocol()
	{
		return protocol;
	}

	/**
	 * Returns true here, so the root end tag always throws EndOfProtocolException; being
	 * protected, a subclass can override it to let the parse go on past the root.
	 */
	protected boolean _IsEndAtProtocolEnd()
	{
		return true;
	}

	/**
	 * Dispatches on the tag name through one ordered if-else chain. Section tags set a flag, and
	 * while a flag is set its branch captures every tag, so children are read in the right
	 * context. A tag that matches no branch, or arrives in the wrong section, is silently ignored.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Fetched on every start tag, but only _parseSlideBottomHeight uses it, for the default
		// slide bottom height.
		BoxerApplicationConfigInfo boxerApplicationConfigInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
		if (qName.equals("AutoLeadAcquisitionProtocol"))
		{
			// Reads the protocol name, sub-folder flag, password and fingerprint, and attaches
			// m_File.
			_parseAutoLeadAcquisitionProtocol(attributes);
		}
		else if (qName.equals("UserComment"))
		{
			// Text events after this point go into m_UserComment until the UserComment end tag.
			m_InUserComment = true;
		}
		else if (qName.equals("User"))
		{
			// User, Project and Screen each store only their name attribute on the protocol's
			// metadata, with an empty string as the default.
			String name = XmlParserUtil.getValue("name", attributes, "");
			protocol.getMetaData().setUser(name);
		}
		else if (qName.equals("Project"))
		{
			String name = XmlParserUtil.getValue("name", attributes, "");
			protocol.getMetaData().setProject(name);
		}
		else if (qName.equals("Screen"))
		{
			String name = XmlParserUtil.getValue("name", attributes, "");
			protocol.getMetaData().setScreen(name);
		}
		else if (qName.equals("PlateInfoFile"))
		{
			// Builds the plate info transfer path from its source folder and file name.
			_parsePlateInfoTransferFile(attributes);
		}
		else if (qName.equals("Microscopy"))
		{
			_parseMicroscopy(attributes);
		}
		else if (qName.equals("ObjectiveCalibration"))
		{
			// Replaces the protocol's objective lens with a copy carrying the tag's id and sac
			// collar.
			_parseObjectiveCallibration(attributes);
		}
		else if (qName.equals("Camera"))
		{
			// The flag is set before the camera attributes are read; from now on every tag goes to
			// the camera branch until Camera ends.
			m_InCamera = true;
			_parseCamera(attributes);
		}
		else if (m_InCamera)
		{
			// Camera children change the protocol's existing Camera object in place; any unknown
			// child tag is ignored.
			Camera camera = protocol.getCamera();
			if (qName.equals("Description"))
			{
				// Only turns on text capture; the description is stored at the Description end
				// tag.
				m_InCameraDescription = true;
			}
			else if (qName.equals("ROI"))
			{
				// ROI, Binning, Gain and Bias each read a value attribute or rows and columns; see
				// the helpers for defaults and limits.
				_parseCameraRoi(camera, attributes);
			}
			else if (qName.equals("Binning"))
			{
				_parseCameraBinning(camera, attributes);
			}
			else if (qName.equals("Gain"))
			{
				_parseCameraGain(camera, attributes);
			}
			else if (qName.equals("Bias"))
			{
				_parseCameraBias(camera, attributes);
			}
			else if (qName.equals("Size"))
			{
				// The camera size is not taken from the protocol.
			}
		}
		else if (!m_InWavelength && qName.equals("Polychroic"))
		{
			// Reached only for a Polychroic outside a Wavelength; inside a Wavelength this guard
			// fails and the tag reaches the wavelength branch, which calls
			// _parseWavelengthPolychroic instead.
			_parsePolychroic(attributes);
		}
		else if (qName.equals("Wavelengths"))
		{
			// A new list for each Wavelengths element, so the end tag stores exactly the
			// wavelengths of this section.
			m_Wavelengths = new ArrayList<Wavelength>();
			m_InWavelengths = true;
		}
		else if (m_InWavelengths)
		{
			if (qName.equals("Wavelength"))
			{
				// The flag is set before _parseWavelength creates m_Wavelength, and the child tags
				// below all write into that object.
				m_InWavelength = true;
				// The protocol field is passed explicitly; the helper's parameter of the same name
				// shadows the field inside it.
				_parseWavelength(protocol, attributes);
			}
			else if (m_InWavelength)
			{
				if (qName.equals("Polychroic"))
				{
					// Inside a Wavelength the Polychroic tag names a mirror for that wavelength,
					// not for the whole protocol.
					_parseWavelengthPolychroic(attributes);
				}
				else if (qName.equals("ExcitationFilter"))
				{
					_parseWavelengthExcitationFilter(attributes);
				}
				else if (qName.equals("EmissionFilter"))
				{
					_parseWavelengthEmissionFilter(attributes);
				}
				else if (qName.equals("TargetType"))
				{
					_parseWavelengthTargetType(attributes);
				}
				else if (qName.equals("Exposure"))
				{
					_parseWavelengthExposure(attributes);
				}
				else if (qName.equals("HWAFOffset"))
				{
					_parseWavelengthHWAFOffset(attributes);
				}
				else if (qName.equals("FocusOffset"))
				{
					_parseWavelengthFocusOffset(attributes);
				}
			}
		}
		else if (qName.equals("SoftwareAutoFocus"))
		{
			// SoftwareAutoFocus and LaserAutoFocus each replace the protocol's autofocus object
			// with a new one built from the tag.
			_parseSoftwareAutoFocus(attributes);
		}
		else if (qName.equals("LaserAutoFocus"))
		{
			_parseLaserAutoFocus(attributes);
		}
		else if (qName.equals("Combining"))
		{
			// The root end tag reads this flag to decide whether it must derive the phase image
			// geometry from the camera.
			m_HaveCombining = true;
			_parseCombining(attributes);
		}
		else if (qName.equals("Plate"))
		{
			// Sets m_InSlide or m_InPlate, which steers the geometry tags below to the slide or
			// the plate.
			_parsePlate(attributes);
		}
		else if (m_InSlide)
		{
			if (qName.equals("SlideThickness"))
			{
				// Slide geometry tags write into m_Slide, which _parsePlate created together with
				// the m_InSlide flag.
				_parseSlideThickness(attributes);
			}
			else if (qName.equals("BottomHeight"))
			{
				// Only this slide tag needs the application config, for its default value.
				_parseSlideBottomHeight(attributes, boxerApplicationConfigInfo);
			}
			else if (qName.equals("SlideInterface"))
			{
				_parseSlideInterface(attributes);
			}
			else if (qName.equals("SampleAreaParameters"))
			{
				_parseSlideSampleAreaParameters(attributes);
			}
			else if (qName.equals("SampleAreaSpacing"))
			{
				_parseSlideSampleAreaSpacing(attributes);
			}
			else if (qName.equals("TopLeftSampleAreaCenterOffset"))
			{
				_parseSlideTopLeftSampleAreaCenterOffset(attributes);
			}
			else if (qName.equals("CoverSlip"))
			{
				_parseSlideCoverslip(attributes);
			}
		}
		else if (m_InPlate)
		{
			if (qName.equals("PlateHeight"))
			{
				// Plate geometry tags write into m_Plate, which _parsePlate created together with
				// the m_InPlate flag.
				_parsePlateHeight(attributes);
			}
			else if (qName.equals("BottomThickness"))
			{
				_parsePlateBottomThickness(attributes);
			}
			else if (qName.equals("BottomInterface"))
			{
				_parsePlateBottomInterface(attributes);
			}
			else if (qName.equals("BottomHeight"))
			{
				_parsePlateBottomHeight(attributes);
			}
			else if (qName.equals("WellVolume"))
			{
				_parsePlateWellVolume(attributes);
			}
			else if (qName.equals("WellParameters"))
			{
				_parsePlateWellParameters(attributes);
			}
			else if (qName.equals("TopLeftWellCenterOffset"))
			{
				_parsePlateTopLeftWellCenterOffset(attributes);
			}
			else if (qName.equals("WellSpacing"))
			{
				_parsePlateWellSpacing(attributes);
			}
		}
		else if (qName.equals("Specimen"))
		{
			// Specimen, Deconvolution and PlateHeater are only recognised outside PlateMap and
			// outside the Plate geometry sections.
			_parseSpecimen(attributes);
		}
		else if (qName.equals("Deconvolution"))
		{
			_parseDeconvolution(attributes);
		}
		else if (qName.equals("PlateHeater"))
		{
			_parsePlateHeater(attributes);
		}
		else if (qName.equals("PlateMap"))
		{
			// While this flag is set, only the plate-map children below are handled.
			m_InPlateMap = true;
		}
		else if (m_InPlateMap)
		{
			if (qName.equals("LiquidHandling"))
			{
				m_InLiquidHandling = true;
				// The liquid handling settings are read first, then a new list is started for its
				// Operation children.
				_parseLiquidHandling(attributes);
				m_Operations = new ArrayList<Operation>();
			}
			else if (m_InLiquidHandling)
			{
				if (qName.equals("Operation"))
				{
					m_InOperation = true;
					// _parseOperation creates m_Operation, and a new event list is started for its
					// LiquidEvent children.
					_parseOperation(attributes);
					m_LiquidEvents = new ArrayList<ProtocolLiquidHandlingEvent>();
				}
				else if (m_InOperation && qName.equals("LiquidEvent"))
				{
					// The m_InOperation test keeps a LiquidEvent outside an Operation from being
					// added to the list of an earlier operation.
					_parseLiquidEvent(attributes);
				}
			}
			else if (qName.equals("ZDimensionParameters"))
			{
				// Writes straight into the plate map's existing ZDimensionParameters.
				_parseZDimensionParameters(attributes);
			}
			else if (qName.equals("TimeSchedule"))
			{
				m_InTimeSchedule = true;
				// Reads the schedule settings, then starts a new wave list; Waves and Times
				// children follow.
				_parseTimeSchedule(attributes);
				m_Waves = new ArrayList<Wave>();
			}
			else if (m_InTimeSchedule)
			{
				if (qName.equals("Waves"))
				{
					// Only Wave tags are handled while inside Waves; anything else there is
					// ignored.
					m_InWaves = true;
				}
				else if (m_InWaves)
				{
					if (qName.equals("Wave"))
					{
						// Appends a Wave built from its id and filter names.
						_parseWave(attributes);
					}
				}
				else if (qName.equals("Times"))
				{
					m_InTimes = true;
					// A new sortable vector per Times element; the prototype TimePoint passed to
					// setObjectType belongs to the same protocol.
					m_TimePoints = new SortableVector<TimePoint>();
					m_TimePoints.setObjectType(new TimePoint(this.protocol));
				}
				else if (m_InTimes)
				{
					if (qName.equals("TimePoint"))
					{
						m_InTimePoint = true;
						// _parseTimePoint creates m_TimePoint, which the Events and
						// LiquidOperation children then fill.
						_parseTimePoint(attributes);
					}
					else if (m_InTimePoint)
					{
						if (qName.equals("Events"))
						{
							m_InTimePointEvents = true;
							// A new set per Events element, so each time point gets only its own
							// acquisition waves.
							m_AcqWaves = new HashSet<AcqWave>();
						}
						else if (m_InTimePointEvents)
						{
							if (qName.equals("AcqWave"))
							{
								// Inside Events only AcqWave is read; a LiquidOperation there is
								// ignored.
								_parseTimePointAcqWave(attributes);
							}
						}
						else if (qName.equals("LiquidOperation"))
						{
							// Read only outside Events; it sets the time point's liquid operation
							// by name.
							_parseTimePointLiquidOperation(attributes);
						}
					}
				}
			}
			else if (qName.equals("SegmentationParameters"))
			{
				// Writes straight into the plate map's existing SegmentationParameters.
				_parseSegmentationParameters(attributes);
			}
			else if (qName.equals("NamingConvention"))
			{
				m_InNamingConvention = true;
				// Rows, columns and type are read first, then two new sets collect the NamingRows
				// and NamingColumns children.
				_parseNamingConvention(attributes);
				m_NamingRows = new HashSet<RowColNaming>();
				m_NamingColumns = new HashSet<RowColNaming>();
			}
			else if (m_InNamingConvention)
			{
				if (qName.equals("NamingRows"))
				{
					_parseNamingRows(attributes);
				}
				else if (qName.equals("NamingColumns"))
				{
					_parseNamingColumns(attributes);
				}
			}
			else if (qName.equals(ControlWellType.CONTROL_WELLS_TAG))
			{
				m_InControlWells = true;
				// Both maps are recreated per ControlWells element; type tags must come before the
				// wells that name them, because _parseControlWell looks types up as it reads.
				m_ControlWellTypes = new HashMap<String, ControlWellType>();
				m_ControlWells = new HashMap<String, ControlWellType>();
			}
			else if (m_InControlWells)
			{
				if (qName.equals(ControlWellType.CONTROL_WELL_TYPE_TAG))
				{
					_parseControlWellType(attributes);
				}
				else if (qName.equals(ControlWellType.CONTROL_WELL_TAG))
				{
					_parseControlWell(attributes);
				}
			}
			else if (qName.equals("AcquisitionMode"))
			{
				m_InAcquisitionMode = true;
				// A new PlateMapAcquisitionMode replaces any earlier one; Layout, Spacing,
				// Shifting, Direction and the field offsets below then fill it.
				this.protocol.getPlateMap().setAcquisitionMode(new PlateMapAcquisitionMode(this.protocol));
			}
			else if (m_InAcquisitionMode)
			{
				if (qName.equals("Layout"))
				{
					// Layout, Spacing, Shifting and Direction each build a new object and set it
					// on the acquisition mode at once.
					_parseAcquisitionModeLayout(attributes);
				}
				else if (qName.equals("Spacing"))
				{
					_parseAcquisitionModeSpacing(attributes);
				}
				else if (qName.equals("Shifting"))
				{
					_parseAcquisitionModeShifting(attributes);
				}
				else if (qName.equals("Direction"))
				{
					_parseAcquisitionModeDirection(attributes);
				}
				else if (qName.equals("FieldOffsets"))
				{
					m_InFieldOffsets = true;
					// The FieldOffsets form keeps its offsets in m_FieldOffsets and installs them,
					// with their points, at the FieldOffsets end tag.
					m_IsNewPointList = false;
					_parseAcquisitionModeFieldOffsets(attributes);
					// A new set per FieldOffsets element, filled by the offset_point children.
					m_Offset_points = new HashSet<OffsetPoint>();
					if (m_IsNewPointList)
					{
						this.protocol.getPlateMap().getAcquisitionMode().setFieldOffsets(m_FieldOffsets);
						m_FieldSetupModel = new FieldSetupModel(this.protocol);
						m_FieldSetupModel.clear();
					}
				}
				else if (qName.equals("PointList"))
				{
					m_InFieldOffsets = true;
					// The PointList form installs its FieldOffsets right away and sends its Point
					// children to a new, emptied FieldSetupModel instead of to m_Offset_points.
					m_IsNewPointList = true;
					_parseAcquisitionModePointList(attributes);
					m_Offset_points = new HashSet<OffsetPoint>();
					this.protocol.getPlateMap().getAcquisitionMode().setFieldOffsets(m_FieldOffsets);
					m_FieldSetupModel = new FieldSetupModel(this.protocol);
					// Cleared before any Point child is added, so the model holds only this list's
					// points.
					m_FieldSetupModel.clear();
				}
				else if (m_InFieldOffsets)
				{
					if (qName.equals("offset_point"))
					{
						// offset_point adds an x, y, index entry to m_Offset_points.
						_parseAcquisitionModeFieldOffsetsOffsetPoint(attributes);
					}
					else if (qName.equals("Point"))
					{
						// Point relies on m_FieldSetupModel having been created by a PointList
						// start tag.
						_parseAcquisitionModeFieldOffsetsAbsPoint(attributes);
					}
				}
			}
			else if (qName.equals("AcquisitionMap"))
			{
				m_InAcquisitionMap = true;
				// A new exclude set for each AcquisitionMap element.
				m_Excludes = new HashSet<Exclude>();
				// Each AcquisitionMap start installs a new map. Excludes collected in m_Excludes
				// are attached when a FieldOffsets or AcquisitionMap end tag follows them.
				this.protocol.getPlateMap().setAcquisitionMap(new AcquisitionMap(this.protocol));
			}
			else if (m_InAcquisitionMap)
			{
				if (qName.equals("Exclude"))
				{
					// Each Exclude adds one row, column and field list to m_Excludes.
					_parseAcquisitionMapExclude(attributes);
				}
			}
		}
		else if (qName.equals("Output"))
		{
			m_InOutput = true;
			// Reads the image format and save options into the protocol's existing Output object.
			_parseOutput(attributes);
		}
		else if (m_InOutput)
		{
			if (qName.equals("Report"))
			{
				// Only Report is handled inside Output; every other nested tag is ignored until
				// Output ends.
				_parseOutputReport(attributes);
			}
		}

		else if (qName.equals("StackDestination"))
		{
			// Replaces the protocol's stack destination with one built from the tag.
			_parseStackDestination(attributes);
		}
		else if (qName.equals("AddToBatchAnalysisQueue"))
		{
			// Only changes the protocol when the tag names an analysis protocol.
			_parseAddToBatchAnalysisQueue(attributes);
		}
		else if (qName.equals("ReviewScanProtocol"))
		{
			// _parseReviewScanProtocol sets m_InReviewScanProtocol, and the list for its Analysis
			// children is created right after.
			_parseReviewScanProtocol(attributes);
			m_Analyses = new HashSet<String>();
		}
		else if (m_InReviewScanProtocol && qName.equals("Analysis"))
		{
			// Analysis tags are only read inside ReviewScanProtocol, after m_Analyses exists.
			_parseReviewScanAnalysis(attributes);
		}
	}

	/**
	 * Mirrors startElement: it clears section flags and hands collected lists to the protocol. The
	 * chain is also first-match, so a section's own end tag is tested before the child end tags
	 * inside that section, and any end tag not listed here changes nothing.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (qName.equals("AutoLeadAcquisitionProtocol"))
		{
			// With no Combining element, the phase image takes the live camera's columns, rows and
			// bit depth. Its pixel size is the CCD pixel size multiplied by the protocol binning; for
			// example 6.5 µm with binning 2 gives 13 µm. The objective magnification is passed
			// as a float.
			if (!m_HaveCombining)
			{
				// Queries the shared scanner's camera at parse time, so the result depends on the
				// hardware connected when the protocol is loaded.
				ICCamera camera = ICScanner.getSharedInstance().getCamera();
				this.protocol.getCombining()
				             .getPhaseImage()
				             .setImageGeometry(camera.getColumns(), camera.getRows(), camera.getBitsPerPixel(),
				                               (camera.getCCDPixelSizeX_um() * this.protocol.getCamera().getBinning()),
				                               Double.valueOf(this.protocol.getObjectiveLensInfo().getMagnification()).floatValue());
			}
			// Runs only when the acquisition map already holds an excludes collection.
			if (this.protocol.getPlateMap().getAcquisitionMap().getExcludes() != null)
			{
				// An exclude whose first field is -1 covers all fields; expand it to every field index.
				final String numberOfFields = this.protocol.getPlateMap().getAcquisitionMode().getFieldOffsets().getNumber_of_fields();
				// A new set is built and swapped in as a whole rather than changing the stored set
				// while it is being iterated.
				final HashSet<Exclude> expandedExcludes = new HashSet<Exclude>();
				for (Exclude exclude : this.protocol.getPlateMap().getAcquisitionMap().getExcludes())
				{
					// Each exclude is cloned and cast to ExcludeMutable so that its field list can
					// be rewritten.
					ExcludeMutable mutable = (ExcludeMutable) exclude.clone();
					List<Integer> fields = mutable.getFields();
					// With number_of_fields "3", an exclude read from an empty fields attribute
					// holds [-1] and becomes [0, 1, 2]; one holding [2, 5] is kept as it is.
					if (fields != null && fields.size() > 0 && fields.get(0).intValue() == -1)
					{
						// The list returned by getFields is emptied, then the same list object
						// held in fields gets the indices 0 to n-1.
						mutable.getFields().clear();
						for (int i = 0; i < Integer.parseInt(numberOfFields); i++)
						{
							fields.add(Integer.valueOf(i));
						}
					}
					expandedExcludes.add(mutable);
				}
				// The expanded set replaces the excludes that were read, so later code sees
				// explicit field indices instead of the -1 marker.
				this.protocol.getPlateMap().getAcquisitionMap().setExcludes(expandedExcludes);
			}
			if (_IsEndAtProtocolEnd())
			{
				// Throwing here stops the SAX parse at the end of the protocol; the caller
				// receives the exception once the protocol is complete.
				throw new EndOfProtocolException();
			}
		}
		else if (qName.equals("UserComment"))
		{
			// The whole text buffer becomes the comment, including any whitespace in the element.
			protocol.setUserComment(m_UserComment.toString());
			m_InUserComment = false;
		}
		else if (qName.equals("Camera"))
		{
			// Clearing the flag lets later tags reach the rest of startElement's chain again.
			m_InCamera = false;
		}
		else if (m_InCamera && qName.equals("Description"))
		{
			// The buffered text is stored in one step, since characters() may have delivered it in
			// several chunks.
			this.protocol.getCamera().setDescription(m_CameraDescription.toString());
			m_InCameraDescription = false;
		}
		else if (qName.equals("Wavelengths"))
		{
			// Stores the list as built; a Wavelengths section without Wavelength children stores
			// an empty list.
			this.protocol.setWavelengths(m_Wavelengths);
			m_InWavelengths = false;
		}
		else if (m_InWavelengths && qName.equals("Wavelength"))
		{
			// Wavelengths are added in document order; the current reference is cleared until the
			// next Wavelength start creates another.
			m_Wavelengths.add(m_Wavelength);
			m_Wavelength = null;
			m_InWavelength = false;
		}
		else if (qName.equals("Plate"))
		{
			// Stores the device created at the Plate start tag, then clears both geometry flags
			// and references so later tags skip the slide and plate branches.
			this.protocol.setPlate(m_Device);

			if (m_InSlide)
			{
				m_InSlide = false;
			}

			if (m_InPlate)
			{
				m_InPlate = false;
			}
			m_Slide = null;
			m_Plate = null;

		}
		else if (qName.equals("PlateMap"))
		{
			// Plate-map child tags are no longer recognised after this.
			m_InPlateMap = false;
		}
		else if (m_InPlateMap)
		{
			if (qName.equals("LiquidHandling"))
			{
				// The collected operations are turned into an array and passed through
				// ImageStackXMLUtils._sortOperationsById before being set on the liquid handling.
				this.protocol.getPlateMap()
				             .getLiquidHandling()
				             .setOperations(ImageStackXMLUtils._sortOperationsById(this.m_Operations.toArray(new Operation[0])));
				m_InLiquidHandling = false;
			}
			else if (m_InLiquidHandling)
			{
				if (qName.equals("Operation"))
				{
					// The null test covers an Operation end tag seen without an operation list;
					// otherwise the finished operation is appended.
					if (m_Operations != null)
					{
						m_Operations.add(m_Operation);
					}
					m_InOperation = false;
				}
				else if (m_InOperation && qName.equals("LiquidEvent"))
				{
					// Called at every LiquidEvent end tag, so the operation's events are set again
					// each time; after the last event it holds the full list. An operation with no
					// events keeps its own events unchanged.
					if (m_LiquidEvents != null && !m_LiquidEvents.isEmpty())
					{
						// Each time, the list so far goes through
						// ImageStackXMLUtils._sortEventsById; for three events the operation is
						// updated three times, the last with all three.
						m_Operation.setProtocolLiquidHandlingEvents(ImageStackXMLUtils._sortEventsById(m_LiquidEvents.toArray(new ProtocolLiquidHandlingEvent[0])));
					}
				}
			}
			else if (qName.equals("TimeSchedule"))
			{
				// Wave and Times tags are no longer recognised after the schedule ends.
				m_InTimeSchedule = false;
			}
			else if (m_InTimeSchedule)
			{
				if (qName.equals("Waves"))
				{
					// An empty Waves element leaves the schedule's existing waves as they were.
					if (m_Waves != null && !m_Waves.isEmpty())
					{
						this.protocol.getPlateMap().getTimeSchedule().setWaves(m_Waves.toArray(new Wave[0]));
					}
					m_InWaves = false;
				}
				else if (qName.equals("Times"))
				{
					// The flag is cleared first; sorting by TimePoint.SORT_ATTR_INDEX means
					// indices 2, 0, 1 in the document are stored as 0, 1, 2.
					m_InTimes = false;
					m_TimePoints.sort(TimePoint.SORT_ATTR_INDEX);
					this.protocol.getPlateMap().getTimeSchedule().getTimes().setTimes(m_TimePoints);
				}
				else if (m_InTimes)
				{
					if (qName.equals("TimePoint"))
					{
						m_InTimePoint = false;
						// The time point is appended here and ordered at the Times end tag.
						m_TimePoints.add(m_TimePoint);
					}
					else if (m_InTimePoint && qName.equals("Events"))
					{
						m_InTimePointEvents = false;
						// Wraps the collected AcqWave objects in a new Event; since they come from
						// a HashSet, the array is not in document order.
						Event event = new Event(this.protocol);
						event.setAcqWaves(m_AcqWaves.toArray(new AcqWave[0]));
						m_TimePoint.setEvents(event);
					}
				}
			}
			else if (qName.equals("NamingConvention"))
			{
				m_InNamingConvention = false;
				// Empty or missing row or column naming leaves the existing naming convention
				// values in place.
				if (m_NamingRows != null && !m_NamingRows.isEmpty())
				{
					this.protocol.getPlateMap().getNamingConvention().setNamingRows(m_NamingRows);
				}
				if (m_NamingColumns != null && !m_NamingColumns.isEmpty())
				{
					this.protocol.getPlateMap().getNamingConvention().setNamingColumns(m_NamingColumns);
				}
			}
			else if (qName.equals(ControlWellType.CONTROL_WELLS_TAG))
			{
				m_InControlWells = false;
				// Only the well map goes into the ControlMap; the type map served only to resolve
				// the type names.
				ControlMap controlMap = new ControlMap(this.protocol);
				controlMap.setControlMap(m_ControlWells);
				this.protocol.getPlateMap().setControlMap(controlMap);
			}
			else if (qName.equals("AcquisitionMode"))
			{
				// Layout, Spacing, Shifting, Direction and field-offset tags are no longer
				// recognised after this.
				m_InAcquisitionMode = false;
			}
			else if (m_InAcquisitionMode)
			{
				if (qName.equals("FieldOffsets"))
				{
					// FieldOffsets end attaches the offset points and installs the field offsets
					// on the acquisition mode.
					m_InFieldOffsets = false;
					if (m_FieldOffsets != null)
					{
						m_FieldOffsets.setOffset_point(m_Offset_points);
						this.protocol.getPlateMap().getAcquisitionMode().setFieldOffsets(m_FieldOffsets);
					}
					// Also attaches excludes gathered by an AcquisitionMap read before these field
					// offsets, if any were read.
					if (m_Excludes != null && !m_Excludes.isEmpty())
					{
						this.protocol.getPlateMap().getAcquisitionMap().setExcludes(m_Excludes);
					}
				}
				else if (qName.equals("PointList"))
				{
					// Only clears the flag; the PointList offsets were installed at its start tag
					// and its points went to the FieldSetupModel.
					m_InFieldOffsets = false;
				}
			}
			else if (qName.equals("AcquisitionMap"))
			{
				m_InAcquisitionMap = false;
				// An AcquisitionMap without Exclude children keeps the new map's own excludes.
				if (m_Excludes != null && !m_Excludes.isEmpty())
				{
					this.protocol.getPlateMap().getAcquisitionMap().setExcludes(m_Excludes);
				}
			}
		}
		else if (qName.equals("Output"))
		{
			// Report tags are no longer read after Output ends.
			m_InOutput = false;
		}
		else if (qName.equals("ReviewScanProtocol"))
		{
			m_InReviewScanProtocol = false;
			// The analyses list built since the ReviewScanProtocol start is handed to the
			// protocol's review scan settings.
			this.protocol.getReviewScanProtocol().setAnalyses(m_Analyses);
		}
	}

	/**
	 * SAX may split one text node over several calls, so each chunk is appended; text outside
	 * UserComment and camera Description, including whitespace between tags, is dropped.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (m_InUserComment)
		{
			m_UserComment.append(new String(ch, start, length));
		}
		else if (m_InCameraDescription)
		{
			m_CameraDescription.append(new String(ch, start, length));
		}
	}

	private void _parseReviewScanAnalysis(Attributes attributes)
	{
		// The Parameters attribute is stored as one string; the upgrade below is plain text
		// replacement within it.
		String string = XmlParserUtil.getValue("Parameters", attributes, "");

		//Upgrade review scans that use the old Threshold class.
		if (string != null && string.contains("ClassName=Threshold"))
		{
			// The status message is sent once for each Analysis that contains the old class name.
			EventNotifier.getInstance()
			             .notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Review Scan Upgraded",
			                                     "The review scan class 'Threshold' has been automatically upgraded to 'ImageThresholding'.");

			// String.replace rewrites every occurrence of the substring, not just the first.
			string = string.replace("ClassName=Threshold", "ClassName=ImageThresholding");
		}

		// Adds to a HashSet, so two Analysis tags with the same final string are stored once.
		m_Analyses.add(string);
	}

	private void _parseReviewScanProtocol(Attributes attributes)
	{
		// Set here so that Analysis tags are accepted until the ReviewScanProtocol end tag.
		m_InReviewScanProtocol = true;

		ReviewScanProtocol reviewScanProtocol = this.protocol.getReviewScanProtocol();
		Boolean useScanAnalysis = XmlParserUtil.getValue("useScanAnalysis",
		                                                           attributes, new Boolean(false));

		Boolean use = XmlParserUtil.getValue("use", attributes,
		                                               new Boolean(false));

		Boolean useAnalysis = XmlParserUtil.getValue("useAnalysis",
		                                                       attributes, new Boolean(false));

		// When usePreviewAnalysis is absent its default is computed from the other flags:
		// use=true, useAnalysis=true and useScanAnalysis=false give true, and use=true with
		// useAnalysis=false and useScanAnalysis=false give false.
		Boolean usePreviewAnalysis = XmlParserUtil.getValue("usePreviewAnalysis",
		                                                              attributes, (useScanAnalysis | (use & useAnalysis)));

		String nextProtocolFile = XmlParserUtil.getValue("reviewScanProtocol",
		                                                 attributes, new String(""));

		String analyses = XmlParserUtil.getValue("activeAnalyses", attributes, new String(""));

		// Only a leading "Threshold." is renamed; the dot is escaped because replaceFirst takes a
		// regular expression, so "Threshold.A" becomes "ImageThresholding.A".
		if (analyses != null && analyses.startsWith("Threshold."))
		{
			analyses = analyses.replaceFirst("Threshold\\.", "ImageThresholding.");
		}

		reviewScanProtocol.setUsePreviewAnalysis(usePreviewAnalysis);
		reviewScanProtocol.setUseScanAnalysis(useScanAnalysis);
		reviewScanProtocol.setUseReviewScanProtocol(use);
		reviewScanProtocol.setUseReviewScanAnalysis(useAnalysis);
		// The active analyses string is turned into a vector by BoxerUtil.unstringifyStringVector.
		reviewScanProtocol.setActiveAnalyses(BoxerUtil.unstringifyStringVector(analyses));
		reviewScanProtocol.setNextProtocolFile(nextProtocolFile);
	}

	private void _parseAddToBatchAnalysisQueue(Attributes attributes)
	{
		// An empty name leaves the protocol's batch queue settings as they were, with the check
		// box untouched.
		final String name = XmlParserUtil.getValue("analysis_protocol_name", attributes, "");
		if (name.length() > 0)
		{
			// Changes the protocol's existing queue object, sets the check box flag and stores the
			// same object back.
			AddTopBatchAnalysisQueue toQueue = this.protocol.getAddToBatchAnalysisQueue();
			toQueue.setAnalysis_protocol_name(name);
			toQueue.setAddToBatchAnalysisQueueCheckBox(true);
			this.protocol.setAddToBatchAnalysisQueue(toQueue);
		}
	}

	private void _parseStackDestination(Attributes attributes)
	{
		// base_path and current_path default to "system_default" and "date_time"; the image folder
		// defaults to empty.
		final String basePath = XmlParserUtil.getValue("base_path", attributes,
		                                                        new String("system_default"));

		final String currentPath = XmlParserUtil.getValue("current_path", attributes,
		                                                           new String("date_time"));

		final String imageFolder = XmlParserUtil.getValue("image_folder", attributes,
		                                                           new String(""));

		// A new StackDestination replaces any earlier one, so missing attributes fall back to the
		// defaults above.
		StackDestination stackDestination = new StackDestination(this.protocol);
		stackDestination.setBase_path(basePath);
		stackDestination.setCurrent_path(currentPath);
		stackDestination.setImage_folder(imageFolder);
		this.protocol.setStackDestination(stackDestination);
	}

	private void _parseOutputReport(Attributes attributes)
	{
		// A Report with no name adds nothing.
		final String name = XmlParserUtil.getValue("name", attributes, "");
		final String type = XmlParserUtil.getValue("type", attributes, "custom");

		if (!name.isEmpty())
		{
			final Path reportPath;
			// Only the exact type "system" uses the system report folder; any other type, or none,
			// uses the custom folder.
			if (type.equals("system"))
			{
				reportPath = Paths.get(ReportPathWrapper.getSystemReportDir());
			}
			else
			{
				// Set default report path to custom.
				reportPath = Paths.get(ReportPathWrapper.getCustomReportDir());
			}

			// The report file name gets the .xatt extension, so name "Summary" with type "system"
			// points to Summary.xatt in the system report folder; the given type string is kept on
			// the wrapper.
			ReportPathWrapper selectedReport = new ReportPathWrapper(reportPath.resolve(name + ".xatt"), type);
			selectedReport.setSelected(true);
			// Selected reports are appended to the output's report list, so each Report tag adds
			// one entry.
			this.protocol.getOutput().getReports().add(selectedReport);
		}
	}

	private void _parseOutput(Attributes attributes)
	{
		// A missing image_format falls back to ProtocolConfigConstants.IMAGE_FORMAT, and the two
		// save flags default to false.
		final String imageFormat = XmlParserUtil.getValue("image_format", attributes,
		                                                           ProtocolConfigConstants.IMAGE_FORMAT);
		final Boolean save3DImageInDV = XmlParserUtil.getValue("save_3d_image_in_dv",
		                                                                 attributes, new Boolean(false));

		final Boolean saveAsCellProfiler = XmlParserUtil.getValue("save_as_cellprofiler",
		                                                                    attributes, new Boolean(false));

		final Output output = this.protocol.getOutput();

		output.setImage_format(imageFormat);
		output.setSave3DImageAsDV(save3DImageInDV);
		output.setSaveAsCellProfiler(saveAsCellProfiler);
	}

	private void _parseAcquisitionMapExclude(Attributes attributes)
	{
		// Row and column default to 1; fields is a comma-separated list of field indices.
		final Integer row = XmlParserUtil.getValue("row", attributes, new Integer(1));
		final Integer col = XmlParserUtil.getValue("col", attributes, new Integer(1));
		final String fields = XmlParserUtil.getValue("fields", attributes, "");

		ExcludeMutable exclude = new ExcludeMutable(this.protocol);
		exclude.setCol(col);
		exclude.setRow(row);

		final List<Integer> fieldList = new ArrayList<Integer>();
		// An empty or missing fields attribute becomes the single marker -1, which the root end
		// tag expands to every field index.
		if (fields == null || fields.equals(""))
		{
			// Exclude all fields.
			fieldList.add(-1);
		}
		else
		{
			// "1,3" gives [1, 3]; each part is passed to Integer.parseInt as is, so a space or
			// non-digit makes it throw NumberFormatException.
			final String[] fieldArray = fields.split(",");
			for (String field : fieldArray)
			{
				fieldList.add(Integer.parseInt(field));
			}
		}
		exclude.setFields(fieldList);

		// Added to the set created by the AcquisitionMap start tag, which must come before any
		// Exclude.
		m_Excludes.add(exclude);
	}

	private void _parseAcquisitionModeDirection(Attributes attributes)
	{
		// A missing value gives the direction "Horizontal Snake".
		final String value = XmlParserUtil.getValue("value", attributes,
		                                                     new String("Horizontal Snake"));
		final Direction direction = new Direction(this.protocol);
		direction.setValue(value);
		this.protocol.getPlateMap().getAcquisitionMode().setDirection(direction);
	}

	private void _parseAcquisitionModeFieldOffsetsOffsetPoint(Attributes attributes)
	{
		// Missing x, y or index default to zero; the point goes into the set created at the
		// FieldOffsets start tag.
		final Double x = XmlParserUtil.getValue("x", attributes, new Double(0.0));
		final Double y = XmlParserUtil.getValue("y", attributes, new Double(0.0));
		final int index = XmlParserUtil.getValue("index", attributes, new Integer(0));

		OffsetPoint offsetPoint = new OffsetPoint(this.protocol);
		offsetPoint.setX(x);
		offsetPoint.setY(y);
		offsetPoint.setIndex(index);
		m_Offset_points.add(offsetPoint);
	}

	private void _parseAcquisitionModeFieldOffsetsAbsPoint(Attributes attributes)
	{
		final Double x = XmlParserUtil.getValue("x", attributes, new Double(0.0));
		final Double y = XmlParserUtil.getValue("y", attributes, new Double(0.0));
		// z_initial is null when the attribute is absent and only read when present, so the model
		// can tell a missing z from z equal to 0.0.
		final Double z_initial = (attributes.getIndex("z_initial") == -1 ? null : XmlParserUtil.getValue("z_initial",
		                                                                                                            attributes, new Double(
		                                                                                                            0.0)));
		// Requires the FieldSetupModel created at the PointList start tag.
		m_FieldSetupModel.addPointListField(x, y, z_initial);
	}

	private void _parseAcquisitionModeFieldOffsets(Attributes attributes)
	{
		final String DEBUG_MODE_NO = "1";
		// The field count stays a string and defaults to "1"; the root end tag parses it when
		// expanding excludes.
		final String numberOfFields = XmlParserUtil.getValue("number_of_fields",
		                                                              attributes, new String("1"));
		String mode = XmlParserUtil.getValue("mode", attributes,
		                                              new String(ProtocolConfigConstants.ACQUISITIONMODE_MODE_FORMATION));
		final String incellMode = XmlParserUtil.getValue("incell_mode",
		                                                          attributes, new String(""));
		final String customLocX = XmlParserUtil.getValue("custom_loc_x",
		                                                          attributes, new String("0."));
		final String customLocY = XmlParserUtil.getValue("custom_loc_y",
		                                                          attributes, new String("0."));
		final String weight = XmlParserUtil.getValue("weight", attributes,
		                                                      new String(ProtocolConfigConstants.ACQUISITIONMODE_MODE_USERDEFINED));
		final String margin = XmlParserUtil.getValue("margin", attributes,
		                                                      new String("0."));
		final Boolean flexNumFields = XmlParserUtil.getValue("flex_num_fields",
		                                                               attributes, new Boolean(false));
		final String pattern = XmlParserUtil.getValue("pattern", attributes,
		                                                       ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_RASTER.text());
		final Boolean fieldSelection = XmlParserUtil.getValue("field_selection",
		                                                                attributes, new Boolean(false));

		// A non-empty incell_mode takes priority over mode, so mode "A" with incell_mode "B"
		// stores "B".
		if (incellMode != null && !incellMode.isEmpty())
		{
			mode = incellMode;
		}

		// A new FieldOffsets is created each time and kept in m_FieldOffsets until the end tag
		// installs it.
		m_FieldOffsets = new FieldOffsets(this.protocol);
		m_FieldOffsets.setCustom_loc_x(customLocX);
		m_FieldOffsets.setCustom_loc_y(customLocY);
		m_FieldOffsets.setMargin(margin);
		m_FieldOffsets.setMode(mode);
		m_FieldOffsets.setNumber_of_fields(numberOfFields);
		m_FieldOffsets.setWeight(weight);
		m_FieldOffsets.setFlex_num_fields(flexNumFields);
		m_FieldOffsets.setPattern(pattern);
		m_FieldOffsets.setAllowFieldSelection(fieldSelection);
	}

	private void _parseAcquisitionModePointList(Attributes attributes)
	{
		final String DEBUG_MODE_NO = "1";
		final String numberOfFields = XmlParserUtil.getValue("number_of_fields",
		                                                              attributes, new String("1"));
		String mode = XmlParserUtil.getValue("mode", attributes,
		                                              new String(ProtocolConfigConstants.ACQUISITIONMODE_MODE_FORMATION));
		final String incellMode = XmlParserUtil.getValue("incell_mode",
		                                                          attributes, new String(""));
		final String pattern = XmlParserUtil.getValue("pattern", attributes,
		                                                       ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_RASTER.text());

		// As for FieldOffsets, a non-empty incell_mode overrides mode.
		if (incellMode != null && !incellMode.isEmpty())
		{
			mode = incellMode;
		}

		// PointList keeps only mode, field count and pattern from the tag; custom location, margin
		// and weight are set to "0.0", and flexible field count and field selection are turned
		// off.
		m_FieldOffsets = new FieldOffsets(this.protocol);
		m_FieldOffsets.setCustom_loc_x("0.0");
		m_FieldOffsets.setCustom_loc_y("0.0");
		m_FieldOffsets.setMargin("0.0");
		m_FieldOffsets.setMode(mode);
		m_FieldOffsets.setNumber_of_fields(numberOfFields);
		m_FieldOffsets.setWeight("0.0");
		m_FieldOffsets.setFlex_num_fields(false);
		m_FieldOffsets.setPattern(pattern);
		m_FieldOffsets.setAllowFieldSelection(false);
	}

	private void _parseAcquisitionModeShifting(Attributes attributes)
	{
		final float shift_x = (float) (0.0);
		final float shift_y = (float) (0.0);

		// Missing shift_x or shift_y give zero shifts.
		final float x = XmlParserUtil.getValue("shift_x", attributes, new Float(shift_x)).floatValue();
		final float y = XmlParserUtil.getValue("shift_y", attributes, new Float(shift_y)).floatValue();

		final Shifting shifting = new Shifting(this.protocol);
		shifting.setShift_x(x);
		shifting.setShift_y(y);

		this.protocol.getPlateMap().getAcquisitionMode().setShifting(shifting);
	}

	private void _parseAcquisitionModeSpacing(Attributes attributes)
	{
		// A missing spacing_percentage gives -1.7976931348623157E+308, the most negative finite
		// double; spacing_x and spacing_y default to zero.
		final Double percentage = XmlParserUtil.getValue("spacing_percentage", attributes,
		                                                          new Double(-1.7976931348623157E+308));
		final Double x = XmlParserUtil.getValue("spacing_x", attributes, new Double(0.0));
		final Double y = XmlParserUtil.getValue("spacing_y", attributes, new Double(0.0));

		final Spacing spacing = new Spacing(this.protocol);

		spacing.setSpacing_percentage(percentage);
		spacing.setSpacing_x(x);
		spacing.setSpacing_y(y);

		this.protocol.getPlateMap().getAcquisitionMode().setSpacing(spacing);
	}

	private void _parseAcquisitionModeLayout(Attributes attributes)
	{
		// Rows and columns default to -1, and only positive values are set, so missing or
		// non-positive counts leave Layout's own values.
		final int rows = (XmlParserUtil.getValue("rows", attributes,
		                                                   new Integer(-1))).intValue();

		final int columns = (XmlParserUtil.getValue("columns", attributes,
		                                                      new Integer(-1))).intValue();

		final Layout layout = new Layout(this.protocol);
		if (rows > 0)
			layout.setRows(rows);
		if (columns > 0)
			layout.setColumns(columns);

		this.protocol.getPlateMap().getAcquisitionMode().setLayout(layout);
	}

	private void _parseControlWellType(Attributes attributes)
	{
		// A type without a name is skipped.
		final String name = XmlParserUtil.getValue(ControlWellType.CONTROL_WELL_TYPE_NAME_ATT_TAG, attributes, "");
		if (name != null && !name.isEmpty())
		{
			final String rescan = XmlParserUtil.getValue(ControlWellType.CONTROL_WELL_TYPE_RESCAN_ATT_TAG, attributes,
			                                                      ControlWellType.CONTROL_WELL_FCN_ALWAYS_STR);
			// A later type with the same name replaces the earlier one in the map.
			m_ControlWellTypes.put(name, new ControlWellType(name, ControlWellFunction.fromString(rescan.toLowerCase()), null));
		}
	}

	private void _parseControlWell(Attributes attributes)
	{
		final String wellId = XmlParserUtil.getValue(ControlWellType.CONTROL_WELL_WELLID_ATT_TAG, attributes, "");
		// A control well without a well id is skipped.
		if (wellId != null && !wellId.isEmpty())
		{
			final String typeName = XmlParserUtil.getValue(ControlWellType.CONTROL_WELL_TYPE_ATT_TAG, attributes, "");
			ControlWellType type = m_ControlWellTypes.get(typeName);
			// A type name that was not declared earlier, or is empty, gives a new "Positive" type
			// with the "always" function and the standard green foreground colour.
			if (type == null)
			{
				type = new ControlWellType("Positive", ControlWellFunction.fromString(ControlWellType.CONTROL_WELL_FCN_ALWAYS_STR),
				                           IUIResources.getStandardColor(IUIResources.StandardColor.GREEN_FOREGROUND));
			}
			// The same well id given twice keeps the type of the last tag.
			m_ControlWells.put(wellId, type);
		}
	}

	private void _parseNamingColumns(Attributes attributes)
	{
		// Column naming fields default to empty strings and go into the set created by the
		// NamingConvention start tag.
		final String type = XmlParserUtil.getValue("type", attributes, "");
		final String prefix = XmlParserUtil.getValue("prefix", attributes, "");
		final String begin = XmlParserUtil.getValue("begin", attributes, "");
		final String format = XmlParserUtil.getValue("format", attributes, "");

		final RowColNaming acqRowColNaming = new RowColNaming(this.protocol);
		acqRowColNaming.setBegin(begin);
		acqRowColNaming.setFormat(format);
		acqRowColNaming.setPrefix(prefix);
		acqRowColNaming.setType(type);
		m_NamingColumns.add(acqRowColNaming);
	}

	private void _parseNamingRows(Attributes attributes)
	{
		// Row naming fields default to empty strings and go into the set created by the
		// NamingConvention start tag.
		final String type = XmlParserUtil.getValue("type", attributes, "");
		final String prefix = XmlParserUtil.getValue("prefix", attributes, "");
		final String begin = XmlParserUtil.getValue("begin", attributes, "");
		final String format = XmlParserUtil.getValue("format", attributes, "");

		final RowColNaming acqRowColNaming = new RowColNaming(this.protocol);
		acqRowColNaming.setBegin(begin);
		acqRowColNaming.setFormat(format);
		acqRowColNaming.setPrefix(prefix);
		acqRowColNaming.setType(type);
		m_NamingRows.add(acqRowColNaming);
	}

	private void _parseNamingConvention(Attributes attributes)
	{
		// Rows and columns default to 1 and are written into the plate map's existing naming
		// convention.
		final NamingConvention convention = this.protocol.getPlateMap().getNamingConvention();

		final int rows = XmlParserUtil.getValue("rows", attributes, new Integer(1)).intValue();

		final int columns = XmlParserUtil.getValue("columns", attributes, new Integer(1)).intValue();

		final String type = XmlParserUtil.getValue("type", attributes, "");

		convention.setRows(rows);
		convention.setColumns(columns);
		convention.setType(type);
	}

	private void _parseSegmentationParameters(Attributes attributes)
	{
		final SegmentationParameters segParams = this.protocol.getPlateMap().getSegmentationParameters();

		// Defaults: 10000 cells, area 100 to 1000000 µm², sensitivity 3, "Enhanced" method, cell
		// count forced, wave index 0.
		final int numberCells = XmlParserUtil.getValue("number_of_cells", attributes, new Integer(10000)).intValue();
		final int minCellArea_um2 = XmlParserUtil.getValue("nucleus_area_microns2", attributes, new Integer(100)).intValue();
		final int maxCellArea_um2 = XmlParserUtil.getValue("max_area_microns2", attributes, new Integer(1000000)).intValue();
		final double sensitivity = XmlParserUtil.getValue("sensitivity", attributes, new Double(3.0)).doubleValue();
		final String segmentationMethod = XmlParserUtil.getValue("segmentation_method", attributes, "Enhanced");
		final Boolean forceCellCount = XmlParserUtil.getValue("force_cell_count", attributes, new Boolean(true));
		final String filterset = XmlParserUtil.getValue("filterset", attributes, "");
		final int waveIndex = XmlParserUtil.getValue("wave_index", attributes, new Integer(0)).intValue();

		segParams.setNumber_of_cells(numberCells);
		segParams.setMinCellArea_um2(minCellArea_um2);
		segParams.setMaxCellArea_um2(maxCellArea_um2);
		// sensitivity is read as a double but stored as an int by truncation, so 3.7 becomes 3.
		segParams.setSensitivity((int)sensitivity);
		segParams.setForce_cell_count(forceCellCount);
		segParams.setSegmentation_method(segmentationMethod);
		segParams.setFilterset(filterset);
		segParams.setWave_index(waveIndex);
	}

	private void _parseZDimensionParameters(Attributes attributes)
	{
		final ZDimensionParameters zParams = this.protocol.getPlateMap().getZdimensionsParameters();

		/* get the stack specifications from the xml file */
		final Boolean linked = XmlParserUtil.getValue("linked", attributes, new Boolean(false));
		final int sliceCount = XmlParserUtil.getValue("number_of_slices", attributes, new Integer(1)).intValue();
		// The step defaults to 0, so a stack without one has no spacing between slices.
		final double spacing = XmlParserUtil.getValue("step", attributes, new Double(0)).doubleValue();

		// The default start index centres the stack: -(5)/2 is -2 and -(4)/2 is -2, since Java
		// integer division truncates toward zero.
		final int start_index = XmlParserUtil.getValue("start_index", attributes, new Integer(-(sliceCount) / 2)).intValue();
		// The starting position is always 0.0; it is not read from the tag.
		final double starting_position = 0.0;

		zParams.setLinked(linked);
		zParams.setNumber_of_slices(sliceCount);
		zParams.setStep(spacing);
		zParams.setStarting_position(starting_position);
		zParams.setStart_index(start_index);
	}

	private void _parseTimePointLiquidOperation(Attributes attributes)
	{
		final LiquidOperation liquidOperation = new LiquidOperation(this.protocol);
		liquidOperation.setName(XmlParserUtil.getValue("name", attributes, ""));

		// Replaces any liquid operation already set on the current time point.
		m_TimePoint.setLiquidOperation(liquidOperation);
	}

	private void _parseTimePointAcqWave(Attributes attributes)
	{
		final int id = XmlParserUtil.getValue("id", attributes, new Integer(0)).intValue();
		// A missing id gives 0; the wave goes into the set created at the Events start tag.
		final AcqWave acqWave = new AcqWave(this.protocol, id);
		m_AcqWaves.add(acqWave);
	}

	private void _parseTimePoint(Attributes attributes)
	{
		// A new time point is created for each TimePoint tag and appended at its end tag.
		m_TimePoint = new TimePoint(this.protocol);
		final int index = (XmlParserUtil.getValue("index", attributes,
		                                                    new Integer(0))).intValue();
		m_TimePoint.setIndex(index);

		// The planned acquisition time is read from the ms attribute as a long, defaulting to 0.
		final long plannedAcqTime_ms = (XmlParserUtil.getValue("ms", attributes,
		                                                              new Long(0L))).longValue();
		m_TimePoint.setPlannedAcqTime_ms(plannedAcqTime_ms);
		
		final String isSelected = XmlParserUtil.getValue("selected", attributes, "");
		// Selection is only set when the attribute is present; Boolean.parseBoolean treats any
		// text other than "true" in any case as false.
		if (isSelected != null && isSelected.length() > 0)
			m_TimePoint.setSelected(java.lang.Boolean.parseBoolean(isSelected));
	}

	private void _parseWave(Attributes attributes)
	{
		final String emmission = XmlParserUtil.getValue("emission_filter", attributes, "");

		final String excitation = XmlParserUtil.getValue("excitation_filter", attributes, "");

		final int id = XmlParserUtil.getValue("id", attributes, new Integer(0)).intValue();

		// A missing id gives 0 and missing filters give empty names; the wave joins the list made
		// at the TimeSchedule start tag.
		final Wave wave = new Wave(this.protocol, id, excitation, emmission);

		m_Waves.add(wave);
	}

	private void _parseTimeSchedule(Attributes attributes)
	{
		final String modeName = XmlParserUtil.getValue("mode", attributes, "");

		final String incellModeName = XmlParserUtil.getValue("incell_mode", attributes, "");

		final String timeUnit = XmlParserUtil.getValue("time_unit", attributes, "");

		final String enabled = XmlParserUtil.getValue("enabled", attributes, "");

		final String hms = XmlParserUtil.getValue("displayHms", attributes, "");

		final String incubateBetweenTimePoints = XmlParserUtil.getValue("incubate_between_time_points",
		                                                                attributes, "");

		final double burstDuration = (XmlParserUtil.getValue("burst_duration", attributes,
		                                                              new Double(10.0))).doubleValue();

		final int burstImageCount = (XmlParserUtil.getValue("burst_count", attributes,
		                                                              new Integer(100))).intValue();

		final String mode;
		// As in field offsets, a non-empty incell_mode overrides mode.
		if (incellModeName == null || incellModeName.isEmpty())
		{
			mode = modeName;
		}
		else
		{
			mode = incellModeName;
		}

		final TimeSchedule timeSchedule = this.protocol.getPlateMap().getTimeSchedule();
		// The string flags go through Boolean.parseBoolean, so a missing or empty attribute gives
		// false.
		timeSchedule.setEnabled(java.lang.Boolean.parseBoolean(enabled));
		timeSchedule.setDisplayHms(java.lang.Boolean.parseBoolean(hms));
		timeSchedule.setModeName(mode);
		timeSchedule.setTime_unit(timeUnit);
		timeSchedule.setIncubate_between_time_points(java.lang.Boolean.parseBoolean(incubateBetweenTimePoints));
		// A missing burst duration gives 10.0 seconds, and a missing burst count gives 100 images.
		timeSchedule.setBurstDuration_sec(burstDuration);
		timeSchedule.setBurstImageCount(burstImageCount);
	}

	private void _parseSpecimen(Attributes attributes)
	{
		final String onSlideValue = XmlParserUtil.getValue("on_slide", attributes, "");

		final Double thickness = XmlParserUtil.getValue("expected_thickness", attributes,
		                                                         new Double(10.0));
		final String unitValue = XmlParserUtil.getValue("unit", attributes, "");

		Double thickness_um = thickness;
		// Only "mm" in any case is converted; 0.02 mm becomes 20 µm, and any other unit is taken
		// as µm.
		if (unitValue.equalsIgnoreCase("mm"))
			thickness_um = thickness * 1000;

		Specimen specimen = this.protocol.getSpecimen();
		// on_slide is true only for the text "true" in any case.
		specimen.setOn_slide(Boolean.parseBoolean(onSlideValue));
		specimen.setExpected_thickness_um(thickness_um);

	}

	private void _parseDeconvolution(Attributes attributes)
	{
		final String method = XmlParserUtil.getValue("method", attributes, "");
		final int number_cycles = (XmlParserUtil.getValue("number_cycles", attributes,
		                                                            new Integer(5))).intValue();
		final boolean normalizeInt = (XmlParserUtil.getValue("normalize_intensity", attributes,
		                                                               new Boolean(true))).booleanValue();
		final double cameraIntensityOffset = (XmlParserUtil.getValue("camera_intensity_offset",
		                                                                      attributes, new Double(100.0))).doubleValue();
		final boolean correctBleaching = (XmlParserUtil.getValue("correct_bleaching",
		                                                                   attributes, new Boolean(false))).booleanValue();

		final boolean replaceZline = (XmlParserUtil.getValue("replace_zlines", attributes,
		                                                                 new Boolean(false))).booleanValue();
		final boolean smoothZline = (XmlParserUtil.getValue("smooth_zlines", attributes,
				new Boolean(false))).booleanValue();

		final String noise_filtering = XmlParserUtil.getValue("noise_filtering",
		                                                               attributes,
		                                                               ProtocolConfigConstants.NoiseFiltering.noiseFilteringOption()[0]);

		final Deconvolution deconvolution = this.protocol.getDeconvolution();
		deconvolution.setMethod(method);
		deconvolution.setNumber_cycles(number_cycles);
		deconvolution.setNormalize_intensity(normalizeInt);
		deconvolution.setCamera_intensity_offset(cameraIntensityOffset);
		deconvolution.setNoise_filtering(noise_filtering);
		deconvolution.setReplace_zlines(replaceZline);
		deconvolution.setSmooth_zlines(smoothZline);
		deconvolution.setCorrect_bleaching(correctBleaching);
	}

	private void _parsePlateHeater(Attributes attributes)
	{
		final String use = XmlParserUtil.getValue("use", attributes, "");
		double temperature = (XmlParserUtil.getValue("temperature", attributes,
		                                                      new Double(-1.0))).doubleValue();
		final String useLidHeater = XmlParserUtil.getValue("use_lid_heater", attributes, "");
		final Boolean recordPlateHeaterTemps = XmlParserUtil.getValue("record",
		                                                                        attributes, new Boolean(false));
		final String unit = XmlParserUtil.getValue("unit", attributes, "");

		// Any unit text containing F or f is treated as Fahrenheit and converted by (t - 32) times
		// 5/9, so 98.6 becomes 37.0 °C; any other unit is taken as Celsius.
		if (unit.contains("F") || unit.contains("f"))
		{
			temperature = (temperature - 32.0) * 0.5555555555555556;
		}

		// A new PlateHeater replaces any earlier one, and the string flags go through
		// Boolean.parseBoolean.
		PlateHeater plateHeater = new PlateHeater(this.protocol);
		plateHeater.setUse(java.lang.Boolean.parseBoolean(use));
		plateHeater.setUse_lid_heater(java.lang.Boolean.parseBoolean(useLidHeater));
		plateHeater.setTemperature_C(temperature);
		plateHeater.setRecordPlateHeaterTemperatures(recordPlateHeaterTemps);
		this.protocol.setPlateHeater(plateHeater);
	}

	private void _parseLiquidHandling(Attributes attributes)
	{
		final LiquidHandling liquidHandling = this.protocol.getPlateMap().getLiquidHandling();

		final String fromBottle = XmlParserUtil.getValue("from_bottle", attributes, "");

		final String plateName = XmlParserUtil.getValue("plate_name", attributes, "");

		liquidHandling.setFrom_bottle(java.lang.Boolean.parseBoolean(fromBottle));
		// An empty plate name is stored as null.
		liquidHandling.setPlate_name((plateName != null && plateName.length() > 0) ? plateName : null);
	}

	private void _parseOperation(Attributes attributes)
	{
		final String title = XmlParserUtil.getValue("title", attributes, "");

		final String isPreExperiment = XmlParserUtil.getValue("pre_experiment", attributes, "");

		final String isPostExperiment = XmlParserUtil.getValue("post_experiment", attributes, "");

		final String isEndRowColumn = XmlParserUtil.getValue("end_row_column", attributes, "");
		// A missing id gives 0; LiquidHandling's end tag passes the operations to
		// ImageStackXMLUtils._sortOperationsById by this id.
		final int id = XmlParserUtil.getValue("id", attributes, new Integer(0)).intValue();

		// Each Operation tag creates a new m_Operation, and the Operation end tag appends it to
		// m_Operations.
		m_Operation = new Operation(this.protocol);
		m_Operation.setTitle(title);
		m_Operation.setPre_experiment(java.lang.Boolean.parseBoolean(isPreExperiment));
		m_Operation.setPost_experiment(java.lang.Boolean.parseBoolean(isPostExperiment));
		m_Operation.setEnd_row_column(java.lang.Boolean.parseBoolean(isEndRowColumn));
		m_Operation.setId(id);
	}

	private void _parseLiquidEvent(Attributes attributes)
	{
		final String name = XmlParserUtil.getValue("name", attributes, "");
		// An event without a name is skipped, and a name that matches none of the five kinds below
		// adds nothing.
		if (name != null && name.length() > 0)
		{
			final int id = XmlParserUtil.getValue("id", attributes, new Integer(0)).intValue();

			// Names match in any case, but the name is stored as written, so "dispense" stays
			// lower-case on the event.
			if (name.equalsIgnoreCase("Dispense"))
			{
				final Dispense dispense = new Dispense(this.protocol);
				dispense.setName(name);
				dispense.setId(id);

				final int volume = XmlParserUtil.getValue("volume", attributes, new Integer(0)).intValue();

				// Dispense defaults: volume, delay, flow rate and height 0, no contact dispensing,
				// no mixing, 3 mixing cycles, mixing volume 10.
				final boolean contactDispensing = (XmlParserUtil.getValue("contact_dispensing", attributes, new Boolean(
				                                                                                                                  false))).booleanValue();

				final boolean mixing = XmlParserUtil.getValue("mixing", attributes, new Boolean(false)).booleanValue();

				final int delay = XmlParserUtil.getValue("delay", attributes, new Integer(0)).intValue();

				final int flowRate = XmlParserUtil.getValue("flow_rate", attributes, new Integer(0)).intValue();

				final int mixingCycles = XmlParserUtil.getValue("mixing_cycles", attributes, new Integer(3)).intValue();

				final int mixingVolume = XmlParserUtil.getValue("mixing_volume", attributes, new Integer(10)).intValue();

				final double dispenseHeight_mm = XmlParserUtil.getValue("dispense_height", attributes, new Double(0.0)).doubleValue();

				final String dispenseOffCenter = XmlParserUtil.getValue("dispense_off_center", attributes, "");

				dispense.setVolume_ul(volume);
				dispense.setContact_dispensing(contactDispensing);
				dispense.setDelay_sec(delay);
				dispense.setFlow_rate(flowRate);
				dispense.setDispense_height_MM(dispenseHeight_mm);
				dispense.setDispense_off_center(java.lang.Boolean.parseBoolean(dispenseOffCenter));
				dispense.setMixing(mixing);
				dispense.setMixingCycles(mixingCycles);
				dispense.setMixingVolume_ul(mixingVolume);

				m_LiquidEvents.add(dispense);
			}
			else if (name.equalsIgnoreCase("Flush"))
			{
				final Flush flush = new Flush(this.protocol);
				flush.setName(name);
				flush.setId(id);
				m_LiquidEvents.add(flush);
			}
			else if (name.equalsIgnoreCase("Prime"))
			{
				final Prime prime = new Prime(this.protocol);
				prime.setName(name);
				prime.setId(id);
				m_LiquidEvents.add(prime);
			}
			else if (name.equalsIgnoreCase("Wash"))
			{
				final Wash wash = new Wash(this.protocol);
				wash.setName(name);
				wash.setId(id);
				// A wash only reads its volume, defaulting to 0.
				wash.setVolume_ul(XmlParserUtil.getValue("volume", attributes, new Integer(0)).intValue());
				m_LiquidEvents.add(wash);
			}
			else if (name.equalsIgnoreCase("Aspirate"))
			{
				final Aspirate aspirate = new Aspirate(this.protocol);
				aspirate.setName(name);
				aspirate.setId(id);

				final int volume = XmlParserUtil.getValue("volume", attributes, new Integer(0)).intValue();

				// The speed attribute is stored as the aspirate flow rate in µl per second.
				final int flowRate_ul_psec = XmlParserUtil.getValue("speed", attributes, new Integer(0)).intValue();

				final int delay_sec = XmlParserUtil.getValue("delay", attributes, new Integer(0)).intValue();

				aspirate.setVolume_ul(volume);
				aspirate.setFlowRate_ul_psec(flowRate_ul_psec);
				aspirate.setDelay_sec(delay_sec);

				m_LiquidEvents.add(aspirate);
			}
		}
	}

	private void _parseLaserAutoFocus(Attributes attributes)
	{
		// A new LaserAutoFocus replaces any earlier one and is disabled by default.
		final Boolean enabled = XmlParserUtil.getValue("enabled", attributes, new Boolean(false));
		final LaserAutoFocus laserAutoFocus = new LaserAutoFocus(this.protocol);
		laserAutoFocus.setEnabled(enabled);

		double powerLevel_frac = XmlParserUtil.getValue("power_level", attributes, new Double(0.1)).doubleValue();
		// The power level is kept to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0; a
		// missing value gives 0.1.
		if (powerLevel_frac > 1)
		{
			powerLevel_frac = 1;
		}
		else if (powerLevel_frac < 0)
		{
			powerLevel_frac = 0;
		}
		laserAutoFocus.setPowerLevel_frac(powerLevel_frac);

		this.protocol.setLaserAutoFocus(laserAutoFocus);
	}

	private void _parseSoftwareAutoFocus(Attributes attributes)
	{
		final Boolean enabled = XmlParserUtil.getValue("enabled", attributes, new Boolean(false));
		final Boolean refocusEachTimePoint = XmlParserUtil.getValue("refocusEachTimePoint", attributes, new Boolean(false));
		// Search range defaults to 10.0 and the initial focus to 5.0, read from init_stepping.
		final double maxSearchRange_cc = XmlParserUtil.getValue("max_search_range", attributes, new Double(10.0)).doubleValue();
		final double minStepping_cc = XmlParserUtil.getValue("min_stepping", attributes, new Double(2.0)).doubleValue();
		final double initFocus_cc = XmlParserUtil.getValue("init_stepping", attributes, new Double(5.0)).doubleValue();
		
		SoftwareAutoFocus softwareAutoFocus = new SoftwareAutoFocus(this.protocol);
		softwareAutoFocus.setEnabled(enabled);
		softwareAutoFocus.setRefocusEachTimePoint(refocusEachTimePoint);
		softwareAutoFocus.setInitFocus_cc(initFocus_cc);
		softwareAutoFocus.setMax_search_range_cc(maxSearchRange_cc);
		
		// Mode defaults to "Adaptive" with value "Large"; focus channel defaults to
		// ProtocolConfigConstants.FOCUS_FIRST_CHANNEL, and both skip counts default to "1".
		String modeType = XmlParserUtil.getValue("mode_type", attributes, new String("Adaptive"));
		String modeValue = XmlParserUtil.getValue("mode_value", attributes, new String("Large"));
		String focus_channel = XmlParserUtil.getValue("focus_wavelength", attributes, new String(ProtocolConfigConstants.FOCUS_FIRST_CHANNEL));
		String skip_field = XmlParserUtil.getValue("skip_field", attributes, new String("1"));
		String skip_well = XmlParserUtil.getValue("skip_well", attributes, new String("1"));
		
		softwareAutoFocus.setMode(modeType, modeValue);
		softwareAutoFocus.setFocus_channel(focus_channel);
		softwareAutoFocus.setSkip_field(skip_field);
		softwareAutoFocus.setSkip_well(skip_well);

		// A new SoftwareAutoFocus replaces any earlier one.
		this.protocol.setSoftwareAutofocus(softwareAutoFocus);
	}

	private void _parsePlateWellSpacing(Attributes attributes)
	{
		// Spacing defaults to 9.0 in the default unit mm.
		double horizontalVal = XmlParserUtil.getValue("horizontal", attributes, new Double(9.0)).doubleValue();
		double verticalVal = XmlParserUtil.getValue("vertical", attributes, new Double(9.0)).doubleValue();
		final String unit = XmlParserUtil.getValue("unit", attributes, "mm");

		// Only the unit text "µm" (any case) is converted, so 4500 µm becomes 4.5 mm; any other
		// unit is taken as millimetres.
		if (unit.equalsIgnoreCase("µm"))
		{
			horizontalVal = horizontalVal / 1000.0;
			verticalVal = verticalVal / 1000.0;
		}

		m_Plate.setWellSpacingHorizontal_MM(horizontalVal);
		m_Plate.setWellSpacingVertical_MM(verticalVal);
	}

	private void _parsePlateTopLeftWellCenterOffset(Attributes attributes)
	{
		// The offset defaults to 2.0 mm in each direction; µm values are divided by 1000.
		double horizontalVal = XmlParserUtil.getValue("horizontal", attributes, new Double(2.0)).doubleValue();
		double verticalVal = XmlParserUtil.getValue("vertical", attributes, new Double(2.0)).doubleValue();
		final String unit = XmlParserUtil.getValue("unit", attributes, "mm");

		if (unit.equalsIgnoreCase("µm"))
		{
			horizontalVal = horizontalVal / 1000.0;
			verticalVal = verticalVal / 1000.0;
		}

		m_Plate.setTopLeftWellCenterOffsetHorizontal_MM(horizontalVal);
		m_Plate.setTopLeftWellCenterOffsetVertical_MM(verticalVal);
	}

	private void _parsePlateWellParameters(Attributes attributes)
	{
		final String shape = XmlParserUtil.getValue("shape", attributes, new String("Square"));
		final double sizeVal = XmlParserUtil.getValue("size", attributes, new Double(1000.0)).doubleValue();

		// Width and height default to -1 so a missing value can be detected.
		double widthVal = XmlParserUtil.getValue("width", attributes, new Double(-1)).doubleValue();

		double heightVal = XmlParserUtil.getValue("height", attributes, new Double(-1)).doubleValue();

		final String unit = XmlParserUtil.getValue("unit", attributes, "mm");

		// If either width or height is negative, both take the size value, so a tag with only size
		// 6.4 stores a 6.4 by 6.4 well.
		if (widthVal < 0 || heightVal < 0)
		{
			widthVal = sizeVal;
			heightVal = sizeVal;
		}
		// The µm conversion runs after the size fallback, so size 6400 µm gives 6.4 mm for both
		// sides.
		if (unit.equalsIgnoreCase("µm"))
		{
			widthVal = widthVal / 1000.0;
			heightVal = heightVal / 1000.0;
		}

		m_Plate.setWellParametersShape(shape);
		m_Plate.setWellParametersWidth_MM(widthVal);
		m_Plate.setWellParametersHeight_MM(heightVal);
	}

	private void _parsePlateWellVolume(Attributes attributes)
	{
		// Well volume is stored in µl as given, defaulting to 1000.0; no unit is read.
		double val = XmlParserUtil.getValue("value", attributes, new Double(1000.0)).doubleValue();

		m_Plate.setWellVolume_ul(val);
	}

	private void _parsePlateBottomHeight(Attributes attributes)
	{
		// The bottom height is stored in mm as given, with no unit conversion, defaulting to 1.0.
		Double val = XmlParserUtil.getValue("value", attributes, new Double(1.0));
		m_Plate.setBottomHeight_mm(val);

		double variabilityValue_um = (XmlParserUtil.getValue("variability", attributes,
		                                                              new Double(0.0))).doubleValue();
		// variability_um, when present, replaces variability; with neither present the value is
		// 0.0.
		variabilityValue_um = XmlParserUtil.getValue("variability_um", attributes, Double.valueOf(variabilityValue_um)).doubleValue();
		m_Plate.setBottomHeightVariability_um(variabilityValue_um);

	}

	private void _parsePlateBottomInterface(Attributes attributes)
	{
		final String name = XmlParserUtil.getValue("name", attributes, "");
		m_Plate.setSubstrateMaterial(name);
	}

	private void _parsePlateBottomThickness(Attributes attributes)
	{
		// Bottom thickness defaults to 1000.0 µm; "mm" values are multiplied by 1000, so 0.17 mm
		// becomes 170 µm.
		double val = XmlParserUtil.getValue("value", attributes, new Double(1000.0)).doubleValue();
		final String unit = XmlParserUtil.getValue("unit", attributes, "µm");

		if (unit.equalsIgnoreCase("mm"))
		{
			val *= 1000.0;
		}

		m_Plate.setBottomThickness_um(val);
	}

	private void _parsePlateHeight(Attributes attributes)
	{
		// Plate height defaults to 1 mm; µm values are divided by 1000.
		Double val = XmlParserUtil.getValue("value", attributes, new Double(1)).doubleValue();
		final String unit = XmlParserUtil.getValue("unit", attributes, "mm");

		if (unit.equalsIgnoreCase("µm"))
		{
			val /= 1000;
		}

		m_Plate.setPlateHeight_mm(val);
	}

	private void _parseSlideCoverslip(Attributes attributes)
	{
		// The coverslip defaults to the bottom position and 170 µm thickness; mm values are
		// multiplied by 1000.
		final String position = XmlParserUtil.getValue("position", attributes, new String("Bottom"));

		Double thicknessVal = XmlParserUtil.getValue("thickness", attributes, new Double(170.0));

		final String unit = XmlParserUtil.getValue("unit", attributes, "µm");

		if (unit.equalsIgnoreCase("mm"))
		{
			thicknessVal = thicknessVal * 1000;

		}

		m_Slide.setCoverSlipPosition(position);
		m_Slide.setCoverSlipThickness_um(thicknessVal);
	}

	private void _parseSlideTopLeftSampleAreaCenterOffset(Attributes attributes)
	{
		// The sample area offset defaults to 1.0 mm in each direction; µm values are divided by
		// 1000.
		Double horizontalVal = XmlParserUtil.getValue("horizontal", attributes, new Double(1.0));
		Double verticalVal = XmlParserUtil.getValue("vertical", attributes, new Double(1.0));

		final String unit = XmlParserUtil.getValue("unit", attributes, "mm");

		if (unit.equalsIgnoreCase("µm"))
		{
			horizontalVal = horizontalVal / 1000;
			verticalVal = verticalVal / 1000;

		}

		m_Slide.setTopLeftWellCenterOffsetHorizontal_MM(horizontalVal);
		m_Slide.setTopLeftWellCenterOffsetVertical_MM(verticalVal);
	}

	private void _parseSlideSampleAreaSpacing(Attributes attributes)
	{
		// Sample area spacing defaults to 1.0 mm in each direction; µm values are divided by 1000.
		Double horizontalVal = XmlParserUtil.getValue("horizontal", attributes, new Double(1.0));
		Double verticalVal = XmlParserUtil.getValue("vertical", attributes, new Double(1.0));

		final String unit = XmlParserUtil.getValue("unit", attributes, "mm");

		if (unit.equalsIgnoreCase("µm"))
		{
			horizontalVal = horizontalVal / 1000;
			verticalVal = verticalVal / 1000;

		}

		m_Slide.setWellSpacingHorizontal_MM(horizontalVal);
		m_Slide.setWellSpacingVertical_MM(verticalVal);

	}

	private void _parseSlideSampleAreaParameters(Attributes attributes)
	{
		final String shape = XmlParserUtil.getValue("shape", attributes, new String("Square"));

		Double sizeVal = XmlParserUtil.getValue("size", attributes, new Double(1.0));

		Double widthVal = XmlParserUtil.getValue("width", attributes, new Double(-1));

		Double heightVal = XmlParserUtil.getValue("height", attributes, new Double(-1));

		final String unit = XmlParserUtil.getValue("unit", attributes, "mm");

		// As for plate wells, a negative width or height makes both take the size value, which
		// defaults to 1.0.
		if (widthVal < 0 || heightVal < 0)
		{
			widthVal = sizeVal;
			heightVal = sizeVal;

		}

		// The µm conversion runs after the size fallback, so both sides are converted together.
		if (unit.equalsIgnoreCase("µm"))
		{
			widthVal = widthVal / 1000;
			heightVal = heightVal / 1000;

		}

		m_Slide.setWellParametersShape(shape);
		m_Slide.setWellParametersWidth_MM(widthVal);
		m_Slide.setWellParametersHeight_MM(heightVal);
	}

	private void _parseSlideInterface(Attributes attributes)
	{
		// The substrate material defaults to "Glass".
		final String name = XmlParserUtil.getValue("name", attributes, "Glass");
		m_Slide.setSubstrateMaterial(name);
	}

	private void _parseSlideBottomHeight(Attributes attributes, BoxerApplicationConfigInfo boxerApplicationConfigInfo)
	{
		// The default bottom height is the configured slide holder bottom height divided by 1000.
		Double val = (XmlParserUtil.getValue("value", attributes,
		                                              new Double(boxerApplicationConfigInfo.getSlideHolderBottomHeight() / 1000.0)));

		final double variability = Math.abs(XmlParserUtil.getValue("variability", attributes, new Double(0.0)).doubleValue());
		// variability_um, when present, replaces variability, and both are taken as absolute
		// values, so -5 is stored as 5.
		double variabilityValue_um = Math.abs((XmlParserUtil.getValue("variability_um", attributes,
		                                                                       Double.valueOf(variability))).doubleValue());

		final String unit = XmlParserUtil.getValue("unit", attributes, new String("mm"));

		// A µm unit divides the value by 1000, and this applies to the configured default as well
		// as to a given value.
		if (unit.equalsIgnoreCase("µm"))
		{
			val = val / 1000;
		}
		
		m_Slide.setBottomHeight_mm(val);
		m_Slide.setBottomHeightVariability_um(variabilityValue_um);
	}

	private void _parseSlideThickness(Attributes attributes)
	{
		// Slide thickness defaults to 1000 µm; "mm" values are multiplied by 1000.
		Double val = XmlParserUtil.getValue("value", attributes, new Double(1000));
		final String unit = XmlParserUtil.getValue("unit", attributes, "µm");

		if (unit.equalsIgnoreCase("mm"))
		{
			val = val * 1000;
		}
		m_Slide.setSlideThickness_um(val);
	}

	private void _parsePlate(Attributes attributes)
	{
		final String name = XmlParserUtil.getValue("name", attributes, "");

		final String version = XmlParserUtil.getValue("version", attributes, new String("1.0"));

		final Integer rows = XmlParserUtil.getValue("rows", attributes, new Integer(1));

		final Integer columns = XmlParserUtil.getValue("columns", attributes, new Integer(1));

		final String type = XmlParserUtil.getValue("SampleHolderType", attributes, "");

		// Only a SampleHolderType equal, in any case, to the SLIDE value makes a Slide; a missing
		// or different type makes a Plate.
		if (type != null
				&& type.length() > 0
				&& type.equalsIgnoreCase(ProtocolConfigConstants.SampleHolderType.SLIDE.value()))
		{
			// The flag is set together with m_Slide, so the slide geometry parsers always have an
			// object to write into.
			m_InSlide = true;

			m_Slide = new Slide(this.protocol);
			m_Slide.setName(name);
			m_Slide.setVersion(version);
			m_Slide.setRows(rows);
			m_Slide.setColumns(columns);
			// The slide records its holder type; the plate branch below does not set one.
			m_Slide.setSampleHolderType(type);

			m_Device = m_Slide;
		}
		else
		{
			// The flag is set together with m_Plate, so the plate geometry parsers always have an
			// object to write into.
			m_InPlate = true;

			m_Plate = new Plate(this.protocol);
			m_Plate.setName(name);
			m_Plate.setVersion(version);
			m_Plate.setRows(rows);
			m_Plate.setColumns(columns);
			m_Device = m_Plate;

		}

	}

	private void _parseCombining(Attributes attributes)
	{
		// String flags go through Boolean.parseBoolean, and numeric settings default to 0.
		final String version = XmlParserUtil.getValue("version", attributes, "");

		final String enabled = XmlParserUtil.getValue("enabled", attributes, "");

		final int planes = XmlParserUtil.getValue("planes", attributes, new Integer(0)).intValue();

		final String adjust = XmlParserUtil.getValue("adjust", attributes, "");

		final String brightBackground = XmlParserUtil.getValue("bright_background", attributes, "");

		final String auto = XmlParserUtil.getValue("auto", attributes, "");

		final int dataWeightPercent = (XmlParserUtil.getValue("data_weight_percent", attributes, new Integer(
		                                                                                                   0))).intValue();
		final double stepSize = XmlParserUtil.getValue("step_size", attributes, new Double(0)).doubleValue();

		final String startAt = XmlParserUtil.getValue("start_at", attributes, "");

		final double phaseContrastHighPassFilter = XmlParserUtil.getValue("phase_contrast_high_pass_filter", attributes, new Double(0)).doubleValue();

		final int phaseContrastInvertPhaseOut = XmlParserUtil.getValue("phase_contrast_invert_phase_out", attributes, new Integer(0)).intValue();

		final int phaseContrastIlluminationType = XmlParserUtil.getValue("phase_contrast_illumination_type", attributes, new Integer(0)).intValue();

		final double dicContrastAngle = XmlParserUtil.getValue("dic_contrast_angle", attributes, new Double(0)).doubleValue();

		final int dicModulationMode = XmlParserUtil.getValue("dic_modulation_mode", attributes, new Integer(0)).intValue();

		final double dicAbsorption = XmlParserUtil.getValue("dic_absorption", attributes, new Double(0)).doubleValue();

		final double dicCombinerPrism = XmlParserUtil.getValue("dic_combiner_prism", attributes, new Double(0)).doubleValue();

		// Writes into the protocol's existing Combining object.
		final Combining combining = this.protocol.getCombining();
		combining.setAdjust(java.lang.Boolean.parseBoolean(adjust));
		combining.setAuto(java.lang.Boolean.parseBoolean(auto));
		combining.setBright_background(java.lang.Boolean.parseBoolean(brightBackground));
		combining.setData_weight_percent(dataWeightPercent);
		combining.setDic_absorption(dicAbsorption);
		combining.setDic_combiner_prism(dicCombinerPrism);
		combining.setDic_contrast_angle(dicContrastAngle);
		combining.setDic_modulation_mode(dicModulationMode);
		combining.setPhase_contrast_high_pass_filter(phaseContrastHighPassFilter);
		combining.setPhase_contrast_illumination_type(phaseContrastIlluminationType);
		combining.setPhase_contrast_invert_phase_out(phaseContrastInvertPhaseOut);
		combining.setPlanes(planes);
		combining.setStart_at(startAt);
		combining.setStep_size(stepSize);
		combining.setVersion(version);
	}

	private void _parseWavelength(AcquisitionProtocol protocol, Attributes attributes)
	{
		// A new Wavelength for each Wavelength tag, owned by m_Wavelength until the end tag adds
		// it to the list.
		m_Wavelength = new Wavelength(protocol);

		Boolean show = XmlParserUtil.getValue("show", attributes, new Boolean(false));

		String visuals = XmlParserUtil.getValue("visuals", attributes, "");

		Boolean isFusionWave = XmlParserUtil.getValue("fusion_wave", attributes, new Boolean(false));

		// Imaging mode defaults to "2-D"; aperture open, laser 100 percent, 50 aperture rows, one
		// frame averaged, DOF factor 8.0.
		String imagingMode = XmlParserUtil.getValue("imaging_mode", attributes, new String("2-D"));

		Boolean openAperture = XmlParserUtil.getValue("open_aperture", attributes, new Boolean(true));

		Boolean edgeConfocalMode = XmlParserUtil.getValue("edge_confocal_mode", attributes, new Boolean(false));

		Integer laserPower = XmlParserUtil.getValue("laser_power", attributes, new Integer(100));

		Integer apertureRows = XmlParserUtil.getValue("aperture_rows", attributes, new Integer(50));

		Double z_section = XmlParserUtil.getValue("z_section", attributes, new Double(0.0));

		Double dz = XmlParserUtil.getValue("z_step", attributes, new Double(0.0));

		Integer slices = XmlParserUtil.getValue("z_slice", attributes, new Integer(1));

		// As for the z dimension, the default start index centres the slices: 5 slices give -2.
		Integer start_index = XmlParserUtil.getValue("z_start_index", attributes, new Integer(-(slices) / 2));

		int index = XmlParserUtil.getValue("index", attributes, new Integer(0)).intValue();

		Integer framesToAvg = XmlParserUtil.getValue("num_frames_to_avg", attributes, new Integer(1));

		Double dofFactor = XmlParserUtil.getValue("dof_factor", attributes, new Double(8.0));

		String name = XmlParserUtil.getValue("name", attributes, "");
		// Without a name the wavelength keeps its own default name and user-defined flag.
		if (name != null && name.length() > 0)
		{
			m_Wavelength.setName(name);
			// A wavelength with its own name is user defined.
			m_Wavelength.setUser_defined(true);
		}

		String label = XmlParserUtil.getValue("label", attributes, "");
		m_Wavelength.setLabel(label);

		//Older protocols store the misspelled phase contrast mode name.
		if (imagingMode.equals("Phase Constrast"))
		{
			// The misspelled mode text is replaced by the name ImageModeConfig gives for its phase
			// contrast index.
			imagingMode = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST);
		}
		
		m_Wavelength.setShow(show);
		// Empty visuals are stored as null.
		m_Wavelength.setVisuals(visuals != null && visuals.length() > 0 ? visuals : null);
		m_Wavelength.setImageModeName(imagingMode);
		m_Wavelength.setOpenAperture(openAperture.booleanValue());
		m_Wavelength.setEdgeConfocalMode(edgeConfocalMode);
		m_Wavelength.setLaser_power_pct(laserPower);
		m_Wavelength.setAperture_rows(apertureRows);
		m_Wavelength.setZ_section(z_section);
		m_Wavelength.setZ_start_index(start_index);
		m_Wavelength.setZ_step_um(dz);
		m_Wavelength.setNumZ_steps(slices);
		m_Wavelength.setFramesToAvg(framesToAvg);
		m_Wavelength.setDOF_Factor(dofFactor);
		m_Wavelength.setIndex(index);
	}

    private void _parseWavelengthPolychroic(Attributes attributes)
	{
        String name = XmlParserUtil.getValue("name", attributes, "");
        // Text after the first comma is dropped with a warning, so "A,B" is looked up as "A".
        if (name.contains(","))
        {
            Debug.warn("Polychroic name contains invalid character. Version mis-match? Only using valid portion.");
            name = name.substring(0,name.indexOf(','));
        }
        if (name != null && name.length() > 0)
        {
            //Match the name against the scanner's mirrors; fall back to the name as given.
            ICPolychroicMirror polychroicMirrorByDisplayedName = ICScanner.getSharedInstance()
                    .getICPolychroicMirrorList()
                    .getPolychroicMirrorByDisplayedName(name);
            Polychroic polychroic = null;
            if (polychroicMirrorByDisplayedName != null)
            {
                // A mirror found on the scanner gives both its displayed name and its internal
                // name.
                polychroic = new Polychroic(protocol, polychroicMirrorByDisplayedName.getDisplayedName(), polychroicMirrorByDisplayedName.getName());
            }
            else
            {
                // With no match the given name is kept and the second name is null.
                polychroic = new Polychroic(protocol, name, null);
            }

            m_Wavelength.setWave_polychroic(polychroic);
        }
    }

	private void _parseWavelengthExcitationFilter(Attributes attributes)
	{
		String name = XmlParserUtil.getValue("name", attributes, "");
		// Any name ImageModeConfig counts as a brightfield channel is stored as "Brightfield".
		name = ImageModeConfig.isBrightFieldChannelName(name) ? "Brightfield" : name;
		double wavelength = XmlParserUtil.getValue("wavelength", attributes, new Double(500)).doubleValue();
		final String unit = XmlParserUtil.getValue("unit", attributes, "nm");

		// Only the unit text "µm" is converted, so 0.488 µm becomes 488 nm; any other unit is
		// taken as nm.
		if (unit.equalsIgnoreCase("µm"))
		{
			wavelength = wavelength * 1000;
		}

		m_Wavelength.setExFilterName(name);
		m_Wavelength.setExFilterWavelength_nm(wavelength);

	}

	private void _parseWavelengthEmissionFilter(Attributes attributes)
	{
		String name = XmlParserUtil.getValue("name", attributes, "");

		// The emission wavelength defaults to 550 nm; µm values are multiplied by 1000.
		double wavelength = XmlParserUtil.getValue("wavelength", attributes, new Double(550)).doubleValue();

		final String unit = XmlParserUtil.getValue("unit", attributes, "nm");

		if (unit.equalsIgnoreCase("µm"))
		{
			wavelength = wavelength * 1000;

		}

		m_Wavelength.setEmFilterName(name);
		m_Wavelength.setEmFilterWavelength_nm(wavelength);

	}

	private void _parseWavelengthTargetType(Attributes attributes)
	{
		final String value = XmlParserUtil.getValue("type", attributes, "");
		m_Wavelength.setTargetType(value);
	}

	private void _parseWavelengthExposure(Attributes attributes)
	{
		final String unit = XmlParserUtil.getValue("unit", attributes, new String("ms"));

		double exposure = XmlParserUtil.getValue("time", attributes, new Double(10.)).doubleValue();

		// Any unit other than "sec" is taken as milliseconds, so 250 ms becomes 0.25 s and the 10
		// ms default becomes 0.01 s.
		if (!unit.equalsIgnoreCase("sec"))
			exposure = exposure / 1000;

		m_Wavelength.setExposure_sec(exposure);
	}

	private void _parseWavelengthHWAFOffset(Attributes attributes)
	{
		// The hardware autofocus offset is stored in µm; "mm" values are multiplied by 1000.
		Double val = XmlParserUtil.getValue("value", attributes, new Double(0.0));

		final String unit = XmlParserUtil.getValue("unit", attributes, new String("µm"));

		if (unit.equalsIgnoreCase("mm"))
		{
			val = val * 1000;
		}

		m_Wavelength.setHwafOffset_um(val);
	}

	private void _parseWavelengthFocusOffset(Attributes attributes)
	{
		// The focus offset is stored in µm; "mm" values are multiplied by 1000.
		Double val = XmlParserUtil.getValue("value", attributes, new Double(0.0));

		final String unit = XmlParserUtil.getValue("unit", attributes, new String("µm"));

		if (unit.equalsIgnoreCase("mm"))
		{
			val = val * 1000;
		}

		m_Wavelength.setFocusOffset_um(val);
	}

	private void _parsePolychroic(Attributes attributes)
	{
		final String name = XmlParserUtil.getValue("name", attributes, "");
		final String id = XmlParserUtil.getValue("id", attributes, "");
		// The protocol's polychroic changes only when both name and id are non-empty.
		if (name != null && name.length() > 0 && id != null && id.length() > 0)
		{
			Polychroic polychroic = new Polychroic(this.protocol, name, id);
			this.protocol.setPolychroic(polychroic);
		}
	}

	private void _parseCameraSize(Camera camera, Attributes attributes)
	{
		int width = XmlParserUtil.getValue("width", attributes, new Integer(2048)).intValue();

		int height = XmlParserUtil.getValue("height", attributes, new Integer(2048)).intValue();

		camera.setCols(width);
		camera.setRows(height);
	}

	private void _parseCameraBias(Camera camera, Attributes attributes)
	{
		// Bias defaults to 100.0.
		camera.setBias((XmlParserUtil.getValue("value", attributes, new Double(100.0))).doubleValue());
	}

	private void _parseCameraGain(Camera camera, Attributes attributes)
	{
		// Gain defaults to 1.0.
		camera.setGain((XmlParserUtil.getValue("value", attributes, new Double(1.0))).doubleValue());
	}

	private void _parseCameraBinning(Camera camera, Attributes attributes)
	{
		String value = XmlParserUtil.getValue("value", attributes, (new String("1 X 1")));

		// The number before the first space is the binning, so "2 X 2" gives 2; a value without a
		// space makes substring throw StringIndexOutOfBoundsException, and a non-number makes
		// parseInt throw.
		int cut = Integer.parseInt(value.substring(0, value.indexOf(" ")));

		// Any binning below 1 or above 32 is stored as 1.
		if (cut < 1)
		{
			cut = 1;
		}
		else if (cut > 32)
		{
			cut = 1;
		}

		camera.setBinning(cut);
	}

	private void _parseCameraRoi(Camera camera, Attributes attributes)
	{
		// Missing rows or columns are passed on as -1.
		int rows = XmlParserUtil.getValue("rows", attributes, new Integer(-1)).intValue();

		int columns = XmlParserUtil.getValue("columns", attributes, new Integer(-1)).intValue();

		camera.setRoiValue(new CameraRoiSettings(rows, columns));
	}

	private void _parseCamera(Attributes attributes)
	{
		final String name = XmlParserUtil.getValue("name", attributes, "");

		final String version = XmlParserUtil.getValue("version", attributes, "");

		// Both flat-field flags default to false.
		final Boolean useFFC = XmlParserUtil.getValue("use_ffc", attributes, new Boolean(false));

		final Boolean applyFFC = XmlParserUtil.getValue("apply_ffc", attributes, new Boolean(false));

		Camera camera = this.protocol.getCamera();
		camera.setName(name);
		camera.setUse_ffc(useFFC);
		camera.setApply_ffc(applyFFC);
		camera.setVersion(version);
	}

	private void _parseObjectiveCallibration(Attributes attributes)
	{
		// The lens object returned by clone() is changed and then set on the protocol.
		ObjectiveLensInfo lens = (ObjectiveLensInfo) this.protocol.getObjectiveLensInfo().clone();

		final String object_name = XmlParserUtil.getValue("objective_name", attributes, "");

		final double magnification = XmlParserUtil.getValue("magnification", attributes, new Double(10)).doubleValue();

		final float numerical_aperture = XmlParserUtil.getValue("numerical_aperture", attributes, new Float(0.45)).floatValue();

		final float refractive_index = XmlParserUtil.getValue("refractive_index", attributes, new Float(1.0)).floatValue();

		final float focal_length = XmlParserUtil.getValue("focal_length", attributes, new Float(20.0)).floatValue();

        final float sac_collar = XmlParserUtil.getValue("sac_collar", attributes, new Float(0.0)).floatValue();

		// The id defaults to 12111.
		final int id = XmlParserUtil.getValue("id", attributes, new Integer(12111)).intValue();

		lens.setId(id);
        lens.setSac_collar(sac_collar);

		this.protocol.setObjectiveLensInfo(lens);
	}

	private void _parsePlateInfoTransferFile(Attributes attributes)
	{
		final String srcPath = XmlParserUtil.getValue("src_path", attributes, "");

		final String file = XmlParserUtil.getValue("file", attributes, "");

		// The path is folder plus File.separator plus file name, so folder "data" and file "p.xml"
		// give data/p.xml on Unix-like systems.
		protocol.getMetaData().setPlateInfoTransferFile(srcPath + File.separator + file);
		protocol.getMetaData()
		        .setUsePlateInfoTransferFile(XmlParserUtil.getValue("enabled", attributes,
				                                      new Boolean(false)));
	}

	private void _parseMicroscopy(Attributes attributes)
	{
		Microscopy microscopy = this.protocol.getMicroscopy();

		final String type = XmlParserUtil.getValue("type", attributes, "");

		if (type == null || type.isEmpty())
		{
			// Fluorescence when no type is given.
			microscopy.setType(ProtocolConfigConstants.MICROSCOPY_TYPE);
		}
		else
		{
			microscopy.setType(type);
		}
	}

	private void _parseAutoLeadAcquisitionProtocol(Attributes attributes)
	{
		// Name and version default to "Unknown"; sub-folders are used by default.
		final String name = XmlParserUtil.getValue("name", attributes, "Unknown");

		final String version = XmlParserUtil.getValue("version", attributes, "Unknown");

		final Boolean useSubFolders = XmlParserUtil.getValue("use_subfolders",
		                                                               attributes, new Boolean(true));

		protocol.setNameP(name);
		protocol.setFileP(this.m_File);
		protocol.setUseSubFolders(useSubFolders.booleanValue());

        String encryptedPassword = XmlParserUtil.getValue("password",
                                                                   attributes, "");

		// An empty password attribute is stored as null, not as an empty string.
		if (encryptedPassword == null || encryptedPassword.length() == 0)
			protocol.setEncryptedPassword(null);
		else
			protocol.setEncryptedPassword(encryptedPassword);
        
		String fingerprint = XmlParserUtil.getValue("fingerprint", attributes, "");
		
		// An empty fingerprint attribute is stored as null in the same way.
		if (fingerprint == null || fingerprint.length() == 0)
			protocol.setfingerPrint(null);
		else
			protocol.setfingerPrint(fingerprint);
	}
}
