/*
 * Static logger that turns level-gated calls into formatted lines and hands each line, as a
 * request, to one or two FIFO queues. A console server thread started when the class loads drains
 * one queue, and a file server thread started whenever a log file is opened drains the other. File
 * output begins only after logToFile. With rotation enabled, that call first archives the previous
 * log under a name built from its first line's timestamp and prunes old archives. The file server
 * splits the live log into numbered pieces once it passes the configured size. Setters take the
 * class lock, but the logging paths read the mode and flags without it.
 */
package com.api.framework.util;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.framework.file.FileUtility;
import com.api.framework.file.filters.LogFileFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Debug
{
   /**
    * Levels are ordered so that a call of level L is shown when s_Mode >= L. For example, mode
    * INFO (3) shows FATAL, WARN and INFO but not DEBUG (4), and MODE_NO_DEBUG (0) hides every
    * leveled call.
    */
   public static final int MODE_NO_DEBUG = 0;
   public static final int MODE_FATAL = 1;
   public static final String MODE_FATAL_STRING = "FATAL";
   public static final int MODE_WARN = 2;
   /**
    * The trailing space pads WARN and INFO to the same five characters as FATAL and DEBUG.
    */
   public static final String MODE_WARN_STRING = "WARN ";
   public static final int MODE_INFO = 3;
   public static final String MODE_INFO_STRING = "INFO ";
   public static final int MODE_DEBUG = 4;
   public static final String MODE_DEBUG_STRING = "DEBUG";

   /**
    * PERF has no numeric level: perf() logs whatever s_Mode is and is stopped only by the thread
    * filter.
    */
   public static final String MODE_PERF_STRING = "PERF";

   /**
    * SimpleDateFormat is not thread-safe and this instance is shared across all logging threads,
    * so Debug formats with it only while holding its lock.
    * Its pattern is also what _checkRotatingFiles parses back from the first line of an old log.
    */
   public static final SimpleDateFormat DEBUG_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");

   private static int s_Mode                      = MODE_INFO;
   protected static String s_LogPath              = null;
   private static boolean s_LogToFile             = false;
   private static boolean s_LogToStdOut           = true;
   private static boolean s_LogTimestamp          = false;
   /**
    * Stream the file server writes to. It stays null until _openPrintStream succeeds and is reset
    * to null when opening or rotating fails. logInfo tests it to decide whether to queue.
    */
   private static PrintStream s_PrintStream       = null;

   private static boolean s_UseRotatingLogFiles   = false;
   /**
    * Count of filter-matching log files _checkRotatingFiles keeps in the log directory. Files
    * beyond it are deleted from the front of the sorted list, together with their numbered pieces.
    */
   private static int s_MaxNumberOfLogFiles       = 10;
   private static String s_LogFileExtension;

   private static boolean s_LogThreadName = false;
   private static boolean s_ShowLevel = false;

   //Queue for writing to file. FIFO
   private static final LinkedBlockingQueue<DebugPrintRequest> s_FileBlockingQueue = new LinkedBlockingQueue<DebugPrintRequest>();
   /**
    * Replaced on each _openPrintStream. _rotatePrintStream points it at the new stream after a
    * size-based split.
    */
   private static DebugFilePrintServer s_FilePrintServer;

   //Queue for writing to console. FIFO
   private static final LinkedBlockingQueue<DebugPrintRequest> s_ConsoleBlockingQueue = new LinkedBlockingQueue<DebugPrintRequest>();
   private static DebugConsolePrintServer s_ConsolePrintServer;

   /**
    * Null means the ignore list has not been loaded yet. _threadFilter keeps retrying the load
    * until the configuration reports ready.
    */
   private static String[] s_IgnoredThreads = null;

   ////////////////////////////////////////////////////////////////////////////

   static
   {
      // Starting the console server here lets console logging work without any setup call. A
      // failure is swallowed and leaves console requests queued with no reader.
      try
      {
         //Start the Console Print Server
         s_ConsolePrintServer = new DebugConsolePrintServer(s_ConsoleBlockingQueue);
         new Thread(s_ConsolePrintServer,"Incell Print Server").start();
      }
      catch(Exception e)
      {
         //Do nothing
      }
   }

   ////////////////////////////////////////////////////////////////////////////

   public static final synchronized void entry(int type, Throwable t, String msg)
   {
      // The non-short-circuit & evaluates both sides but gives the same result as &&. Mode 0 hides
      // everything. With mode WARN (2), an INFO (3) entry gives 2 > 0 & 3 <= 2, which is false.
      boolean bShow = (s_Mode > MODE_NO_DEBUG) & (type <= s_Mode);
      if(!bShow) return;

      StringBuffer sb = new StringBuffer();
      switch(type)
      {
         case MODE_FATAL: sb.append(MODE_FATAL_STRING); break;
         case MODE_WARN: sb.append(MODE_WARN_STRING); break;
         case MODE_INFO: sb.append(MODE_INFO_STRING); break;
         case MODE_DEBUG: sb.append(MODE_DEBUG_STRING); break;
         default: sb.append("<TYPE UNKNOWN.  Please update Debug.entry()'s switch!>");
      };
      sb.append(" - ");
      String strLoc = "<Location Unknown>";
      // The location is the first frame of t's stack trace, which is where t was created, so t
      // must not be null. Unlike info, debug and perf, this method applies no thread filter.
      StackTraceElement ste[] = t.getStackTrace();
      if(ste!=null && ste[0]!=null)
      {
         strLoc = ste[0].toString();
      }
      sb.append(strLoc);
      sb.append(" - ");
      sb.append(msg);
      // Only the cause's message is appended. t itself is not queued, so no stack trace is printed
      // for an entry.
      if(null!=t.getCause())
      {
         sb.append(" - Caused by:  ");
         sb.append(t.getCause().getMessage());
      }

      // The level label is already inside sb. Passing a null class name keeps _createMessage from
      // adding one.
      String strMsg = _createMessage(sb.toString(),null,null);
      _logIt(strMsg);
   }

   public static final void info(String msg)
   {
      // info, debug and perf check both the level and the thread filter, while warn and fatal
      // check only the level.
      if(s_Mode<MODE_INFO) return;
      if(!_threadFilter())
      {
         String strMsg = _createMessage(msg,null,MODE_INFO_STRING);
         _logIt(strMsg);
      }
   }

   public static final void info(Object o, String msg)
   {
      if(s_Mode<MODE_INFO) return;
      if(!_threadFilter())
      {
         if (o != null)
         {
            String strMsg = _createMessage(msg, o.getClass().getName(),MODE_INFO_STRING);
            _logIt(strMsg);
         }
         else
         {
            String strMsg = _createMessage(msg,null,MODE_INFO_STRING);
            _logIt(strMsg);
         }
      }
   }

   /**
    * This bypasses the level, the thread filter and both output flags. It queues to the file
    * whenever a stream has been opened, even after logToFile(false) cleared s_LogToFile.
    */
   public static final void logInfo(String msg)
   {
      if(s_PrintStream != null)
      {
         try
         {
            String strMsg = _createMessage(msg,null,MODE_INFO_STRING);
            DebugPrintRequest dbreq = new DebugPrintRequest(strMsg,null);
            s_FileBlockingQueue.put(dbreq);
         }
         catch(Exception e)
         {
            //Do nothing
         }
      }
   }

   /**
    * Shown only when the mode is DEBUG (4) or higher.
    */
   public static final void debug(String msg)
   {
      if(s_Mode<MODE_DEBUG) return;
      if(!_threadFilter())
      {
         String strMsg = _createMessage(msg,null,MODE_DEBUG_STRING);
         _logIt(strMsg);
      }
   }

   /**
    * With a non-null o, its fully qualified class name is placed before the message. A null o logs
    * the message alone.
    */
   public static final void debug(Object o, String msg)
   {
      if(s_Mode<MODE_DEBUG) return;
      if(!_threadFilter())
      {
         if (o != null)
         {
            String strMsg = _createMessage(msg, o.getClass().getName(),MODE_DEBUG_STRING);
            _logIt(strMsg);
         }
         else
         {
            String strMsg = _createMessage(msg,null,MODE_DEBUG_STRING);
            _logIt(strMsg);
         }
      }
   }

   public static final void warn(String msg)
   {
      if(s_Mode<MODE_WARN) return;

      String strMsg = _createMessage(msg,null,MODE_WARN_STRING);
      _logIt(strMsg);
   }

   public static final void warn(Object o, String msg)
   {
      if(s_Mode<MODE_WARN) return;

      if (o != null)
      {
         String strMsg = _createMessage(msg, o.getClass().getName(),MODE_WARN_STRING);
         _logIt(strMsg);
      }
      else
      {
         String strMsg = _createMessage(msg,null,MODE_WARN_STRING);
         _logIt(strMsg);
      }
   }

   /**
    * The Exception, Error and Throwable overloads all build the same request. The printing server
    * writes the throwable's stack trace right after the message line.
    */
   public static final void warn(String msg, Exception e)
   {
      if(s_Mode<MODE_WARN) return;

      String strMsg = _createMessage(msg,null,MODE_WARN_STRING);
      _logIt(strMsg, e);
   }

   public static final void warn(Object o, String msg, Exception e)
   {
      if(s_Mode<MODE_WARN) return;

      if (o != null)
      {
         String strMsg = _createMessage(msg, o.getClass().getName(),MODE_WARN_STRING);
         _logIt(strMsg, e);
      }
      else
      {
         String strMsg = _createMessage(msg,null,MODE_WARN_STRING);
         _logIt(strMsg, e);
      }
   }

   public static final void warn(String msg, Error e)
   {
      if(s_Mode<MODE_WARN) return;

      String strMsg = _createMessage(msg,null,MODE_WARN_STRING);
      _logIt(strMsg, e);
   }

   public static final void warn(Object o, String msg, Error e)
   {
      if(s_Mode<MODE_WARN) return;

      if (o != null)
      {
         String strMsg = _createMessage(msg, o.getClass().getName(),MODE_WARN_STRING);
         _logIt(strMsg, e);
      }
      else
      {
         String strMsg = _createMessage(msg,null,MODE_WARN_STRING);
         _logIt(strMsg, e);
      }
   }

   public static final void warn(String msg, Throwable t)
   {
      if(s_Mode<MODE_WARN) return;

      String strMsg = _createMessage(msg,null,MODE_WARN_STRING);
      _logIt(strMsg, t);
   }

   public static final void warn(Object o, String msg, Throwable t)
   {
      if(s_Mode<MODE_WARN) return;

      if (o != null)
      {
         String strMsg = _createMessage(msg, o.getClass().getName(),MODE_WARN_STRING);
         _logIt(strMsg, t);
      }
      else
      {
         String strMsg = _createMessage(msg,null,MODE_WARN_STRING);
         _logIt(strMsg, t);
      }
   }

   public static final void fatal(String msg)
   {
      if(s_Mode<MODE_FATAL) return;

      String strMsg = _createMessage(msg,null,MODE_FATAL_STRING);
      _logIt(strMsg);
   }

   public static final void fatal(Object o, String msg)
   {
      if(s_Mode<MODE_FATAL) return;

      if (o != null)
      {
         String strMsg = _createMessage(msg, o.getClass().getName(),MODE_FATAL_STRING);
         _logIt(strMsg);
      }
      else
      {
         String strMsg = _createMessage(msg,null,MODE_FATAL_STRING);
         _logIt(strMsg);
      }
   }

   public static final void fatal(String msg, Exception e)
   {
      if(s_Mode<MODE_FATAL) return;

      String strMsg = _createMessage(msg,null,MODE_FATAL_STRING);
      _logIt(strMsg, e);
   }

   public static final void fatal(String msg, Error e)
   {
      if(s_Mode<MODE_FATAL) return;

      String strMsg = _createMessage(msg,null,MODE_FATAL_STRING);
      _logIt(strMsg, e);
   }

   public static final void fatal(String msg, Throwable t)
   {
      if(s_Mode<MODE_FATAL) return;

      String strMsg = _createMessage(msg,null,MODE_FATAL_STRING);
      _logIt(strMsg, t);
   }

   public static void perf(Object o, String msg)
   {
      if(_threadFilter())
         return;

      if (o != null)
      {
         String strMsg = _createMessage(msg, o.getClass().getName(),MODE_PERF_STRING);
         _logIt(strMsg);
      }
      else
      {
         String strMsg = _createMessage(msg,null,MODE_PERF_STRING);
         _logIt(strMsg);
      }
   }

   /**
    * Listeners are notified with DEBUG_LEVEL_PROPERTY and the new mode while the class lock is
    * still held.
    */
   public static final synchronized void setDebugMode(int mode)
   {
      s_Mode = mode;
      EventNotifier.getInstance().notifyPerformancePropertyChanged(PerformancePropertyEvent.DEBUG_LEVEL_PROPERTY, s_Mode);
   }

   public static final synchronized int getDebugMode()
   {
      return s_Mode;
   }

   public static final synchronized void setUseRotatingLogFiles(boolean bUse)
   {
      s_UseRotatingLogFiles = bUse;
   }

   public static final synchronized void setMaxNumberRotatingLogFiles(int i)
   {
      s_MaxNumberOfLogFiles = i;
   }

   /**
    * Lists the files in strPath's directory that LogFileFilter accepts and sorts them with the
    * same filter object as comparator. The resulting order is whatever LogFileFilter defines.
    */
   public static final File[] getSortedLogFiles(String strPath)
   {
      File fOriginal = new File(strPath);
      // getAbsoluteFile gives a bare name such as logfile.txt a parent directory, the working
      // directory, so listFiles has a directory to read.
      File dirLogFiles = fOriginal.getAbsoluteFile().getParentFile();
      LogFileFilter  lff = new LogFileFilter();
      File[] afList = dirLogFiles.listFiles(lff);
      Arrays.sort(afList,lff);
      return(afList);
   }

   private static boolean _threadFilter()
   {
      //Lazy loading since we need the config files ready
      if(BoxerConfigEngine.isReady() && s_IgnoredThreads==null)
         s_IgnoredThreads = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getIgnoredThreads();

      // Until the configuration is ready, or when it lists no threads, nothing is filtered. A
      // non-null list, once loaded, is never reloaded.
      if(s_IgnoredThreads==null || s_IgnoredThreads.length==0)
         return(false);
      String tname = Thread.currentThread().getName();
      for(String ignored : s_IgnoredThreads)
      {
         // A thread is skipped only when its whole name equals an entry, ignoring case.
         if(ignored.equalsIgnoreCase(tname))
            return(true);
      }
      return(false);
   }

   private static String _createMessage(String msg, String sClassName, String typeString)
   {
      String strMsg = new String("");
      // A null message is logged as an empty string after whatever prefixes are enabled.
      if(msg == null)
         msg = "";
      String strDate = "";
      String strThreadName = "";
      String strClassName = "";
      String strTypeString = "";

      if (s_LogTimestamp)
      {
         Date now = new Date();
         synchronized (DEBUG_DATE_FORMAT)
         {
            strDate = DEBUG_DATE_FORMAT.format(now) + " ";
         }
      }

      if (s_LogThreadName)
      {
         Thread t = Thread.currentThread();
         strThreadName = "[" + t.getName() + "] ";
      }

      if (sClassName != null)
         strClassName = sClassName + " ";

      if(s_ShowLevel)
         strTypeString = typeString + " ";

      // The prefix order is timestamp, level, thread, class. For example, info(foo, "hi") on
      // thread main, with level and thread name on, gives "INFO  [main] pkg.Foo hi".
      strMsg = strDate + strTypeString + strThreadName + strClassName + msg;

      return strMsg;
   }

   /**
    * put never waits, because both queues are unbounded. Each destination gets its own request,
    * and each server writes its requests in the order they were queued.
    */
   private static void _logIt(String msg)
   {
      if(msg != null)
      {
         if(s_LogToStdOut)
         {
            try
            {
               DebugPrintRequest dbreq = new DebugPrintRequest(msg,null);
               s_ConsoleBlockingQueue.put(dbreq);
            }
            catch(Exception e)
            {
               //Do nothing
            }
         }

         if(s_LogToFile)
         {
            try
            {
               DebugPrintRequest dbreq = new DebugPrintRequest(msg,null);
               s_FileBlockingQueue.put(dbreq);
            }
            catch(Exception e)
            {
               //Do nothing
            }
         }
      }
   }

   /**
    * Unlike the single-argument _logIt, this does not skip a null message, so the request is
    * queued anyway and the server prints it with println.
    */
   private static void _logIt(String msg, Exception e)
   {
      if(s_LogToStdOut)
      {
         try
         {
            DebugPrintRequest dbreq = new DebugPrintRequest(msg,e);
            s_ConsoleBlockingQueue.put(dbreq);
         }
         catch(Exception e2)
         {
            //Do nothing
         }
      }

      if(s_LogToFile)
      {
         try
         {
            DebugPrintRequest dbreq = new DebugPrintRequest(msg,e);
            s_FileBlockingQueue.put(dbreq);
         }
         catch(Exception e2)
         {
            //Do nothing
         }
      }
   }

   private static void _logIt(String msg, Error e)
   {
      if(s_LogToStdOut)
      {
         try
         {
            DebugPrintRequest dbreq = new DebugPrintRequest(msg,e);
            s_ConsoleBlockingQueue.put(dbreq);
         }
         catch(Exception e2)
         {
            //Do nothing
         }
      }

      if(s_LogToFile)
      {
         try
         {
            DebugPrintRequest dbreq = new DebugPrintRequest(msg,e);
            s_FileBlockingQueue.put(dbreq);
         }
         catch(Exception e2)
         {
            //Do nothing
         }
      }
   }

   private static void _logIt(String msg, Throwable t)
   {
      if(s_LogToStdOut)
      {
         try
         {
            DebugPrintRequest dbreq = new DebugPrintRequest(msg,t);
            s_ConsoleBlockingQueue.put(dbreq);
         }
         catch(Exception e2)
         {
            //Do nothing
         }
      }

      if(s_LogToFile)
      {
         try
         {
            DebugPrintRequest dbreq = new DebugPrintRequest(msg,t);
            s_FileBlockingQueue.put(dbreq);
         }
         catch(Exception e2)
         {
            //Do nothing
         }
      }
   }

   /**
    * The old file is archived before it is reopened, because FileOutputStream truncates an
    * existing file. Passing false only clears s_LogToFile: the stream stays open and its server
    * thread keeps running.
    */
   public static final synchronized void logToFile(boolean bWriteToFile, String strLogPath)
   {
      if (bWriteToFile)
      {
         if(s_UseRotatingLogFiles)
            _checkRotatingFiles(strLogPath);
         _openPrintStream(strLogPath);
      }

      _logToFile(bWriteToFile);
   }

   public static final synchronized void logTimestamp(boolean bTimestamp)
   {
      s_LogTimestamp = bTimestamp;
   }

   public static final synchronized void logLevel(boolean b)
   {
      s_ShowLevel = b;
   }

   public static final synchronized void logThreadName( boolean b )
   {
      s_LogThreadName = b;
   }

   /**
    * Each call opens a new truncating stream on strPath and starts a new server thread on the
    * shared file queue. On failure, both the path and the stream are left null, which _logToFile
    * checks for.
    */
   private static void _openPrintStream(String strPath)
   {
      try
      {
         s_LogPath = strPath;
         s_PrintStream = new PrintStream(new FileOutputStream(s_LogPath));
         //Start the File Print Server
         s_FilePrintServer = new DebugFilePrintServer(s_FileBlockingQueue, s_PrintStream);
         new Thread(s_FilePrintServer,"Incell File Print Server").start();
      }
      catch(Exception e)
      {
         s_LogPath = null;
         s_PrintStream = null;
      }
   }

   /**
    * Called from the file print server thread without holding the Debug lock.
    */
   protected static void _rotatePrintStream()
   {
      try
      {
         int idx = 0;
         File nextFile = null;
         // The suffix is null for a name with no extension. The loop below then adds only the
         // number.
         String suffix = FileUtility.getSuffix(new File(s_LogPath));

         do
         {
            // Finds the first unused number before the file's extension. For example, log.txt
            // becomes log.000.txt, or log.001.txt if that one exists; log becomes log.000.
            nextFile = new File(FileUtility.getFilenameNoSuffix(s_LogPath) + String.format(".%03d",idx++) + (suffix == null ? "" : "." + suffix));
         } while(nextFile.exists());

         // The stream is closed before the rename so the file can be moved. A new stream then
         // reopens the original path, so logging continues in an empty file under the same name.
         s_PrintStream.close();
         new File(s_LogPath).renameTo(nextFile);

         s_PrintStream = new PrintStream(new FileOutputStream(s_LogPath));
         // The server's File object still names s_LogPath, so its next size check measures the
         // new, empty file.
         s_FilePrintServer.setPrintStream(s_PrintStream);
         EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.LOG_FILE_ROTATED, null, null);
      }
      catch(Exception e)
      {
         // Clearing the stream here leaves the file server holding its old, closed stream. Writes
         // to a closed PrintStream fail without throwing.
         s_LogPath = null;
         s_PrintStream = null;
      }
   }

   public static final synchronized String getLogPath()
   {
      return s_LogPath;
   }

   public static final synchronized void logToStdOut(boolean bWriteToStdOut)
   {
      s_LogToStdOut = bWriteToStdOut;
   }

   /**
    * When no stream is open, for example because the path given to logToFile failed, this falls
    * back to logfile.txt in the working directory. If that also fails, file logging is turned back
    * off.
    */
   private static final void _logToFile(boolean bLogToFile)
   {
      if(bLogToFile)
      {
         s_LogToFile = true;
         if (s_PrintStream == null)
         {
            s_LogPath = "logfile.txt";
            _openPrintStream(s_LogPath);
            if(s_PrintStream == null)
            {  //Print is still null, then set back to false
               s_LogToFile = false;
               Debug.s_LogPath = null;
            }
         }
      }
      else
      {
         s_LogToFile = false;
      }
   }


/**
 * Runs from logToFile before the new log is opened. It deletes the oldest logs beyond the limit,
 * then renames the current log and its numbered pieces to timestamped names. A null path skips all
 * of this.
 */
private static void _checkRotatingFiles(String strLogPath)
{
   if(null==strLogPath)
      return;

   File fOriginal = new File(strLogPath);
   // getName drops the directory, so archives are built from the bare base name joined to dir.
   String strOriginalFilenameNoSuffix = FileUtility.getFilenameNoSuffix(fOriginal.getName());
   s_LogFileExtension = FileUtility.getSuffix(fOriginal);

   File dir = fOriginal.getAbsoluteFile().getParentFile();
   File[] afList = getSortedLogFiles(strLogPath);

   //First, see if we need to delete old files.  Loop and delete the archives
   for(int i=0; i<afList.length-s_MaxNumberOfLogFiles; i++)
   {
      // The loop runs length minus limit times. For example, 12 files with a limit of 10 deletes
      // entries 0 and 1, and with 10 or fewer files nothing is deleted.
      File f = afList[i];
      f.delete();

      // Also deletes that file's size-rotation pieces, name.000.ext, name.001.ext and so on,
      // stopping at the first missing number.
      int idx = 0;
      do
      {
         //Delete it
         File fHist = new File(dir+File.separator+FileUtility.getFilenameNoSuffix(f.getName()) +"."+ String.format("%03d",idx++) +"."+ s_LogFileExtension);
         if(!fHist.exists())
            break;
         fHist.delete();
      } while(true);
   }

   if (fOriginal.exists())
   {
      //Set to the current date/time in case we can't set to the actual one
      SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
      // This yyyyMMddHHmmss stamp of the current time is kept if the first line cannot be read or
      // does not match.
      String strCurrentFileName = timeFormat.format( new Date() );

      Scanner s = null;
      try
      {
         s = new Scanner(fOriginal);
         // nextLine throws on an empty file. The catch below swallows it, so the fallback stamp is
         // used.
         String s1 = s.nextLine();
         //Regex.  
         //^  :  Start at beginning of line
         //(\\d{2})  :  Matches 2 digits, store in group 1
         //"/"  :  Matches /
         //(\\d{2})  :  Matches 2 digits, store in group 2
         //"/"  :  Matches /
         //(\\d{4})  :  Matches 4 digits, store in group 3
         //" "  :  Matches space
         //(\\d{2}:\\d{2}:\\d{2})  :  Matches 2 digits, ":", 2 digits, ":", 2 digits, store in group 4
         Pattern p = Pattern.compile( "^(\\d{2})/(\\d{2})/(\\d{4}) (\\d{2}:\\d{2}:\\d{2})" );
         
         Matcher m;
         if ( s1 != null )
         {
            m = p.matcher( s1 );
            if ( m.find() )
            {
               //Use the timestamp of the first log line
               strCurrentFileName = m.group(3) + m.group(1) + m.group(2) + m.group(4).replace( ":", "" );
            }
         }
      }
      catch(Exception ex)
      {
         //Do nothing
      }
      finally
      {
         if ( s != null )
         {
            s.close();
         }
      }
      // The stamp is joined to the base name with no separator, so log.txt becomes log<stamp>.txt
      // in the same directory.
      fOriginal.renameTo(new File(dir+File.separator+strOriginalFilenameNoSuffix+strCurrentFileName+"." + s_LogFileExtension));

      // Pieces such as log.000.txt become log<stamp>.000.txt. This keeps them grouped with their
      // archive and frees the .000 numbering for the next session's rotation.
      int idx = 0;
      do
      {
         //See what the historical name is
         File fHist = new File(dir+File.separator+strOriginalFilenameNoSuffix +"."+ String.format("%03d",idx) +"."+s_LogFileExtension);

         //If it doesn't exist, we're done
         if(!fHist.exists())
            break;

         //Rename it
         fHist.renameTo(new File(dir+File.separator+strOriginalFilenameNoSuffix+strCurrentFileName +"."+ String.format("%03d",idx) +"."+s_LogFileExtension));
         idx++;

      } while(true);
   }
}

}
