package com.api.applications.boxer;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Waits for the window a program's main shows, in a temporary home and application folder.
 */
final class OtherWindowsStart
{
	private OtherWindowsStart()
	{
	}

	/**
	 * As app/run: a temporary application folder holding the shipped app/config and app/Reports,
	 * and a temporary home whose data folder of the product holds the shipped app/appdata.
	 */
	static void useTemporaryFolders(String productName) throws Exception
	{
		// Two separate temporary folders under target, both new on every call.
		Path appDir = Files.createTempDirectory(Paths.get(System.getProperty("basedir", "."), "target"), "app");
		Path home = Files.createTempDirectory(Paths.get(System.getProperty("basedir", "."), "target"), "home");
		_copy(Paths.get(System.getProperty("basedir", "."), "app", "config"), appDir.resolve("config"));
		_copy(Paths.get(System.getProperty("basedir", "."), "app", "Reports"), appDir.resolve("Reports"));
		_copy(Paths.get(System.getProperty("basedir", "."), "app", "appdata"), home.resolve("Example Labs").resolve(productName));
		System.setProperty("user.dir", appDir.toString());
		System.setProperty("user.home", home.toString());
		// Unlike ImagerStart, the prefs root here is the home folder itself.
		System.setProperty("java.util.prefs.userRoot", System.getProperty("user.home"));
	}

	/**
	 * @return the showing frame of that title, once it holds a component of the given type
	 */
	static Frame awaitFrame(String title, Class<?> content) throws InterruptedException
	{
		// 300 polls of 200 ms, which gives about 60 s before failing.
		for (int i = 0; i < 300; i++)
		{
			for (Frame frame : Frame.getFrames())
			{
				// The title must match exactly, and the frame must hold the content as well as
				// show.
				if (frame.isShowing() && frame.getTitle().equals(title) && find(frame, content) != null)
					return frame;
			}
			Thread.sleep(200);
		}
		fail("no window \"" + title + "\"");
		// Never reached, because fail throws.
		return null;
	}

	/**
	 * Writes an image stack as a scan of one channel leaves it, its image file left out: the
	 * .xdce file with the protocol and the image of well A - 1, field 1.
	 *
	 * @return the .xdce file
	 */
	static File writeStack(File folder) throws IOException
	{
		File xdce = new File(folder, "stack.xdce");
		// New UUIDs on every call, so two stacks written by one test are distinct.
		Files.write(xdce.toPath(), ("<ImageStack><UUID value=\"" + UUID.randomUUID() + "\"/><Creation date=\"2026-12-12\" time=\"12:00:00\"/><AutoLeadAcquisitionProtocol name=\"p\"><Wavelengths><Wavelength index=\"0\">"
			+ "<ExcitationFilter name=\"DAPI\"/><EmissionFilter name=\"DAPI\"/></Wavelength></Wavelengths></AutoLeadAcquisitionProtocol>"
			+ "<Images><Image GUID=\"" + UUID.randomUUID() + "\" filename=\"A - 1(fld 1 wv DAPI - DAPI).tif\"><Well label=\"A - 1\"><Row number=\"1\"/><Column number=\"1\"/></Well>"
			+ "<Identifier field_index=\"0\" wave_index=\"0\"/><FFC applied=\"false\"/></Image></Images></ImageStack>").getBytes("UTF-8"));
		return xdce;
	}

	private static void _copy(Path from, Path to) throws IOException
	{
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				// Resolved as a string, because a Path of another file system cannot be resolved
				// against to.
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target);
			}
		}
	}

	/**
	 * @return the component of the given type, this one or one inside it, or null
	 */
	static <T> T find(Component component, Class<T> type)
	{
		// Depth first, the component itself before its children, and the first match is returned.
		if (type.isInstance(component))
			return type.cast(component);
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
			{
				T found = find(child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
