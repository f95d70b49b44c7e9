/*
 * Builds an XML DOM tree through a cursor-style fluent API and serializes it to a file or a
 * string. element() appends a child under the current node and moves the cursor into it,
 * attribute() and text() act on the cursor, and end() moves the cursor back to the parent, so
 * every caller must pair each element() with exactly one end(). The element... methods turn an
 * acquisition protocol and its parts (plate or slide, wavelengths, plate map, timing, liquid
 * handling) into nested elements. The write... methods add image, autofocus, performance,
 * time-series and analysis records. All of them share one document and one cursor and return this
 * for chaining, and null attribute values are dropped, which the null-returning helpers rely on to
 * omit attributes.
 */
package com.api.applications.boxer.data.xml;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.imagestack.ConfocalSettings;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.PerformanceEvent;
import com.api.applications.boxer.data.imagestack.TimeSeriesStats;
import com.api.applications.boxer.data.protocoldesign.AcqWave;
import com.api.applications.boxer.data.protocoldesign.AcquisitionMap;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.AddTopBatchAnalysisQueue;
import com.api.applications.boxer.data.protocoldesign.Aspirate;
import com.api.applications.boxer.data.protocoldesign.ControlMap;
import com.api.applications.boxer.data.protocoldesign.Deconvolution;
import com.api.applications.boxer.data.protocoldesign.Dispense;
import com.api.applications.boxer.data.protocoldesign.Event;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.applications.boxer.data.protocoldesign.Flush;
import com.api.applications.boxer.data.protocoldesign.LaserAutoFocus;
import com.api.applications.boxer.data.protocoldesign.LiquidHandling;
import com.api.applications.boxer.data.protocoldesign.LiquidOperation;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.OffsetPoint;
import com.api.applications.boxer.data.protocoldesign.Operation;
import com.api.applications.boxer.data.protocoldesign.PlateMap;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.Prime;
import com.api.applications.boxer.data.protocoldesign.ProjectInformation;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.ProtocolLiquidHandlingEvent;
import com.api.applications.boxer.data.protocoldesign.SoftwareAutoFocus;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wash;
import com.api.applications.boxer.data.protocoldesign.Wave;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.data.protocoldesign.ZDimensionParameters;
import com.api.applications.boxer.ui.components.userdefined.ReportPathWrapper;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.TimeSeriesCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.ControlWellFunction;
import com.api.icsconnector.data.ControlWellType;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.scripting.IJyAnalysis;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.python.google.common.base.Joiner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One instance holds one tree and one cursor with no synchronization, so a writer must be driven
 * by a single thread through one properly nested element/end sequence at a time.
 */
public class XmlWriter {

	/**
	 * Owner of every node this writer creates; element() and text() build nodes through it, so the
	 * cursor must always point into this same document.
	 */
	private Document document = null;
	/**
	 * Cursor for the fluent API; it starts on the document node itself. At that level only
	 * element() is usable: attribute() casts the cursor to Element, and a DOM document accepts a
	 * single root element, so a second top-level element() raises a DOMException.
	 */
	private Node currentNode = null;

	/**
	 * Starts an empty document with the cursor on the document node, ready for the root element()
	 * call.
	 */
	public XmlWriter() {
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();
			document = docBuilder.newDocument();
		} catch (ParserConfigurationException e) {
		}
		currentNode = document;
	}

	/**
	 * Continues writing into an existing tree at the given node, so nested content can be appended
	 * under a node built elsewhere. The node should belong to the given document, since DOM
	 * refuses to append nodes created by a different document.
	 */
	public XmlWriter(Document document, Node currentNode) {
		this.document = document;
		this.currentNode = currentNode;
	}

	/**
	 * Appends the new element as the last child of the cursor and then descends into it, so
	 * following attribute(), text() and element() calls apply inside it until end() is called.
	 */
	public XmlWriter element(String name) {
		Element e = document.createElement(name);
		currentNode.appendChild(e);
		currentNode = e;
		return this;
	}

	/**
	 * A null value writes nothing, which lets callers pass optional values directly; setting a
	 * name that already exists on the element replaces the earlier value. The cursor must be an
	 * element, not the document node, or the cast fails.
	 */
	public XmlWriter attribute(String name, String value) {
		if (value != null) {
			((Element) currentNode).setAttribute(name, value);
		}

		return this;
	}

	/**
	 * A null text becomes an empty text node rather than being skipped, so the element still gets
	 * a child node.
	 */
	public XmlWriter text(String txt) {
		currentNode.appendChild(document.createTextNode(txt != null ? txt : ""));
		return this;
	}

	/**
	 * Moves the cursor to the parent. After the root element is closed the cursor is the document;
	 * one more end() leaves it null and any further call fails, so the number of end() calls must
	 * match the element() calls exactly.
	 */
	public XmlWriter end() {
		currentNode = currentNode.getParentNode();
		return this;
	}

	/**
	 * Serializes the whole document, not just the subtree under the cursor, to the file with
	 * four-space indentation and a standalone declaration. Every failure is logged through Debug
	 * and swallowed, so the caller gets no signal and the file may be missing, empty or partial.
	 */
	public void write(File file) {
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();

			// The indent width is a factory attribute rather than an output property; INDENT=yes
			// alone only inserts line breaks.
			transformerFactory.setAttribute("indent-number", 4);
			Transformer transformer = transformerFactory
					.newTransformer();

			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The declared encoding and the writer's encoding are both ISO-8859-1, so the
			// declaration at the top of the file matches the bytes actually written; the micro
			// sign used in unit attributes fits within that charset.
			transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

			StreamResult result = new StreamResult(new BufferedWriter(
					new OutputStreamWriter(fileOutputStream, "ISO-8859-1")));

			DOMSource source = new DOMSource(document);

			transformer.transform(source, result);

			fileOutputStream.close();
		} catch (FileNotFoundException e) {			
			Debug.warn(this, "@@ transformer file not found" + e.getMessage());
		} catch (UnsupportedEncodingException e) {			
			Debug.warn(this, "@@ transformer unsupported encoding"
					+ e.getMessage());
		} catch (IOException e) {			
			Debug.warn(this, "@@ tranformer io exception");
		} catch (TransformerConfigurationException e) {			
			Debug.warn(this, "@@ transformer config ex " + e.getMessage());
		} catch (TransformerFactoryConfigurationError e) {			
			Debug.warn(this, "@@ transformer factory config exception "
					+ e.getMessage());
		} catch (TransformerException e) {			
			Debug.warn(this, "@@  transformer general exception "
					+ e.getMessage());
		} finally {
			// Runs on success and failure alike, so the stream is released even when the transform
			// throws.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				// ignore that!
			}
		}
	}

	/**
	 * Produces a single-line copy of the document for logging. The inline stylesheet copies every
	 * node and attribute unchanged except that its empty Exclude template drops each Exclude
	 * element with its subtree, so well exclusions do not flood the log.
	 */
	public String asLogString() {
		String xslt = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
				+ "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" "
				+ "version=\"1.0\">"
				+ "   <xsl:template match=\"node() | @*\">"
				+ "     <xsl:copy>"
				+ "       <xsl:apply-templates select=\"node() | @*\"/>"
				+ "     </xsl:copy>"
				+ "   </xsl:template>"
				+ "   <xsl:template match=\"Exclude\"/>"
				+ "</xsl:stylesheet>";
		Source xsltSource = new StreamSource(new StringReader(xslt));
		// The declaration is kept and indentation is off; any remaining platform line separators
		// are then stripped, so a document with multi-line text still logs as one line.
		String xmlStr = _asString(xsltSource, "no", "no", true)
				.replaceAll(System.lineSeparator(), "");
		return xmlStr;
	}

	/**
	 * Indented serialization without the XML declaration, suitable for embedding in other text or
	 * displaying; no encoding is forced because the result is a Java string.
	 */
	public String asString() {
		return _asString(null, "yes", "yes", false);
	}

	/**
	 * Shared serializer for asString and asLogString. A null stylesheet gives an identity
	 * transform; otherwise the stylesheet's templates decide what is copied. indent and
	 * omitDeclaration take the "yes"/"no" values of the output keys, and encode only changes the
	 * encoding named in the declaration since the output goes to a StringWriter.
	 */
	private String _asString(Source xsltSource, String indent,
			String omitDeclaration, boolean encode) {
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformerFactory.setAttribute("indent-number", 4);
			Transformer transformer = xsltSource == null ? transformerFactory.newTransformer()
					: transformerFactory.newTransformer(xsltSource);
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, indent);
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					omitDeclaration);
			/*
			 * Whether the output stream encoding is ISO-8859-1 or more aligned
			 * with the new set of Unicode or not.
			 */
			if (encode) {
				transformer.setOutputProperty(OutputKeys.ENCODING,
						"ISO-8859-1");
			}
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			Debug.warn(this, "@@ transformer config ex " + e.getMessage());
		} catch (TransformerFactoryConfigurationError e) {
			Debug.warn(this, "@@ transformer factory config exception "
					+ e.getMessage());
		} catch (TransformerException e) {
			Debug.warn(this, "@@  transformer general exception " + e.getMessage());
		}
		// Transformer failures are logged, so the caller receives whatever reached the
		// StringWriter before the error, possibly an empty string.
		return result.getWriter().toString();
	}
	
	/**
	 * Right-aligns the count in ten characters and turns the padding spaces into zeros, e.g. 42
	 * becomes "0000000042"; counts with more than ten digits are returned unpadded.
	 */
	public static String formatNumberOfImages(int count) {
		return String.format("%10d", count).replace(" ", "0");
	}

	/**
	 * Creates XML element for the document. Used when serializing an acquisition protocol. 
	 * @param obj: The acquisition protocol;
	 * @param binning: camera binning, used for the pixel size and the Binning element;
	 * @param pixelWidth_mm: camera pixel width before binning and magnification;
	 * @param pixelHeight_mm: camera pixel height before binning and magnification;
	 * @param isInCell: true to convert field offset and timing modes for Investigator
	 * compatible output.
	 * @return XmlWriter
	 */
	public XmlWriter elementAutoLeadAcquisitionProtocol(final Object obj,
			int binning, final double pixelWidth_mm,
			final double pixelHeight_mm, final boolean isInCell) {
		// Anything that is not an AcquisitionProtocol is ignored and the writer is returned
		// unchanged, matching the other element methods that take an Object.
		if (obj != null && obj instanceof AcquisitionProtocol) {
			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;
			final ObjectiveLensInfo lensInfo = protocol.getObjectiveLensInfo();
			// The lens is looked up by the objective's id in the scanner's lens list; when there
			// is no objective info the lens stays null and the x, y and z shifts below are written
			// as 0.0.
			final ICLen len = lensInfo != null ? ICScanner.getSharedInstance()
					.getICLenList().getLensById(lensInfo.getId()) : null;
			final ProjectInformation projInfo = protocol.getMetaData();
			final File plateInfoFile = projInfo.getPlateInfoTransferFile() == null ? new File("")
					: new File(projInfo.getPlateInfoTransferFile());
			// Opens the root AutoLeadAcquisitionProtocol element and leaves it open; it is closed
			// by the final end() of this method. Pixel size is the camera pixel size times binning
			// divided by magnification: a width of 6.5 with binning 2 under a 20x objective gives
			// 6.5*2/20 = 0.65, written as "0.6500". Binning is written as "2 X 2" for binning 2.
			this
					.element("AutoLeadAcquisitionProtocol")
					.attribute("version", protocol.getVersion())
					.attribute("name", protocol.getNameP())
					.attribute("use_subfolders",
							Boolean.toString(protocol.getUseSubFolders()))
					.attribute("password", protocol.getEncryptedPassword())
					.attribute("fingerprint", protocol.getFingerPrint())
					.element("UserComment")
					.text(protocol.getUserComment() == null ? null : protocol.getUserComment())
					.end()
					.element("ProjectInformation")
					.element("User")
					.attribute("name", projInfo.getUser())
					.end()
					.element("Project")
					.attribute("name", projInfo.getProject())
					.end()
					.element("Screen")
					.attribute("name", projInfo.getScreen())
					.end()
					.end()
					.element("Microscopy")
					.attribute("type", protocol.getMicroscopy().getType())
					.end()
					.element("ObjectiveCalibration")
					.attribute("objective_name",
							protocol.getObjectiveLensInfo().getObjective_name())
					.attribute(
							"magnification",
							String.format("%.2f", protocol
									.getObjectiveLensInfo().getMagnification()))
					.attribute(
							"numerical_aperture",
							String.format("%.2f", protocol
									.getObjectiveLensInfo()
									.getNumerical_aperture()))
					.attribute(
							"refractive_index",
							String.format("%.5f", protocol
									.getObjectiveLensInfo()
									.getRefractive_index()))
					.attribute(
							"focal_length",
							String.format("%.3f", protocol
									.getObjectiveLensInfo().getFocal_length_mm()))
					.attribute(
							"pixel_width",
							String.format(
									"%.4f",
									(pixelWidth_mm * binning)
											/ protocol.getObjectiveLensInfo()
													.getMagnification()))
					.attribute(
							"pixel_height",
							String.format(
									"%.4f",
									(pixelHeight_mm * binning)
											/ protocol.getObjectiveLensInfo()
													.getMagnification()))
					.attribute("lineartype", ProtocolConfigConstants.LINEARTYPE_DEFAULT)
					.attribute("unit", "\u00B5m")
					.attribute("id",
							Integer.toString(protocol.getObjectiveLensInfo()
									.getId()))
					.attribute("sac_collar",
							String.format("%.3f", protocol.getObjectiveLensInfo().getSac_collar()))
					.attribute(
									"x_shift",
									String.format(
											"%.1f",
											len != null ? (double) len
													.getXShift() : 0))
					.attribute(
							"y_shift",
							String.format(
									"%.1f",
									len != null ? (double) len.getYShift() : 0))
					.attribute(
							"z_shift",
							String.format(
									"%.1f",
									len != null ? (double) len.getZShift() : 0))
					.end()
					.elementPolychroic(protocol)
					.element("Camera")
					.attribute("version", protocol.getCamera().getVersion())
					.attribute("name", protocol.getCamera().getName())
					.attribute("apply_ffc",
							Boolean.toString(protocol.getCamera().isApply_ffc()))
					.attribute("use_ffc",
							Boolean.toString(protocol.getCamera().isUse_ffc()))
					.element("Description")
					.text(protocol.getCamera().getDescription())
					.end()
					.element("ROI")
					.attribute(
							"rows",
							String.format("%d", protocol.getCamera()
									.getRoiValue().getRows()))
					.attribute("columns",
							String.format("%d", protocol.getCamera()
									.getRoiValue().getColumns()))
					.end()
					.element("Binning")
					.attribute(
							"value",
							String.format("%d" + " X " + "%d", binning,
									binning)).end()
					.element("Bias")
					.attribute(
							"value",
							String.format("%.1f", protocol.getCamera()
									.getBias()))
					.end()
					.element("Gain")
					.attribute(
							"value",
							String.format("%.1f", protocol.getCamera().getGain()))
					.end()
					.element("Size")
					.attribute("width",
							Integer.toString(protocol.getCamera().getCols()))
					.attribute("height",
							Integer.toString(protocol.getCamera().getRows()))
					.end()
					.end()
					.element("Wavelengths")
					.elementWavelengths(protocol.getWavelengths())
					.end();
			
			// A protocol without software autofocus settings still gets a SoftwareAutoFocus
			// element built from default settings, so readers can rely on it being present;
			// min_stepping and show_live_image are always written as fixed values.
			SoftwareAutoFocus softwareAutofocus = protocol.getSoftwareAutofocus();
			if (softwareAutofocus == null) {
				softwareAutofocus = new SoftwareAutoFocus(protocol);
			}
			this.element("SoftwareAutoFocus")
					.attribute("enabled",
							String.valueOf(softwareAutofocus.isEnabled()))
					.attribute(
							"refocusEachTimePoint",
							String.valueOf(softwareAutofocus
									.isRefocusEachTimePoint()))
					.attribute(
							"max_search_range",
							String.format("%.1f", softwareAutofocus
									.getMax_search_range_cc()))
					.attribute(
							"min_stepping",
							"1.0")
					.attribute(
							"init_stepping", 
							String.format(
									"%.1f",
									softwareAutofocus.getInitFocus_cc()))
					.attribute("mode_type", softwareAutofocus.getMode_type())
					.attribute("mode_value", softwareAutofocus.getMode_value())
					.attribute("skip_field", softwareAutofocus.getSkip_field())
					.attribute("skip_well",
							softwareAutofocus.getSkip_well())
					.attribute("focus_channel",
							softwareAutofocus.getFocus_channel())
					.attribute("show_live_image", "false")
					.end();
			
			// As with software autofocus, a missing laser autofocus is replaced by a default
			// object so the element is always written.
			LaserAutoFocus laserAutoFocus = protocol.getLaserAutoFocus();
			if (laserAutoFocus == null) {
				laserAutoFocus = new LaserAutoFocus(protocol);
			}
			this.element("LaserAutoFocus")
				.attribute (
						"enabled",
						String.valueOf(laserAutoFocus.isEnabled()))
				.attribute (
						"power_level",
						String.valueOf(laserAutoFocus.getPowerLevel_frac()))
				.end ();


			// The loop stops at the first wavelength whose imaging mode is phase contrast or DIC;
			// one such wavelength is enough to require the Combining element below, and without
			// any the element is left out entirely.
			boolean imagingModeIsContrast = false;
			List<Wavelength> waves = protocol.getWavelengths();
			if ((waves != null) && (waves.size() > 0)) {
				for (int i = 0; (i < waves.size()) && (imagingModeIsContrast == false); i++) {
					String im = waves.get(i).getImageModeName();
					if (ImageModeConfig.isMatchingAndValid(im,
									ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST)
							|| ImageModeConfig.isMatchingAndValid(im,
									ImageModeConfig.IMAGE_TYPE_DIC)) {
						imagingModeIsContrast = true;
					}
				}
			}

			if (imagingModeIsContrast) {
				// need to output combiner if imaging mode is contrast
				this.element("Combining")
						.attribute("version",
								protocol.getCombining().getVersion())
						.attribute("enabled", "true")
						.attribute("step_size",
								String.valueOf(protocol.getCombining()
										.getStep_size()))
						.attribute("phase_contrast_high_pass_filter",
								String.valueOf(protocol.getCombining()
										.getPhase_contrast_high_pass_filter()))
						.attribute("phase_contrast_invert_phase_out",
								String.valueOf(protocol.getCombining()
										.getPhase_contrast_invert_phase_out()))
						.attribute("phase_contrast_illumination_type",
								String.valueOf(protocol.getCombining()
										.getPhase_contrast_illumination_type()))
						.attribute("dic_contrast_angle",
								String.valueOf(protocol.getCombining()
										.getDic_contrast_angle()))
						.attribute("dic_modulation_mode",
								String.valueOf(protocol.getCombining()
										.getDic_modulation_mode()))
						.attribute("dic_absorption",
								String.valueOf(protocol.getCombining()
										.getDic_absorption()))
						.attribute("dic_combiner_prism",
								String.valueOf(protocol.getCombining()
										.getDic_combiner_prism())).end();
			}

			// Plate is written with fine-tuning data allowed. PlateMap children follow a fixed
			// order: acquisition map, acquisition mode, control map, segmentation, Z dimension,
			// time schedule, liquid handling. The field count passed to the acquisition map is
			// parsed from the protocol's number_of_fields, so that value must be a decimal integer
			// or parseInt throws.
			this.elementPlate(protocol.getDevice(), true)
					.element("Specimen")
					.attribute(
							"on_slide",
							protocol.getSpecimen() == null ? "false" : String.valueOf(protocol.getSpecimen().
										isOn_slide()))
					.attribute(
							"expected_thickness",
							protocol.getSpecimen() == null ? "1.0" : Double.toString(protocol
									.getSpecimen().getExpected_thickness_um()))
					.attribute("unit", "\u00B5m")
					.end()
					.elementPlateHeater(protocol)
					.element("PlateMap")
					.elementAcquisitionMap(
							protocol,
							Integer.parseInt(protocol.getPlateMap()
									.getAcquisitionMode().getFieldOffsets()
									.getNumber_of_fields()))
					.elementAcquisitionMode(protocol, isInCell)
					.elementControlMap(protocol)
					.elementSegmentationParameters(protocol)
					.elementZDimensionParameters(protocol)
					.elementTimeSchedule(protocol, isInCell)
					.elementLiquidHandling(protocol)
					.end()
					.element("Output")
					.attribute("image_format",
							protocol.getOutput().getImage_format())
					.attribute("write_stack_to_dce", "")
					.attribute("write_stack_to_xml", "")
					.attribute(
							"save_3d_image_in_dv",
							Boolean.toString(protocol.getOutput()
									.shouldSave3DImageAsDV()))
					.attribute(
							"save_as_cellprofiler",
							Boolean.toString(protocol.getOutput()
									.shouldSaveAsCellProfiler()));
			
			// Only reports that are selected and have a path become Report children; the Output
			// element is still open here, so they nest under it.
			for (final ReportPathWrapper rpw : protocol.getOutput().getReports()) {
			    if (rpw.getPath() != null && rpw.isSelected()) {
        			this.element("Report")
        			        .attribute("type", rpw.getType())
        			        .attribute("name", rpw.getName())
            		.end();
			    }
			}
			// Closes Output. A missing stack destination falls back to base path "system_default",
			// current path "date_time" and an empty image folder.
			this.end()
					.element("StackDestination")
					.attribute("base_path",
							protocol.getStackDestination() == null ? "system_default" : protocol
									.getStackDestination().getBase_path())
					.attribute("current_path",
							protocol.getStackDestination() == null ? "date_time"	: protocol
							.getStackDestination().getCurrent_path())
					.attribute(
							"image_folder",
							protocol.getStackDestination() == null ? ""	: protocol
									.getStackDestination().getImage_folder()).end()
					.elementAddToBatchAnalysisQueue(protocol);
			// Deconvolution is optional and omitted when absent; the camera intensity offset is
			// rounded to a whole number by the %.0f format.
			Deconvolution deconvParams = protocol.getDeconvolution();
			if (deconvParams != null) {
				this.element("Deconvolution")
						.attribute("method", deconvParams.getMethod())
						.attribute("number_cycles",
								String.format("%d", deconvParams.getNumber_cycles()))
						.attribute("normalize_intensity",
								String.valueOf(deconvParams.isNormalize_intensity()))
						.attribute("correct_bleaching",
								String.valueOf(deconvParams.isCorrect_bleaching()))
						.attribute("replace_zlines",
								String.valueOf(deconvParams.isReplace_zlines()))
						.attribute("smooth_zlines",
								String.valueOf(deconvParams.isSmooth_zlines()))
						.attribute("noise_filtering",
								deconvParams.getNoise_filtering())
						.attribute("camera_intensity_offset",
								String.format("%.0f", deconvParams.getCamera_intensity_offset())).end();
			}
			// A null getReviewScanProtocol() drops the attributes that depend on it. The element
			// stays open for the Analysis children.
			this.element("ReviewScanProtocol")
					.attribute("usePreviewAnalysis", protocol.getReviewScanProtocol() == null ? null : String.valueOf(protocol.getReviewScanProtocol().isUsePreviewAnalysis()))
					.attribute("useScanAnalysis", protocol.getReviewScanProtocol() == null ? null : String.valueOf(protocol.getReviewScanProtocol().isUseScanAnalysis()))
					.attribute("use", protocol.getReviewScanProtocol()	== null ? null : String.valueOf(protocol.getReviewScanProtocol().isUseReviewScanProtocol()))
					.attribute("useAnalysis",protocol.getReviewScanProtocol() == null ? null : String.valueOf(protocol.getReviewScanProtocol().isUseReviewScanAnalysis()))
					.attribute("activeAnalyses", protocol.getReviewScanProtocol()   == null ? "" : BoxerUtil.stringifyStringVector(protocol.getReviewScanProtocol().getActiveAnalyses()))
					.attribute("reviewScanProtocol", protocol.getReviewScanProtocol() == null ? null : protocol.getReviewScanProtocol().getNextProtocolFile(true));
					
			// With no review-scan protocol the loop runs over an empty set, so ReviewScanProtocol
			// is written with no Analysis children.
			for (String analysis : (protocol.getReviewScanProtocol() == null ? new HashSet<String>() : protocol.getReviewScanProtocol().getAnalyses()))
			{
				this.element("Analysis")
					     .attribute("Parameters", analysis)
					     .end();
			}
			// The first end() closes ReviewScanProtocol and the second closes the root element
			// opened at the top of the method.
			this.end();
			this.end();
		}
		return this;
	}

	/**
	 * Writes AddToBatchAnalysisQueue only when the queue option is checked and an analysis
	 * protocol name is non-empty; otherwise nothing is written.
	 */
	public XmlWriter elementAddToBatchAnalysisQueue(final Object obj) {

		if (obj != null && obj instanceof AcquisitionProtocol) {
			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;
			final AddTopBatchAnalysisQueue addToBatchAnalysisQueue = protocol.getAddToBatchAnalysisQueue();
			
			if (addToBatchAnalysisQueue != null &&
					addToBatchAnalysisQueue.isAddToBatchAnalysisQueueCheckBox() &&
					addToBatchAnalysisQueue.getAnalysis_protocol_name() != null &&
					addToBatchAnalysisQueue.getAnalysis_protocol_name().length() > 0)
			{		
				this.element("AddToBatchAnalysisQueue")
						.attribute(
								"analysis_protocol_name",
								protocol.getAddToBatchAnalysisQueue().getAnalysis_protocol_name())
						.end();
			}
		}
		return this;
	}

	/**
	 * Writes the sample holder as a Plate element. A Plate gets fixed three-decimal geometry; a
	 * Slide is written under the same element name, marked by SampleHolderType, with
	 * slide-specific children. Any other non-null object writes nothing. The flag only controls
	 * whether fine-tuning corners are included.
	 */
	public XmlWriter elementPlate(final Object obj,
			final boolean save_tuned_plate_info) {

		if (obj != null) {
			
			if (obj instanceof Plate) {
				// Corner coordinates keep at most one decimal and drop trailing zeros, e.g. 12.34
				// becomes "12.3" and 5.0 becomes "5".
				final DecimalFormat df = new DecimalFormat("#.#");
				final Plate plate = (Plate) obj;
				// xw is this same writer, since every chained call returns this. The size and
				// width attributes both take the well width.
				final XmlWriter xw = this
						.element("Plate")
						.attribute("version", "1.0")
						.attribute("name", plate.getName())
						.attribute("rows", Integer.toString(plate.getRows()))
						.attribute("columns",
								Integer.toString(plate.getColumns()))
						.element("PlateHeight")
						.attribute("value",
								String.format("%.3f",
										plate.getPlateHeight_mm()))
						.attribute("unit", "mm").end()
						.element("BottomThickness")
						.attribute("value",
								String.format("%.3f",
										plate.getBottomThickness_um()))
						.attribute("unit", "\u00B5m").end()
						.element("BottomInterface")
						.attribute("name", plate.getSubstrateMaterial()).end()
						.element("BottomHeight")
						.attribute("value",
								String.format("%.3f", plate.getBottomHeight_mm()))
						.attribute("variability_um",
								String.format("%.1f", plate.getBottomHeightVariability_um())).end()
						.element("WellVolume")
						.attribute("value",
								String.format("%.3f", plate.getWellVolume_ul()))
						.end()
						.element("WellParameters")
						.attribute("shape", plate.getWellParametersShape())
						.attribute(
								"size",
								String.format("%.3f",
										plate.getWellParametersWidth_MM()))
						.attribute(
								"width",
								String.format("%.3f",
										plate.getWellParametersWidth_MM()))
						.attribute(
								"height",
								String.format("%.3f",
										plate.getWellParametersHeight_MM()))
						.attribute("unit", "mm").end()
						.element("TopLeftWellCenterOffset")
						.attribute(
								"horizontal",
								String.format("%.3f",
										plate.getTopLeftWellCenterOffsetHorizontal_MM()))
						.attribute(
								"vertical",
								String.format("%.3f",
										plate.getTopLeftWellCenterOffsetVertical_MM()))
						.attribute("unit", "mm").end()
						.element("WellSpacing")
						.attribute(
								"horizontal",
								String.format("%.3f",
										plate.getWellSpacingHorizontal_MM()))
						.attribute(
								"vertical",
								String.format("%.3f",
										plate.getWellSpacingVertical_MM()))
						.attribute("unit", "mm").end();

				// FineTuning is written only when the caller asks for it and the plate reports a
				// fine-tuned state; the three corners UpperLeft, UpperRight and LowerLeft share
				// the micrometre unit on the parent.
				if (save_tuned_plate_info && plate.getFineTunedState()) {
					xw.element("FineTuning")
							.attribute("unit", "\u00B5m")
							.element("UpperLeft")
							.attribute("x",
									df.format(plate.getFineTunedUpperLeftX()))
							.attribute("y",
									df.format(plate.getFineTunedUpperLeftY()))
							.end()
							.element("UpperRight")
							.attribute("x",
									df.format(plate.getFineTunedUpperRightX()))
							.attribute("y",
									df.format(plate.getFineTunedUpperRightY()))
							.end()
							.element("LowerLeft")
							.attribute("x",
									df.format(plate.getFineTunedLowerLeftX()))
							.attribute("y",
									df.format(plate.getFineTunedLowerLeftY()))
							.end().end();
				}

				// Closes Plate in the plate branch; FineTuning, when present, was already closed
				// inside its own chain.
				xw.end();
			} else if (obj instanceof Slide) {

				// Slide values use Double.toString, so they appear with Java's shortest double
				// form (1.0 stays "1.0") instead of a fixed number of decimals; only bottom height
				// and its variability are formatted, with four and one decimals.
				final Slide slide = (Slide) obj;

				this.element("Plate").attribute("version", "1.0")
						.attribute("name", slide.getName())
						.attribute("rows", Integer.toString(slide.getRows()))
						.attribute("columns",
								Integer.toString(slide.getColumns()))
						.attribute("SampleHolderType", "Slide Holder")
						.element("SlideThickness")
						.attribute("value",
								Double.toString(slide.getSlideThickness_um()))
						.attribute("unit", "\u00B5m").end()
						.element("BottomHeight")
						.attribute("value",
								String.format("%.4f", slide.getBottomHeight_mm()))
						.attribute("unit", "mm")
						.attribute("variability_um",
								String.format("%.1f", slide.getBottomHeightVariability_um()))
						.end().element("SlideInterface")
						.attribute("name", slide.getSubstrateMaterial()).end()
						.element("SampleAreaParameters")
						.attribute("shape", slide.getWellParametersShape())
						.attribute("size",
								Double.toString(slide.getWellParametersWidth_MM()))
						.attribute(
								"width",
								Double.toString(slide.getWellParametersWidth_MM()))
						.attribute(
								"height",
								Double.toString(slide.getWellParametersHeight_MM()))
						.attribute("unit", "mm").end()
						.element("TopLeftSampleAreaCenterOffset")
						.attribute(
								"horizontal",
								Double.toString(slide.getTopLeftWellCenterOffsetHorizontal_MM()))
						.attribute(
								"vertical",
								Double.toString(slide.getTopLeftWellCenterOffsetVertical_MM()))
						.attribute("unit", "mm").end()
						.element("SampleAreaSpacing")
						.attribute(
								"horizontal",
								Double.toString(slide.getWellSpacingHorizontal_MM()))
						.attribute(
								"vertical",
								Double.toString(slide.getWellSpacingVertical_MM()))
						.attribute("unit", "mm").end()
						.element("CoverSlip")
						.attribute("position", slide.getCoverSlipPosition())
						.attribute("thickness",
								Double.toString(slide.getCoverSlipThickness_um()))
						.attribute("unit", "\u00B5m").end().end();
			}
		}
		return this;
	}

	/**
	 * Transforms a list of wavelengths into its XML representation.
	 * 
	 * @param wavelengths
	 *            : List of Wavelength objects to be transformed into XML;
	 * 
	 * @return XMLWriter object.
	 */
	public XmlWriter elementWavelengths(List<Wavelength> wavelengths) {

		if (wavelengths != null) {
			
			String filterName = null;
			
			if (wavelengths.size() > 0) {
				for (final Wavelength w : wavelengths) {
					filterName = w.getExFilterName();
					// A Brightfield excitation filter is renamed to "TL-" followed by the image
					// type name for phase contrast, DIC or flat phase, or "TL-Brightfield" when
					// the imaging mode is none of these. The comparison is case-sensitive and the
					// filter name must not be null.
					if (filterName.equals("Brightfield")) {
						filterName = "TL-";
						if (ImageModeConfig.isMatchingAndValid(w.getImageModeName(),
								ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST)) {
							filterName += ImageModeConfig
									.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST
											.intValue());
						} else if (ImageModeConfig.isMatchingAndValid(
								w.getImageModeName(),
								ImageModeConfig.IMAGE_TYPE_DIC)) {
							filterName += ImageModeConfig
									.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_DIC
											.intValue());
						} else if (ImageModeConfig.isMatchingAndValid(
								w.getImageModeName(),
								ImageModeConfig.IMAGE_TYPE_FLAT_PHASE)) {
							filterName += ImageModeConfig
									.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_FLAT_PHASE
											.intValue());
						} else {
							filterName += "Brightfield";
						}
					}
					// Exposure is converted from seconds to milliseconds, so 0.025 s is written as
					// "25.0000". The label is empty when the wavelength has none. The
					// per-wavelength Polychroic child appears only when the wavelength carries a
					// named polychroic, and FusionData is always written empty.
					this.element("Wavelength")
							.attribute("show", String.valueOf(w.isShow()))
							.attribute("fusion_wave", "false")
							.attribute("visuals", w.getVisuals())
							.attribute("imaging_mode", w.getImageModeName())
							.attribute("z_section",
									String.format("%.3f", w.getZ_section_um()))
							.attribute("z_step",
									String.format("%.3f", w.getZ_step_um()))
							.attribute("z_slice",
									String.valueOf(w.getNumZ_steps()))
							.attribute("z_start_index",
									String.valueOf(w.getZ_start_index()))
							.attribute("num_frames_to_avg",
									String.valueOf(w.getFramesToAvg()))
							.attribute("dof_factor",
									String.format("%.2f", w.getDOF_Factor()))
							.attribute("open_aperture",
									Boolean.valueOf(w.getOpenAperture()).toString())
							.attribute("edge_confocal_mode", 
									Boolean.valueOf(w.getEdgeConfocalMode()).toString())
							.attribute("laser_power",
									String.valueOf(w.getLaser_power_pct()))
							.attribute("aperture_rows",
									String.valueOf(w.getAperture_rows()))
							.attribute("index", String.valueOf(w.getIndex()))
							.attribute("name", w.getName())
							.attribute("label",
									w.hasLabel() ? w.getLabel_Em() : "")
							.element("ExcitationFilter")
							.attribute("name", filterName)
							.attribute(
									"wavelength",
									String.format("%.0f",
											Double.valueOf(w.getExFilterWavelength_nm())))
							.attribute("unit", "nm")
							.end()
							.element("EmissionFilter")
							.attribute("name", w.getEmFilterName())
							.attribute(
									"wavelength",
									String.format("%.0f",
											Double.valueOf(w.getEmFilterWavelength_nm())))
							.attribute("unit", "nm")
							.end()
							.element("TargetType")
							.attribute("type", w.getTargetType()).end()
							.elementPolychroicForWavelength(w)
							.element("Exposure")
							.attribute(
									"time",
									String.format("%.4f",
											Double.valueOf((w.getExposure_sec() * 1000))))
							.attribute("unit", "ms").end()
							.element("HWAFOffset")
							.attribute("value", String.valueOf(w.getHwafOffset_um()))
							.attribute("unit", "\u00B5m").end()
							.element("FocusOffset")
							.attribute("value", String.valueOf(w.getFocusOffset_um()))
							.attribute("unit", "\u00B5m").end()
							.element("FusionData").end()
							.end();
				}
			}
		}
		return this;
	}

	/**
	 * Writes a Polychroic child only for a non-null polychroic with a non-empty name; otherwise
	 * the wavelength element has no such child.
	 */
	private XmlWriter elementPolychroicForWavelength(Wavelength w) {

		if (w != null) {

			final Polychroic pc = w.getWave_polychroic();

			if (pc != null && pc.getName() != null
					&& pc.getName().length() > 0) {
				this.element("Polychroic").attribute("name", pc.getName())
						.end();
			}
		}
		return this;
	}

	/**
	 * Adds elements for auto focus info for each of the images, as appropriate!
	 * 
	 * @param objImages
	 *            : a Set of images (Image) that have the focus information
	 *            embedded inside (meta info).
	 * @return xWriter: XmlWriter
	 * 
	 */
	public XmlWriter writeAFInfos(final Object objImages) {
		if (objImages != null && objImages instanceof Set<?>) {
			Set<?> sImages = (Set<?>) objImages;
			Image[] iSet = sImages.toArray(new Image[0]);
			if (iSet.length > 0) {
				for (int i = 0; i < iSet.length; i++) {
					writeAFInfo(iSet[i]);
				}
			}
		}
		return this;
	}

	/**
	 * Adds elements for Images to the XmlWriter. TODO: Needs to specify if the
	 * Images are standard or the ones that display max intensity or max count
	 * projections!
	 * 
	 * @param objImages
	 *            : a Set of images (Image).
	 * @return xWriter: XmlWriter
	 * 
	 */
	public XmlWriter writeImages(final Object objImages) {
		if (objImages != null && objImages instanceof Set<?>) {
			Set<?> sImages = (Set<?>) objImages;
			Image[] iSet = sImages.toArray(new Image[0]);
			for (int i = 0; i < iSet.length; i++) {
				boolean ffc_applied = iSet[i].getFFC().isApplied();
				writeImage(iSet[i], ffc_applied);
			}
		}
		return this;
	}

	/**
	 * Adds elements for AFInfo to the XmlWriter. TODO: the routine
	 * writeAFInfos and this one are two implementations; this one uses the set
	 * directly and the other uses the object.
	 * 
	 * @param afInfoSet
	 *            : Input array of Image objects
	 */
	public void writeAFInfoSet(Image[] afInfoSet) {
		for (int i = 0; i < afInfoSet.length; i++) {
			writeAFInfo(afInfoSet[i]);
		}
	}

	/**
	 * Adds elements for Images to the XmlWriter. TODO: Needs to specify if the
	 * Images are standard or the ones that display max intensity or max count
	 * projections!
	 * 
	 * @param images
	 *            : an array of images (Image).
	 * 
	 */
	public void writeImageSet(Image[] images) {
		for (int i = 0; i < images.length; i++) {
			Image img = images[i];
			// We want to treat the case differently when the img
			// is not null but its corresponding ffc object is null.
			boolean ffc_applied = (img.getFFC() != null) ? img.getFFC()
					.isApplied() : false;
			writeImage(img, ffc_applied);
		}
	}

	/**
	 * Writes one autofocus-result element tagged with the image GUID, then copies every metadata
	 * entry as an attribute. Images with a null or empty metadata map are skipped. Keys must be
	 * valid XML attribute names and both keys and values must be strings; a key named "GUID" would
	 * replace the GUID attribute, and a null value is dropped.
	 */
	public void writeAFInfo(Image img) {
		final HashMap<?, ?> map = img.getMetaInfoMap();
		if (map == null || map.size() == 0) {
			return;
		}
		if (map != null) {
			this.element(ImageStackXMLTags.AF_AUTOFOCUSRESULT_TAG);
			this.attribute("GUID", img.getGUID().toString());
			Iterator<?> afInfoIter = map.entrySet().iterator();
			while (afInfoIter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pairs = (Map.Entry<String, String>) afInfoIter
						.next();
				this.attribute(pairs.getKey(), pairs.getValue());
			}
			this.end();
		}
	}

	//TODO: Passing both an Image object and its corresponding bool concept of ffc! 
	//COULD have just made use of the concept built in to the image object!
	public void writeImage(Image image, boolean ffc_applied) {

		final Double t_acoTime = image.getAcquisitionTime_sec() * 1000;
		final Double th_exp = image.getExposure_sec() * 1000;
		final Double noPrecisionOverloading = image.getTimestamp_sec();

		this.element(ImageStackXMLTags.I_IMAGE_TAG)
				.attribute("version", image.getVersion())
				.attribute("filename", image.getFilename())
				.attribute("acquisition_time_ms",
						String.format("%.2f", t_acoTime))
				.attribute("timestamp_sec",
						String.format("%.5f", noPrecisionOverloading))
				.attribute(
						"GUID",
						image.getGUID() == null ? null : image.getGUID().toString())
				.attribute("cell_count", Integer.toString(image.getCell_count()))
				.element(ImageStackXMLTags.I_I_WELL_TAG)
				.attribute("label", image.getWellLabel()).element(ImageStackXMLTags.I_I_WELL_ROW_TAG)
				.attribute("number", Integer.toString(image.getWellRowNum()))
				.end().element(ImageStackXMLTags.I_I_WELL_COLUMN_TAG)
				.attribute("number", Integer.toString(image.getWellColNum())).end()
				.end()
				.element(ImageStackXMLTags.I_I_OFFSETFROMWELLCENTER_TAG).attribute("version", "1.0")
				.attribute("x", String.format("%.3f", image.getOffsetFromWellCenterX_um()))
				.attribute("y", String.format("%.3f", image.getOffsetFromWellCenterY_um()))
				.attribute("unit", "\u00B5m").end()
				.element(ImageStackXMLTags.I_I_MINMAXMEAN_TAG)
				.attribute("min", String.format("%.0f", image.getMinimum()))
				.attribute("max", String.format("%.0f", image.getMaximum()))
				.attribute("mean", String.format("%.2f", image.getMean()))
				.attribute("sbr", String.format("%.2f", image.getSBR()))
				.end().element(ImageStackXMLTags.I_I_FOCUSPOSITION_TAG)
				.attribute("z", String.format("%.3f", image.getFocusPosition_cc_um()))
				.attribute("unit", "\u00B5m")
				.end();

		// Plate position is written with one decimal, coarser than the three decimals used for the
		// offset from the well centre.
		this.element(ImageStackXMLTags.I_I_PLATEPOS_TAG)
				.attribute(
						"x",
						String.format("%.1f",
								image.getPlatePosition_X_cc_um()))
				.attribute(
						"y",
						String.format("%.1f",
								image.getPlatePosition_Y_cc_um())).end();
		
		// Confocal settings are written only on confocal systems. All values are read before the
		// element is opened, so a failure while reading the settings is printed and leaves no
		// ConfocalSettings element.
		if (BaseApplication.getInstance().isConfocal()) {
			try {
				final ConfocalSettings confocalSettings = image.getConfocalSettings();
				int aperture_rows = confocalSettings.getApertureRows();
				double aperture = confocalSettings.getAperture();
				// The laser power fraction is turned into a rounded percentage, e.g. 0.456 gives
				// (int)(45.6 + 0.5) = 46; open_aperture is true only when the aperture row count
				// equals the configured open-aperture row count.
				int laserPower_frac = (int) (100 * confocalSettings.getLaserPower_frac() + 0.5);
				boolean openAperture = aperture_rows == BoxerConfigEngine
						.getSharedInstance()
						.getBoxerApplicationConfigInfo()
						.getOpenApertureNumRows();
				this.element(ImageStackXMLTags.I_I_CONFOCALSETTINGS_TAG)
					.attribute("open_aperture", 
								String.valueOf(openAperture))					
					.attribute("laser_power", 
								String.valueOf(laserPower_frac))
					.attribute("aperture_rows", 
								String.valueOf(aperture_rows))
					.attribute("aperture", 
								String.format("%.2f", aperture))
				.end();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		this.element(ImageStackXMLTags.I_I_EXPOSURE_TAG).attribute("time", String.format("%.4f", th_exp))
				.attribute("unit", "ms").end().element(ImageStackXMLTags.I_I_USEOZMODULE_TAG)
				.attribute("state", "") // TODO: this always set to emptyString;
				.end().element(ImageStackXMLTags.I_I_IDENTIFIER_TAG).attribute("version", "1.1")
				.attribute("field_index", Integer.toString(image.getFieldIndex()))
				.attribute("wave_index", Integer.toString(image.getWaveIndex()))
				.attribute("time_index", Integer.toString(image.getTimeIndex()))
				.attribute("z_index", Integer.toString(image.getZIndex())).end()
				.element(ImageStackXMLTags.I_I_EXCITATIONFILTER_TAG).attribute("name", image.getExFilterName())
				.end().element(ImageStackXMLTags.I_I_EMISSIONFILTER_TAG).attribute("name", image.getEmFilterName()).end()
				.element(ImageStackXMLTags.I_I_IMAGEERRORLOG_TAG).attribute("acquisition", image.getAcquisitionSessionType())
				.end();
		
		// A corrected image gets the additive (offset file) and shading (gain file) children, both
		// stamped with the same date and time from the FFC object; an uncorrected one gets only
		// applied="false".
		if (ffc_applied) {
			this.element(ImageStackXMLTags.I_I_FFC_TAG)	
				.attribute("applied", "true")
				.element(ImageStackXMLTags.I_I_FFC_ADDITIVE_TAG)
					.attribute("file", image.getFFC().getOffsetFileName())
					.attribute("date", image.getFFC().getDate())
					.attribute("time", image.getFFC().getTime())
				.end()
				.element(ImageStackXMLTags.I_I_FFC_SHADING_TAG)
					.attribute("file", image.getFFC().getGainFileName())
					.attribute("date", image.getFFC().getDate())
					.attribute("time", image.getFFC().getTime())
				.end()
			.end();
		} else {
			this.element(ImageStackXMLTags.I_I_FFC_TAG)	
				.attribute("applied", "false")
			.end();
		}	
			
		this.end(); // closing the "Image" element!
	}

	//TODO: recheck if type1 could be utilized better!
	public XmlWriter elementOffsetPoint(final Object obj, String type1, 
			final String type2) {
		
		if (obj != null && obj instanceof AcquisitionProtocol) {
			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;
			if (!ProtocolConfigConstants.ACQUISITIONMODE_MODE_POINTLIST.equals(type1)) {
				Set<OffsetPoint> offsetPoints = null;
				try {
					// Following could throw a NullPointerException here when Field
					// Setup (additional field setup) dialog has not been visited in
					// the GUI; if everything else checks out fine and this is NOT null
					// it should otherwise continue with our operation! When this happens
					// what it means is that the offset values for the fields are not set!
					// --> DEFAULTING then!!
					offsetPoints = protocol.getPlateMap().getAcquisitionMode()
							.getFieldOffsets().getOffset_point();
					// A protocol that has field offsets but no offset points falls back to the
					// defaults as well, so both the null path and the exception path end up on
					// _defaultOffsetPoints.
					offsetPoints = offsetPoints != null ? offsetPoints : _defaultOffsetPoints();
				} catch (NullPointerException e) {
					// Log then DEFAULT!
					Debug.info (this, "LOG:: "
							+ "User did not act on the FieldSetupDialog, defaults please ...");
					
					offsetPoints = _defaultOffsetPoints();
				}
				// The defaults can themselves be null or empty, in which case no offset elements
				// are written at all.
				if (offsetPoints != null && offsetPoints.size() > 0) {
					List<OffsetPoint> listOfOffsetPoints = new ArrayList<OffsetPoint>(
							offsetPoints);
					// Sorting by index makes the output order independent of the set's iteration
					// order, e.g. indices 2, 0, 1 are written as 0, 1, 2; a null point compares
					// equal to anything.
					Collections.sort(listOfOffsetPoints,
							new Comparator<OffsetPoint>() {
								@Override
								public int compare(OffsetPoint op1,
										OffsetPoint op2) {
									if (op1 == null || op2 == null) {
										return 0;
									} else {
										return op1.getIndex() - op2.getIndex();
									}
								}
							});
					for (final OffsetPoint offsetPoint : listOfOffsetPoints) {
						this.element(type2)
								.attribute("x",
										String.format("%.3f", offsetPoint.getX()))
								.attribute("y",
										String.format("%.3f", offsetPoint.getY()))
								.attribute("index", 
										String.valueOf(offsetPoint.getIndex()))
								.end();
					}
				}
			} else {
				final FieldSetupModel model = new FieldSetupModel(protocol);
				final Vector<?> offsets = model.getFieldsInAbsoluteCoordinates();
				int i = 0;
				// Each entry is a vector of x, y and an optional initial z; z_initial is written
				// only when the third slot is non-null, and the index comes from the running
				// counter, not from the data.
				for (final Object offset : offsets) {
					final Vector<?> vOffset = (Vector<?>) offset;
					this.element(type2)
								.attribute("x",
										String.format("%.3f", vOffset.get(0)))
								.attribute("y",
										String.format("%.3f", vOffset.get(1)));
					if (vOffset.get(2) != null) {
						this.attribute ("z_initial", 
								String.format("%.3f", vOffset.get(2)));
					}
								this.attribute("index", 
										String.valueOf(i++))
								.end();
				}
			}
		}
		return this;
	}
	
	/**
	 * Builds offset points from the current plate view: the CCD panels of the first well in the
	 * displayed list give one point each, with the panel centre as x and y and its field index as
	 * index. Returns null, after logging, when there are no wells or the first well has no panels.
	 */
	private Set<OffsetPoint> _defaultOffsetPoints () {
		Set<OffsetPoint> offsetSet = null;
		final Vector<?> wellInfoList = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel()
				.getPlateDisplayOverlayRenderer().getCurrentWellInfoList();
		if (wellInfoList != null && wellInfoList.size() > 0) {
			Vector<?> ccdPanelVector = ((WellInfo)wellInfoList.elementAt(0)).getCCDPanelVector();
			if (ccdPanelVector != null && ccdPanelVector.size() > 0) {
				offsetSet = new HashSet<>();
				for (int i = 0; i < ccdPanelVector.size(); i++) {
					CCDPanelInfo panelInfo = (CCDPanelInfo) ccdPanelVector.elementAt(i);
					OffsetPoint ofp = new OffsetPoint (null);
					ofp.setX(panelInfo.getPanelCenterPositionX());
					ofp.setY(panelInfo.getPanelCenterPositionY());
					ofp.setIndex(panelInfo.getFieldIndex());
					offsetSet.add(ofp);
				}
			} else {
				Debug.info (this, "LOG:: "
						+ "offsetPoints could not be defaulted "
						+ " because of null|empty ccdPanelVector...");
			}
		} else {
		Debug.info (this, "LOG:: "
			+ "offsetPoints could not be defaulted "
			+ "because of null|empty wellInfoList...");
		}
		return offsetSet;
	}

	/**
	 * Writes a SpecimenHolder element typed Plate or Slide with the device name as label, slashes
	 * replaced by spaces, e.g. "A/B" becomes "A B"; any other device type writes nothing.
	 */
	public XmlWriter elementSpecimenHolder(final Object obj) {
		if (obj != null && obj instanceof AcquisitionProtocol) {
			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;
			final IDevice deviceObj = protocol.getDevice();
			if (deviceObj instanceof Plate) {
				final Plate plateObj = (Plate) deviceObj;
				this.element(ImageStackXMLTags.SPECIMENHOLDER_TAG)
						.attribute("type", "Plate")
						.attribute("label",
								plateObj.getName().replace("/", " ")).end();
			} else if (deviceObj instanceof Slide) {
				final Slide slideObj = (Slide) deviceObj;
				this.element(ImageStackXMLTags.SPECIMENHOLDER_TAG)
						.attribute("type", "Slide")
						.attribute("label",
								slideObj.getName().replace("/", " ")).end();
			}
		}
		return this;
	}

	/**
	 * Writes AcquisitionMap with its Exclude children only when the mode is not the point list and
	 * there is at least one exclusion; the field count lets each exclusion decide whether it
	 * covers the whole well.
	 */
	public XmlWriter elementAcquisitionMap(final Object obj,
			int fieldsPerWellCoordinate) {

		if (obj != null && obj instanceof AcquisitionProtocol) {
			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;

			if (!(ProtocolConfigConstants.ACQUISITIONMODE_MODE_POINTLIST.equals(_getMode(protocol)))) {
				final PlateMap plateMap = protocol.getPlateMap();

				if (plateMap != null) {

					final AcquisitionMap acqMap = plateMap.getAcquisitionMap();

					if (acqMap != null) {

						final Set<Exclude> excludes = acqMap.getExcludes();

						if (excludes != null && excludes.size() > 0) {
							this.element("AcquisitionMap")
									._elementExcludesList(excludes, fieldsPerWellCoordinate)
									.end();
						}
					}
				}
			}
		}
		return this;
	}

	/**
	 * Each exclusion gets row and col. The fields attribute, listing the excluded fields joined by
	 * commas, is added only when their number differs from the fields per well: with 4 fields per
	 * well, an exclusion listing all 4 writes just row and col, while one listing 2 also writes
	 * those 2.
	 */
	private XmlWriter _elementExcludesList(Set<Exclude> excludes,
			int fieldsPerWellCoordinate) {

		if (excludes != null && excludes.size() > 0) {

			Exclude[] excludeSet = excludes.toArray(new Exclude[0]);

			for (int i = 0; i < excludeSet.length; i++) {

				Exclude exclude = excludeSet[i];

				this.element("Exclude")
						.attribute("row", String.valueOf(exclude.getRow()))
						.attribute("col", String.valueOf(exclude.getCol()));
						if (exclude.getImmutableFields().size() != fieldsPerWellCoordinate) {
							this.attribute("fields", Joiner.on(",").join(exclude.getImmutableFields()));
						}
						this.end();
			}
		}
		return this;
	}

	/**
	 * Control wells are written only when at least one well is assigned; the type definitions are
	 * emitted first, then one element per well, all inside the control-wells element.
	 */
	public XmlWriter elementControlMap(final Object obj) {
		if (obj != null && obj instanceof AcquisitionProtocol) {
			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;

			final PlateMap plateMap = protocol.getPlateMap();

			if (plateMap != null) {
				final ControlMap controlMap = plateMap.getControlMap();
				if (controlMap != null) {
					final Set<Map.Entry<String, ControlWellType>> controlWellEntries = controlMap.getControlWells().entrySet();
					if (controlWellEntries.size() > 0) {
						this.element(ControlWellType.CONTROL_WELLS_TAG)
								._elementControlWellTypes(controlMap.getControlWellTypes())
								._elementControlWells(controlWellEntries)
								.end();
					}
				}
			}
		}
		return this;
	}

	/**
	 * Each well is written with its id from the map key; the type name is added only when
	 * non-empty, so a well whose type has no name carries only its id.
	 */
	private XmlWriter _elementControlWells(final Set<Map.Entry<String, ControlWellType>> controlWellEntries) {
		if (controlWellEntries != null) {
			for (final Map.Entry<String, ControlWellType> controlWellEntry : controlWellEntries) {
				this.element(ControlWellType.CONTROL_WELL_TAG)
					.attribute(ControlWellType.CONTROL_WELL_WELLID_ATT_TAG, String.valueOf(controlWellEntry.getKey()));
				final String typeName = controlWellEntry.getValue().m_Name;
				if (typeName != null && !typeName.isEmpty()) {
					this.attribute(ControlWellType.CONTROL_WELL_TYPE_ATT_TAG, typeName);
				}
				this.end();
			}
		}
		return this;
	}

	/**
	 * Writes the type list wrapper and one element per type. The rescan attribute is omitted for
	 * the ALWAYS function and for a null function, and the name is omitted when empty, so readers
	 * must treat a missing rescan attribute as the ALWAYS case.
	 */
	private XmlWriter _elementControlWellTypes(final Set<ControlWellType> controlWellTypes) {
		if (controlWellTypes != null) {
			this.element(ControlWellType.CONTROL_WELL_TYPES_TAG);
			for (final ControlWellType controlWellType : controlWellTypes) {
				this.element(ControlWellType.CONTROL_WELL_TYPE_TAG);
				final String name = controlWellType.m_Name;
				controlWellType.getColor();
				final ControlWellFunction function = controlWellType.m_Function;
				if (function != null
						&& function != ControlWellFunction.ALWAYS) {
					this.attribute(ControlWellType.CONTROL_WELL_TYPE_RESCAN_ATT_TAG, function.toString());
				}
				if (name != null && !name.isEmpty()) {
					this.attribute(ControlWellType.CONTROL_WELL_TYPE_NAME_ATT_TAG, name);
				}
				this.end();
			}
			this.end();
		}
		return this;
	}

	/**
	 * Writes AcquisitionMode with Layout, Spacing and Shifting, then either a PointList of Point
	 * children or a FieldOffsets element of offset_point children, and finally Direction. With
	 * inCell set, the custom field-offset mode is written as random and the original mode is kept
	 * in incell_mode; other modes pass through unchanged.
	 */
	public XmlWriter elementAcquisitionMode(final Object obj, boolean inCell) {

		if (obj != null && obj instanceof AcquisitionProtocol) {
			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;

			String mode = _getMode(protocol);
			String originalMode = mode;
			if (inCell) {
				if (mode.equals(ProtocolConfigConstants.ACQUISITIONMODE_MODE_CUSTOM)) {
					mode = ProtocolConfigConstants.ACQUISITIONMODE_MODE_RANDOM;
					Debug.info("FieldOffsets mode in XDCE output for Investigator compatibility:");
					Debug.info(originalMode + "\" converted to \"" + mode + "\"");
				}
			}
			boolean isPointList =  ProtocolConfigConstants.ACQUISITIONMODE_MODE_POINTLIST.equals(mode);
			// A spacing percentage equal to -Double.MAX_VALUE is written as an empty string; any
			// other value is written with String.valueOf.
			XmlWriter elementAcquisitionMode = this
					.element("AcquisitionMode")
					.element("Layout")
					.attribute("rows", _getLayoutRows(protocol))
					.attribute("columns", _getLayoutColumns(protocol))
					.end()
					.element("Spacing")
					.attribute(
							"spacing_percentage",
							protocol.getPlateMap().getAcquisitionMode().getSpacing()
									.getSpacing_percentage() == -Double.MAX_VALUE ? ""
									: String.valueOf(protocol.getPlateMap()
											.getAcquisitionMode()
											.getSpacing().getSpacing_percentage()))
					.attribute(
							"spacing_x",
							String.valueOf(protocol.getPlateMap()
									.getAcquisitionMode().getSpacing()
									.getSpacing_x()))
					.attribute(
							"spacing_y",
							String.valueOf(protocol.getPlateMap()
									.getAcquisitionMode().getSpacing()
									.getSpacing_y()))
					.end()
					.element("Shifting")
					.attribute("shift_x",
							String.valueOf(protocol.getPlateMap()
									.getAcquisitionMode().getShifting()
									.getShift_x()))
					.attribute("shift_y",
							String.valueOf(protocol.getPlateMap()
									.getAcquisitionMode().getShifting()
									.getShift_y())).end();
			if (isPointList) {
				elementAcquisitionMode
					.element("PointList")
					.attribute("mode", mode);
				if (inCell && !mode.equals(originalMode)) {
					elementAcquisitionMode.attribute("incell_mode", originalMode);
				}
				// The converted mode is also what elementOffsetPoint uses to choose between stored
				// offsets and absolute field coordinates.
				elementAcquisitionMode
					.attribute("pattern", _getPattern(protocol))
					.elementOffsetPoint(protocol, mode, "Point")
					.end();
			} else {
				elementAcquisitionMode
					.element("FieldOffsets")
					.attribute("number_of_fields", _getFieldsPerWell(protocol))
					.attribute("mode", mode);
				if (inCell && !mode.equals(originalMode)) {
					elementAcquisitionMode.attribute("incell_mode", originalMode);
				}
				// These helpers return null when any link of the protocol chain is missing, and
				// attribute() then omits the attribute instead of writing the text "null".
				elementAcquisitionMode
						.attribute("weight", _getWeight(protocol))
						.attribute("margin", _getMargin(protocol))
						.attribute("custom_loc_x", _getCustomLocX(protocol))
						.attribute("custom_loc_y", _getCustomLocY(protocol))
						.attribute("pattern", _getPattern(protocol))
						.attribute(
								"flex_num_fields",
								Boolean.toString(protocol.getPlateMap()
										.getAcquisitionMode().getFieldOffsets()
										.isFlex_num_fields()))
						.attribute(
								"field_selection",
								Boolean.toString(protocol
										.getPlateMap().getAcquisitionMode()
										.getFieldOffsets()
										.getAllowFieldSelection()));
				elementAcquisitionMode.elementOffsetPoint(protocol, mode, "offset_point").end();
			}
			// Direction falls back to horizontal snake when the acquisition mode or its direction
			// is null. The final two end() calls close Direction and then AcquisitionMode.
			elementAcquisitionMode
					.element("Direction").attribute(							
						"value",
						protocol.getPlateMap().getAcquisitionMode() == null ? ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_SNAKE.text()
						: protocol.getPlateMap().getAcquisitionMode()
									.getDirection() == null ? ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_SNAKE.text() :
									protocol.getPlateMap().getAcquisitionMode().getDirection().getValue())
					.end()
					.end();
		}

		return this;
	}

	/**
	 * Writes the protocol-level Polychroic with name and id, or nothing when the protocol has
	 * none; per-wavelength polychroics are handled by elementPolychroicForWavelength.
	 */
	public XmlWriter elementPolychroic(final Object obj) {

		if (obj != null && obj instanceof AcquisitionProtocol) {

			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;

			if (protocol.getPolychroic() != null) {
				this.element("Polychroic")
						.attribute("name",
								protocol.getPolychroic().getName())
						.attribute("id",
								protocol.getPolychroic().getId()).end();
			}
		}
		return this;
	}

	/**
	 * This helper and the following ones read one value from the plate map's acquisition mode and
	 * turn a NullPointerException anywhere in the chain into null, which makes the matching
	 * attribute disappear from the output.
	 */
	private String _getLayoutColumns(AcquisitionProtocol protocol) {
		String value = null;
		try {
			value = String.valueOf(protocol.getPlateMap().getAcquisitionMode()
					.getLayout().getColumns());
		} catch (NullPointerException e) {
			// ignore!
		}
		return value;
	}

	private String _getLayoutRows(AcquisitionProtocol protocol) {
		String value = null;
		try {
			value = String.valueOf(protocol.getPlateMap().getAcquisitionMode()
					.getLayout().getRows());
		} catch (NullPointerException e) {
			// ignore!
		}
		return value;

	}

	private String _getMargin(AcquisitionProtocol protocol) {
		String value = null;
		try {
			value = protocol.getPlateMap().getAcquisitionMode()
					.getFieldOffsets().getMargin();
		} catch (NullPointerException e) {
			// ignore!
		}
		return value;

	}

	private String _getCustomLocY(AcquisitionProtocol protocol) {
		String value = null;
		try {
			value = protocol.getPlateMap().getAcquisitionMode()
					.getFieldOffsets().getCustom_loc_y();
		} catch (NullPointerException e) {
			// ignore!
		}
		return value;

	}

	private String _getCustomLocX(AcquisitionProtocol protocol) {
		String value = null;
		try {
			value = protocol.getPlateMap().getAcquisitionMode()
					.getFieldOffsets().getCustom_loc_x();
		} catch (NullPointerException e) {
			// ignore!
		}
		return value;
	}

	private String _getPattern(AcquisitionProtocol protocol) {
		String value = null;
		try {
			value = protocol.getPlateMap().getAcquisitionMode()
					.getFieldOffsets().getPattern();
		} catch (NullPointerException e) {
			// ignore!
		}
		return value;
	}

	private String _getWeight(AcquisitionProtocol protocol) {
		String value = null;
		try {
			value = protocol.getPlateMap().getAcquisitionMode()
					.getFieldOffsets().getWeight();
		} catch (NullPointerException e) {
			// ignore!
		}
		return value;
	}

	/**
	 * Also decides point-list handling in elementAcquisitionMap and elementAcquisitionMode; a null
	 * result counts as not the point list there.
	 */
	private String _getMode(AcquisitionProtocol protocol) {
		String value = null;
		try {
			value = protocol.getPlateMap().getAcquisitionMode()
					.getFieldOffsets().getMode();
		} catch (NullPointerException e) {
			// ignore!
		}
		return value;
	}

	private String _getFieldsPerWell(AcquisitionProtocol protocol) {
		String value = null;
		try {
			value = String.valueOf(protocol.getPlateMap()
					.getAcquisitionMode().getFieldOffsets()
					.getNumber_of_fields());
		} catch (NullPointerException e) {
			// ignore!
		}
		return value;
	}

	/**
	 * SegmentationParameters is written only when the field offsets use a flexible number of
	 * fields, so the segmentation settings appear only alongside flex_num_fields="true".
	 */
	public XmlWriter elementSegmentationParameters(final Object obj) {

		if (obj != null) {

			if (obj instanceof AcquisitionProtocol) {
				final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;
				if (protocol.getPlateMap().getAcquisitionMode().getFieldOffsets()
						.isFlex_num_fields()) {
					this.element("SegmentationParameters")
							.attribute(
									"number_of_cells",
									Integer.toString(protocol.getPlateMap()
											.getSegmentationParameters()
											.getNumber_of_cells()))
							.attribute(
									"filterset",
									protocol.getPlateMap()
											.getSegmentationParameters()
											.getFilterset())
							.attribute(
									"nucleus_area_microns2",
									Integer.toString(protocol.getPlateMap()
											.getSegmentationParameters()
											.getMinCellArea_um2()))
							.attribute(
									"max_area_microns2",
									Integer.toString(protocol.getPlateMap()
											.getSegmentationParameters()
											.getMaxCellArea_um2()))
							.attribute(
									"sensitivity",
									Integer.toString(protocol.getPlateMap()
											.getSegmentationParameters()
											.getSensitivity()))
							.attribute(
									"segmentation_method",
									protocol.getPlateMap()
											.getSegmentationParameters()
											.getSegmentation_method())
							.attribute(
									"force_cell_count",
									Boolean.toString(protocol.getPlateMap()
											.getSegmentationParameters()
											.isForce_cell_count()))
							.attribute(
									"wave_index",
									Integer.toString(protocol.getPlateMap()
											.getSegmentationParameters()
											.getWave_index())).end();
				}
			}
		}
		return this;
	}

	/**
	 * Writes ZDimensionParameters only when the plate map has such parameters. Enabled output
	 * carries the slice count chosen by _zDimParametersIsEnabled plus start index and step, with
	 * the starting position fixed at 0.0; disabled output carries only linked and enabled="false".
	 */
	public XmlWriter elementZDimensionParameters(final Object obj) {
		if (obj != null) {
			if (obj instanceof AcquisitionProtocol) {
				final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;
				final ZDimensionParameters zdimPrms = protocol.getPlateMap().getZdimensionsParameters();
				if (zdimPrms != null ) {
					final RefInt noSlices = new RefInt ();
					boolean parametersEnabled = _zDimParametersIsEnabled(protocol, noSlices);
					if (parametersEnabled) {						
						this.element("ZDimensionParameters")
						.attribute(
								"linked",
								Boolean.toString(protocol.getPlateMap()
										.getZdimensionsParameters().isLinked()))
						.attribute(
								"enabled", "true")
						.attribute(
								"number_of_slices", 
								noSlices.value.toString())
						.attribute(
								"starting_position", 
								"0.0") // Always defaults to ZERO as of now
						.attribute(
								"start_index", 
								Integer.toString(zdimPrms.getStart_index()))
						.attribute(
								"step", 
								Double.toString(zdimPrms.getStep()))
						.end();
					} else {
						this.element("ZDimensionParameters")
						.attribute(
								"linked",
								Boolean.toString(protocol.getPlateMap()
										.getZdimensionsParameters().isLinked()))
						.attribute(
								"enabled", "false")
						.end();
					}
				}
			}
		}
		return this;
	}

	/**
	 * Returns true only when some wavelength is 3D or a projection and the Z parameters have a
	 * positive slice count. The slice count reported through noSlices comes from the first such
	 * wavelength, or from the Z parameters when linked: a wavelength with 5 Z steps and parameters
	 * with 7 slices gives 5 unlinked and 7 linked. The wavelength list must not be null.
	 */
	public boolean _zDimParametersIsEnabled(AcquisitionProtocol protocol, RefInt noSlices) {
		final ZDimensionParameters zdimPrms = protocol.getPlateMap().getZdimensionsParameters();
		if (zdimPrms == null) {
			return false;
		}
		boolean imgMode3D = false;
		final List<Wavelength> waves = protocol.getWavelengths();
		for (final Wavelength w : waves) {
			w.getImageModeName();
			if (w.is3DorProjection()) {
				imgMode3D = true;
				noSlices.value = w.getNumZ_steps();
				break;
			}
		}
		if (zdimPrms.isLinked()) {
			noSlices.value = zdimPrms.getNumber_of_slices ();
		}
		if (!imgMode3D) {
			return false;
		}
		return zdimPrms.getNumber_of_slices() > 0;
	}
		
	/**
	 * Mutable holder that lets _zDimParametersIsEnabled return the slice count alongside its
	 * boolean; the default of 3 stays in place only when no 3D wavelength sets it and the
	 * parameters are not linked.
	 */
	private class RefInt {
			// intialize to the most likely value!
			Integer value = 3;
	}

	/**
	 * Writes TimeSchedule with optional Waves and Times children. Mode names are lowercased; with
	 * isInCell set, the modes at positions 2 and 3 of the XML mode list are written as the mode at
	 * position 0, and the original is kept in incell_mode.
	 */
	public XmlWriter elementTimeSchedule(final Object obj, boolean isInCell) {
		if (obj != null && obj instanceof AcquisitionProtocol) {
			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;
			final TimeSchedule timeSchedule = protocol.getPlateMap()
					.getTimeSchedule();

			if (timeSchedule != null) {
				String mode = timeSchedule.getModeName().toLowerCase();
				String originalMode = mode;
				// modeKey keeps the unconverted mode, so planned acquisition times are computed
				// for the mode actually configured even when the written mode was converted.
				String modeKey = mode;
				if (isInCell) {
					if (mode.equals(TimeSeriesCardPanel.TIME_SERIES_SCAN_MODE_LIST_XML[2]
							.toLowerCase())
							|| mode.equals(TimeSeriesCardPanel.TIME_SERIES_SCAN_MODE_LIST_XML[3]
									.toLowerCase())) {
						Debug.info("Timing mode conversion in XDCE output for Investigator compatibility:");
						Debug.info(mode.toLowerCase()
								+ "\" converted to \""
								+ TimeSeriesCardPanel.TIME_SERIES_SCAN_MODE_LIST_XML[0]
										.toLowerCase() + "\"");
						mode = TimeSeriesCardPanel.TIME_SERIES_SCAN_MODE_LIST_XML[0]
								.toLowerCase();
					}
				}
				XmlWriter time = this
						.element("TimeSchedule")
						.attribute("enabled",
								Boolean.toString(timeSchedule.isEnabled()))
						.attribute("displayHms",
								Boolean.toString(timeSchedule.isDisplayHms()))
						.attribute("mode", mode);
				if (isInCell && !mode.equals(originalMode)) {
					time.attribute("incell_mode", originalMode);
				}
				time
						.attribute("time_unit",
								timeSchedule.getTime_unit())
						.attribute("incubate_between_time_points",
								Boolean.toString(timeSchedule.isIncubate_between_time_points()
										))
						.attribute(
								"burst_duration",
								Double.toString(timeSchedule
										.getBurstDuration_sec()))
						.attribute(
								"burst_count", 
								Integer.toString(timeSchedule
										.getBurstImageCount()));
				if (!timeSchedule.isEmptyWavesList()) {
					Wave[] waves = timeSchedule
							.getWaves();
					this.element("Waves");
					for (int i = 0; i < waves.length; i++) {
						this.element("Wave")
								.attribute("id", Integer.toString(waves[i].getId()))
								.attribute("excitation_filter", waves[i].getExcitation_filter())
								.attribute("emission_filter", waves[i].getEmission_filter())
								.attribute("optical_z_sectioning", "0")
								.end();
					}
					this.end();		
				}
				if (!timeSchedule.isEmptyTimePointsList()) {
					this.element("Times");
					// Each TimePoint is written with index, planned time in milliseconds and
					// selection state, plus an Events child listing acquisition wave ids when the
					// point has any, and a LiquidOperation child only when an operation with a
					// non-empty name is attached.
					for (int i = 0; i < timeSchedule.getTimes().getTimePoints().length; i++) {
						this.element("TimePoint")
								.attribute("index", Integer.toString(timeSchedule.getTimes().getTimePoints()[i].getIndex ()))
								.attribute("ms", Long.toString(timeSchedule.getTimes().getTimePoints()[i].getPlannedAcqTime_ms(modeKey)))
								.attribute("selected", Boolean.toString(timeSchedule.getTimes().getTimePoints()[i].isSelected ()));
						final Event event = timeSchedule.getTimes().getTimePoints()[i].getEvents ();
						if (event != null) {
							if (!event.isEmptyAcqWavesList ()) {
								this.element("Events");
								AcqWave[] acqWaves = event.getAcqWaves ();
								for (int j = 0; j < acqWaves.length; j++) {
									this.element("AcqWave")
										.attribute("id", Integer.toString(acqWaves[j].getId ()))										
										.end ();
								}
								this.end ();
							}
						}
						final LiquidOperation liquidOperation = timeSchedule.getTimes().getTimePoints()[i].getLiquidOperation ();
						if (liquidOperation != null && liquidOperation.getName () != null && liquidOperation.getName ().length () > 0) {
							this.element("LiquidOperation")
								.attribute("name", liquidOperation.getName ());
								this.end();
						}								
						this.end (); // timePoint
					}
					this.end ();	
				}
				this.end();
			}
		}
		return this;
	}

	/**
	 * Transforms the mapping of liquid handling operations into its XML
	 * representation.
	 * 
	 * @param obj
	 *            : A protocol object;
	 * 
	 * @return XmlWriter object.
	 */
	public XmlWriter elementLiquidHandling(final Object obj) {

		if (obj != null && obj instanceof AcquisitionProtocol) {

			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;

			final LiquidHandling liquidHandling = protocol.getPlateMap()
					.getLiquidHandling();

			if (liquidHandling != null) {

				final Operation[] operations = liquidHandling.getOperations();

				if (operations != null && operations.length > 0) {

					this.element("LiquidHandling")
							.attribute("plate_name",
									liquidHandling.getPlate_name())
							.attribute("from_bottle",
									Boolean.toString(liquidHandling.isFrom_bottle()));

					for (int i = 0; i < operations.length; i++) {

						final Operation operation = operations[i];

						if (operation != null) {

							this.element("Operation")
									.attribute("title", operation.getTitle())
									.attribute("id",
											Integer.toString(operation.getId()))
									.attribute("pre_experiment",
											Boolean.toString(operation.isPre_experiment()))
									.attribute("post_experiment",
											Boolean.toString(operation.isPost_experiment()))
									.attribute("end_row_column",
											Boolean.toString(operation.isEnd_row_column()));

							final ProtocolLiquidHandlingEvent[] liquidHandlingEvents = operation.getProtocolLiquidHandlingEvents();

							if (liquidHandlingEvents != null	&& liquidHandlingEvents.length > 0) {

								for (int j = 0; j < liquidHandlingEvents.length; j++) {

									final ProtocolLiquidHandlingEvent event = liquidHandlingEvents[j];
									if (event != null) {
										
										this.element("LiquidEvent");
											final String eventName = event.getName();
											this.attribute("name", eventName)
												.attribute(	"id", Integer.toString(event.getId()));

										// Take a peek at the specific type of event in
										// the list of liquid handling events.
										if (eventName.equalsIgnoreCase("Aspirate")) {

											// Aspirate's flow rate is written under the attribute
											// name speed, whereas Dispense writes flow_rate.
											final Aspirate aspirate = (Aspirate) event;
											
											this.attribute("delay",	Integer.toString(aspirate.getDelay_sec()))
												.attribute("speed",Integer.toString(aspirate.getFlowRate_ul_psec()))
												.attribute("volume", Integer.toString(aspirate.getVolume_ul()));

										} else if (eventName.equalsIgnoreCase("Dispense")) {

											final Dispense dispense = (Dispense) event;
											this.attribute("delay", Integer.toString(dispense.getDelay_sec()))
												.attribute("dispense_height", Double.toString(dispense.getDispense_height_MM()))
												.attribute("flow_rate", Integer.toString(dispense.getFlow_rate()))
												.attribute("volume", Integer.toString(dispense.getVolume_ul()))
												.attribute("contact_dispensing",
													Boolean.toString(dispense.isContact_dispensing()))
												.attribute("dispense_off_center",
													Boolean.toString(dispense.isDispense_off_center()))
												.attribute("mixing", Boolean.toString(dispense.isMixing()))
												.attribute("mixing_cycles",
														Integer.toString(dispense.getMixingCycles()))
												.attribute("mixing_volume",
														Integer.toString(dispense.getMixingVolume_ul()));

										} else if (eventName.equalsIgnoreCase("Flush")) {
											// Flush and Prime events are written with only their
											// name and id.
											final Flush flush = (Flush) event;
										} else if (eventName.equalsIgnoreCase("Prime")) {
											final Prime prime = (Prime) event;
										} else if (eventName.equalsIgnoreCase("Wash")) {
											// only one data here as of now!
											this.attribute("volume",
													Integer.toString(((Wash)event).getVolume_ul()));
										}
										this.end();
									}
								}
							}
							this.end();
						}
					}
					this.end();
				}
			}
		}
		return this;
	}

	/**
	 * 
	 * @param stack: ImageStack for which the corresponding UUID is written to the image XML.
	 * @return XmlWriter.
	 */
	public XmlWriter elementGUID (final ImageStack stack) {
		final UUID uuid = stack.getUuid ();
		if (uuid != null) {
			this.element(ImageStackXMLTags.UUID_TAG)
                .attribute("value", uuid.toString())
            .end();
		}
		return this;
	}
	
	public XmlWriter elementPlateHeater(final Object obj) {
		if (obj != null && obj instanceof AcquisitionProtocol) {
			final AcquisitionProtocol protocol = (AcquisitionProtocol) obj;
			
			// PlateHeater is always written. A null heater writes the record attribute as false.
			XmlWriter plateHeater = this.element("PlateHeater");
			
			// Only an enabled heater gets use_lid_heater, temperature and unit; a disabled heater
			// gets use="false" and a missing one use="false" as well.
			if (protocol.getPlateHeater() != null && protocol.getPlateHeater().isUse()) {
				if (protocol.getPlateHeater().isUse()) {
					plateHeater
						.attribute(
								"use",
								Boolean.toString(protocol.getPlateHeater().isUse()))
						.attribute("use_lid_heater",
								protocol.getPlateHeater() == null ? "false" : Boolean.toString(protocol.getPlateHeater()
										.isUse_lid_heater()))
						.attribute("temperature",
								Double.toString(protocol.getPlateHeater().getTemperature_C()))
						.attribute("unit", "Celsius");
				}
			} else {
				plateHeater
					.attribute(
							"use", protocol.getPlateHeater() == null ? "false" : Boolean.toString(protocol
									.getPlateHeater().isUse()));
			}
			// record is written in both branches just before the element closes, so every
			// PlateHeater element carries it.
			plateHeater
					.attribute(
							"record", 
							protocol.getPlateHeater() == null ? "false" : Boolean.toString(protocol.getPlateHeater().isRecordPlateTemperatures()))
				.end();
			}
		return this;
	}

	/*
	 * Writes a list of performance events (timestamps).
	 */
	public XmlWriter writePerfTimesElement(
			final ArrayList<PerformanceEvent> events) {
		this.element(ImageStackXMLTags.PERFORMANCEEVENTS_TAG);
		for (PerformanceEvent event : events) {
			this.element(ImageStackXMLTags.PERFORMANCEEVENTS_EVENT_TAG)
					.attribute("type",
							event.m_Type)
					.attribute("time", Long.toString(event.m_Time));
			if (event.m_Data != null) {
				this.element(ImageStackXMLTags.PERFORMANCEEVENTS_EVENT_DATA_TAG);
				for (final Map.Entry<?, ?> entry : event.m_Data
						.entrySet()) {
					this.attribute("key", (String) entry.getKey())
									.attribute("value", (String) entry.getValue());
				}
				this.end();
			}
			this.end();
		}
		this.end();
		return this;
	}

	/**
	 * Writes the time-series log only for a non-empty list, whose entries must all be
	 * TimeSeriesStats. The event name, compared ignoring case, selects the attribute set: scan
	 * start writes time since scan start, image received adds file and z/t indices, wavelength
	 * start and end write well, field and wavelength, and any other name writes time point and
	 * liquid-handling details.
	 */
	public XmlWriter writeTimeSeriesStatsElement(final Object objs) {
		if (objs != null && objs instanceof ArrayList<?>) {
			@SuppressWarnings("unchecked")
			ArrayList<TimeSeriesStats> events = (ArrayList<TimeSeriesStats>) objs;
			TimeSeriesStats[] tStats = events.toArray(new TimeSeriesStats[0]);
			if (tStats.length > 0) {
				this.element(ImageStackXMLTags.TIMESERIESLOG_TAG);
				for (int i = 0; i < tStats.length; i++) {
					TimeSeriesStats ts = tStats[i];
					this.element(ImageStackXMLTags.TIMESERIESLOG_EVENT_TAG);
						if (ts.getEvent_name()
								.equalsIgnoreCase("TIME_SERIES_START")) {
							this.attribute("name", ts.getEvent_name())
								.attribute(
										"time_elapsed_since_scan_started",
										Long.toString(ts
												.getTime_elapsed_since_scan_started()));
							this.attribute ("time_elapsed_unit", "ms");
						} 
						else if (ts.getEvent_name().equalsIgnoreCase(
								"IMAGE_RECEIVED")) {
							this.attribute("name", ts.getEvent_name())
								.attribute("time_elapsed",
										Long.toString(ts.getTime_elapsed()))
								.attribute("image_file_name",
										ts.getImage_file_name())
								.attribute("well", ts.getWell())
								.attribute("field_index",
										Integer.toString(ts.getField_index()))
								.attribute("z_index",
										Integer.toString(ts.getZ_index()))
								.attribute("t_index",
										Integer.toString(ts.getT_index()))
								.attribute("wavelength",
										ts.getChannel_pair_name())
								.attribute(
										"wavelength_index",
										Integer.toString(ts
												.getWavelength_index()))
								.attribute ("time_elapsed_unit", "ms");
						}
						else if (ts.getEvent_name().equalsIgnoreCase(
								"WAVELENGTH_IMAGE_ACQUISITION_START")) {
							this.attribute("name", ts.getEvent_name())
								.attribute("time_elapsed",
										Long.toString(ts.getTime_elapsed()))
								.attribute("well", ts.getWell())
								.attribute("field_index",
										Integer.toString(ts.getField_index()))
								.attribute("wavelength",
										ts.getChannel_pair_name())
								.attribute(
										"wavelength_index",
										Integer.toString(ts
												.getWavelength_index()))
								.attribute ("time_elapsed_unit", "ms");
						}
						else if (ts.getEvent_name().equalsIgnoreCase(
								"WAVELENGTH_IMAGE_ACQUISITION_END")) {
							this.attribute("name", ts.getEvent_name())
								.attribute("time_elapsed",
										Long.toString(ts.getTime_elapsed()))
								.attribute("well", ts.getWell())
								.attribute("field_index",
										Integer.toString(ts.getField_index()))
								.attribute("wavelength",
										ts.getChannel_pair_name())
								.attribute(
										"wavelength_index",
										Integer.toString(ts
												.getWavelength_index()))
								.attribute ("time_elapsed_unit", "ms");
						} 
						else {
							this.attribute("name", ts.getEvent_name())
								.attribute("time_elapsed",
										Long.toString(ts.getTime_elapsed()))
								.attribute(
										"time_point_value",
										Double.toString(ts.getTime_point_value()))
								.attribute("lh_operation",
										ts.getLh_operation())
								.attribute("lh_event", 
										ts.getLh_event())
								.attribute ("channel_pair_name", 
										ts.getChannel_pair_name())
								.attribute ("time_elapsed_unit", "ms")
								.attribute("well", ts.getWell());
						}
					this.end();
				}
				this.end();
			}
		}
		return this;
	}

	//analysis scripts
	public XmlWriter writeAnalysesElement(final Object oAnalysisParams, Collection<IJyAnalysis> analyses)
	{
		if (oAnalysisParams != null)
		{
			this.element(ImageStackXMLTags.ANALYSES_TAG);

			if (oAnalysisParams instanceof Collection<?>)
			{
				final Collection<IJyAnalysis> analysisParams = (Collection<IJyAnalysis>)oAnalysisParams;

				for (final IJyAnalysis analysis: analysisParams)
				{
					this.element(ImageStackXMLTags.ANALYSES_ANALYSIS_TAG);
					this.attribute("parameters", analysis.getParams());
					this.end();
				}
				Vector<String> activeAnalyses = new Vector<String>();
				for (final IJyAnalysis analysis: analyses)

				{
					activeAnalyses.add(analysis.getClassName() + "." + analysis.getInstanceName());
				}
				this.element(ImageStackXMLTags.ACTIVEANALYSES_TAG).attribute("names",BoxerUtil.stringifyStringVector(activeAnalyses)).end();
			}

			this.end();
		}
		return this;
	}

}
