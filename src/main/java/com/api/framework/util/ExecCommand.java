package com.api.framework.util;

import com.api.applications.boxer.config.PreferenceConfigInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class provides native execution of external commands.

 */

public class ExecCommand
{
    private Process m_Process;
    /**
     * Set only by shellCommand and never cleared, so it stays true for every later call on this
     * instance.
     */
    private boolean m_IsShellScript;
    /**
     * Holds whether the last grabbed error stream delivered any data; reset at the start of each
     * grab.
     */
    private boolean m_GotErrorStreamData;

    // Methods supporting calling native API's:
    public enum ExecCommandPriority
    {
        HIGH_PRIORITY_CLASS, IDLE_PRIORITY_CLASS, NORMAL_PRIORITY_CLASS
    };

    public static final int DEFAULT_STREAM_DELAY_SECONDS = 4;
    /**
     * A synchronized Vector so listeners can be added or removed while reader threads fire events.
     */
    private final Vector<ExecCommandListener> m_Listeners = new Vector<ExecCommandListener>();


    public ExecCommand()
    {
        m_IsShellScript = false;
        m_GotErrorStreamData = false;
    }


    /**
     * nativeExecSync executes the specified command using the native api's
     * supported by the underlying platform. The calling thread blocks until
     * the called process returns. Note: This method is currently only
     * supported on Windows.
     * 
     * @param aCommand
     *            The command and arguments. Note any file names with spaces
     *            must be enclosed in double-quotes and the command may be a
     *            full path or relative to the current directory.
     * @param aEnvironmentMap
     *            Optional environment map holds environment variable name/value
     *            pairs.
     * @param aNativePriority
     *            The execution priority.
     * @return an int providing the returned result from invoking the specified
     *         API.
     */
    public int nativeExecSync(String aCommand, HashMap<String, String> aEnvironmentMap,
        ExecCommandPriority aNativePriority) throws UnsupportedOperationException
    {
        // Stays -1 only if an exception escapes before waitFor; otherwise it holds the child's
        // exit code.
        int nativeResult = -1;
        int platform = Platform.getPlatform();
        if (platform == Platform.OS_PLATFORM_WINDOWS) // Windows
        {
            // A one-element array so the anonymous reader threads can see a flag that changes
            // later; every access locks on the array itself.
            final boolean[] threadEndFlags = { false }; // Semaphore for threads

            // Set priority:
            com.jniwrapper.win32.process.Process.PriorityClass priority =
                com.jniwrapper.win32.process.Process.PriorityClass.NORMAL_PRIORITY_CLASS;
            // Any value not listed here, including NORMAL_PRIORITY_CLASS, keeps the normal
            // priority set above.
            switch (aNativePriority)
            {
                case HIGH_PRIORITY_CLASS:
                    priority = com.jniwrapper.win32.process.Process.PriorityClass.HIGH_PRIORITY_CLASS;
                    break;
                case IDLE_PRIORITY_CLASS:
                    priority = com.jniwrapper.win32.process.Process.PriorityClass.IDLE_PRIORITY_CLASS;
                    break;
            }

            // Environment variables:
            com.jniwrapper.win32.process.ProcessVariables envVars = null;
            // With a null or empty map envVars stays null and the child gets the default
            // environment.
            if (aEnvironmentMap != null && aEnvironmentMap.size() > 0)
            {
                envVars = new com.jniwrapper.win32.process.ProcessVariables();
                Set<String> keys = aEnvironmentMap.keySet();
                Iterator<String> iterator = keys.iterator();
                String name = null;
                while (iterator.hasNext())
                {
                    name = iterator.next();
                    envVars.setValue(name, aEnvironmentMap.get(name));
                }
            }
            // Redirect std output and std error to pipes:
            final com.jniwrapper.win32.process.StartupInfo.Options options =
                new com.jniwrapper.win32.process.StartupInfo.Options();
            options.setUseStdHandles(true);
            com.jniwrapper.win32.process.StartupInfo startupInfo =
                new com.jniwrapper.win32.process.StartupInfo(options);

            com.jniwrapper.win32.system.SecurityAttributes secAttr =
                new com.jniwrapper.win32.system.SecurityAttributes();
            // The write ends of the pipes must be inheritable, or the child cannot write to them.
            secAttr.setInheritHandle(true);
            com.jniwrapper.Function pipeFunction =
                com.jniwrapper.win32.system.Kernel32.getInstance().getFunction("CreatePipe");

            final com.jniwrapper.Bool nResult = new com.jniwrapper.Bool(false);
            final com.jniwrapper.Bool nErrStreamResult = new com.jniwrapper.Bool(false);
            final com.jniwrapper.win32.Handle hdlPipeStdOutRead = new com.jniwrapper.win32.Handle();
            com.jniwrapper.win32.Handle hdlStdOutWrite = new com.jniwrapper.win32.Handle();
            final com.jniwrapper.win32.Handle hdlPipeErrorOutRead = new com.jniwrapper.win32.Handle();
            com.jniwrapper.win32.Handle hdlErrorOutWrite = new com.jniwrapper.win32.Handle();

            // The return value of CreatePipe is never checked; if it fails the handles stay empty.
            pipeFunction.invoke(nResult, new com.jniwrapper.Pointer(hdlPipeStdOutRead), new com.jniwrapper.Pointer(
                hdlStdOutWrite), new com.jniwrapper.Pointer(secAttr), new com.jniwrapper.UInt32(0));
            pipeFunction.invoke(nErrStreamResult, new com.jniwrapper.Pointer(hdlPipeErrorOutRead),
                new com.jniwrapper.Pointer(hdlErrorOutWrite), new com.jniwrapper.Pointer(secAttr),
                new com.jniwrapper.UInt32(0));

            startupInfo.getStdOutput().setValue(hdlStdOutWrite.getValue());

            // Route std:error of the child to our pipe:
            startupInfo.getStdError().setValue(hdlErrorOutWrite.getValue());

            com.jniwrapper.win32.process.ProcessOptions processOptions = new com.jniwrapper.win32.process.ProcessOptions();
            processOptions.add(priority.getValue());
            processOptions.setNoWindow(true);

            // Start the process:
            Debug.info(this, "nativeExecSync() - About to execute:" + aCommand);
            // The true argument lets the child inherit the pipe write handles given in
            // startupInfo.
            com.jniwrapper.win32.process.Process process =
                new com.jniwrapper.win32.process.Process(null, aCommand, null, null, true, processOptions, envVars,
                    null, startupInfo);

            // To minimize StdErr and StdOut streams data getting back to the
            // invoking thread, put these on their own threads:
            Thread stdInthread = new Thread(new Runnable()
            {
                public void run()
                {
                    _nativeReadFromPipe(hdlPipeStdOutRead, threadEndFlags, ExecCommandEvent.EID_EXEC_COMMAND_STDOUT_LINE_READ);
                }
            }, "nativeExecSync:StdOutThread");
            stdInthread.start();

            Thread stdErrThread = new Thread(new Runnable()
            {
                public void run()
                {
                    _nativeReadFromPipe(hdlPipeErrorOutRead, threadEndFlags, ExecCommandEvent.EID_EXEC_COMMAND_STDERR_LINE_READ);
                }
            }, "nativeExecSync:ErrorOutThread");
            stdErrThread.start();

            // Block until complete:
            nativeResult = (int) process.waitFor();
            if ((int) process.getExitCode() != nativeResult)
                Debug.warn(this, "nativeExecSync() - Inconsistent return results!");
            synchronized (threadEndFlags)
            {
                // Set only after the child exits, so readers drain whatever is still in the pipe
                // before stopping.
                threadEndFlags[0] = true; // Ask read pipe threads to end
            }
            try
            {
                stdInthread.join();
            }
            catch (Exception e)
            {
                // ignored
            }
            try
            {
                stdErrThread.join();
            }
            catch (Exception e)
            {
                // ignored
            }
            // Handles are closed only after both readers have joined, so no reader uses a closed
            // handle.
            process.close();

            // Clean up handles:
            com.jniwrapper.win32.Handle.closeHandle(hdlPipeErrorOutRead);
            com.jniwrapper.win32.Handle.closeHandle(hdlPipeStdOutRead);
            com.jniwrapper.win32.Handle.closeHandle(hdlErrorOutWrite);
            com.jniwrapper.win32.Handle.closeHandle(hdlStdOutWrite);
        }
        else // not supported
            throw new UnsupportedOperationException("This method is not supported for this platform");

        return nativeResult;
    }


    /**
     * This method is run on its own thread and is used to keep the stdout and
     * stderr streams open so that a hang does not occur.
     * 
     * @param aPipeHandle
     *            The associated pipe file handle.
     * @param aFlags
     *            For signaling from listener thread that output thread should
     *            end.
     * @param aStreamIndex
     *            The associated stream index for the event fired.
     */
    private void _nativeReadFromPipe(com.jniwrapper.win32.Handle aPipeHandle, boolean[] aFlags, int aStreamIndex)
    {
        // Polls with PeekNamedPipe so ReadFile is only called when bytes are waiting, and never
        // blocks on an empty pipe.
        com.jniwrapper.Function fnPeek = com.jniwrapper.win32.system.Kernel32.getInstance().getFunction("PeekNamedPipe");
        com.jniwrapper.Function fnReadFile = com.jniwrapper.win32.system.Kernel32.getInstance().getFunction("ReadFile");

        // For simulating pipe read:
        boolean stopReadRequest = false;
        // Keeps any partial line between reads so a line split across two reads is still delivered
        // whole.
        StringBuilder output = new StringBuilder(); // Holds the output stream text

        // Busy-waits without sleeping. It exits only after the stop flag is seen and a later peek
        // still finds no bytes, so data left after the child exits is drained first.
        while (true)
        {
            // Peek pending input. Pass NULL where no buffer is required:
            com.jniwrapper.UInt32 nTotalBytesAvailable = new com.jniwrapper.UInt32();
            fnPeek.invoke(new com.jniwrapper.Bool(), // return result, discarded
                new com.jniwrapper.Parameter[] { aPipeHandle, new com.jniwrapper.Pointer.Void(), // buffer pointer, NULL
                    new com.jniwrapper.UInt32(0), // buffer size, 0
                    new com.jniwrapper.Pointer.Void(), // pointer to number of
                                                       // bytes read
                    new com.jniwrapper.Pointer(nTotalBytesAvailable), // pointer to number of available bytes
                    new com.jniwrapper.Pointer.Void() }); // bytes left this message
            int nNumBytesAvailable = (int) nTotalBytesAvailable.getValue();
            if (nNumBytesAvailable != 0)
            { // There are available bytes!
                com.jniwrapper.PrimitiveArray bytesArray =
                    new com.jniwrapper.PrimitiveArray(com.jniwrapper.UInt8.class, nNumBytesAvailable);
                com.jniwrapper.UInt32 nBytesRead = new com.jniwrapper.UInt32(0);

                fnReadFile.invoke(new com.jniwrapper.Bool(), new com.jniwrapper.Parameter[] { aPipeHandle,
                    new com.jniwrapper.Pointer(bytesArray), new com.jniwrapper.UInt32(nNumBytesAvailable),
                    new com.jniwrapper.Pointer(nBytesRead), new com.jniwrapper.Pointer.Void() });

                // Strip out line-ends for definitive events:
                byte[] outputBytes = bytesArray.getBytes();
                // Bytes are decoded with the platform default charset; a multibyte character split
                // across reads may be decoded wrongly.
                output.append(new String(outputBytes, 0, (int) nBytesRead.getValue())); // In case multiple reads required
                int nLength = output.length();
                int nStart = 0;
                int nEnd = -1;
                char currentChar;

                // Scan for individual lines to deliver them as events:
                for (int i = 0; i < nLength; i++)
                {
                    currentChar = output.charAt(i);
                    // \r\n, a lone \r and a lone \n each end one line; for "a\r\nb\n" the events
                    // are "a" and "b".
                    if (currentChar == '\r')
                    {
                        _notifyEvent(aStreamIndex, output.substring(nStart, i));

                        // Skips the \n of a \r\n pair only when it is already in the buffer; if
                        // the \n arrives in the next read, an extra empty line is delivered.
                        if (i < nLength - 1)
                            if (output.charAt(i + 1) == '\n')
                                i++;
                        nStart = i + 1; // delimiter length
                        nEnd = nStart;
                    }
                    else if (currentChar == '\n')
                    {
                        _notifyEvent(aStreamIndex, output.substring(nStart, i));
                        nStart = i + 1; // delimiter length
                        nEnd = nStart;
                    }
                }
                // Cleanup:
                if (nEnd != -1)
                    output.delete(0, nEnd);
            }
            else if (stopReadRequest) // First event to ask me to stop
            {
                break;
            }
            else
            { // See if other listener thread has ended me
                // The flag is read only when no data is pending, and the stop happens on a later
                // pass, which gives one more peek after the flag is seen.
                synchronized (aFlags)
                {
                    stopReadRequest = aFlags[0];
                }
            }
        }
    }


    /**
     * Executes the specified Command asynchronously and returns a Process
     * object which the calling thread can use to access the output streams of
     * the exec and or halt the process. Output streams are not delivered as
     * separate events.
     */
    public Process execAsync(String command) throws IOException
    {
        // Nothing reads the output streams here; the caller must drain them or the child may
        // block.
        m_Process = Runtime.getRuntime().exec(command);
        return m_Process;
    }


    /**
     * Executes the specified Command asynchronously and returns a Process
     * object which the calling thread can use to access the output streams of
     * the exec and or halt the process. Output streams are not delivered as
     * separate events.
     */
    public Process execAsync(String command, String[] arguments) throws IOException
    {
        // Throws NullPointerException when arguments is null; pass an empty array for no
        // arguments.
        int argLength = arguments.length;
        String[] cmdarray = new String[argLength + 1];
        cmdarray[0] = command;
        for (int i = 0; i < argLength; i++)
            cmdarray[i + 1] = arguments[i];
        m_Process = Runtime.getRuntime().exec(cmdarray);
        return m_Process;
    }


    /**
     * Executes the specified Command asynchronously and returns a Process
     * object which the calling thread can use to access the output streams of
     * the exec and or halt the process.
     * 
     * @param command
     *            - command string to execute.
     * @param streamDelaySeconds
     *            - number of seconds to wait after process exit until streams
     *            are delivered as events. Specify 0 if not desired.
     * @returns A reference to the java Process object for the executed process
     */
    public Process execAsyncGrabErrorStream(String command, int streamDelaySeconds) throws IOException
    {
        m_Process = Runtime.getRuntime().exec(command);
        try
        {
            // Drain stdout on its own thread and deliver it as events so the child cannot block
            // on a full pipe.
            StreamGobbler outputGobbler = new StreamGobbler(m_Process.getInputStream(), "OutputStream", streamDelaySeconds);
            outputGobbler.addStreamGobblerListener(new StreamGobblerListener()
            {
                public void StatusChanged(StreamGobblerEvent e)
                {
                    switch (e.getID())
                    {
                        case 0: // line read
                            if (e.getContent().length() > 0) // Buffer lines
                                _notifyEvent(ExecCommandEvent.EID_EXEC_COMMAND_STDOUT_LINE_READ, e.getContent());
                            break;
                    }
                }
            });
            outputGobbler.start();
            // This blocks until the error stream ends, which is usually when the child exits.
            _grabStreams(m_Process, command, streamDelaySeconds);
        }
        catch (Exception e)
        {
            Debug.warn(this, "exec() - Exception.", e);
        }

        return m_Process;
    }


    /**
     * Executes the specified Command asynchronously and returns a Process
     * object which the calling thread can use to access the output streams of
     * the exec and or halt the process.
     * 
     * @param command
     *            - command string to execute.
     * @param arguments
     *            - array of arguments to pass to the command.
     * @param streamDelaySeconds
     *            - number of seconds to wait after process exit until streams
     *            are delivered as events. Specify 0 if not desired.
     * @returns A reference to the java Process object for the executed process
     */
    public Process execAsyncGrabErrorStream(String command, String[] arguments, int streamDelaySeconds)
        throws IOException
    {
        int argLength = arguments.length;
        String[] cmdarray = new String[argLength + 1];
        cmdarray[0] = command;
        for (int i = 0; i < argLength; i++)
            cmdarray[i + 1] = arguments[i];
        m_Process = Runtime.getRuntime().exec(cmdarray);
        try
        {
            _grabStreams(m_Process, command, streamDelaySeconds);
        }
        catch (Exception e)
        {
            Debug.warn(this, "exec() - Exception.", e);
        }

        return m_Process;

    }


    /**
     * Execute the specified commad synchronously and return the process exit
     * code. The command is executed and the stdout and stderr streams are
     * delivered as events in the order in which they are received.
     * 
     * @param command
     *            - command string to execute.
     * @param stdoutDelaySeconds
     *            - number of seconds to wait after process exit until stdout
     *            stream is delivered as event. Specify 0 if not desired.
     * @param stderrDelaySeconds
     *            - number of seconds to wait after process exit until stderr
     *            stream is delivered as event. Specify 0 if not desired.
     * @returns The exit code of the executed process.
     */
    public int execSyncGrabStreams(String command, int stdoutDelaySeconds, int stderrDelaySeconds) throws IOException,
        Exception
    {
        m_Process = Runtime.getRuntime().exec(command);
        _grabStreamsSync(m_Process, command, null, stdoutDelaySeconds, stderrDelaySeconds);
        // exitValue is safe here because _grabStreamsSync has already waited for the process.
        return m_Process.exitValue();
    }


    /**
     * Execute the specified commad synchronously and return the process exit
     * code. The command is executed and the stdout and stderr streams are
     * delivered as events in the order in which they are received.
     * 
     * @param command
     *            - command string to execute.
     * @param stdoutDelaySeconds
     *            - number of seconds to wait after process exit until stdout
     *            stream is delivered as event. Specify 0 if not desired.
     * @param stderrDelaySeconds
     *            - number of seconds to wait after process exit until stderr
     *            stream is delivered as event. Specify 0 if not desired.
     * @returns The exit code of the executed process.
     */
    public int execSyncGrabStreams(String command, String[] arguments, int stdoutDelaySeconds, int stderrDelaySeconds)
        throws IOException, Exception
    {
        int argLength = arguments.length;
        String[] cmdarray = new String[argLength + 1];
        cmdarray[0] = command;
        for (int i = 0; i < argLength; i++)
            cmdarray[i + 1] = arguments[i];
        m_Process = Runtime.getRuntime().exec(cmdarray);
        _grabStreamsSync(m_Process, command, null, stdoutDelaySeconds, stderrDelaySeconds);
        return m_Process.exitValue();
    }


    /**
     * Execute the specified commad synchronously and return the process exit
     * code. The command is executed and the stdout and stderr streams are
     * delivered as events in the order in which they are received.
     * 
     * @param command
     *            - command string to execute.
     * @param stdoutDelaySeconds
     *            - number of seconds to wait after process exit until stdout
     *            stream is delivered as event. Specify 0 if not desired.
     * @param stderrDelaySeconds
     *            - number of seconds to wait after process exit until stderr
     *            stream is delivered as event. Specify 0 if not desired.
     * @returns The exit code of the executed process.
     */
    public int shellCommand(String command, String tempFileName, int stdoutDelaySeconds, int stderrDelaySeconds)
        throws Exception
    {
        // Any OS code not listed in the switch leaves m_Process as it was, which may be null or a
        // process from an earlier call.
        int exit = 0;
        String cmdarray[] = new String[3];
        String aCommand = null;
        File tempFile = null;
        m_IsShellScript = true;
        int os = Platform.getSpecificOS();

        try
        {

            switch (os)
            {
                // Windows versions:
                case Platform.OS_WINDOWS_XP:
                case Platform.OS_WINDOWS_7:
                case Platform.OS_WINDOWS_10:
                    cmdarray = new String[3];
                    cmdarray[0] = "cmd.exe";
                    cmdarray[1] = "/C";
                    cmdarray[2] = command;
                    m_Process = Runtime.getRuntime().exec(cmdarray);
                    break;

                // Run through a temporary shell script:
                case Platform.OS_MAC_OSX_10_1:
                    try
                    {
                        aCommand = PreferenceConfigInfo.getSharedInstance().getUserTempFolder() + File.separator + "tempcmd.sh";
                        PrintWriter outfil = new PrintWriter(new FileOutputStream(aCommand));

                        outfil.write("#!/bin/sh\n");
                        // tempFileName is written into the script unquoted; a null value writes
                        // the literal "null".
                        outfil.write(command + " > " + tempFileName + "\n");
                        outfil.write("exit 0");
                        outfil.close();

                        // The script must be made executable before it can be run directly.
                        m_Process = Runtime.getRuntime().exec("chmod +x " + aCommand);
                        m_Process.waitFor();
                    }
                    catch (Exception e)
                    {
                        Debug.warn("ExecCommand::exec() - Exception in creating script for Mac OSX 10.1 script:" +
                            aCommand, e);
                    }
                    // Runs even when writing the script failed; if aCommand is null, exec throws
                    // and the outer catch rethrows.
                    m_Process = Runtime.getRuntime().exec(aCommand);
                    tempFile = aCommand != null ? new File(aCommand) : null;
                    break;

                case Platform.OS_MAC_OSX_10_2:
                case Platform.OS_MAC_OSX_10_3:
                case Platform.OS_MAC_OSX_10_4:
                case Platform.OS_MAC_OSX_10_5:
                case Platform.OS_MAC_OSX_10_6:
                    cmdarray = new String[3];
                    cmdarray[0] = "bash";
                    cmdarray[1] = "-c";
                    cmdarray[2] = command;
                    m_Process = Runtime.getRuntime().exec(cmdarray);
                    break;
                case Platform.OS_LINUX:
                    cmdarray = new String[3];
                    cmdarray[0] = "bash";
                    cmdarray[1] = "-c";
                    cmdarray[2] = command;
                    m_Process = Runtime.getRuntime().exec(cmdarray);
                    break;
            }

            _grabStreamsSync(m_Process, command, tempFileName, stdoutDelaySeconds, stderrDelaySeconds);
            // The temporary script is deleted only on the normal path; an exception leaves it on
            // disk.
            if (tempFile != null)
                tempFile.delete();
            return m_Process.exitValue();
        }
        catch (Exception ex)
        {
            Debug.warn("ExecCommand::shellCommand() - Exception in cmd:" + command, ex);
            throw ex;
        }
    }


    /**
     * Call to interrupt a running process if started by exec.
     */
    public void terminateProcess()
    {
        if (m_Process != null)
        {
            // Shell scripts get no extra handling here, so only the shell process is destroyed,
            // not any children it started.
            if (m_IsShellScript)
            {
            }
            m_Process.destroy();
        }

    }


    /**
     * Kills a running process if launched as an exec or shellCommand. The
     * matching process name String only be seen by Task Manager if sufficiently
     * unique. Note this method is currently only supported for Windows.
     * 
     * @param processName
     *            If Task Manager shows the process name "install4j.exe" with a
     *            leading space, include it here to properly target the correct
     *            process.
     */
    public static void killNamedProcess(String processName)
    {
        int platform = Platform.getPlatform();
        if (platform == Platform.OS_PLATFORM_WINDOWS) // Windows
        {
            ExecCommand exec = new ExecCommand();
            try
            {
                // Runs through cmd.exe; processName is added unquoted, and any failure is silently
                // ignored.
                exec.shellCommand("taskkill /F /IM " + processName, null, 0, 0);
            }
            catch (Exception e)
            {
                // ignored
            }
        }
    }


    /**
     * Returns true if data was delivered on the last grabbed error stream.
     */
    public boolean hasEventOccurred()
    {
        return m_GotErrorStreamData;
    }


    /**
     * This method uses thread to monitor stderr and stdout streams and can be
     * used to more definitively detect process failure.
     */
    private int _grabStreamsSync(Process aProcess, String command, String aTempFileName, int aOutDelay, int anErrDelay)
        throws Exception
    {
        int exit = 0;
        m_GotErrorStreamData = false;

        try
        {
            // Remove and transform error stream bytes into String events, pass
            // on in order received:
            InputStream errorStream = aProcess.getErrorStream();
            StreamGobbler errorGobbler = new StreamGobbler(errorStream, "ErrorStream", anErrDelay);
            errorGobbler.setLogToConsole(true);
            InputStream inputStream = aProcess.getInputStream();
            StreamGobbler outputGobbler = null;

            if (aTempFileName != null)
                outputGobbler = new StreamGobbler(inputStream, aTempFileName, "OutputStream", aOutDelay);
            else
                outputGobbler = new StreamGobbler(inputStream, "OutputStream", aOutDelay);
            outputGobbler.addStreamGobblerListener(new StreamGobblerListener()
            {
                public void StatusChanged(StreamGobblerEvent e)
                {
                    switch (e.getID())
                    {
                        case 0: // line read
                            // Empty stdout lines are dropped; errors filtered the same way fire
                            // for even one character.
                            if (e.getContent().length() > 0) // Buffer lines
                                _notifyEvent(ExecCommandEvent.EID_EXEC_COMMAND_STDOUT_LINE_READ, e.getContent());
                            break;
                    }
                }
            });

            errorGobbler.addStreamGobblerListener(new StreamGobblerListener()
            {
                public void StatusChanged(StreamGobblerEvent e)
                {
                    switch (e.getID())
                    {
                        case 0: // line read
                            if (e.getContent().length() > 0) // This will
                                                             // notify if even
                                                             // 1 character was
                                                             // written to
                                                             // stream
                                _notifyEvent(ExecCommandEvent.EID_EXEC_COMMAND_STDERR_LINE_READ, e.getContent());
                            break;
                    }
                }
            });
            // Start the gobblers:
            errorGobbler.start(); // Errors always delivered
            outputGobbler.start();

            // Wait for completion:
            exit = aProcess.waitFor();
            // Joined after waitFor so lines still buffered after the child exits are delivered
            // before returning.
            errorGobbler.join();
            outputGobbler.join();
            m_GotErrorStreamData = errorGobbler.hasEventOccurred();

            return exit;
        }
        catch (Exception ex)
        {
            Debug.warn("ExecCommand::_grabStreamsSync() - Exception in cmd:" + command, ex);
            throw ex;
        }
    }


    /**
     * This method uses threads to remove stderr from process and deliver
     * snapshot of content in form of String event(s).
     */
    private int _grabStreams(Process aProcess, String command, int aDelay) throws Exception
    {
        int exit = 0;
        m_GotErrorStreamData = false;

        try
        {
            // Remove and transform error stream bytes into String events:
            InputStream errorStream = aProcess.getErrorStream();
            StreamGobbler errorGobbler = new StreamGobbler(errorStream, "ErrorStream", aDelay);
            errorGobbler.setLogToConsole(true);
            errorGobbler.addStreamGobblerListener(new StreamGobblerListener()
            {
                public void StatusChanged(StreamGobblerEvent e)
                {
                    switch (e.getID())
                    {
                        case 0: // line read
                            // Unlike _grabStreamsSync, empty error lines are also delivered here.
                            _notifyEvent(ExecCommandEvent.EID_EXEC_COMMAND_STDERR_LINE_READ, e.getContent());
                            break;
                    }
                }
            });
            errorGobbler.start();
            // Wait for completion:
            errorGobbler.join();
            m_GotErrorStreamData = errorGobbler.hasEventOccurred();

            return exit;
        }
        catch (Exception ex)
        {
            Debug.warn("ExecCommand::_grabStreams() - Exception in cmd:" + command, ex);
            throw ex;
        }
    }


    //-----------EventHandling Methods-----------------------------------------------

    public void addExecCommandListener(ExecCommandListener listener)
    {
        m_Listeners.addElement(listener);
    }


    public void removeExecCommandListener(ExecCommandListener listener)
    {
        m_Listeners.removeElement(listener);
    }


    /**
     * Synchronized so the stdout and stderr threads deliver events one at a time. ID indexes
     * CMD_STRINGS, so it must be 0 or 1.
     */
    private synchronized void _notifyEvent(int ID, String content)
    {
        ExecCommandEvent evt = new ExecCommandEvent(this, ID, ExecCommandEvent.CMD_STRINGS[ID], content);
        // Iterates over a copy so a listener can add or remove listeners during delivery without
        // breaking the loop.
        Vector<?> l = (Vector<?>) m_Listeners.clone();
        int size = l.size();
        for (int i = 0; i < size; i++)
        {
            ((ExecCommandListener) l.elementAt(i)).StatusChanged(evt);
        }
    }
}
