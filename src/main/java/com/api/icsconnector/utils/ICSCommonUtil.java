package com.api.icsconnector.utils;

import com.api.framework.util.Platform;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.PlateInfo;
import com.api.icsconnector.data.ScanArea;
import com.api.icsconnector.data.WellInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This is a utility class which process some necessary business and data
 * fixing.
 */
public class ICSCommonUtil
{
	/**
	 * Do not let someone instantiate this class.
	 */
	private ICSCommonUtil()
	{
	}

	/**
	 * Get the PreviewPanelInfo for the two d view
	 */
	public static CCDPanelInfo[] getPreviewPanelInfoList(ScanArea scanArea, int rows,
			int columns, double cameraHeight, double cameraWidth,
			boolean onPlateRow1)
	{
		// Panels come out in serpentine order: even rows left to right, odd rows right to left.
		// For example, 2 rows by 3 columns gives (0,0),(0,1),(0,2),(1,2),(1,1),(1,0). Zero rows or
		// columns give an empty array.
		int numberOfPanels = rows * columns;
		CCDPanelInfo[] cameraInfoArray = new CCDPanelInfo[numberOfPanels];

		int count = 0;
		double scanAreaCenterX = scanArea.getScannedOriginX()
				+ (scanArea.getScannedWidth() / 2);
		double scanAreaCenterY = scanArea.getScannedOriginY()
				+ (scanArea.getScannedHeight() / 2);

		// The grid is centred on the scan area. With centre X 0, 3 columns and width 2, the first
		// centre is 0 - 3 + 1 = -2, so the panels sit at -2, 0 and 2.
		double area2dHeight = rows * cameraHeight;

		// Find the upper-left panel's center.
		double firstCamPositionX = scanAreaCenterX - (columns * cameraWidth)
				/ 2 + (cameraWidth / 2);
		double firstCamPositionY = scanAreaCenterY + (area2dHeight / 2)
				- (cameraHeight / 2);
		// If FOV row 1 is on the bottom of the 2d view, the little panel on the
		// top of it
		// So the finding of the upper-left PanelCenter is done by area center
		// minus 2dAreaHeight/2 and plus ccd's half height
		if (onPlateRow1)
		{
			firstCamPositionY = scanAreaCenterY - (area2dHeight / 2)
					+ (cameraHeight / 2);
		}

		double camPositionX = firstCamPositionX;
		double camPositionY = firstCamPositionY;
		double tmpCamPositionY = firstCamPositionY;

		for (int j = 0; j < rows; j++)
		{
			CCDPanelInfo[] cameraPositionRow = new CCDPanelInfo[columns];
			// If FOV row 1 is on the bottom of the 2d view, the little panel on
			// the top of it
			tmpCamPositionY = firstCamPositionY - j * cameraHeight;
			// By default each row sits cameraHeight lower than the one before. With onPlateRow1,
			// rows start at the bottom panel and step upward.
			if (onPlateRow1)
			{
				tmpCamPositionY = firstCamPositionY + j * cameraHeight;
			}
			for (int k = 0; k < columns; k++)
			{
				camPositionX = firstCamPositionX + k * cameraWidth;
				cameraPositionRow[k] = new CCDPanelInfo();
				cameraPositionRow[k].setCCDPanelHeight(cameraHeight);
				cameraPositionRow[k].setCCDPanelWidth(cameraWidth);
				cameraPositionRow[k].setPanelCenterPositionX(camPositionX);
				cameraPositionRow[k].setPanelCenterPositionY(tmpCamPositionY);
				// TODO Why fix these?
				cameraPositionRow[k].setRowIndexInWell(j);
				cameraPositionRow[k].setColIndexInWell(k);
			}

			// count advances once per panel written, so every cell of the array is filled exactly
			// once.
			if (j % 2 == 0)
			{
				for (int k = 0; k < cameraPositionRow.length; k++)
				{
					cameraInfoArray[count] = cameraPositionRow[k];
					count++;
				}
			} else
			{
				for (int k = cameraPositionRow.length - 1; k >= 0; k--)
				{
					cameraInfoArray[count] = cameraPositionRow[k];
					count++;
				}
			}
		}

		return cameraInfoArray;
	}

	/**
	 * Fixed 8 by 12 plate geometry in micrometres, with a 9000 um pitch and 6500 um square wells.
	 * Each call returns a new instance.
	 */
	public static PlateInfo getFlatFieldCalibrationFluorescentReferencePlate()
	{
		PlateInfo plateInfo = new PlateInfo();
		plateInfo.setPlateName("PE ViewPlate-96 6005182 96-well plate");
		plateInfo.setPlateShape(PlateInfo.PLATE_SHAPE_CIRCULAR);
		plateInfo.setPlateType(PlateInfo.PLATE_TYPE_PLATE);
		plateInfo.setRows(8);
		plateInfo.setColumns(12);
		plateInfo.setTypeId("API2000");
		plateInfo.setWellOriginX_um(14500);
		plateInfo.setWellOriginY_um(11000);
		plateInfo.setWellSizeX_um(6500);
		plateInfo.setWellSizeY_um(6500);
		plateInfo.setWellSpacingX_um(9000);
		plateInfo.setWellSpacingY_um(9000);
		return plateInfo;
	}

	public static Vector<WellInfo> getInitialedWellInfoList(PlateInfo plateInfo,
			boolean fromBottom)
	{
		// Wells are added row by row, columns within each row, so a well's index is row * columns
		// + col.
		Vector<WellInfo> wellInfoList = new Vector<WellInfo>();

		int rows = plateInfo.getRows();
		int columns = plateInfo.getColumns();
		float firstWellCenterX_um = plateInfo.getWellOriginX_um();

		// By default, the wellOriginY field's reference is from the top.
		// Set fromBottom to 'true' to get a wellinfo list with the reference
		// from the bottom.
		float firstWellCenterY_um = (plateInfo.getPlateHeight_um() - plateInfo
				.getWellOriginY_um());
		// By default Y counts down from the plate height. A height of 85000, origin 11000 and
		// spacing 9000 put row 0 at 74000 and row 1 at 65000. With fromBottom, row 0 sits at the
		// origin and later rows rise.
		if (fromBottom)
		{
			firstWellCenterY_um = plateInfo.getWellOriginY_um();
		}
		float wellSpacingX_um = plateInfo.getWellSpacingX_um();
		float wellSpacingY_um = plateInfo.getWellSpacingY_um();
		// if any spacing is equal to zero, use the well size instead
		if (wellSpacingX_um == 0 || wellSpacingY_um == 0)
		{
			// Both spacings fall back together, even when only one of them is zero.
			wellSpacingX_um = plateInfo.getWellSizeX_um();
			wellSpacingY_um = plateInfo.getWellSizeY_um();
		}

		float wellSizeX_um = plateInfo.getWellSizeX_um();
		float wellSizeY_um = plateInfo.getWellSizeY_um();

		// Any shape code other than 0 or 1 is stored as 0.
		int plateShape = WellInfo.WELL_SHAPE_CIRCULAR;
		if (plateInfo.getPlateShape() == PlateInfo.PLATE_SHAPE_CIRCULAR)
		{
			plateShape = WellInfo.WELL_SHAPE_CIRCULAR;
		} else if (plateInfo.getPlateShape() == PlateInfo.PLATE_SHAPE_SQUARE)
		{
			plateShape = WellInfo.WELL_SHAPE_SQUARE;
		}

		for (int wellRow = 0; wellRow < rows; wellRow++)
		{
			float nodeCenterX_um = firstWellCenterX_um;
			for (int wellCol = 0; wellCol < columns; wellCol++)
			{
				WellInfo wellInfo = new WellInfo();

				wellInfo.setNominalCenterPositionX_um(nodeCenterX_um);
				wellInfo.setNominalCenterPositionY_um(firstWellCenterY_um);
				wellInfo.setWellColLabel(PlateUtility
						.getPlateColumnLabel(wellCol));
				wellInfo
						.setWellRowLabel(PlateUtility.getPlateRowLabel(wellRow));
				wellInfo.setWellCol(wellCol);
				wellInfo.setWellRow(wellRow);

				wellInfo.setWellSpacingY_um(wellSpacingY_um);
				wellInfo.setWellSpacingX_um(wellSpacingX_um);

				wellInfo.setInternalWellWidth_um(wellSizeX_um);
				wellInfo.setInternalWellHeight_um(wellSizeY_um);
				wellInfo.setWellShape(plateShape);

				wellInfoList.addElement(wellInfo);
				nodeCenterX_um = nodeCenterX_um + wellSpacingX_um;
			}
			if (fromBottom)
			{
				firstWellCenterY_um = firstWellCenterY_um
						+ wellSpacingY_um;
			} else
			{
				firstWellCenterY_um = firstWellCenterY_um
						- wellSpacingY_um;
			}

		}

		return wellInfoList;
	}

	public static double getIatiaZStep(double magnification)
	{
		double zStep = 0;
		// The cast truncates, so 10.5 selects the 10 case. Magnifications not listed return 0.
		switch ((int) (magnification))
		{
			case 2:
				zStep = 11.8;
				break;
			case 4:
				zStep = 8.9;
				break;
			case 10:
				zStep = 5.0;
				break;
			case 20:
				zStep = 2.0;
				break;
			case 40:
				zStep = 1.0;
				break;
			case 60:
				zStep = 0.77;
				break;
			case 100:
				zStep = 0.5;
				break;
		}
		return zStep;
	}

	public static boolean ping(String ip)
	{
		final int REPEAT = 3;

		boolean reachable = false;

		try
		{
			// The address is passed as a single argument so it cannot add
			// further options to the ping command.
			String[] cmd = { "ping", ip };
			// Only platform codes 1 and 2 limit the run to REPEAT echoes. The others run ping with
			// its own defaults, and the read loop below waits until the process ends.
			int platform = Platform.getPlatform();
			switch (platform)
			{
				case Platform.OS_PLATFORM_WINDOWS:
					cmd = new String[] { "ping", ip };
					break;
				case Platform.OS_PLATFORM_MAC:
					cmd = new String[] { "ping", "-c", String.valueOf(REPEAT), ip };
					break;
				case Platform.OS_PLATFORM_LINUX:
					cmd = new String[] { "ping", "-c", String.valueOf(REPEAT), ip };
					break;
				default:
					cmd = new String[] { "ping", ip };
					break;

			}
			Process p = Runtime.getRuntime().exec(cmd);
			BufferedReader is = new BufferedReader(new InputStreamReader(p
					.getInputStream()));
			String line = null;
			StringBuffer stb = new StringBuffer();

			while ((line = is.readLine()) != null)
			{
				stb.append(line + "\n");

			}

			is.close();

			// Reachability is judged from the output text, not the exit code. Any one of these
			// phrases in the lower-cased output counts as a reply. Lines saying unreachable are
			// dropped first, as a gateway's destination-unreachable message also reads
			// "Reply from <gateway>" (Windows) or "92 bytes from <gateway>" (Mac).
			String res = stb.toString().toLowerCase().replaceAll(".*unreachable.*", "");
			String compareStr1 = "reply from";
			String compareStr2 = "bytes=";
			String compareStr3 = "bytes from";
			if (res.indexOf(compareStr1) != -1
					|| res.indexOf(compareStr2) != -1
					|| res.indexOf(compareStr3) != -1)
			{
				reachable = true;
			}
			System.out.println("\n\n=======================================");
			System.out.println(stb.toString());
			System.out.println("---------------------------------------\n\n");

		} catch (Exception ex)
		{
			// Any failure, including a command that cannot start, reports the host as unreachable.
			reachable = false;
		}
		return reachable;
	}
	
	
	public static String getCurrentTimeString(boolean isUTC){
		// The pattern gives month, day, hour, minute and four-digit year, then seconds after the
		// dot. Without isUTC the JVM default time zone applies.
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmyyyy.ss");
		if(isUTC)
		{
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		
		return sdf.format(new Date());
	}
	
}
