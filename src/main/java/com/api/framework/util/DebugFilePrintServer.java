package com.api.framework.util;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.framework.applications.BaseApplication;

import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;

/**
 * Thread on which to execute PrintRequests to the file.
 */
class DebugFilePrintServer implements Runnable
{
   private final BlockingQueue<DebugPrintRequest> m_BlockingQueue;
   private PrintStream m_PrintStream;
   private long m_MaxLogFileSize;

   /**
    * Constructor.
    * @param blockingQueue - BlockingQueue used to store print requests.
    */
   DebugFilePrintServer(BlockingQueue<DebugPrintRequest> blockingQueue, PrintStream printStream)
   {
      m_BlockingQueue = blockingQueue;
      m_PrintStream = printStream;
      // Zero disables size-based rotation. The config value is in megabytes, for example 5 gives
      // 5242880 bytes.
      m_MaxLogFileSize = 0;     
      if (BaseApplication.getInstance() != null)
      {
         // int multiplication happens before widening to long, so a config value of 2048 MB or
         // more overflows.
         m_MaxLogFileSize = 1024 * 1024 * BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getMaxLogFileSize();
      }
   }

   public void setPrintStream(PrintStream printStream)
   {
      m_PrintStream = printStream;
   }

   /**
    * Method methods removes the PrintRequest from the queue and prints it to
    * the file.
    */
   public void run()
   {
      try
      {
         // Reads the shared path once, so the File keeps pointing at the same path after rotation
         // recreates it.
         File fLogFile = new File(Debug.s_LogPath);
         while(true)
         {
            // Size is checked before blocking on take(), so rotation only happens when the next
            // message arrives.
            if ( m_MaxLogFileSize > 0 )
            {
               long fileSize = fLogFile.length();
               if ( fileSize > m_MaxLogFileSize )
               {
                  Debug._rotatePrintStream();
               }
            }

            //Get data from the blocking queue
            DebugPrintRequest dbreq = m_BlockingQueue.take();
            //Write data to file
            m_PrintStream.println(dbreq.getMessage());
            Throwable t = dbreq.getThrowable();
            if(t != null)
               t.printStackTrace(m_PrintStream);
         }
      }
      catch (InterruptedException ix)
      {
         System.out.println("DebugFilePrintServer - Exception getting data from queue");
      }
   }
}
