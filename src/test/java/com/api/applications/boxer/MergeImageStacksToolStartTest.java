/*
 * Starts the merge tool once for both tests and checks its panel appears, then writes two
 * one-image stacks and merges them with MergeImageStacksManager. checkCompatibility fills the
 * stack list and the t0 map, and merge then reads both, so the calls must come in that order.
 */
package com.api.applications.boxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.managers.MergeImageStacksManager;
import com.api.applications.boxer.ui.panels.MergeImageStacksPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeImageStacksToolStartTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set only after the frame has appeared, so both tests share one launch of main; _start is
	 * synchronized so two callers cannot both see false and launch it twice.
	 */
	private static boolean s_Started = false;

	private static synchronized void _start() throws Exception
	{
		if (s_Started)
			return;
		OtherWindowsStart.useTemporaryFolders("IN Cell Analyzer 2000");
		MergeImageStacksTool.main(new String[] { "IN Cell Analyzer 2000" });
		OtherWindowsStart.awaitFrame("Merge Image Stacks", MergeImageStacksPanel.class);
		s_Started = true;
	}

	@Test
	public void showsTheMergePanel() throws Exception
	{
		_start();
	}

	/** With no instrument (no lens reported), the stacks' channels load and the merge is written. */
	@Test
	public void mergesTwoStacks() throws Exception
	{
		_start();
		Vector<File> files = new Vector<File>();
		for (String plate : new String[] { "plate1", "plate2" })
		{
			// Each stack gets its own folder because writeStack always names its file stack.xdce.
			files.add(OtherWindowsStart.writeStack(tmp.newFolder(plate)));
		}
		List<ImageStack> stacks = new ArrayList<ImageStack>();
		Map<ImageStack, Long> t0Map = new HashMap<ImageStack, Long>();
		MergeImageStacksManager manager = new MergeImageStacksManager();
		assertNull(manager.checkCompatibility(files.elements(), stacks, t0Map));
		File merged = new File(tmp.getRoot(), "merged");
		// The target path is a folder: the merged stack is read back below as merged/stack.xdce.
		assertNull(manager.merge(stacks, t0Map, merged.getPath()));

		ImageStackConfig.loadFile(new File(merged, "stack.xdce"), true);
		// Two images, the single A - 1 image from each of the two plates.
		assertEquals(2, ImageStackConfig.getOpenedImageStack().getImagesElement().getImageSet().size());
	}
}
