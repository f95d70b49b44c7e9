package com.api.applications.boxer.robotics;

import com.api.applications.boxer.robotics.messages.RoboticsMessage;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.exception.SocketConnectionLostException;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The RoboticsClientSocket contains the socket to the remote control program.
 *
 */
public class RoboticsClientSocket
{
    /**
     * The default read buffer size, 16K.
     */
    private static final int DEFAULT_RECEIVE_BUFFER_SIZE = 16 * 1024;
    /**
     * The remote control socket listener.
     */
    private RoboticsClientSocketListener m_RoboticsClientSocketListener = null;
    /**
     * The remote control client socket.
     */
    private final Socket m_ClientSocket;
    /**
     * The socket writer.
     */
    private final BufferedOutputStream m_SocketWriter;

    /**
     * The socket reader.
     */
    private final BufferedInputStream m_SocketReader;

    /**
     * We use this thread to read data on the socket.
     */
    private ReceiveMessageThread m_ReceiveMessageThread = null;

    /**
     * Set when the socket is being closed, so that errors caused by the
     * shutdown are not reported to the user.
     * So when this is set to TRUE, we stop reading from the socket.
     */
    private boolean m_StopReadingInfo = false;

    /**
     * Title of remote control error message dialog on send or receive.
     */
    private static String s_ErrorDialogTitle =
            "Remote Control / Robotics Connection Error";

    /**
     * The dialog for an error message, on send or receive errors.
     */
    private static JDialog s_SendErrorDialog = null;

    /**
     * The dialog pane for an error message.
     */
    private static JOptionPane s_ErrorPane = null;

    /**
     * Has a communication error been reported?
     */
    private static boolean s_HasError = false;

    /**
     * Create the RCClientSocket, for a socket connection to the remote
     * control program.
     * @param ClientSocket The connected client socket.
     * @throws UnknownHostException Thrown in the event the host, communicating
     * with the remote control program is unknown.
     * @throws IOException An I/O error has occurred.
     */
    public RoboticsClientSocket(Socket ClientSocket)
        throws UnknownHostException, IOException
    {
        // The fields are assigned before the reader thread starts, because that thread reads
        // m_SocketReader at once.
        m_ClientSocket = ClientSocket;
        Debug.info(this, "Robot socket info: "
            + m_ClientSocket.toString());

        m_SocketWriter = new BufferedOutputStream(
            m_ClientSocket.getOutputStream());
        // Incoming bytes are buffered 16K at a time and then handed on one by one by
        // _receiveMessage.
        m_SocketReader = new BufferedInputStream(
            m_ClientSocket.getInputStream(), DEFAULT_RECEIVE_BUFFER_SIZE);

        // Read messages from receive data
        m_ReceiveMessageThread = new ReceiveMessageThread();
        // The thread starts before any listener can be set. Bytes that arrive before
        // setRoboticsClientSocketListener is called are read and dropped.
        m_ReceiveMessageThread.start();
    } // end constructor


    /**
     * Set the remote control socket listener.
     * @param Listener The socket listener.
     */
    public void setRoboticsClientSocketListener(
        RoboticsClientSocketListener Listener)
    {
        m_RoboticsClientSocketListener = Listener;
    } // end setRoboticsClientSocketListener


    /**
     * Generate a message indicating that the remote control program has
     * reconnected to IN Cell, if we previously had dropped the connection.
     * We are using HTML to format the message, supported in the JOptionPane
     * dialog.
     * @param remoteHostname The name of the remote host (remote control
     * program).
     * @param remoteAddress The number shown in brackets after the remote
     * host name.
     * @return The full message to display.
     */
    private static String _generateReconnectMessage(
        String remoteHostname, int remoteAddress)
    {
        String message = "<HTML>";
        // For host "lab-pc" and 7 this gives "lab-pc[7]".
        message += String.format("The remote control program at %s[%d] "
                + "has reconnected.<BR><BR>",
            remoteHostname, remoteAddress);

        message += "Review and monitor the remote control program to verify "
            + "all scans are<BR>";
         message += "successfully completed. ";

        return message;
    } // end _generateReconnectMessage


    /**
     * Generate the full error message text based on the error message we
     * got from the socket exception.
     * We are using HTML to format the message, supported in the JOptionPane
     * dialog.
     * @param errorMessage The error message from the exception, hopefully
     * it's somewhat informative.
     * @param direction The direction, 'send' or 'receive'.
     * @return The full message to display.
     */
    private static String _generateErrorMessage(String errorMessage,
        String direction)
    {
        String message = "<HTML>";

        // This is a case-insensitive prefix match on the exception text. Either text means the
        // peer went away, so the more specific first line is shown.
        if (errorMessage.toUpperCase().startsWith("CONNECTION RESET BY PEER")
                || errorMessage.toUpperCase().startsWith("BROKEN PIPE"))
        {
            message += "The remote control / robotics client has stopped "
                    + "responding.<BR>";
        }
        else
        {
            message += "An error occurred while communicating with the remote "
                    + "control client.<BR>";
        }

        message += "The remote control program may have shutdown or been "
                + "disconnected.<BR><BR>";

        message += "The remote control program may attempt to reconnect.<BR>"
                + "<BR>";

        message += "Suggested diagnostics if the remote control program does "
            + "not reconnect:<BR>"
            + "- check the network connection between the IN Cell workstation "
            + "and the robot control workstation.<BR>"

            + "- look for error messages on the remote control program."
            + "<BR>"

            + "- check whether IN Cell's remote control mode is enabled."
            + "<BR>"

            + "- use the \"Capture Log Files\" tool to record logs from both "
                + "the IN Cell and the remote control program.<BR><BR>";

        message += "Communication direction: " + direction + "<BR>";
        message += "Socket error:            \"" + errorMessage + "\"";

        return message;

    } // end _generateErrorMessage


    /**
     * Show a reconnected message on the dialog.
     * @param remoteHostname The remote host name.
     * @param remoteAddress The number shown after the remote host name.
     */
    public static void setReconnectedMessage(String remoteHostname,
        int remoteAddress)
    {
        Runnable runnable = new RunnableWithArgs(
            remoteHostname, remoteAddress)
        {
            @Override
            public void run()
            {
                String remoteHostname = (String) this.getArgs()[0];
                int remoteAddress = (Integer) this.getArgs()[1];

                // The pane and dialog are static and built once, on first use. They are shared by
                // reconnect and error messages and by every socket instance, and are only touched
                // from the event dispatch thread.
                if (s_ErrorPane == null)
                {
                    s_ErrorPane = new JOptionPane("Error", JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
                    s_SendErrorDialog = s_ErrorPane.createDialog(BoxerAppWindow.getSharedInstance(),
                        s_ErrorDialogTitle);
                    s_SendErrorDialog.setResizable(true);
                    s_SendErrorDialog.setSize(new Dimension(740,320));
                }

                if (remoteHostname == null)
                {
                    remoteHostname = "<Unknown>";
                }

                s_ErrorPane.setMessage(_generateReconnectMessage(remoteHostname,
                    remoteAddress));
                // createDialog makes a modal dialog, so setVisible(true) returns only after the
                // user closes it. A caller already on the event dispatch thread waits until then.
                s_SendErrorDialog.setVisible(true);
            }
        };

        // The reconnect message appears only if an error was recorded since the last reconnect.
        // The flag is cleared in either case.
        if (s_HasError)
        {
            // Swing components are only touched on the event dispatch thread, so the work runs
            // directly when already there and is queued otherwise.
            if (SwingUtilities.isEventDispatchThread())
            {
                runnable.run();
            }
            else
            {
                SwingUtilities.invokeLater(runnable);
            }            
        }
        
        // We have reconnected, reset the error
        s_HasError = false;
        
    } // end setReconnectedMessage


    /**
     * Handle a send or receive error. Shows an error window unless the
     * robotics state machine is in state 0 or 1.
     * @param errorMessage The error message of the exception.
     * @param directionMethod Where does this error come from, 'send' or
     * 'receive', displayed in order to give an idea.
     */
    private void _handleError(final String errorMessage,
        final String directionMethod)
    {
        Runnable runnable = new RunnableWithArgs(
            errorMessage, directionMethod)
        {
            @Override
            public void run()
            {
                if (s_ErrorPane == null)
                {
                    s_ErrorPane = new JOptionPane("Error", JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
                    s_SendErrorDialog = s_ErrorPane.createDialog(BoxerAppWindow.getSharedInstance(),
                        s_ErrorDialogTitle);
                    s_SendErrorDialog.setResizable(true);
                    s_SendErrorDialog.setSize(new Dimension(740,320));
                }

                // A dialog that is already showing keeps its first message, so a later error (for
                // example a receive error after a send error) does not replace the text the user
                // is reading.
                if (!s_SendErrorDialog.isVisible())
                {
                    s_ErrorPane.setMessage(_generateErrorMessage(
                        (String) this.getArgs()[0],
                        (String) this.getArgs()[1]));
                }
                s_SendErrorDialog.setVisible(true);
            }
        };

        // In the idle and waiting-for-next-plate states a dropped connection is neither shown nor
        // recorded, so no reconnect message follows either.
        RoboticsControlDialog remoteControlDialog
            = RoboticsControlDialog.getSharedInstance(null);
        int state =
            remoteControlDialog.getRoboticsStateMachine().getCurrentState();

        if (state != RoboticsMessage.IMAGER_STATE_IDLE && state != RoboticsMessage.IMAGER_STATE_WAITING_FOR_NEXT_PLATE)
        {
            // Remember the error, so a reconnect can be reported
            s_HasError = true;
            
            if (SwingUtilities.isEventDispatchThread())
            {
                runnable.run();
            }
            else
            {
                SwingUtilities.invokeLater(runnable);
            }            
        }
    } // end _handleError


    /**
     * Send a message to the connected socket (to the remote control program).
     * @param message The message to send.
     * @throws IOException Thrown in the event of an I/O error.
     */
    public void sendMessage(String message) throws IOException
    {
        try
        {
            Debug.info("Robotics sendMessage: " + message);
            // The capacity is message.length() because exactly one byte is written per char.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(
                message.length());
            DataOutputStream dos = new DataOutputStream(baos);

            char ch;

            for (int pos = 0; pos < message.length(); pos++)
            {
                ch = message.charAt(pos);
                // Only the low 8 bits of each char are written. A char above 0xFF loses its high
                // byte.
                dos.write((byte) ch);
            }

            m_SocketWriter.write(baos.toByteArray(), 0, baos.size());
            // Flushing sends the message now instead of leaving it in the buffered stream.
            m_SocketWriter.flush();
        }
        catch (IOException e)
        {
            // The error is reported (depending on the robotics state) and then rethrown, so the
            // caller also sees the failure.
            _handleError(e.getMessage(), "send");
            Debug.warn(
                "Failed to send message to the remote control / robotics "
                + "client.", e);

            throw e;
        }
    } // end sendMessage


    /**
     * Closing the robotics socket.
     * @throws IOException Thrown in the event of an I/O error.
     */
    public void closeSocket() throws IOException
    {
        // The flag is set first, so the receive thread, whose blocking read fails once the socket
        // closes, treats that exception as shutdown and shows no dialog.
        m_StopReadingInfo = true;
        Debug.warn("Closing the robotics socket");
        if (m_SocketWriter != null)
        {
            // Each stream is closed in its own try block, so a failure on one still lets the
            // others close.
            try
            {
                m_SocketWriter.close();
            }
            catch (Throwable t)
            {
                Debug.warn("Error while closing socket writer", t);
            }
        }
        if (m_SocketReader != null)
        {
            try
            {
                m_SocketReader.close();
            }
            catch (Throwable t)
            {
                Debug.warn("Error while closing socket writer", t);
            }
        }
        if (m_ClientSocket != null)
        {
            try
            {
                m_ClientSocket.close();
            }
            catch (Throwable t)
            {
                Debug.warn("Error while closing socket writer", t);
            }
        }
    } // end closeSocket


    /**
     * Reading characters from the remote control / robotics socket and
     * passing them to the listener.
     * This runs in a separate thread so the reader can be waiting for a new
     * message indefinitely, until the socket has been disconnected or
     * reading has been stopped.
     * @throws IOException Thrown in the event of an I/O error.
     * @throws SocketConnectionLostException This indicates the socket
     * connection has been lost.
     */
    private void _receiveMessage()
        throws IOException, SocketConnectionLostException
    {
        // read() blocks until a byte arrives. The flag is checked only between bytes, so a stop
        // takes effect when read returns or throws after the socket is closed.
        while (!m_StopReadingInfo)
        {
            int c = m_SocketReader.read();
            // At end of stream the listener is told first. The exception then ends the loop and
            // the thread, and run reports it unless the socket is being closed.
            if (c == -1)
            {
                // End of stream, the other side has closed the connection
                Debug.warn(this, "Remote control (robotics) socket has been "
                    + "disconnected.");

                if (m_RoboticsClientSocketListener != null)
                {
                    m_RoboticsClientSocketListener.clientSocketConnectionClosed();
                }

                // Report the lost connection to the receive thread
                throw new SocketConnectionLostException("Remote control (robotics) socket has been "
                    + "disconnected.");
            }

            // Each byte becomes one char in the range 0 to 255, mirroring the one-byte-per-char
            // writing in sendMessage.
            char ch = (char) c;
            if (m_RoboticsClientSocketListener != null)
            {
                m_RoboticsClientSocketListener.newCharacterReceived(ch);
            }
        }
    } // end _receiveMessage


    /**
     * Go out and receive new messages as they are coming in. Of course
     * these messages will be returned to the listeners...
     * This happens as a background thread, and the thread ends when the socket
     * had disconnected.
     */
    private class ReceiveMessageThread extends Thread
    {
        /**
         * Create the thread
         */
        public ReceiveMessageThread()
        {
            // A named thread is easy to find in logs and thread dumps.
            super("RoboticsClientSocket receive message thread");
        } // end constructor


        /**
         * The run method.
         */
        @Override
        public void run()
        {
            try
            {
                _receiveMessage();
            }
            catch (Throwable e)
            {
                // make sure we're not shutting down
                // When we're not shutting down, show this message to the user
                if (!m_StopReadingInfo)
                {
                    // Any exception ends the thread, and this class does not restart reading. The
                    // error is always logged, but shown only when not shutting down.
                    _handleError(e.getMessage(), "receive");
                }
                Debug.warn("Failed to receive message from the remote control "
                    + "/ robotics client.", e);
            }
        } // end run
    } // end ReceiveMessageThread

} // end RoboticsClientSocket
