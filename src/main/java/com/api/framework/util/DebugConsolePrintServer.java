package com.api.framework.util;

import java.util.concurrent.BlockingQueue;

/**
 * Thread on which to execute PrintRequests to the Console.
 */
class DebugConsolePrintServer implements Runnable
{
   /**
    * Shared with Debug, which produces into it. This server is the only consumer.
    */
   private final BlockingQueue<DebugPrintRequest> m_BlockingQueue;

   /**
    * Constructor.
    * @param blockingQueue - BlockingQueue used to store print requests.
    */
   DebugConsolePrintServer(BlockingQueue<DebugPrintRequest> blockingQueue)
   {
      m_BlockingQueue = blockingQueue;
   }

   /**
    * Method methods removes the PrintRequest from the queue and prints it to
    * the Console.
    */
   public void run()
   {
      try
      {
         // Runs until interrupted. Messages print in enqueue order, with any stack trace going to
         // System.err.
         while(true)
         {
            //Get data from the blocking queue
            DebugPrintRequest dbreq = m_BlockingQueue.take();
            //Write data to stdout
            System.out.println(dbreq.getMessage());
            Throwable t = dbreq.getThrowable();
            if(t != null)
               t.printStackTrace();
         }
      }
      catch (InterruptedException ix)
      {
         System.out.println("DebugConsolePrintServer - Exception getting data from queue");
      }
   }
}
