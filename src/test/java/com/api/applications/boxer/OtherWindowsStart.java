package com.api.applications.boxer;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
	 * As app/run: a temporary application folder holding the shipped app/config, and a temporary
	 * home whose data folder of the product holds the shipped app/appdata.
	 */
	static void useTemporaryFolders(String productName) throws Exception
	{
		Path appDir = Files.createTempDirectory(Paths.get(System.getProperty("basedir", "."), "target"), "app");
		Path home = Files.createTempDirectory(Paths.get(System.getProperty("basedir", "."), "target"), "home");
		_copy(Paths.get(System.getProperty("basedir", "."), "app", "config"), appDir.resolve("config"));
		_copy(Paths.get(System.getProperty("basedir", "."), "app", "appdata"), home.resolve("Example Labs").resolve(productName));
		System.setProperty("user.dir", appDir.toString());
		System.setProperty("user.home", home.toString());
		System.setProperty("java.util.prefs.userRoot", System.getProperty("user.home"));
	}

	/**
	 * @return the showing frame of that title, once it holds a component of the given type
	 */
	static Frame awaitFrame(String title, Class<?> content) throws InterruptedException
	{
		for (int i = 0; i < 300; i++)
		{
			for (Frame frame : Frame.getFrames())
			{
				if (frame.isShowing() && frame.getTitle().equals(title) && _holds(frame, content))
					return frame;
			}
			Thread.sleep(200);
		}
		fail("no window \"" + title + "\"");
		return null;
	}

	private static void _copy(Path from, Path to) throws IOException
	{
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target);
			}
		}
	}

	private static boolean _holds(Component component, Class<?> type)
	{
		if (type.isInstance(component))
			return true;
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
			{
				if (_holds(child, type))
					return true;
			}
		}
		return false;
	}
}
