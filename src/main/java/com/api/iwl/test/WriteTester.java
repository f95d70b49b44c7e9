/*
 * Measures one large buffered write to disk: run fills a 10 MiB array with ones, records a mark,
 * writes the array to a fixed path through a 1 MiB buffered stream, then records a final mark;
 * main runs it on a new thread.
 */
package com.api.iwl.test;

import com.api.iwl.util.PerfUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public class WriteTester implements Runnable
{
    /**
     * <pre>
     * <b>WriteTester</b>
     * <b>Description</b>
     *      Test class to test the speed at which I/O can write to disk
     * </pre>
     */
    public WriteTester()
    {

    }

    public static void main(String args[])
    {
        Thread thread = new Thread(new WriteTester());
        thread.start();
    }

    public void run()
    {
        // A null key is passed to the shared PerfUtil instance; both marks below are recorded
        // through this one PerfMark.
        PerfUtil.PerfMark pmark = PerfUtil.getSharedInstance().get(null);

        String filePath = "c:\\Users\\sample\\test1\\test.data";
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 1024 * 1024);
            byte[] x = new byte[1];
            x[0] = (byte) 1;
            byte[] arr = new byte[10 * 1024 * 1024];
            for (int i = 0; i < 10 * 1024 * 1024; i++)
            {
                arr[i] = (byte) 1;
            }
            pmark.mark("FILLED " + arr.length);
            bos.write(arr);
            bos.flush();
            bos.close();
        }
        catch (Exception ioe)
        {
            ioe.printStackTrace();
        }
        // Reached even when opening or writing failed, because exceptions are only printed.
        pmark.mark("WROTEALL");
    }
}
