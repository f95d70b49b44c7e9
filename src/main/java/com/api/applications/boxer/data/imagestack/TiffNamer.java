/*
 * Builds the file name for one acquired TIFF from a well, a field/wavelength/z/time position and
 * the protocol's wavelength list. buildTiffName first formats the well part, then computes a
 * four-digit key from the channel count, the field count, the 3D state of the current wavelength
 * and the time series state. It looks that key up in the naming rules map from ImageStackConfig,
 * and the result decides which of field, wavelength, z and time go inside the parentheses. The
 * alphanumeric convention then turns separators into underscores, and an annotation from the
 * shared AcquisitionSessionManager may be put in front. Every method is static and no state is
 * kept between calls.
 */
package com.api.applications.boxer.data.imagestack;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.components.userdefined.IRunTiffNamingOptions;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.managers.ScanManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TiffNamer {
    // --------------------------------------------------------------------------
    // Tiff naming functions
    // --------------------------------------------------------------------------

    //
    // Build up custom-formatted tiff name and return it
    //
    public static String buildTiffName(PreferenceConfigInfo.FileNamingConvention nameConvention, boolean isCurrentModeFixedZ,
                                       ScanSetupInfo scanSetupInfo, int fieldCount, int zZlicesCount, List<Wavelength> wavelengths, String wellLabel, int wellIndex,
									   boolean displayChannel, String channelPairName,
									   String exFilterName, String emFilterName, int channelIndex,
									   int wavelengthIndex, int fieldIndex, int zSlice,
									   int timePoint,
									   long timeElapsed, long timeElapsedAlternate)
    {
        // Key:
        // 1. Uses a sequence of digits.
        // 2. Each digit ranges from 0 (unknown); 1 (single / not present); 2 (multiple / present)
        // 3. There are 4 places in the sequence as follows, where order is [channels, fields, z, time].
        StringBuffer key = new StringBuffer();

        // Tiff naming convention: WellName(Field Wavelength Z Time)
        StringBuffer tiffName = new StringBuffer();

        // Start the name with the well name
        boolean nameConventionIsSortingFriendly;
        // ALPHANUM counts as sorting friendly, so alphanumeric names get the same zero padding
        // before alphaize rewrites their separators.
        if (nameConvention == PreferenceConfigInfo.FileNamingConvention.SORTING_FRIENDLY ||
			nameConvention == PreferenceConfigInfo.FileNamingConvention.ALPHANUM)
        {
			nameConventionIsSortingFriendly = true;
        }
        else
        {
			nameConventionIsSortingFriendly = false;
        }

        String wellName = _getWellName(scanSetupInfo, nameConventionIsSortingFriendly, wellLabel, wellIndex);
        tiffName.append(wellName);

        // Build key
		_buildKey(key, scanSetupInfo, isCurrentModeFixedZ, fieldCount, exFilterName, emFilterName, wavelengthIndex, wavelengths);

        // Append indices
        _buildIndices(tiffName, key, nameConventionIsSortingFriendly, scanSetupInfo, wavelengths, channelIndex, displayChannel, channelPairName, wavelengthIndex,
                fieldCount, zZlicesCount, fieldIndex,
                zSlice, timePoint, timeElapsed, timeElapsedAlternate, exFilterName, emFilterName);

        // Convert name to string
        String modifiedTiffName = tiffName.toString();

        // If using alphanum convention, modify as needed
		if (nameConvention == PreferenceConfigInfo.FileNamingConvention.ALPHANUM)
		{
			// This runs on the finished well-and-indices name but before the annotation is
			// prepended, so any spaces inside the annotation are kept.
			modifiedTiffName = alphaize(modifiedTiffName);
		}

        // Prepend the user entered annotation text
        AcquisitionSessionManager conductor= AcquisitionSessionManager.getSharedInstance();
        // With no session manager or no naming options, the name is returned without an
        // annotation.
        if(conductor!=null)
        {
            IRunTiffNamingOptions tiffNamingOptions = conductor.getTiffNamingOptions();
            if(tiffNamingOptions!=null)
            {
                String annotation= tiffNamingOptions.getAnnotation();
                annotation=annotation.trim();
                if(tiffNamingOptions.isPrependAnnotation() && annotation.isEmpty()==false)
                {
                    // Example: an annotation of " plate7 " with prepend on turns "A - 01(fld 1)"
                    // into "plate7_A - 01(fld 1)".
                    modifiedTiffName= String.format("%s_%s",annotation,modifiedTiffName);
                }
            }
        }
        return modifiedTiffName;
    }
	/**
	 * The order of the replacements matters: " - " must become one underscore before single spaces
	 * and hyphens are replaced, or it would turn into "___". Example: "A - 1(fld 1 wv ex - em)"
	 * becomes "A_1_fld_1_wv_ex_em".
	 */
	public static String alphaize(String buildTiffName)
	{
		// remove parens, replace various separators with underscores
		buildTiffName = buildTiffName.
				replace("(", "_").replace(")", "").
				replace(" - ", "_").
				replace(" ", "_").
				replace("-", "_");

		return buildTiffName;
	}

    /**
     * Returns "<label> - <number>", where the number is wellIndex + 1. Under the sorting-friendly
     * conventions the number is zero padded to the digit count of the plate's column count, so
     * with 24 columns, label "B" and wellIndex 4 give "B - 05". Otherwise they give "B - 5".
     */
    private static String _getWellName(ScanSetupInfo scanSetupInfo, boolean nameConventionIsSortingFriendly, String wellLabel, int wellIndex)
    {
        // Well name
        int wellNameColumnPadding = _getNumDigits(scanSetupInfo.getSamplePlate().getColumns());

        // Determine number of letters needed for the row label
		int rolmax = 1;
		while (true)
		{
			// Finds how many letters a row label needs with 26 letters per place: 16 rows stay at
			// 1, and 32 rows need 2 because 32 > 26.
			if (scanSetupInfo.getSamplePlate().getRows() > Math.pow(26,rolmax))
				rolmax++;
			else
				break;
		}

        // Format
        String wellNameFmt;
		if (nameConventionIsSortingFriendly == false)
            wellNameFmt = "%s - %d";
		else
			wellNameFmt = String.format("%%s - %%0%dd", wellNameColumnPadding);

        // Add leading zeros to the row label
		String wellLabelPadded = wellLabel;
        int rlen = rolmax-wellLabelPadded.length();
		for(int i=0; i<rlen; i++)
		{
			wellLabelPadded = '0'+wellLabelPadded;
		}

        Debug.debug(String.format("Well naming: %s, %s, %s, %d, %d", wellNameFmt, wellLabel, wellLabelPadded, rolmax, wellLabel.length()));

		// The unpadded wellLabel is the one formatted here, so the row padding computed above
		// appears only in the debug line.
		return String.format(wellNameFmt, wellLabel, wellIndex +1);
    }
    /**
     * Appends four digits in the order channels, fields, z, time. The first two are 0 for a count
     * below one, 1 for exactly one and 2 for more. Z and time are only ever 1 or 2. Example: two
     * channels, one field, a 2D wavelength and a single time point give "2111".
     */
    private static void _buildKey(StringBuffer key,ScanSetupInfo scanSetupInfo,boolean isCurrentModeFixedZ,int fieldCount, String exFilterName, String emFilterName, int wavelengthIndex, List<Wavelength> wavelengths)
    {
        // Select key based on specifics
        if (scanSetupInfo.getNumberOfChannels() == 1)
        {
            key.append("1");
        }
        else if (scanSetupInfo.getNumberOfChannels() > 1)
        {
            key.append("2");

        }
        else
        {
            key.append("0");
        }

        if (fieldCount == 1)
        {
            key.append("1");
        }
        else if (fieldCount > 1)
        {
            key.append("2");
        }
        else
        {
            key.append("0");
        }

        // This is -1 when no wavelength matches, and -1 is written as "1" below just like a 2D
        // match.
        int emKey =  _keyAppendForZ(wavelengths,exFilterName,emFilterName,wavelengthIndex);
        if(isCurrentModeFixedZ)
        {
            // Fixed-Z mode always records a single z, whatever the wavelength's image mode is.
            emKey= 1;
        }
        if(emKey==2)
        {
            key.append("2");
        }else
        {
            key.append("1");
        }

        // Time counts as "multiple" if the passed setup has more than one time point or if the
        // setup held by the shared ScanManager (not the parameter) has any time series mode other
        // than NONE.
        if ((scanSetupInfo.getTimePoints() != null && scanSetupInfo.getTimePoints().size() > 1) || ScanManager.getSharedInstance().getScanSetupInfo().getTimeSeriesScanMode() != ScanSetupInfo.TIME_SERIES_SCAN_MODE_NONE)
        {
            key.append("2");
        }
        else
        {
            key.append("1");
        }

    }
    // If numDigits = 1, 10 possible return values; if numDigits = 2, 100 possible return values
    public static int _getNumDigits(int number)
    {
        // The count is floor(1 + log10(number)); the outer cast and .5 do not change the integer
        // result. Examples: 9 gives 1, 10 gives 2, 12 gives 2, 100 gives 3. The number must be at
        // least 1, because log10(0) is negative infinity.
        int numDigits = (int)(.5 + (int)(1.0 + Math.log10(number)));  // .5 + is to round correctly

        return numDigits;
    }
    /**
     * Returns 2 if the wavelength matching both filter names (case-insensitive) and the index uses
     * a 3D or 3D deconvolution image mode, 1 for any other match, and -1 if the list is null or
     * empty or nothing matches. The loop does not stop at a match, so the last match decides.
     */
    private static int _keyAppendForZ(List<Wavelength> wavelengths,String exFilterName, String emFilterName,int wavelengthIndex)
    {
        int answer = -1;
        if (wavelengths != null && wavelengths.size() > 0)
        {
            Iterator<Wavelength> wavelengthIterator = wavelengths.iterator();
            while(wavelengthIterator.hasNext())
            {
                Wavelength wavelength = wavelengthIterator.next();
                if (wavelength.getEmFilterName().equalsIgnoreCase(emFilterName) && wavelength.getExFilterName().equalsIgnoreCase(exFilterName) == true && wavelength.getIndex() == wavelengthIndex)
                {
                    if (ImageModeConfig.isMatchingAndValid(wavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D) ||
                            ImageModeConfig.isMatchingAndValid(wavelength.getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION))
                    {
                        answer = 2;
                    }
                    else
                        answer = 1;
                }
            }
        }
        return answer;
    }
    /**
     * Writes "(...)" after the well name. Each flag in the rule for the key adds its part,
     * separated by a space, or " - " before time, unless the part is the first after "(". Example:
     * flags field and wavelength with fieldCount 12 in sorting-friendly mode give "(fld 01 wv ex -
     * em)".
     */
    private static void _buildIndices(StringBuffer tiffName, StringBuffer key, boolean nameConventionIsSortingFriendly, ScanSetupInfo scanSetupInfo, List<Wavelength> emissionWavelengths, int channelIndex, boolean displayNames, String channelName,
                                      int wavelengthIndex, int fieldCount, int zSlicesCount, int fieldIndex, int zSlice, int timePoint, long timeElapsed, long timeElapsedAlternate,
                                      String exFilterName, String emFilterName)
    {

        // Compact
        tiffName.append("(");

        // Field
        int numDigits = TiffNamer._getNumDigits(fieldCount);
        String fld = "fld %d";
        if (nameConventionIsSortingFriendly)
        {
            fld = String.format("fld %%0%dd", numDigits);
        }

        // The map is used as key string to int[4] of on/off flags in the order field, wavelength,
        // z, time, where 1 means include.
        HashMap namingRulesMap = ImageStackConfig.initializeNamingRulesMap();
        int [] objectValues = null;
        if (namingRulesMap != null && namingRulesMap.size() > 0)
        {
            objectValues = (int [])namingRulesMap.get(key.toString());
            // If the key has no rule, nothing is added, the name ends in "()", and the non-unique
            // wavelength suffix is skipped as well.
            if (objectValues != null)
            {
                if (objectValues[0] == 1) //field
                    tiffName.append(String.format(fld, fieldIndex + 1));
                if(objectValues[1] == 1) //wavelength
                {

                    if (tiffName.charAt(tiffName.length()-1) != '(')
                    {
                        tiffName.append(" ");
                    }
                    // In display-names mode a null or empty channel name adds nothing, though the
                    // separating space may already have been appended.
                    if(displayNames)
                    {
                        if (channelName != null && channelName.length() > 0)
                        {
                            tiffName.append("wv " + channelName+" - "+emFilterName);
                        }
                    } else
                    {
                        // A "Brightfield" excitation is shown by the transmitted channel name for
                        // this channel index instead of the filter name.
                        if(exFilterName.equals("Brightfield"))
                        {
                            tiffName.append("wv " + ImageModeConfig.getTransChannelName(channelIndex) + " - " + emFilterName);
                        }else
                        {
                            tiffName.append("wv " + exFilterName + " - " + emFilterName);
                        }
                    }
                }

                if (objectValues[2] == 1) // different z per wavelength
                {
                    // Certain modes such as multi-field multi-channel 2D z-autofocussing dictate different z for each channel
                    // to ensure proper z-autofocus slice per channel, we need to add a space
                    if (tiffName.charAt(tiffName.length()-1) != '(')
                    {
                        tiffName.append(" ");
                    }
                    String z_fmt = "z %d";
                    if(nameConventionIsSortingFriendly) //zslice
                    {
                        int zDigits = TiffNamer._getNumDigits(zSlicesCount);
                        z_fmt = "z %%0%dd";
                        z_fmt = String.format(z_fmt, zDigits);
                    }

                    tiffName.append(String.format(z_fmt, zSlice + 1));
                }
                // The time part is "time <timePoint+1> - <value> ms", padded to the digit count of
                // the time series list in sorting-friendly mode.
                if (objectValues[3] == 1) // index 3 is time
                {
                    if (tiffName.charAt(tiffName.length()-1) != '(')
                    {
                        tiffName.append(" - ");
                    }

                    String t_fmt = "time %d - %d ms";
                    if (scanSetupInfo != null && scanSetupInfo.getTimeSeriesList() != null)
                    {
                        if(nameConventionIsSortingFriendly) //timeseries pt
                        {
                            int timeDigits = TiffNamer._getNumDigits(scanSetupInfo.getTimeSeriesList().size());
                            t_fmt = "time %%0%dd - %%d ms";
                            t_fmt = String.format(t_fmt, timeDigits);
                        }
                    }

                    // The second number is timeElapsed in as-fast-as-possible mode and
                    // timeElapsedAlternate in other modes. Burst-image-count mode overrides it
                    // with timePoint + 1, so point 0 gives "time 1 - 1 ms".
                    boolean isDurationTimeSeries = (scanSetupInfo.getTimeSeriesScanMode() == ScanSetupInfo.TIME_SERIES_SCAN_MODE_AS_FAST_AS_POSSIBLE);
                    boolean isfixedTimeDurationMode= (scanSetupInfo.getTimeSeriesScanMode() == ScanSetupInfo.TIME_SERIES_SCAN_MODE_BURST_IMAGE_COUNT);
					long value_to_get_alternate = (isDurationTimeSeries ? timeElapsed : timeElapsedAlternate);
					if(isfixedTimeDurationMode)
                    {

                        value_to_get_alternate = timePoint+1;
                    }
                    tiffName.append(String.format(t_fmt, timePoint + 1, value_to_get_alternate));
                }

                //Check whether any other wavelength in the list has the same excitation/emission pair
                //if so, we need to add a naming 'index'
                String wavelengthIndexStr = _appendIndexForNonUniqueWavelength(emissionWavelengths, exFilterName,emFilterName,wavelengthIndex,channelIndex);
                // The " wix N" suffix goes inside the closing parenthesis, after whichever parts
                // the flags added.
                if(wavelengthIndexStr!=null)
                {
                    tiffName.append(wavelengthIndexStr);
                }

            }


        }

        tiffName.append(")");

        if (objectValues != null)
            Debug.info("Tiff naming: key=" + key + ", obj=" + objectValues[0] + "" + objectValues[1] + "" + objectValues[2] + "" + objectValues[3] + ", name=\"" + tiffName.toString() + "\"");
        else
            Debug.info("Tiff naming: key=" + key + ", name=\"" + tiffName.toString() + "\"");
    }
    /**
     * Returns " wix <wavelengthIndex>" when at least one other list entry has the same "excitation
     * - emission" label (case-insensitive), and null otherwise, including for a null or empty
     * list.
     */
    private static String _appendIndexForNonUniqueWavelength(List<Wavelength> emissionWavelengths, String exFilterName,String emFilterName, int wavelengthIndex,int channelIndex)
    {
        String wavelengthIndexStr = null;
        String emFilterNameToFind = exFilterName+" - "+emFilterName;
        if(exFilterName.equals("Brightfield"))
        {
			emFilterNameToFind = ImageModeConfig.getTransChannelName(channelIndex) + " - " + emFilterName;
        }
        Wavelength matchedWavelength = null;
        if (emissionWavelengths != null && emissionWavelengths.size() > 0)
        {
            Iterator<Wavelength> emissionWavelengthsIter = emissionWavelengths.iterator();
            // The current wavelength is normally in the list and matches itself, so starting at -1
            // leaves only the other duplicates counted.
            int numberOfWavelengthsWithSameEM = -1; //-1 b/c this wavelength will also be found
            while(emissionWavelengthsIter.hasNext())
            {
                Wavelength temp = emissionWavelengthsIter.next();
                String tempEmFilterName;
				if(temp.getExFilterName().equals("Brightfield"))
				{
					// Every Brightfield entry is labelled with the current channelIndex, so all
					// Brightfield entries with the same emission filter compare as equal here.
					tempEmFilterName = ImageModeConfig.getTransChannelName(channelIndex) + " - " + temp.getEmFilterName();
				}
                else{
                    tempEmFilterName = temp.getExFilterName()+" - "+temp.getEmFilterName();
                }
                if (tempEmFilterName != null && tempEmFilterName.equalsIgnoreCase(emFilterNameToFind))
                {
                    ++numberOfWavelengthsWithSameEM;
                }
            }

            // Example: two list entries labelled "ex1 - em1" bring the count to 1, so
            // wavelengthIndex 3 gets " wix 3".
            if(numberOfWavelengthsWithSameEM > 0)
            {
                //We need to append an index
                wavelengthIndexStr = " wix "+wavelengthIndex;
            }


        }
        return wavelengthIndexStr;
    }
}
