package com.api.applications.boxer.config;

import com.api.applications.boxer.APIL;
import com.api.applications.boxer.gel;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.applications.BaseApplication;
import com.api.framework.file.filters.LicenseFileFilter;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.jniwrapper.win32.process.ProcessVariables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of boxer application licensing.
 *
 */
public class LicensingConfig {

    // "Feature" names of licenses, as they appear in the license files.
    public static final String PLATE_HEATING_LICENSE_FEATURE = "PLATE_HEATING";
    public static final String TRANSMITTED_LIGHT_LICENSE_FEATURE = "TRANSMITED_LIGHT";
    public static final String BRIGHTFIELD_LICENSE_FEATURE = "BRIGHTFIELD";
    public static final String EDGE_CONFOCAL_LICENSE_FEATURE = "EDGE_CONFOCAL";
    public static final String DIGITAL_IMMERSION_LICENSE_FEATURE = "DIG_IMMERSION";
    public static final String THREED_DECONV_LICENSE_FEATURE = "3D_DECONV";
    public static final String BOXER_GUI_LICENSE_FEATURE = "IC2000_GUI";

    private static LicensingConfig s_LicensingSetup = null;

    /**
     * Returns a shared instance of LicensingConfig
     * 
     * @return LicensingConfig
     */
    public static LicensingConfig getInstance() {
        // The instance is created lazily on first use. All license files are read once, so later
        // changes to the files are not seen by this instance.
        if (s_LicensingSetup == null) {
            s_LicensingSetup = new LicensingConfig();
        }
        return s_LicensingSetup;
    }

    /**
     * Whether or not the given license is authorized
     * 
     * @param feature The name of the license ("feature") to test.
     * @return Whether this license is present for this machine.
     */
    public boolean isLicensed(String feature) {
        // A feature is licensed only if it is in the map and mapped to true. Features never added
        // for this instrument, such as EDGE_CONFOCAL on a non-confocal system, always return
        // false.
        return m_Licensed.containsKey(feature) && m_Licensed.get(feature);
    }

    // Map of whether each license feature is authorized, where
    // key is feature name and val is whether authorized or not.
    private Map<String, Boolean> m_Licensed = new HashMap<String, Boolean>();

    /**
     * Builds the list of features for this instrument and checks their licenses.
     */
    private LicensingConfig() {

        // Which features are checked depends on the instrument type. Only features in this list
        // get a map entry, so isLicensed cannot report the others as licensed.
        ArrayList<LicenseInfo> licInfoList = new ArrayList<LicenseInfo>();
        if (!BaseApplication.getInstance().isCytell()) {
            licInfoList.add(new LicenseInfo(TRANSMITTED_LIGHT_LICENSE_FEATURE, "1.0",
                    "transmited light"));
            licInfoList.add(new LicenseInfo(BRIGHTFIELD_LICENSE_FEATURE, "1.0", "brightfield"));
        }
        licInfoList.add(new LicenseInfo(THREED_DECONV_LICENSE_FEATURE, "1.0", "three-d deconvolution"));
        licInfoList.add(new LicenseInfo(PLATE_HEATING_LICENSE_FEATURE, "1.0", "plate heating"));
        licInfoList.add(new LicenseInfo(BOXER_GUI_LICENSE_FEATURE, "1.0", "ic2000 GUI"));

        if (BaseApplication.getInstance().isConfocal()) {
            licInfoList.add(new LicenseInfo(EDGE_CONFOCAL_LICENSE_FEATURE, "1.0", "edge confocal"));
        }

        // Confocal and digital immersion exclude each other: a confocal instrument checks
        // EDGE_CONFOCAL, and any other instrument checks DIG_IMMERSION.
        if (!BaseApplication.getInstance().isConfocal()) {
            licInfoList
                    .add(new LicenseInfo(DIGITAL_IMMERSION_LICENSE_FEATURE, "1.0", "digital immersion"));
        }

        // Set up the hash map: same whether we are looking for
        // API or GE licenses
        m_Licensed = checkLicenses(licInfoList.toArray(new LicenseInfo[0]));
    }

    /**
     * Tests for licenses.
     * 
     * @param licInfo an array of LicenseInfo objects.
     * @return Map of whether each feature is licensed; key is feature name and value is whether licensed
     */
    private static Map<String, Boolean> checkLicenses(LicenseInfo[] licInfo) {
        boolean isLicensed = false;
        File licenseDir = new File(Platform.getApplicationDir());
        boolean isInDevMode = BaseApplication.isDevMode();
        Map<String, Boolean> map = new HashMap<String, Boolean>();

        // In development mode no license files are read, and every requested feature is mapped to
        // true.
        if (isInDevMode) {
            Debug.info("All features are licensed in development mode.");
            for (LicenseInfo licInfoOne : licInfo) {
                map.put(licInfoOne.feature, true);
            }
        }
        else {

            int numMACAddress = BoxerUtil.getSharedInstance().getNumMAC_Addresses();
            for (int i = 0; i < numMACAddress; i++)
                Debug.info("MAC Address " + (i + 1) + ": "
                    + BoxerUtil.getSharedInstance().getMAC_Address(i, "-"));

            // Default - all features are not licensed
            for (LicenseInfo licInfoOne : licInfo) {
                // Every requested feature starts as false. A missing directory, an unreadable file
                // or a failed check therefore leaves the feature unlicensed rather than absent.
                map.put(licInfoOne.feature, false);
            }

            if (licenseDir.exists()) {
                File[] fileList = licenseDir.listFiles(new LicenseFileFilter());

                Debug.info("Checking for license files in " + licenseDir);

                for (LicenseInfo info : licInfo) {
                    Debug.info("Looking for licensed feature \"" + info.feature + "\"...");
                    for (File file : fileList) {
                        Debug.info("- Checking license file " + file.getName() + "...");

                        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                            StringBuilder builder = new StringBuilder();
                            String line = reader.readLine();
                            while (line != null) {
                                builder.append(line).append(System.lineSeparator());
                                line = reader.readLine();
                            }
                            String content = builder.toString();

                            // This plain text search only selects candidate files. The feature
                            // counts as licensed only after the API or GE check below succeeds.
                            if (content.contains(info.feature)) {
                                String license;

                                // A file containing both "FEATURE" and "KEY" goes to the API
                                // checker. Any other file that mentions the feature goes to the GE
                                // checker.
                                if (content.contains("FEATURE") && content.contains("KEY")) {
                                    isLicensed = (new APIL()).Check(file.getAbsolutePath(), info.feature,
                                            info.version, true);
                                    if (isLicensed)
                                        license = "API";
                                    else
                                        license = "none";
                                }
                                else {
                                    gel ge = new gel();

                                    // Point the GE license check at this file through a process
                                    // environment variable.
                                    ProcessVariables prv = new ProcessVariables();
                                    // The GE checker takes no file argument, so the file path is
                                    // passed through this process environment variable. It must be
                                    // set before Check is called.
                                    prv.setValue("GEHEALTH_LICENSE_FILE", file.getAbsolutePath());

                                    isLicensed = ge.Check(info.feature, info.version);

                                    if (isLicensed)
                                        license = "GE";
                                    else
                                        license = "none";
                                }

                                // If the license check was successful, add a true value to the map
                                if (isLicensed) {
                                    // Once a feature is true, later files cannot turn it back to
                                    // false, because the loop leaves the file list here.
                                    map.put(info.feature, true);

                                    // Only one license file needs to license this feature. If this one did,
                                    // go on to the next feature.
                                    break;
                                }
                                else {
                                    Debug.info("- License file " + file.getName()
                                        + " does not license feature \"" + info.feature + "\"");
                                }
                            }
                            else {
                                Debug.info("- License file " + file.getName() + " does not contain \""
                                    + info.feature + "\"");
                            }
                        }
                        catch (Throwable e) {
                            // If any kind of trouble reading the file is encountered, keep going.
                            Debug.info("- License file " + file.getName()
                                + " does not contain the feature " + info.feature + "; (Cause = " + e.getCause()
                                + ")");
                        }
                    }
                }
            }
            else {
                Debug.info("License directory (" + licenseDir + ") not found. No features licensed.");
            }
        }

        Debug.info("Finished searching license files...");
        // HashMap order is unspecified, so this summary does not follow the order of the feature
        // list.
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            Debug.info("   Feature " + entry.getKey()
                + (entry.getValue() ? " is licensed." : " is not licensed."));
        }

        return map;
    }

    /**
     * Describes one feature to check: its name as it appears in license files, the version passed
     * to the checkers, and a readable label.
     */
    private class LicenseInfo {
        public String feature;
        public String version;
        public String label;

        public LicenseInfo(String feature, String version, String label) {
            this.feature = feature;
            this.version = version;
            this.label = label;
        }
    }

}
