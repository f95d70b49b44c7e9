/*
 * Keeps one TCP connection to a scanning instrument and runs text command exchanges and binary
 * image transfers over it. A command goes out through sendCommand, which takes the AccessLock
 * before writing and keeps it held. The reply is then read by getResponse, getByteData,
 * getPSPanelData or getFlatFieldCalibrationData, and the lock is released when getResponse
 * finishes or when a transfer fails, so after a successful binary transfer the caller must call
 * releaseSocket. Text replies are read byte by byte up to a terminator, while each binary block is
 * announced by a header line holding its byte count in braces and then read in full. The lock only
 * blocks threads when ScanManager does not report high-performance threading, and
 * reconnectToServerSocket replaces the socket and streams and frees the lock.
 */
package com.api.icsconnector.communications;

import com.api.framework.util.Debug;
import com.api.icsconnector.ICScannerConstants;
import com.api.icsconnector.data.FFCHolder;
import com.api.icsconnector.exception.EndBurstModeException;
import com.api.icsconnector.exception.FailedToGetDataBlockException;
import com.api.icsconnector.exception.SocketConnectionLostException;
import com.api.icsconnector.exception.UnknownResponseException;
import com.api.icsconnector.filters.FlatFieldCorrectionFilter;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.ImageUtil;
import com.api.iwl.util.PerfUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

public class ICSClientSocket {
    
    /**
     * Size of the BufferedInputStream placed over the socket input, 128 KiB; the socket's own
     * receive buffer is set separately in the constructor.
     */
    private static int m_ReceiveBufferSize = 128*1024;
    /**
     * Largest chunk either drain method reads per call, 1 MiB.
     */
    private static final int MAX_DRAIN_BUFFER_SIZE = 1048576;
    private final String m_ScannerHostName_ICS;
    private final int m_ScannerSocketPort_ICS;
    private Socket m_ClientSocket;
    private BufferedOutputStream m_SocketWriter       = null;
    private BufferedInputStream m_SocketReader        = null;
    /**
     * Read timeout in milliseconds, kept so setTimeOut can skip a call when the value is unchanged
     * and reconnectToServerSocket can apply it to a new socket.
     */
    private int m_TimeOut;
    // global data holding variables
    private int m_PanelImgSizeBytes                   = 0;
    /**
     * Panel width and height as last reported by the xdim and ydim lines of a measured flat-field
     * calibration reply.
     */
    private int m_PanelWidth                          = 0;
    private int m_PanelHeight                         = 0;
    /**
     * Running counter bumped by the read helpers and transfers, shown only in log and performance
     * messages.
     */
    private int m_Cnt                                 = 0;
    
    /**
     * When true, sendCommand drops any command starting with PS_SCAN, and panel reads return fixed
     * info lines without touching the socket or the buffer.
     */
    private boolean FastTest = false;
    
    /**
     * Guards the command/reply exchange so that one thread's reply is not read by another thread.
     */
    private final AccessLock m_SocketLock;

    public boolean isFastTest() {
        return FastTest;
    }

    /**
     * Blocks until the lock is free and then takes it; it is given back through releaseSocket.
     */
    public void lockSocket() {
        m_SocketLock.getAccess();
    }
    
    public void releaseSocket() {
        releaseSocket(false);
    }

    /**
     * With force true the lock is released even when high-performance threading turns locking off;
     * releasing an unlocked socket is logged and ignored instead of thrown.
     */
    public void releaseSocket(boolean force) {
        try {
            m_SocketLock.releaseAccess(force);
        } catch (SocketNotLockedOnReleaseException e) {
            Debug.info(this,"Ignored lock release...socket not locked");
        }
    }

    /**
     * Connects at once, so a bad host or a refused port fails here rather than on the first
     * command.
     */
    public ICSClientSocket(String scannerIP, int serverPort) throws UnknownHostException, IOException {
        m_ScannerHostName_ICS = scannerIP;
        m_ScannerSocketPort_ICS = serverPort;
        m_SocketLock = new AccessLock();
        
        m_TimeOut = 20 * 60 * 1000;  // 20 min
        
        Debug.info(this,"Creating socket connection with instrument '"+ m_ScannerHostName_ICS + "' at port " + m_ScannerSocketPort_ICS + "...");
        m_ClientSocket = new Socket(m_ScannerHostName_ICS, m_ScannerSocketPort_ICS);
        Debug.info(this,"Client socket was setup successfully.");
        Debug.info(this,"Client socket info: " + m_ClientSocket.toString());

        m_ClientSocket.setSoTimeout(m_TimeOut);
        // Asks the OS for an 8 MiB socket receive buffer so that large image blocks can queue up
        // while they are being read.
        m_ClientSocket.setReceiveBufferSize(1024 * 1024 * 8);
        m_ClientSocket.setReuseAddress(true);
        
        m_SocketWriter = new BufferedOutputStream(m_ClientSocket.getOutputStream());
        m_SocketReader = new BufferedInputStream(m_ClientSocket.getInputStream(), m_ReceiveBufferSize);
    }

    /**
     * Reads reply lines until one starts with '{' and contains '}', whose number is the block
     * size; error lines throw, and every other line is appended to vector in arrival order. For
     * example, the lines "xdim: 512" then "{1048576}" return 1048576, with vector holding the
     * first line.
     */
    private int _getDataBlockHeader(Vector<String> vector) throws FailedToGetDataBlockException, IOException, SocketConnectionLostException, UnknownResponseException {
        int dataBlockSize = 0;
        String rsp =null;
        for(; ; ) {
            rsp = _receiveResponse(ICScannerConstants.CWX_LINE_TERMINATOR);
            Debug.info(this,"block info: " + rsp);
            if (rsp.startsWith("{") && rsp.indexOf('}') != -1) {
                try {
                    dataBlockSize = _parseDataBlockSize(rsp);
                    return dataBlockSize;
                } catch (NumberFormatException ex) {
                    Debug.warn(this,"Unable to parse data block size.");
                    throw new UnknownResponseException(null, rsp);
                }
            } else if (rsp.startsWith(ICScannerConstants.CWX_ERROR_PREFIX)) { // exception
                throw new FailedToGetDataBlockException(new String(rsp));
            } else
                // if not not data block, then put it in the vector
                vector.addElement(new String(rsp));
        }
    }

    /**
     * Appends the command terminator and writes the command; the write takes the socket lock and
     * leaves it held for the reply reader to release.
     */
    public void sendCommand(String command) throws IOException {
        String rsp = command + ICScannerConstants.CWX_COMMAND_TERMINATOR;
        if (FastTest && rsp.startsWith("PS_SCAN")) {
            return;
        }
        _sendCommand(rsp);
    }

    /**
     * Returns one reply with the terminator removed and releases the socket afterwards, even when
     * the read throws.
     */
    public String getResponse() throws IOException, SocketConnectionLostException {
        try {
            return new String(_receiveResponse(ICScannerConstants.CWX_COMMAND_TERMINATOR));
        } finally {
            releaseSocket();
        }
    }

    /**
     * Reads a header line and then exactly that many bytes into a new array; any info lines before
     * the header are dropped. On success the socket stays locked for the caller.
     */
    public byte[] getByteData() throws IOException, SocketConnectionLostException, UnknownResponseException, FailedToGetDataBlockException {
        boolean releaseSocket = true;
        try {
            Vector<String> vector = new Vector<String>();
            int dataBlockSize = _getDataBlockHeader(vector);
            byte[] buffer = new byte[dataBlockSize];
            _receiveBytes(buffer, dataBlockSize);   
            releaseSocket = false;
            return buffer;
        } finally {
            // the socket is only released here when the transfer failed
            if (releaseSocket) {
                releaseSocket();
            }
        }
    }

    public String[] getPSPanelData(byte[] buffer) throws IOException, SocketConnectionLostException, UnknownResponseException,
        FailedToGetDataBlockException, EndBurstModeException {
        return _getPSPanelData(buffer);
    }
    
    /**
     * Reads the panel image into buffer and then runs the flat-field filter over it, using the
     * byte count from the header just read; a failed read throws before the filter runs.
     */
    public String[] getPSPanelData(byte[] buffer, FlatFieldCorrectionFilter ffc, int panelWidth,int panelHeight) throws IOException, SocketConnectionLostException, UnknownResponseException, FailedToGetDataBlockException, EndBurstModeException {
        String[] result = _getPSPanelData(buffer);
        ffc.filter(buffer, m_PanelImgSizeBytes, panelWidth, panelHeight);
        return result;
    }
    
    /**
     * Reads panel info lines until the data block header, stores the image in buffer, and returns
     * the info lines followed by a "Size: N" entry. A line starting with a backslash ends the
     * burst with EndBurstModeException, and an error line raises FailedToGetDataBlockException.
     * Both, and any parse or read failure, release the socket first, while success leaves it
     * locked.
     */
    private String[] _getPSPanelData(byte[] buffer) throws IOException, SocketConnectionLostException, UnknownResponseException, FailedToGetDataBlockException, EndBurstModeException {
        Debug.info(this,"Transferring image from scanner...");
        PerfUtil.PerfMark perf = PerfUtil.getSharedInstance().get(this);
        String rsp = null;
        String[] result = null;
        Vector<String> vector = new Vector<String>();

        if (!FastTest) {
            for (;;) {
                rsp = new String(_receiveResponse(ICScannerConstants.CWX_LINE_TERMINATOR));
                if (rsp.startsWith("\\")) {
                    releaseSocket();    // something went wrong, release the socket.
                    throw new EndBurstModeException(rsp);
                }
                Debug.debug(this,"panel info: " + rsp);
                if (rsp.startsWith(ICScannerConstants.CWX_ERROR_PREFIX)) {
                    releaseSocket();    // something went wrong, release the socket.
                    Debug.info(this,"End of burst image set " );
                    perf.mark("#PerfMark: getPSPanelData");
                    throw new FailedToGetDataBlockException(rsp);
                }
                // A header such as "{2097152}" sets the size; the image must fit in buffer or
                // _receiveBytes throws, which is turned into FailedToGetDataBlockException below.
                if (rsp.startsWith("{")) {
                    try {
                        m_PanelImgSizeBytes = _parseDataBlockSize(rsp);
                        vector.addElement("Size: " + m_PanelImgSizeBytes);
                        long ms = System.currentTimeMillis();
                        if (!FastTest) {
                            _receiveBytes(buffer, m_PanelImgSizeBytes);
                        } else {
                            Arrays.fill(buffer, (byte) (Math.random()*255) );
                        }
                        Debug.info(this,"Retrieved " + m_PanelImgSizeBytes + " byte image from instrument, dt=" + (System.currentTimeMillis() - ms)+"ms...");
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        releaseSocket();    // something went wrong, release the socket.
                        throw new FailedToGetDataBlockException(ex.getMessage());
                    }
                } else { // keep the other panel info lines
                    vector.addElement(rsp);
                }
            }
        } else {
            // Simulated panel info for fast test mode
            vector.add("LaserAFZ: 3487.9");
            vector.add("Channel: 0");
            vector.add("ImageAFZ: 3473.0");
            vector.add("Z: 3484.6");
            vector.add("AcquisitionTime: 0.702036");
        }
        // Copies the collected lines into an array in arrival order; with four info lines the
        // result has five entries, the last being the size.
        result = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            result[i] = vector.elementAt(i);
        }

        Debug.info(this,"Retrieved PS image from the instrument, count= " + m_Cnt++);
        perf.mark("#PerfMark: getPSPanelData");
        return result;
    }

    
    /**
     * For a measured holder, reads key/value lines up to the first block header, then receives
     * three float images in order: average dark, sum and sample count. Each goes into the holder's
     * buffer, and the matching ...Received() call is made before the next block is read. For a
     * simulated holder no lines are read; each block is 4*width*height bytes built locally, so 512
     * by 512 pixels gives 1048576 bytes.
     */
    public void getFlatFieldCalibrationData(FFCHolder ffcHolder) throws IOException, SocketConnectionLostException, UnknownResponseException,
            FailedToGetDataBlockException {
        String rsp = null;
        if (ffcHolder.isMeasured()) {
            StringTokenizer tokenizer = null;
            String token = null;
            // A line containing "{" and "}" marks the beginning of the ffc data.
            int dim = 0;
            for (;;) {
                rsp = _receiveResponse(ICScannerConstants.CWX_LINE_TERMINATOR);
                Debug.info(this,"ffc info: " + rsp);
                if (rsp.startsWith(ICScannerConstants.CWX_ERROR_PREFIX)) {
                    // exception....
                    throw new FailedToGetDataBlockException(rsp);
                }
                // The header line ends the loop and stays in rsp, so the size of the first block
                // is parsed from it below.
                if (rsp.indexOf('{') != -1 && rsp.indexOf('}') != -1) {
                    break;
                }
                // Splits on space, colon, backslash, CR and LF, so "xdim: 512" yields xdim and
                // 512. Lines with fewer than two tokens are skipped, and the second token is
                // parsed as an integer for every key, known or not.
                tokenizer = new StringTokenizer(rsp, " :\\\r\n");
                // if pattern is as "token: integer"
                if (tokenizer.countTokens() > 1) {
                    // get the token
                    token = tokenizer.nextToken();
                    // get the dimension
                    dim = Integer.parseInt(tokenizer.nextToken().trim());
                    // if x dimension
                    if (token.trim().equals("xdim")) {
                        m_PanelWidth = dim;
                        ffcHolder.setImageWidthInPixel(dim);
                    }
                    // else, if y dimension
                    else if (token.trim().equals("ydim")) {
                        m_PanelHeight = dim;
                        ffcHolder.setImageHeightInPixel(dim);
                    }
                    // else, if x binning
                    else if (token.trim().equals("xbin")) {
                        ffcHolder.setBinningX(dim);
                    }
                    // else, if y binning
                    else if (token.trim().equals("ybin")) {
                        ffcHolder.setBinningY(dim);
                    }
                }
            }
        }

        int dataBlockSize=0;
        try {
            int imageWidth = ffcHolder.getImageWidthInPixel();
            int imageHeight = ffcHolder.getImageHeightInPixel();
            // The measured size comes from the header that ended the loop above; the simulated
            // size allows 4 bytes per float pixel.
            dataBlockSize = ffcHolder.isMeasured() ? _parseDataBlockSize(rsp) : 4*imageWidth*imageHeight;
            Debug.info(this,"Retrieving average dark image (" + dataBlockSize + " bytes)...");
            if (ffcHolder.isMeasured()) {
                _receiveBytes(ffcHolder.getBuffer(), dataBlockSize);
            } else {
                // read simulated average dark image data FFC data
                float[] avgDarkImageData = ImageUtil.getFlatFieldCalibrationDarkImageData(imageWidth, imageHeight, (float)ffcHolder.getIntenOffset());
                byte[] buffer = ffcHolder.getBuffer();
                int idx = 0;
                int v = 0;
                // Writes the IEEE bits of each float low byte first, so 1.0f (0x3F800000) becomes
                // 00 00 80 3F.
                for (int i=0; i<avgDarkImageData.length; i++){
                    v = Float.floatToIntBits(avgDarkImageData[i]);
                    buffer[idx++] = (byte)(v&0xff);
                    buffer[idx++] = (byte)(v>>8&0xff);
                    buffer[idx++] = (byte)(v>>16&0xff);
                    buffer[idx++] = (byte)(v>>24&0xff);
                }
            }
            // Signal the ffcHolder that the average dark image data are ready.
            ffcHolder.averageDarkImageReceived();

            // read the header that contains the sum image data size.
            dataBlockSize = ffcHolder.isMeasured() ? _parseDataBlockSize(_receiveResponse(ICScannerConstants.CWX_LINE_TERMINATOR)) : 4*imageWidth*imageHeight;
            Debug.info(this,"Retrieving sum image (" + dataBlockSize + " bytes)...");

            if (ffcHolder.isMeasured()) {
                _receiveBytes(ffcHolder.getBuffer(), dataBlockSize);
            } else {
                // read simulated sum image data
                float[] sumImageData = ImageUtil.getFlatFieldCalibrationSumImageData(imageWidth, imageHeight, ffcHolder.getFlatness(),ffcHolder.getXShift(),ffcHolder.getYShift());
                byte[] buffer = ffcHolder.getBuffer();
                int idx = 0;
                int v = 0;
                for (int i=0; i<sumImageData.length; i++){
                    v = Float.floatToIntBits(sumImageData[i]);
                    buffer[idx++] = (byte)(v&0xff);
                    buffer[idx++] = (byte)(v>>8&0xff);
                    buffer[idx++] = (byte)(v>>16&0xff);
                    buffer[idx++] = (byte)(v>>24&0xff);
                }
            }
            

//          Signal the ffcHolder that the sum image data are ready.
            ffcHolder.sumImageReceived();
            
            // Each later block is announced by its own header line read here; the size saved in
            // the holder at the end is that of this last block.
            dataBlockSize = ffcHolder.isMeasured() ? _parseDataBlockSize(_receiveResponse(ICScannerConstants.CWX_LINE_TERMINATOR)) : 4*imageWidth*imageHeight;
            Debug.info(this,"Retrieving sample count image (" + dataBlockSize + " bytes)...");
            if (ffcHolder.isMeasured()) {
                _receiveBytes(ffcHolder.getBuffer(), dataBlockSize);
            } else {
                // read simulated sample count data
                byte[] buffer = ffcHolder.getBuffer();
                int idx = 0;
                int v = 0;
                float cnt = 10.0f;
                // Every simulated sample count is 10.0f, stored as the bytes 00 00 20 41 for each
                // pixel.
                for (int i=0; i<imageWidth*imageHeight; i++){
                    v = Float.floatToIntBits(cnt);
                    buffer[idx++] = (byte)(v&0xff);
                    buffer[idx++] = (byte)(v>>8&0xff);
                    buffer[idx++] = (byte)(v>>16&0xff);
                    buffer[idx++] = (byte)(v>>24&0xff);
                }
            }

            
//          Signal the ffcHolder that the sample count image data are ready.
            ffcHolder.sampleCountImageReceived();
            // save the dataBlockSize
            ffcHolder.setReceivedImageDataArraySize(dataBlockSize);
        } catch (Exception ex) {
            // Any failure in the three transfers, including a bad header or an early end of
            // stream, becomes FailedToGetDataBlockException; the socket is released only for a
            // measured holder.
            ex.printStackTrace();
            if (ffcHolder.isMeasured()) {
                releaseSocket();    // something went wrong, release the socket.
            }
            throw new FailedToGetDataBlockException(ex.getMessage());
        }
        Debug.info("Finished reading FFC response from the instrument; count=" + m_Cnt++);
    }

    /**
     * Takes the text between the first '{' and the first '}', trims it and parses it, so "{ 4096
     * }" gives 4096; a negative or non-numeric value throws NumberFormatException.
     */
    private int _parseDataBlockSize(String dataBlockHeader) throws NumberFormatException {
        int dataBlockSize = 0;
        String sizeStr = dataBlockHeader.substring(dataBlockHeader.indexOf('{') + 1, dataBlockHeader.indexOf('}'));
        if (sizeStr != null) {
            dataBlockSize = Integer.parseInt(sizeStr.trim());
        }
        if (dataBlockSize < 0) {
            throw new NumberFormatException("Invalid data block size: " + dataBlockSize);
        }
        return dataBlockSize;
    }

    /**
     * Keeps only the low 8 bits of each char, so the command goes out as single bytes. The lock is
     * taken after the bytes are built and is still held on return; it is released here only if the
     * write or flush fails, before the error is rethrown.
     */
    private void _sendCommand(String command) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(command.length());
        DataOutputStream dout = new DataOutputStream(baos);
        for (int ii = 0; ii < command.length(); ii++) {
            dout.write((byte) command.charAt(ii));
        }
        
        m_SocketLock.getAccess();
        try {
            m_SocketWriter.write(baos.toByteArray(), 0, baos.size());
            m_SocketWriter.flush();
        } catch(IOException e) {
            try {
                m_SocketLock.releaseAccess();
            } catch (SocketNotLockedOnReleaseException e1) {
                Debug.info("Ignored lock release...not locked.");
            }
            throw e;
        }
    }

    /**
     * Reads one byte at a time, appending each as a char, and checks for endMarker only when
     * CWX_TERM_CHAR arrives, so the loop ends only if the marker ends with that character. End of
     * stream throws SocketConnectionLostException, and a read that outlasts the socket timeout
     * throws from read(). Every occurrence of endMarker is then removed from the text.
     */
    private  String _receiveResponse(String endMarker) throws IOException, SocketConnectionLostException
    {
        String result = null;
        // Guard against a missing reader.
        if (m_SocketReader == null) return result;
        
        PerfUtil.PerfMark perf = PerfUtil.getSharedInstance().get(this);

        StringBuffer buffer = new StringBuffer();

        //read responses until termination
        char c = '\0';
        while (true) {
            int in = m_SocketReader.read();
            if (in == -1) {
                throw new SocketConnectionLostException("The instrument has stopped responding. Check the instrument status.");
            }  
            c = (char) in;

            buffer.append(c);
            if(c == ICScannerConstants.CWX_TERM_CHAR) {
                if(buffer.toString().endsWith(endMarker)) {
                    break;
                }
            }
        }
        //remove termination sequence
        result = buffer.toString().replace(endMarker, "");
        perf.mark("PerfMark: _receiveResponse \"" + result + "\"; len=" + buffer.length() + "; Cnt=" + m_Cnt++);
        return result;
    }

    /**
     * Loops because one read may return fewer bytes than asked; for 10000 bytes, a first read of
     * 8192 leaves a remainder of 1808 for the next. Throws if the size is negative or larger than
     * buffer, or if the stream ends early, and returns dataSize on success.
     */
    private int _receiveBytes(byte[] buffer, int dataSize) throws IOException {
        if (dataSize < 0 || dataSize > buffer.length) {
            throw new IOException("Data block size " + dataSize + " does not fit the receive buffer of " + buffer.length + " bytes.");
        }
        int totalbytes = 0;
        int remainder = dataSize;
        int loops = 0;
        while (totalbytes < dataSize) {
            int count = m_SocketReader.read(buffer, totalbytes, remainder);
            if (count == -1) {
                throw new IOException("The instrument closed the connection before the data block was complete.");
            }
            totalbytes += count;
            remainder = dataSize-totalbytes;
            loops++;
        }
        Debug.debug("Totalbytes="+totalbytes+"; Loops="+loops+"; Cnt="+m_Cnt++);
        return totalbytes;
    }
    
    /**
     * The new value applies to later reads on the current socket and, through m_TimeOut, to any
     * socket made by reconnectToServerSocket.
     */
    public void setTimeOut(int timeOutMillis) throws SocketException {
        Debug.info(this,"setTimeOut():" + timeOutMillis + " ms");
        if (timeOutMillis != m_TimeOut) {
            m_ClientSocket.setSoTimeout(timeOutMillis);
            m_TimeOut = timeOutMillis;
        }
    }

    /**
     * Discards only bytes that available() reports as readable now, so it returns without waiting
     * for data still in transit.
     */
    public void drain() throws IOException {
        Debug.info(">>>>DRAIN SOCKET");
        byte[] drainByteBuffer = new byte[MAX_DRAIN_BUFFER_SIZE];
        while (m_SocketReader.available() > 0) {
            m_SocketReader.read(drainByteBuffer, 0, MAX_DRAIN_BUFFER_SIZE);
        }
    }

    /**
     * Blocks until desired bytes have been read and thrown away or the stream ends, reading at
     * most 1 MiB at a time; 3000000 is read as 1048576, 1048576 and 902848. Returns the count
     * read, which is below desired only at end of stream.
     */
    public int drain(int desired) throws IOException {
        int totalRead = 0;
        int nextReadCount = Math.min(desired, MAX_DRAIN_BUFFER_SIZE);
        byte[] drainByteBuffer = new byte[MAX_DRAIN_BUFFER_SIZE];
        while (totalRead < desired) {
            int count = m_SocketReader.read(drainByteBuffer, 0, nextReadCount);
            if (count == -1) {
                break;
            }
            totalRead += count;
            nextReadCount = Math.min(MAX_DRAIN_BUFFER_SIZE, desired - totalRead);
        }
        Debug.info(">>>>DRAIN SOCKET" + totalRead + " bytes.");
        return totalRead;
    }

    /**
     * Closes the writer, reader and socket in that order, skipping any that are null; the lock is
     * left as it is.
     */
    public void closeSocket() throws IOException {
        if (m_SocketWriter != null) {
            m_SocketWriter.close();
        }
        if (m_SocketReader != null) {
            m_SocketReader.close();
        }
        if (m_ClientSocket != null) {
            m_ClientSocket.close();
        }
    }

    /**
     * Closes the old socket, ignoring failures, opens a new one to the same host and port with the
     * stored timeout, and wraps new streams around it. The lock is then released so that a thread
     * waiting on the lost connection can proceed; if it was not locked, the exception is
     * swallowed.
     */
    public void reconnectToServerSocket() throws UnknownHostException, IOException {
        if (m_ClientSocket != null) {
            try {
                m_ClientSocket.close();
            } catch (Exception ex) {
                Debug.warn(this,"Unable to close the socket connection with the instrument. It is possible that the socket was already disconnected.");
            }
        }
        Debug.info(this,"Resetting socket connection with instrument '"+ m_ScannerHostName_ICS + "' at port " + m_ScannerSocketPort_ICS + "...");
        m_ClientSocket = new Socket(m_ScannerHostName_ICS, m_ScannerSocketPort_ICS);
        Debug.info(this,"Socket connection with the instrument was setup successfully.");
        Debug.info(this,"Instrument control socket info: " + m_ClientSocket.toString());

        m_ClientSocket.setSoTimeout(m_TimeOut);
        m_ClientSocket.setReuseAddress(true);
        
        m_SocketWriter = new BufferedOutputStream(m_ClientSocket.getOutputStream());
        m_SocketReader = new BufferedInputStream(m_ClientSocket.getInputStream(), m_ReceiveBufferSize);
        try {
            m_SocketLock.releaseAccess();
        } catch (SocketNotLockedOnReleaseException e) {
        }
    }

    /**
     * Raised by AccessLock when a release finds the socket not locked; the public releaseSocket
     * methods catch it and log it.
     */
    public class SocketNotLockedOnReleaseException extends Exception {
        private static final long serialVersionUID   = 1L;
        private String            m_ErrorMessage     = null;

        public SocketNotLockedOnReleaseException(String errMsg) {
            super(errMsg);
            m_ErrorMessage = errMsg;
        }

        public String getErrorMessage() {
            return m_ErrorMessage;
        }
    }

    /**
     * A flag-based lock on this object's monitor that records no owner, so any thread may release
     * it, and a holder that calls getAccess again waits like any other thread.
     */
    private class AccessLock {
        private boolean           locked       = false;
        private String locker = "";

        /**
         * Returns at once without locking when ScanManager reports high-performance threading.
         * Otherwise it waits while the lock is taken, then marks it taken and records the thread
         * name for log messages only; an interrupt during wait is swallowed and the wait resumes.
         */
        public synchronized void getAccess() {
            if (!ScanManager.getSharedInstance().isHighPerformanceThreading()) {
                Debug.debug("getAccess request by " + Thread.currentThread().getName());
                while (locked) {
                    try {
                        Debug.info(Thread.currentThread().getName() + " is waiting for " + locker);
                        wait();
                        Debug.info(Thread.currentThread().getName() + " finished waiting for " + locker);
                    } catch (InterruptedException e) {
                        // whoops, did anything happen to us here?!?!?
                    }
                }
                locker = Thread.currentThread().getName();
                locked = true;
                Debug.debug("getAccess request successful by " + Thread.currentThread().getName() + " " + locked);
                this.notifyAll();
            }
        }

        public synchronized void releaseAccess() throws SocketNotLockedOnReleaseException {
            releaseAccess(false);
        }
        
        /**
         * Releases only when locking is active or force is true, and throws when the lock was not
         * taken. notifyAll wakes every waiter, and each rechecks the flag, so only one of them
         * takes the lock.
         */
        public synchronized void releaseAccess(boolean force) throws SocketNotLockedOnReleaseException {
            if (force || !ScanManager.getSharedInstance().isHighPerformanceThreading()) {
                Debug.debug("releaseAccess request by " + Thread.currentThread().getName() + " " + locked);
                // unlocking socket if it was locked
                if (!locked) {
                    Debug.debug("releaseAccess request by " + Thread.currentThread().getName());
                    throw new SocketNotLockedOnReleaseException("Socket access code logic problem detected. " + Thread.currentThread().getName());
                }
                locked = false;
                Debug.debug("releaseAccess request successful by " + Thread.currentThread().getName());
                this.notifyAll();
            }
        }
    }

}
