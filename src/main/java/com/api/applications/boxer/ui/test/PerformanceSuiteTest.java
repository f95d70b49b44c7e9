/*
 * Drives scans through a local robotics socket and measures them from the application log. setArgs
 * reads the mode and repeat properties. exec connects to port 9999, moves the log reader to the
 * end of the file, then for each pass runs either all four protocols in order or one chosen at
 * random. For each protocol it sends messages that load the protocol, set the image-stack folder
 * and insert a plate, waits for state 3, starts the scan and waits for completion and state 1. It
 * then deletes the output folder and appends _testLog's timing line to the HTML report sent to the
 * dialog. The log reader is shared across protocols, so each _testLog call resumes where the
 * previous one stopped.
 */
package com.api.applications.boxer.ui.test;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.iwl.util.PerfUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to test scan performance
 */
class PerformanceSuiteTest implements IIncellTest {

    /**
     * Protocol file names looked up in the acquisition protocol directory; a missing file is
     * reported as "File not found" and skipped.
     */
    static final String[] Protocols = {
            "Perf_96Well_1Field_1WL.xaqp",
            "Perf_2Well_1WL_100TS_AFAP.xaqp",
            "Perf_2Well_25Field_1WL_Overlap.xaqp",
            "Perf_2Well_3WL_20TS_AFAP_3D.xaqp"};

    /**
     * The suite can be run in 2 modes.
     * <ul>
     * <li><b>suite</b> (Default) Run through the specified number of times interating through the suite of tests in order</li>
     * <li><b>random</b>: Runs the specified number of iterations, selecting a random protocol each time</li>
     * </ul>
     */
    Properties m_Properties = new Properties();
    private int m_Count;
    private int m_NRepeat;
    private Socket m_ClientSocket;
    private BufferedOutputStream m_SocketWriter;
    private BufferedInputStream m_SocketReader;
    private IncellTestDialog m_Dlg = null;
    private String m_Mode;
    private BufferedReader m_LogFileScanner;
    /**
     * The digits after "dt=" are captured as the scan time in milliseconds, for example a line
     * ending "dt=2500" yields 2500.
     */
    final Pattern m_Regex = Pattern.compile("Scan Time ########### dt=(\\d+)");
    /**
     * Each log line containing this text counts as one saved frame.
     */
    final Pattern m_FrameRegex = Pattern.compile("Save TIFF File");
    private File m_LogFile;

    public PerformanceSuiteTest(IncellTestDialog dlg)
    {
        m_Dlg = dlg;
    }

    /**
     * Defaults are reset on every call, so omitted keys fall back to mode "suite" and repeat 1; a
     * non-numeric repeat makes parseInt throw NumberFormatException out of this method.
     */
    @Override
    public void setArgs(String args) {
        try {
            m_Properties.load(new StringReader(args));
        } catch (IOException e) {
            e.printStackTrace();
        }

        m_Mode = "suite";
        if (m_Properties.containsKey("mode"))
            m_Mode = m_Properties.getProperty("mode");

        m_NRepeat = 1;
        if (m_Properties.containsKey("repeat"))
            m_NRepeat = Integer.parseInt(m_Properties.getProperty("repeat"));
    }

    public String toString()
    {
        return "PerformanceSuite";
    }

    @Override
    public String getDescription() {
        return "<html><H2>Performance Suite</H2>Runs the suite of performance protocols to verify speed. This test operates by issuing commands via the Robotics interface. When complete, the scan time and frame rate are shown." +
         "<br><br><b>Prerequisites:</b>" +
         "<BR><UL>" +
                "<LI>Open the Robotics dialog and Enable robotics before running this test.</LI>" +
                "<LI>Copy Perf_ files from projects/boxer/scripts/test to your AQP directory before starting this test.</LI>" +
         "</UL>" +
         "<BR><BR><b>Properties:</b><br>" +
         "<TABLE><TR><TD><b>Parameter</b></TD><TD><b>Type</b></TD><TD><b>Description</B></TD><TD><b>Default</b><TD></TR>" +
         "<TR><TD>mode</TD><TD>%s</TD><TD>Can be either 'suite', meaning run the standard suite of protocols, or 'random', meaning select a standard " +
                "protocol at random and run it</TD><TD>suite</TD></TR>" +
         "<TR><TD>repeat</TD><TD>%d</TD><TD>Number of times to repeat. If mode='suite' this means the number of iterations through the suite. If mode='random' it means the total number of protocols to run.</TD><TD>1</TD></TR>" +
                 "</TABLE>";
    }

    @Override
    public void exec() {
        Debug.info(String.format("TEST: PerformanceSuite: call %d of %d", m_Count + 1, m_NRepeat));

        BoxerConfigEngine configEngine = BoxerConfigEngine.getSharedInstance();
        PreferenceConfigInfo config = configEngine.getPreferenceConfigInfo();
        // baseDir is sent as the image-stack base folder; protocolDir is used only to check that
        // each protocol file exists.
        String baseDir = config.getUserImageStackDestinationDir();
        String protocolDir = config.getApplicationAcquisitionProtocolDir();
        String report = "<HTML><H2>Results</H2>";
        try {
            // open socket to roboticserver
            m_ClientSocket = new Socket("127.0.0.1", 9999);
            // A read that blocks longer than 30 seconds throws an IOException, which ends the
            // whole run through the catch below.
            m_ClientSocket.setSoTimeout(30000);
            m_ClientSocket.setReceiveBufferSize(8 * 1024 * 1024);
            m_SocketWriter = new BufferedOutputStream(m_ClientSocket.getOutputStream());
            m_SocketReader = new BufferedInputStream(m_ClientSocket.getInputStream(),8 * 1024 * 1024);
            // Called once on the new connection before any protocol messages are sent.
            TestRoboticsUtils.getAppName(m_SocketReader, m_SocketWriter);

            m_LogFile = null;
            m_LogFile = new File(BoxerUtil.getSharedInstance().getFullLogFileName());
            // Entries already in the log file are skipped; _testLog goes on from where the last pass
            // stopped reading.
            m_LogFileScanner = new BufferedReader(new FileReader(m_LogFile));
            m_LogFileScanner.skip(m_LogFile.length());


            for (int j = 0; j < m_NRepeat; j++)
            {
                // run
                int i=0;
                report += "<H3>Pass " + (j + 1) + " of " + m_NRepeat + "</H3>";
                String[] thisIter = new String[1];
                // In suite mode thisIter is the Protocols array itself; otherwise it is a
                // one-element array.
                if (m_Mode.compareToIgnoreCase("suite") == 0)
                    thisIter = Protocols;
                else {
                    // Math.random() is below 1, so the index is 0 to 3, for example 0.8 * 4 = 3.2
                    // gives 3, the last protocol.
                    int protIndex = (int) (Math.random() * Protocols.length);
                    thisIter[0] = Protocols[protIndex];
                }

                for (String protocol : thisIter) {
                    i++;
                    Debug.info("TEST: " + toString() + " is running " + protocol);
                    if (!new File(protocolDir + File.separator + protocol).exists()) {
                        // The counter shown uses Protocols.length in both modes, so a random pass
                        // shows "(1/4)".
                        report += "<BR>Running " + protocol + " (" + i + "/" + Protocols.length + ")...File not found.";
                        m_Dlg.setResults(report);
                        continue;
                    }
                    // report2 carries the "Running..." line shown while the scan is in progress;
                    // report itself changes only after the scan, when report2 plus the timing
                    // becomes the new report.
                    String report2 = report + "<BR>Running " + protocol + " (" + i + "/" + Protocols.length + ")...";
                    m_Dlg.setResults(report2);


                    // All messages go into the buffered writer; the flush after StartScan pushes
                    // out anything still pending.
                    m_SocketWriter.write(("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" " +
                            "soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\">" +
                            "<soap:Body><m:Protocol><m:XAQP>" + protocol + "</m:XAQP></m:Protocol>" +
                            "</soap:Body></soap:Envelope>").getBytes());

                    // Protocol names containing "_AL_" also get a ReviewScanFolder of TestIncell
                    // in the image-stack message.
                    if (protocol.contains("_AL_"))
                    m_SocketWriter.write(("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" " +
                            "soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\">" +
                            "<soap:Body><m:ImageStack><m:BaseFolder>" + baseDir + "</m:BaseFolder><m:FolderNaming>UNIQUE</m:FolderNaming><m:ReviewScanFolder>TestIncell</m:ReviewScanFolder></m:ImageStack>" +
                            "</soap:Body></soap:Envelope>").getBytes());
                    else
                    m_SocketWriter.write(("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" " +
                            "soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\">" +
                            "<soap:Body><m:ImageStack><m:BaseFolder>" + baseDir + "</m:BaseFolder><m:FolderNaming>UNIQUE</m:FolderNaming></m:ImageStack>" +
                            "</soap:Body></soap:Envelope>").getBytes());

                    m_SocketWriter.write(("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" " +
                            "soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\">" +
                            "<soap:Body><m:PlateInserted/>" +
                            "</soap:Body></soap:Envelope>").getBytes());

                    m_SocketWriter.write(("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" " +
                            "soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\">" +
                            "<soap:Body><m:GetStatus/>" +
                            "</soap:Body></soap:Envelope>").getBytes());

                    // Polls once per second until state 3 is reported before sending StartScan;
                    // only a socket error ends this wait early.
                    while (TestRoboticsUtils.getState(m_SocketReader, m_SocketWriter) != 3)
                        Thread.sleep(1000);
                    m_SocketWriter.write(("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" " +
                            "soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\">" +
                            "<soap:Body><m:StartScan/>" +

                            "</soap:Body></soap:Envelope>").getBytes());
                    m_SocketWriter.flush();

                    // The scan is considered done only after scanComplete and a return to state 1,
                    // and only then is the xdce location requested.
                    while (!TestRoboticsUtils.scanComplete(m_SocketReader))
                        Thread.sleep(1000);
                    while (TestRoboticsUtils.getState(m_SocketReader, m_SocketWriter) != 1)
                        Thread.sleep(1000);
                    // Removes only the folder this scan wrote, the one holding its xdce file.
                    FileUtility.deleteFolderAndContents(TestRoboticsUtils.getXdce(m_SocketReader, m_SocketWriter).getParentFile());

                    report = report2 + _testLog();
                    m_Dlg.setResults(report);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads forward from the reader's current position until the first scan-time line, counting
     * saved-frame lines on the way.
     */
    private String _testLog()
    {
        String res = "";
        try {
            PerfUtil.PerfMark procTime = PerfUtil.getSharedInstance().get(this);
            String line;
            int nFrames = 0;
            // One line is read and dropped before the loop starts inspecting lines.
            line = m_LogFileScanner.readLine();
            while ((line = m_LogFileScanner.readLine()) != null) {
                // A plain substring test skips unrelated lines before any regex runs.
                if (!line.contains("Scan Time") && !line.contains("Save TIFF"))
                    continue;

                Matcher m_FrameMatch = m_FrameRegex.matcher(line);
                if (m_FrameMatch.find())
                    nFrames++;

                Matcher m = m_Regex.matcher(line);
                if (!m.find())
                    continue;
                Integer dt = Integer.parseInt(m.group(1));
                // Frames counted so far are divided by the scan time, for example 200 frames and
                // dt=4000 give 1000 * 200 / 4000 = 50.0 fps; dt of 0 gives 0 fps.
                double fps = dt==0?0:1000.0*nFrames/(double)dt;
                res = String.format("Scan Time = %dms; frames = %d, fps = %.1f", dt, nFrames, fps);
                // Stopping at the first scan-time line leaves the reader positioned for the next
                // protocol's call.
                break;
            }
            procTime.mark("Processed log file");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string when no scan-time line was found or reading failed.
        return res;
    }

}
