/*
 * Drives a run of imaging protocols over a local socket and reports the results as HTML in the
 * test dialog. setArgs reads the mode and repeat count from properties text. For each protocol,
 * exec sends the protocol name, the image-stack destination, plate insertion and a status request,
 * then waits for state 3. It then starts the scan, waits for completion and state 1, and fetches
 * the XDCE result file. _testResults compares that file's Image element count with a figure fixed
 * per protocol, and _testLog then lists log lines containing "Exception". setArgs must run before
 * exec, because m_Mode stays null until it does.
 */
package com.api.applications.boxer.ui.test;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.xml.ImageStackXMLTags;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.python.google.common.io.Files;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class ProtocolSuiteTest implements IIncellTest {
    /**
     * Protocol names sent in this order in suite mode, or picked from at random in random mode; a
     * name with no branch in _testResults is always reported as Failed.
     */
    final static String[] Protocols = {
            "Test_24Well_1Field_1WL.xaqp",
            "Test_24Well_1Field_1WL_AL_Low.xaqp",
            "Test_24Well_1Field_1WL_CC.xaqp",
            "Test_24Well_1Field_1WL_HZ.xaqp",
            "Test_24Well_1Field_1WL_VR.xaqp",
            "Test_24Well_1Field_1WL_VS.xaqp",
            "Test_24Well_1Field_2WL_LAF.xaqp",
            "Test_24Well_1Field_2WL_SAF.xaqp",
            "Test_24Well_1Field_2WL_SAF_LAF.xaqp",
            "Test_24Well_1Field_2WL_TS.xaqp",
            "Test_24Well_1Field_2WL_TS_AFAP.xaqp",
            "Test_24Well_1Field_2WL_TS_MW.xaqp",
            "Test_24Well_2Field_2WL.xaqp",
            "Test_24Well_2Field_2WL_Binning.xaqp",
            "Test_24Well_4Field_1WL.xaqp",
            "Test_3456_20Well_1Field_2WL.xaqp",
            "Test_6Well_1Field_1WL_2DD.xaqp",
            "Test_6Well_1Field_1WL_25DD.xaqp",
            "Test_6Well_1Field_1WL_25ADD.xaqp",
            "Test_6Well_1Field_1WL_3D.xaqp",
            "Test_6Well_1Field_1WL_3DD.xaqp"
    };
    /**
     * Filled from setArgs text; Properties.load adds to what is already held, so a key from an
     * earlier call stays until a later call overwrites it.
     */
    Properties m_Properties = new Properties();
    private int m_Count;
    /**
     * In suite mode each pass runs the whole list; in random mode each pass runs one randomly
     * chosen protocol.
     */
    private int m_NRepeat;
    /**
     * Opened afresh by each exec call; the reader and writer below wrap this socket's streams.
     */
    private Socket m_ClientSocket;
    private BufferedOutputStream m_SocketWriter;
    private BufferedInputStream m_SocketReader;
    /**
     * Receives the growing HTML result string after each step.
     */
    private IncellTestDialog m_Dlg = null;
    private String m_Mode;

    public ProtocolSuiteTest(IncellTestDialog dlg){
        m_Dlg = dlg;
    }
    /**
     * Parses sArgs as Properties text, e.g. "mode=random\nrepeat=5" gives five random protocol
     * runs. A load error is printed and the defaults still apply; a non-numeric repeat makes
     * parseInt throw NumberFormatException.
     */
    public void setArgs(String sArgs){
        try {
            m_Properties.load(new StringReader(sArgs));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Defaults apply only when the key is absent from every load so far, because m_Properties
        // keeps keys across calls.
        m_Mode = "suite";
        if(m_Properties.containsKey("mode")){
            m_Mode = m_Properties.getProperty("mode");
        }
        m_NRepeat = 1;
        if(m_Properties.containsKey("repeat")) {
            m_NRepeat = Integer.parseInt(m_Properties.getProperty("repeat"));
        }
    }

    public String toString() {
        return "ProtocolSuite";
    }

    /**
     * The %s and %d cells are literal text; the string is returned without formatting.
     */
    public String getDescription() {
        return "<html><H2>Protocol Suite</H2>"
                + "Runs the suite of test protocols to verify various functionality. This test operates by issuing commands via the Robotics interface. Tests are considered successful if the resulting XDCE file has the expected number of Image elements. When all tests are completed, the log file is also scanned for instances of 'Exception'."
                + "<br><br><b>Prerequisites:</b><BR><UL><LI>Open the Robotics dialog and Enable robotics before running this test.</LI>"
                + "<LI>Copy Test_ files from projects/boxer/scripts/test to your AQP directory before starting this test.</LI></UL><BR><BR>"
                + "<b>Properties:</b><br><TABLE>"
                + "<TR><TD><b>Parameter</b></TD><TD><b>Type</b></TD><TD><b>Description</B></TD><TD><b>Default</b><TD></TR>"
                + "<TR><TD>mode</TD><TD>%s</TD><TD>" + "Can be either 'suite', meaning run the standard suite of protocols, or 'random', meaning select a standard protocol at random and run it" + "</TD><TD>" + "suite" + "</TD></TR>"
                + "<TR><TD>repeat</TD><TD>%d</TD><TD>" + "Number of times to repeat. If mode='suite' this means the number of iterations through the suite. If mode='random' it means the total number of protocols to run." + "</TD><TD>" + "1" + "</TD></TR>"
                + "</TABLE>";
    }

    /**
     * Blocks the calling thread until every protocol finishes. An IOException or interruption ends
     * the whole run: the stack trace is printed, the results so far stay in the dialog, and the
     * log scan is skipped.
     */
    public void exec() {
        Debug.info(String.format("TEST: ProtocolSuite: call %d of %d", m_Count + 1, m_NRepeat));

        //Get User Destination Folder from Preferences
        String userImageStackDestinationDir = BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo()
                .getUserImageStackDestinationDir();

        String msgResult = "<HTML><H2>Results</H2>";
        // open socket
        try {
            // Connects to a command server on this machine at port 9999; a read that waits over 30
            // seconds without data throws SocketTimeoutException.
            m_ClientSocket = new Socket("127.0.0.1", 9999);
            m_ClientSocket.setSoTimeout(30000);
            m_ClientSocket.setReceiveBufferSize(8 * 1024 * 1024);
            m_SocketWriter = new BufferedOutputStream(m_ClientSocket.getOutputStream());
            m_SocketReader = new BufferedInputStream(m_ClientSocket.getInputStream(), 8 * 1024 * 1024);

            // Queried once per run; its text decides below whether protocols containing DD are
            // skipped.
            String sAppName = TestRoboticsUtils.getAppName(m_SocketReader, m_SocketWriter);
            for(int nRepeat=0; nRepeat < m_NRepeat; nRepeat++) {
                msgResult += "<H3>Pass " + (nRepeat + 1) + " of " + m_NRepeat + "</H3>";
                int ii = 0;
                // In suite mode this array is replaced by Protocols. Otherwise it holds one random
                // pick, e.g. Math.random() 0.5 gives index (int)(0.5*21)=10,
                // Test_24Well_1Field_2WL_TS_AFAP.xaqp; the index stays below 21 because
                // Math.random() is below 1.
                String[] pFiles = new String[1];
                if (m_Mode.compareToIgnoreCase("suite") == 0) {
                    pFiles = Protocols;
                } else {
                    int jj = (int) (Math.random() * Protocols.length);
                    pFiles[0] = Protocols[jj];
                }
                for (String protocol : pFiles) {
                    ii++;
                    Debug.info("TEST: ProtocolSuiteTest is running " + protocol);
                    msgResult += "<BR>Running " + protocol + " (" + ii + "/" + Protocols.length + ")...";
                    m_Dlg.setResults(msgResult);
                    // When the app name contains 6000, a protocol whose name contains DD is marked
                    // N/A and gets no Passed or Failed.
                    if(protocol.contains("DD")){
                        if(sAppName.contains("6000")){
                            msgResult += "N/A for " + sAppName;
                            m_Dlg.setResults(msgResult);
                            continue;
                        }
                    }

                    // send the protocol
                    String sProtocol =
                            "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\">" +
                                    "<soap:Body>" +
                                    "<m:Protocol>" +
                                    "<m:XAQP>" + protocol + "</m:XAQP>" +
                                    "</m:Protocol>" +
                                    "</soap:Body>" +
                                    "</soap:Envelope>";

                    // These writes go into the BufferedOutputStream, which this method flushes
                    // itself only after StartScan.
                    m_SocketWriter.write(sProtocol.getBytes());
                    // Points the image stack at the user's preference folder with UNIQUE folder
                    // naming.
                    String sImageStackDestDir =
                            "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\">" +
                                    "<soap:Body>" +
                                    "<m:ImageStack>" +
                                    "<m:BaseFolder>" + userImageStackDestinationDir + "</m:BaseFolder>" +
                                    "<m:FolderNaming>UNIQUE</m:FolderNaming>";

                        // Only Test_24Well_1Field_1WL_AL_Low.xaqp contains _AL_, so only it also
                        // gets a ReviewScanFolder of TestIncell.
                        if(protocol.contains("_AL_")) {
                            sImageStackDestDir += "<m:ReviewScanFolder>TestIncell</m:ReviewScanFolder>";
                        }

                    sImageStackDestDir +=   "</m:ImageStack>" +
                                    "</soap:Body>" +
                                    "</soap:Envelope>";
                    m_SocketWriter.write(sImageStackDestDir.getBytes());

                    // now the plate is inserted
                    String msgPlate = "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\"><soap:Body><m:PlateInserted/></soap:Body></soap:Envelope>";
                    m_SocketWriter.write(msgPlate.getBytes());
                    String msgGetStatus = "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\"><soap:Body><m:GetStatus/></soap:Body></soap:Envelope>";
                    m_SocketWriter.write(msgGetStatus.getBytes());
                    // Polls once a second with no limit on tries, so exec waits here until state 3
                    // is reported.
                    while (TestRoboticsUtils.getState(m_SocketReader,m_SocketWriter) != 3) {
                        Thread.sleep(1000);
                    }

                    // start scan
                    String msgStartScan = "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\"><soap:Body><m:StartScan/></soap:Body></soap:Envelope>";
                    m_SocketWriter.write(msgStartScan.getBytes());
                    m_SocketWriter.flush();
                    // now wait for protocolComplete
                    while (!TestRoboticsUtils.scanComplete(m_SocketReader)) {
                        Thread.sleep(1000);
                    }

                    // wait till rest state
                    while (TestRoboticsUtils.getState(m_SocketReader,m_SocketWriter) != 1) {
                        Thread.sleep(1000);
                    }
                    File runFile = TestRoboticsUtils.getXdce(m_SocketReader,m_SocketWriter);
                    // Passed only when the file's Image count matches the figure expected for this
                    // protocol.
                    if(_testResults(protocol,runFile)) msgResult += " Passed<BR>";
                    else msgResult += " Failed. See Log<BR>";
                    m_Dlg.setResults(msgResult);
                }
            }
            // The log is scanned once, after all passes.
            msgResult += _testLog();
            m_Dlg.setResults(msgResult);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole application log in the platform charset and returns an HTML list fragment
     * with one item per line containing Exception. Because find matches anywhere in a line,
     * "java.io.IOException: x" is listed. A read failure is printed and yields an empty list.
     */
    private String _testLog()
    {
        File thisLogFile = null;
        thisLogFile = new File(BoxerUtil.getSharedInstance().getFullLogFileName());
        String msgResult = "<BR>Log file search...<UL>";
        try {
            Pattern pattern = Pattern.compile("Exception");
            Matcher matcher;
            List<String> lines = Files.readLines(thisLogFile, Charset.defaultCharset());
            // 1-based line number, used only in the debug message.
            int nnn = 0;
            for (String currentLine : lines) {
                nnn++;
                matcher = pattern.matcher(new String(currentLine));
                if(matcher.find()){
                    Debug.info("TEST: Found Exception at line " + nnn + ": " + currentLine);
                    msgResult += "<LI>" + currentLine;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        msgResult += "</UL>";
        return msgResult;
    }

    /**
     * Returns true only when runFile parses and its count of image-tag elements equals the figure
     * set for sProtocol. For example, Test_24Well_1Field_2WL_LAF.xaqp passes with 48 and fails
     * with 47, while the AL_Low protocol accepts any count above zero.
     */
    private boolean _testResults(String sProtocol, File runFile)
    {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            // do not resolve external entities from the result file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder = dbf.newDocumentBuilder();
            doc = builder.parse(runFile);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If parsing failed above, doc is still null and the protocol is reported as failed.
        if (doc == null) {
            return false;
        }
        // Counts matching elements at any depth in the document.
        NodeList imageNodes = doc.getElementsByTagName(ImageStackXMLTags.I_IMAGE_TAG);
        int numImageNodes = imageNodes.getLength();
        if(sProtocol == "Test_24Well_1Field_1WL.xaqp") {
            if(numImageNodes == 24){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_1WL_AL_Low.xaqp") {
            if(numImageNodes > 0){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_1WL_CC.xaqp") {
            if(numImageNodes == 24){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_1WL_HZ.xaqp") {
            if(numImageNodes == 24){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_1WL_VR.xaqp") {
            if(numImageNodes == 24){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_1WL_VS.xaqp") {
            if(numImageNodes == 24){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_2WL_LAF.xaqp") {
            if(numImageNodes == 48){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_2WL_SAF.xaqp") {
            if(numImageNodes == 48){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_2WL_SAF_LAF.xaqp") {
            if(numImageNodes == 48){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_2WL_TS.xaqp") {
            if(numImageNodes == 96){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_2WL_TS_AFAP.xaqp") {
            if(numImageNodes == 96){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_1Field_2WL_TS_MW.xaqp") {
            if(numImageNodes == 96){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_2Field_2WL.xaqp") {
            if(numImageNodes == 96){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_2Field_2WL_Binning.xaqp") {
            if(numImageNodes == 96){
                return true;
            }
        }
        else if(sProtocol == "Test_24Well_4Field_1WL.xaqp") {
            if(numImageNodes == 96){
                return true;
            }
        }
        else if(sProtocol == "Test_3456_20Well_1Field_2WL.xaqp") {
            if(numImageNodes == 40){
                return true;
            }
        }
        else if(sProtocol == "Test_6Well_1Field_1WL_2DD.xaqp") {
            if(numImageNodes == 2){
                return true;
            }
        }
        else if(sProtocol == "Test_6Well_1Field_1WL_25DD.xaqp") {
            if(numImageNodes == 2){
                return true;
            }
        }
        else if(sProtocol == "Test_6Well_1Field_1WL_25ADD.xaqp") {
            if(numImageNodes == 2){
                return true;
            }
        }
        else if(sProtocol == "Test_6Well_1Field_1WL_3D.xaqp") {
            if(numImageNodes == 6){
                return true;
            }
        }
        else if(sProtocol == "Test_6Well_1Field_1WL_3DD.xaqp") {
            if(numImageNodes == 6){
                return true;
            }
        }
        else {
            // A name with no branch is logged and falls through to false.
            Debug.info("TEST: No Results Test Specified");
        }
        return false;
    }
}
