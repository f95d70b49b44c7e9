/*
 * Tests reading and writing protocol and image stack XML files, with the shared application
 * connected to the instrument emulator through a class rule. The first test builds a protocol with
 * two wavelengths, a linked Z stack, a three point time series carrying a liquid operation, and an
 * aspirate, dispense and wash operation. It writes that protocol with ProtocolConfig and compares
 * it with what loadFile returns. The second checks that a truncated file is refused with
 * SAXParseException and leaves the current protocol in place. The third checks that an image
 * stack's FFC shading and additive file names stay separate across a read, a write and a second
 * read.
 */
package com.api.applications.boxer.data.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.imagestack.FFC;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.protocoldesign.AcqWave;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Aspirate;
import com.api.applications.boxer.data.protocoldesign.Dispense;
import com.api.applications.boxer.data.protocoldesign.Event;
import com.api.applications.boxer.data.protocoldesign.LiquidOperation;
import com.api.applications.boxer.data.protocoldesign.Operation;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolLiquidHandlingEvent;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wash;
import com.api.applications.boxer.data.protocoldesign.Wave;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.data.protocoldesign.ZDimensionParameters;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.datareview.TestImageStack;
import com.api.scripting.IJyTimeSchedule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.xml.sax.SAXParseException;

public class AcquisitionProtocolXmlRoundTripTest
{
	/**
	 * A fresh folder per test for the protocol and image stack files it writes.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs start() and connectInstrument() once before the class's tests and restore() after them,
	 * even when a test fails.
	 */
	@ClassRule
	public static TestRule application = TestImagerApplication.connectedInstrument();

	/**
	 * Builds a wavelength from its filter names and exposure in seconds. The image mode name is
	 * looked up from its index in ImageModeConfig.
	 */
	private static Wavelength wavelength(AcquisitionProtocol p, String ex, String em, int mode, double exposure)
	{
		Wavelength w = new Wavelength(p);
		w.setExFilterName(ex);
		w.setEmFilterName(em);
		w.setImageModeName(ImageModeConfig.getImageTypeNameByIndex(mode));
		w.setExposure_sec(exposure);
		return w;
	}

	/**
	 * Builds a time point with one event that acquires the listed wave ids, plus an optional
	 * liquid operation. For example, point(p, 1, 60000, addDrug, 2) gives index 1, 60000 ms, and
	 * an acquisition of wave 2 only.
	 */
	private static TimePoint point(AcquisitionProtocol p, int index, long ms, LiquidOperation op, int... waveIds)
	{
		TimePoint point = new TimePoint(p, index, ms);
		Event event = new Event(p);
		AcqWave[] acqWaves = new AcqWave[waveIds.length];
		for (int i = 0; i < waveIds.length; i++)
			acqWaves[i] = new AcqWave(p, waveIds[i]);
		event.setAcqWaves(acqWaves);
		point.setEvents(event);
		point.setLiquidOperation(op);
		return point;
	}

	@Test
	public void protocolWrittenAndReadBackKeepsTimeSeriesZStackWavelengthsAndLiquidHandling() throws Exception
	{
		AcquisitionProtocol p = new AcquisitionProtocol(true);
		// DAPI is imaged in 3D at 0.1 s and FITC in 2D at 0.25 s. Their order is checked again
		// after reading.
		p.setWavelengths(new ArrayList<Wavelength>(Arrays.asList(
		        wavelength(p, "DAPI", "DAPI", ImageModeConfig.IMAGE_TYPE_3D, 0.1),
		        wavelength(p, "FITC", "FITC", ImageModeConfig.IMAGE_TYPE_2D, 0.25))));

		ZDimensionParameters z = p.getPlateMap().getZdimensionsParameters();
		z.setLinked(true);
		z.setNumber_of_slices(5);
		z.setStep(1.5);
		z.setStart_index(-2);

		TimeSchedule schedule = p.getPlateMap().getTimeSchedule();
		schedule.setEnabled(true);
		// The mode name is the second entry of TIME_SERIES_SCAN_MODES, in lower case.
		schedule.setModeName(IJyTimeSchedule.TIME_SERIES_SCAN_MODES[1].toLowerCase());
		// Wave ids 1 and 2 are the ids the time points below acquire.
		schedule.setWaves(new Wave[] { new Wave(p, 1, "DAPI", "DAPI"), new Wave(p, 2, "FITC", "FITC") });
		LiquidOperation addDrug = new LiquidOperation(p);
		addDrug.setName("Add drug");
		// The middle point at 60000 ms acquires wave 2 only and carries the liquid operation. The
		// other two acquire both waves.
		schedule.getTimes().addTimePoint(point(p, 0, 0, null, 1, 2));
		schedule.getTimes().addTimePoint(point(p, 1, 60000, addDrug, 2));
		schedule.getTimes().addTimePoint(point(p, 2, 120000, null, 1, 2));

		Aspirate aspirate = new Aspirate(p);
		aspirate.setName("Aspirate");
		aspirate.setId(0);
		aspirate.setVolume_ul(20);
		aspirate.setFlowRate_ul_psec(5);
		Dispense dispense = new Dispense(p);
		dispense.setName("Dispense");
		dispense.setId(1);
		dispense.setVolume_ul(25);
		dispense.setMixing(true);
		dispense.setMixingCycles(3);
		dispense.setMixingVolume_ul(10);
		Wash wash = new Wash(p);
		wash.setName("Wash");
		wash.setId(2);
		wash.setVolume_ul(50);
		Operation operation = new Operation(p);
		operation.setTitle("Add drug");
		operation.setId(0);
		operation.setProtocolLiquidHandlingEvents(new ProtocolLiquidHandlingEvent[] { aspirate, dispense, wash });
		// Each handling event gets its own id, 0 to 2, within the single operation.
		p.getPlateMap().getLiquidHandling().setOperations(new Operation[] { operation });

		File file = new File(tmp.getRoot(), "TimeSeries.xaqp");
		ProtocolConfig.writeFile(p, file, null);
		AcquisitionProtocol read = ProtocolConfig.loadFile(file, false);

		// Compares the whole schedule as read back with the one built here, including its waves
		// and time points.
		assertEquals(schedule, read.getPlateMap().getTimeSchedule());
		// Checks separately that the liquid operation stayed on point 1 by name.
		assertEquals("Add drug", read.getPlateMap().getTimeSchedule().getTimes().getTimePoints()[1].getLiquidOperation().getName());
		assertEquals(z, read.getPlateMap().getZdimensionsParameters());
		assertEquals(2, read.getWavelengths().size());
		// Wavelengths are compared field by field. Exposure uses a 1e-9 tolerance because it is a
		// double.
		for (int i = 0; i < 2; i++)
		{
			Wavelength expected = p.getWavelengths().get(i);
			Wavelength actual = read.getWavelengths().get(i);
			assertEquals(expected.getExFilterName(), actual.getExFilterName());
			assertEquals(expected.getEmFilterName(), actual.getEmFilterName());
			assertEquals(expected.getImageModeName(), actual.getImageModeName());
			assertEquals(expected.getExposure_sec(), actual.getExposure_sec(), 1e-9);
		}
		assertEquals(p.getPlateMap().getLiquidHandling(), read.getPlateMap().getLiquidHandling());
	}

	@Test
	public void malformedProtocolFileIsRefused() throws Exception
	{
		// Kept so that assertSame below can check that the failed load did not replace the current
		// protocol.
		AcquisitionProtocol current = ProtocolConfig.getCurrentProtocol();
		File file = new File(tmp.getRoot(), "Broken.xaqp");
		Files.write(file.toPath(), "<AutoLeadAcquisitionProtocol version=\"1.0\"><PlateMap></AutoLead".getBytes(StandardCharsets.ISO_8859_1));
		try
		{
			ProtocolConfig.loadFile(file);
			// Reached only if loadFile returned instead of throwing.
			fail("a malformed protocol file was accepted");
		}
		catch (SAXParseException e)
		{
			// the message the open action logs with the file's position
			assertNotNull(e.getMessage());
			assertEquals(1, e.getLineNumber());
		}
		// The current protocol must still be the same object after the refused file.
		assertSame(current, ProtocolConfig.getCurrentProtocol());
	}

	@Test
	public void imageStackFlatFieldShadingAndAdditiveFilesAreKeptApart() throws Exception
	{
		File xdce = TestImageStack.write(tmp.getRoot());
		String text = new String(Files.readAllBytes(xdce.toPath()), StandardCharsets.ISO_8859_1);
		// The regex finds the empty FFC element, allowing whitespace before "/>". It replaces it
		// with an applied FFC holding a Shading and an Additive child, each naming its own file.
		Files.write(xdce.toPath(), text.replaceAll("<FFC applied=\"false\"\\s*/>",
			"<FFC applied=\"true\"><Shading file=\"gain.tif\" date=\"2026-12-12\" time=\"12:00:00\"/>"
			+ "<Additive file=\"offset.tif\" date=\"2026-12-12\" time=\"12:00:00\"/></FFC>").getBytes(StandardCharsets.ISO_8859_1));

		// Pass 0 reads the edited file. writeFile at its end gives pass 1 the application's own
		// output to read.
		for (int pass = 0; pass < 2; pass++)
		{
			// read the edited file, then the file the application writes back from it
			ImageStackConfig.loadFile(xdce, true);
			ImageStack stack = ImageStackConfig.getOpenedImageStack();
			// The FFC of the first image in the stack's image set.
			FFC ffc = stack.getImagesElement().getImageSet().iterator().next().getFFC();
			assertEquals("gain.tif", ffc.getGainFileName());
			// The gain name must come from Shading and the offset name from Additive. A mix-up of
			// the two fails here.
			assertEquals("offset.tif", ffc.getOffsetFileName());
			assertEquals("12:00:00", ffc.getTime());
			ImageStackConfig.writeFile(stack, "tester");
		}
	}
}
