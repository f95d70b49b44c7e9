/*
 * Talks to an imaging server over a caller-supplied pair of buffered streams using SOAP-style XML
 * messages. Each call wraps a request element in First and Last, writes and flushes it, reads a
 * single chunk of at most 1024 bytes and looks for the reply element with a regular expression.
 * When the reply is missing, the call returns a default value (a placeholder name, -1 or false),
 * and getXdce() returns null. The host and port constants are for callers that open the socket.
 */
package com.api.applications.boxer.ui.test;

import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.framework.util.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility class containing methods used when testing Boxer's robotics capabilities.
 */
public class TestRoboticsUtils {

    /**
     * Prefix of every request; the request element and Last are appended to it.
     */
    public static final String First = "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelop\" soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\"><soap:Body>";
    public static final String Last = "</soap:Body></soap:Envelope>";
    public static final String ServerHostName = "127.0.0.1";
    public static final int ServerSocketPort = 9999;

    /**
     * Gets the application name from the server.
     */
    public static String getAppName(BufferedInputStream bis, BufferedOutputStream bos) {
        byte[] in = new byte[1024];
        String appName = "AppName Not Found";


        try {
            bos.write((First + "<m:GetAppName/>" + ")" + Last).getBytes());
            bos.flush();
            // A single read: a reply that is longer than the buffer or split across packets may
            // not match, and its unread bytes are left for the next call.
            bis.read(in);
            // The greedy group extends to the last "</m:" in the chunk.
            Pattern p = Pattern.compile("<m:GetAppName>(.*)</m:");
            Matcher m =p.matcher(new String(in));
            if (m.find())
                appName = m.group(1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Gets the Xdce image for the last scan
     */
    public static File getXdce(BufferedInputStream bis, BufferedOutputStream bos) {
        byte[] in = new byte[1024];
        File xdce = null;

        try {
            bos.write((First + "<m:GetLastImageStack/>" + ")" + Last).getBytes());
            bos.flush();
            // The first chunk is decoded as the whole 1024-byte buffer, including bytes that this
            // read did not fill.
            bis.read(in);
            Pattern p = Pattern.compile("<m:LastImageStack>(.*)</m:");
            Matcher m =p.matcher(new String(in));

            // should return one line, if not, look for the right line
            while (!m.find()) {
                Debug.info("TEST: Wrong message...retrying");
                // Later chunks decode only the n bytes read. At end of stream (-1) the method
                // returns null.
                int n = bis.read(in);
                if (n == -1)
                    return null;
                p = Pattern.compile("<m:LastImageStack>(.*)</m:");
                m =p.matcher(new String(in, 0, n));
            }
            
            // The reply names the folder holding the last image stack. The xdce file itself is
            // found by listing that folder.
            String folderPath = m.group(1);
            File dir = new File(folderPath);
            FilenameFilter xdceFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(XDCEManagerConstants.XDCE_SUFFIX))
                        return true;
                    else
                        return false;
                }
            };
            File[] children = dir.listFiles(xdceFilter);

            // The xdce file may appear after the reply, so the folder is listed again every second
            // until at least one match exists.
            while (children.length == 0) {
                Debug.info("TEST: No xdce file. Re-checking folder " + folderPath);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                children = dir.listFiles(xdceFilter);
            }

            // If several files match, the first one listed is returned, and listFiles gives no
            // ordering guarantee.
            xdce = children[0];

        } catch (IOException e) {
            e.printStackTrace();
        }
        return xdce;
    }


    /**
     * Reads ImagerState and returns the integer
     */
    public static int getState(BufferedInputStream bis, BufferedOutputStream bos) {
        byte[] in = new byte[1024];
        int stateInt = -1;

        try {
            bos.write((First + "<m:GetImagerState/>" + ")" + Last).getBytes());
            bos.flush();
            bis.read(in);

            // Takes the digits right after the state number tag, and stateInt stays -1 if the tag
            // is absent.
            Pattern p1 = Pattern.compile("<m:ImagerState><m:Number>(\\d*)");
            Matcher m1 = p1.matcher(new String(in));
            if (m1.find())
                stateInt = Integer.parseInt(m1.group(1));

        } catch (IOException e) {
            e.printStackTrace();
        }
        return stateInt;
    }

    /**
     * Reads one message and returns whether it contains <m:ScanComplete/>. This call blocks until
     * data is read.
     */
    public static boolean scanComplete(BufferedInputStream bis) {
        byte[] in = new byte[1024];
        boolean complete = false;

        try {
            // Blocks until data arrives. The result only reflects this one chunk, so a completion
            // tag split across reads gives false.
            bis.read(in);
            Pattern p1 = Pattern.compile("<m:ScanComplete/>");
            Matcher m1 = p1.matcher(new String(in));
            if (m1.find()) {
                complete = true;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return complete;
    }
}
