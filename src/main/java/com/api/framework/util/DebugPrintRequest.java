package com.api.framework.util;

/**
 * A wrapper class for write requests to our file or console.
 */
class DebugPrintRequest
{
   private final String m_Message;
   private final Throwable m_Throwable;

   /**
    * Constructor.
    * @param String m - String message to write to file or console.
    * @param Throwable t - Exception/Error to print.
    */
   DebugPrintRequest(String m, Throwable t)
   {
      // A null message prints as "null". Throwable may be null, meaning there is no stack trace to
      // print.
      m_Message = m;
      m_Throwable = t;
   }

   /**
    * Get the Message.
    * @return String m - String message to write to file or console.
    */
   String getMessage()
   {
      return(m_Message);
   }

   /**
    * Get the Throwable.
    * @return Throwable t - Exception/Error to print.
    */
   Throwable getThrowable()
   {
      return(m_Throwable);
   }
}
