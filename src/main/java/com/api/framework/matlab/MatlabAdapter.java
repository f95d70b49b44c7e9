/*
 * Client for a line-based text protocol on TCP port 31660. openConnectionToMatlab connects and
 * sets up a writer and a reader; eval and evalBlocking each send one prefixed command line and
 * wait for one reply line; closeConnectionToMatlab releases the streams and the socket. The
 * socket, streams and open flag are shared state, so calls follow open, eval, close order.
 * isServerRunning only probes the port with a throwaway socket.
 */
package com.api.framework.matlab;

import com.api.framework.util.Debug;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class MatlabAdapter
{

    // Defs
    private final static int PORT_NUM = 31660;
    /**
     * Each prefix ends in a space that separates it from the command text; evalr is the form sent
     * when blocking.
     */
    private final static String EVAL_COMMAND = "eval ";
    private final static String EVAL_RESULT_COMMAND = "evalr ";

    // Socket specific
    private Socket m_ClientSocket;

    private PrintWriter m_PrintWriter;

    private BufferedReader m_BufferedReader;

    private boolean m_ConnectionOpen;

    public MatlabAdapter()
    {

    }

    public boolean isServerRunning()
    {
        // A null host makes Socket connect to the loopback address.
        return isServerRunning( null );
    }

    public boolean isServerRunning( String host )
    {

        boolean running = false;

        try
        {
            Socket test = new Socket( host, MatlabAdapter.PORT_NUM );
            // A successful connect already shows something is listening on the port, and a
            // reachability check with a 2000 ms timeout follows. Any exception, such as a refused
            // connection, leaves the result false.
            running = test.getInetAddress().isReachable( 2000 );
            test.close();
        }
        catch ( Exception ex )
        {
            // Do nothing exception thrown would indicate running = false as
            // default
        }

        return running;

    }

    public boolean openConnectionToMatlab()
    {
        return openConnectionToMatlab( null );
    }

    public boolean openConnectionToMatlab( String host )
    {

        boolean status = false;

        if ( host == null )
            host = "localhost";

        try
        {

            m_ClientSocket = new Socket( host, MatlabAdapter.PORT_NUM );

            // Setup respective streams
            m_PrintWriter = new PrintWriter( m_ClientSocket.getOutputStream(),
                true );
            m_BufferedReader = new BufferedReader( new InputStreamReader(
                    m_ClientSocket.getInputStream() ) );
            // Set only after the socket and both streams exist; a failed open leaves it unchanged.
            m_ConnectionOpen = true;

            status = true;

        }
        catch ( UnknownHostException uhe )
        {
            Debug.warn( this, "openConnectionToMatlab() - Unknown host:" + host );
        }
        catch ( Exception ex )
        {
            Debug.warn( this, "openConnectionToMatlab() - Exception in connecting to host:" + host, ex );
        }

        return status;
    }

    public boolean eval( String command )
    {
        return this._eval( command, false );
    }

    public boolean evalBlocking( String command )
    {
        return this._eval( command, true );
    }

    private boolean _eval( String command, boolean is_blocking )
    {

        boolean status = false;
        // Without an open connection nothing is sent and false is returned.
        if ( m_ConnectionOpen )
        {

            Debug.info( this, "eval() - Sending command to Matlab:" + command );

            // Send out the command
            String header = MatlabAdapter.EVAL_COMMAND;
            if ( is_blocking )
            {
                // Eval when going to block on the response
                header = MatlabAdapter.EVAL_RESULT_COMMAND;
            }

            m_PrintWriter.println( header + command );
            m_PrintWriter.flush();

            // What is our response?
            String resp;
            try
            {

                // Only the first reply line is read, and any line, "bye" or not, sets true; end of
                // stream or a read exception leaves false. Non-blocking eval also waits here for
                // that line.
                while ( ( resp = m_BufferedReader.readLine() ) != null )
                {
                    Debug.info( "eval() - " + resp );

                    if ( resp.startsWith( "bye" ) )
                    {
                        status = true;
                    }
                    else
                    {
                        status = true;
                    }
                    break;

                }
            }
            catch ( Exception ex )
            {
                Debug.warn( this, "_eval() - Exception in getting response", ex );
            }

        }

        return status;

    }

    public void closeConnectionToMatlab()
    {
        try
        {
            // If no open has succeeded, the null writer throws, the catch swallows it, and close
            // does nothing. An exception here also skips the remaining closes.
            m_PrintWriter.close();
            m_BufferedReader.close();
            m_ClientSocket.close();
        }
        catch ( Exception ioe )
        {
            // Do nothing
        }
    }
}
