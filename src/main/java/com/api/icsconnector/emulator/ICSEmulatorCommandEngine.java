/*
 * Abstract base for a scanner emulator. It holds the simulated instrument state: heater
 * temperatures, stage position, lens index, image size and panel counters. It turns
 * comma-separated "PS_" setup commands into a PSSetupInfo object and one PSChannelSetupInfo per
 * channel. Subclasses build replies through getResponse, supply image bytes through
 * getPanelImageData and consume the parsed setup through applyPSSetupInfo. PS_INIT must be handled
 * first, because it creates the setup object and the channel array that every other PS command
 * writes into. Events go to registered listeners on the Swing event thread, and image pixels are
 * packed two bytes per pixel through one shared ByteArrayIOSwapped writer.
 */
package com.api.icsconnector.emulator;

import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.ICScannerConstants;
import com.api.image.ImageUtil;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.swing.SwingUtilities;

public abstract class ICSEmulatorCommandEngine
{
    /**
     * Values stored in m_LampState, which starts at LAMP_STATE_OFF.
     */
    protected static final int LAMP_STATE_ON = 1;
    protected static final int LAMP_STATE_OFF = 0;
    
    /**
     * Values stored in m_CO2State, which starts at CO2_STATUS_OFF.
     */
    protected static final int CO2_STATUS_ON = 1;
    protected static final int CO2_STATUS_OFF = 0;
    protected static final int CO2_STATUS_NOT_SUPPORTED = 2;
    
    /**
     * plateTempResponse reports the sum of the top and bottom heater states. With each state at 0
     * or 1, that sum is 0, 1 or 2, the range these values cover.
     */
    protected static final int PLATE_HEATER_STATUS_BOTH_ON = 2;
    protected static final int PLATE_HEATER_STATUS_BOTTOM_ON = 1;
    protected static final int PLATE_HEATER_STATUS_OFF = 0;
    
    /**
     * Per-heater states for the top and bottom plates. The temperature getters treat any value
     * other than PLATE_HEATER_STATE_OFF as heating.
     */
    protected static final int PLATE_HEATER_STATE_OFF = 0;
    protected static final int PLATE_HEATER_STATE_ON = 1;
    
    /**
     * Initial value of m_ScanGetReadyTime.
     */
    protected static final int DEFAULT_SCAN_GET_READY_TIME = 11;
    
    protected int m_LampState = LAMP_STATE_OFF;
    protected int m_CO2State = CO2_STATUS_OFF;
    
    protected int m_PlateHeaterStateTop = PLATE_HEATER_STATE_OFF;
    protected int m_PlateHeaterStateBot = PLATE_HEATER_STATE_OFF;
    
    // Keep track of when the plate heaters are turned on, to simulate their warmup.
    protected long m_PlateHeaterStartTimeBot_msec = System.currentTimeMillis();
    /**
     * Both start times are taken at construction. Until they are reset, elapsed-time figures count
     * from when the engine was created.
     */
    protected long m_PlateHeaterStartTimeTop_msec = System.currentTimeMillis();
    
    // Similarly, keep track of when the plate heater cooling starts after being powered off.
    protected long m_PlateHeaterStopTimeBot_msec = System.currentTimeMillis();
    /**
     * Cooling is always computed from these stop times, even if a heater was never switched on.
     */
    protected long m_PlateHeaterStopTimeTop_msec = System.currentTimeMillis();
    
    /**
     * Overwritten on every call to the matching temperature getter, so 25 is only seen before the
     * first read.
     */
    protected float m_PlateHeaterBotCurrentTemperature = 25f;
    protected float m_PlateHeaterTopCurrentTemperature = 25f;
    
    /**
     * The shared set point is only reported by plateTempResponse. The per-plate set points are the
     * targets the ramp and cooling formulas use.
     */
    protected float m_PlateHeaterSetPointTemperature = 30f;
    protected float m_PlateHeaterBotSetPointTemperature = 28f;
    protected float m_PlateHeaterTopSetPointTemperature = 32f;
    
    protected int m_ScanGetReadyTime = DEFAULT_SCAN_GET_READY_TIME;
    
    /**
     * Current image size in pixels. It sizes the buffers in getPanelData and genTestPattern, and
     * the flat-field getters overwrite it.
     */
    protected int m_ImageWidth = 2048;
    protected int m_ImageHeight = 2048;
    
    protected int m_BinningX = 1;
    protected int m_BinningY = 1;
    
    /**
     * X and Y are private so that moves go through the setters, which may add a travel delay. Z is
     * protected and changes with no delay.
     */
    private double m_CurrentPositionX = 177380.0;
    private double m_CurrentPositionY = 5000.0;
    protected double m_CurrentPositionZ = -1500.0;
    
    /**
     * Defaults to a folder under the working directory, set in the constructor.
     * ChannelSampleImageHolder resolves image file names against it.
     */
    protected String m_EmulatorImageFolderPath = null;
    protected String m_EmulatorImageMapFileName = null;
    protected double m_NominalFocus = 0.0;
    /**
     * Incremented by increasePanelCount and cleared by resetPanelCount. m_TotalNumPanelsInList is
     * written by the ChannelSampleImageHolder constructor.
     */
    protected long m_TotalPanelCount = 0;
    protected long m_TotalNumPanelsInList = 0;
    
    /**
     * Shared writer that packs pixel shorts and floats into byte arrays. It is created once in the
     * constructor.
     */
    private ByteArrayIOSwapped m_ByteArrayIO = null;
    
    /**
     * Stays null until a PS_INIT command is handled. Calling getImageDataArraySize,
     * getNumberOfChannels or any PS command other than PS_INIT before then dereferences null.
     */
    protected PSSetupInfo m_PSSetupInfo = null;
    protected PSChannelSetupInfo[] m_PSChannelSetupInfoList = null;
    
    protected int m_LensPosition = 0;
    protected int m_PolychroicPosition = 0;
    /**
     * Captured once, when the engine is constructed.
     */
    protected long m_ScannerStartTime = System.currentTimeMillis();
    
    /**
     * Set only through setSouldEmulateTimeOut.
     */
    protected boolean m_ShouldEmulateTimeOut = false;
    
    /**
     * Guarded by this engine's monitor: add and remove are synchronized, and notifyEvent copies
     * the vector under the same lock.
     */
    private Vector<ICSEmulatorListener> m_EventListeners = null;
    
    protected String m_CorrectionCollarPosition = "1.2345";
    
    /**
     * Creates the listener list and byte writer before anything else can use them. The image
     * folder defaults to user.dir/images/emulator, built with the platform separator.
     */
    public ICSEmulatorCommandEngine()
    {  
        m_EventListeners = new Vector<ICSEmulatorListener>();
        m_ByteArrayIO = new ByteArrayIOSwapped();
        m_EmulatorImageFolderPath = System.getProperty("user.dir") + File.separator + "images" + File.separator + "emulator";
    }
    
    /**
     * Subclasses answer named commands, return the bytes of one channel's panel, and push the
     * parsed PS setup into their own state.
     */
    public abstract String getResponse(String commandName,String message);  
    public abstract byte[] getPanelImageData(int channelNum);
    public abstract void applyPSSetupInfo();
    
    public void setEmulatorImageFolderPath(String emulatorImageFolderPath)
    {
        m_EmulatorImageFolderPath = emulatorImageFolderPath;
    }
    
    public PSSetupInfo getPSSetupInfo()
    {
        return m_PSSetupInfo;
    }
    
    /**
     * Multiplies the first two PS_CAM entries and doubles the result for two bytes per pixel. For
     * example, 2048 and 2048 give 8388608 bytes. The entries must be Integer objects, or the casts
     * throw ClassCastException.
     */
    public int getImageDataArraySize()
    {        
        Object[] array = m_PSSetupInfo.getPS_CAM();
        
        return (((Integer)array[0]).intValue() * ((Integer)array[1]).intValue() * 2);
    }
    
    /**
     * Channel count as given by the most recent PS_INIT.
     */
    public int getNumberOfChannels()
    {
        return  (m_PSSetupInfo.getPS_INIT());
    }
    
    /**
     * Read from a counter that each PS_IMAGE_NONE command bumps.
     */
    public int getNumberOfNonImagingChannels()
    {
        return  (m_PSSetupInfo.getPS_IMAGE_NONE_counter());
    }
    
    public PSChannelSetupInfo[] getPSChannelSetupInfoList()
    {
        return m_PSChannelSetupInfoList;
    }
    
    /**
     * When move velocity is enabled, this blocks the caller for distance divided by stage
     * velocity, times 1000 ms. Units follow ICScannerConstants.STAGE_VELOCITY. An interrupt cuts
     * the wait short but the new position is still stored.
     */
    public void setCurrentPositionX(double x_microns)
    {
        if(ICSEmulator.isUsingMoveVelocity())
        {
            try
            {
                // The cast truncates toward zero, so a move shorter than one millisecond of travel
                // does not wait at all.
                long sleepTimeMillis =(long)(1000 * Math.abs(x_microns - m_CurrentPositionX) / ICScannerConstants.STAGE_VELOCITY);
                Debug.info("Move wait: " + sleepTimeMillis);
                
                Thread.sleep(sleepTimeMillis);
            }
            catch(InterruptedException ie)
            {
            }
        }
        
        m_CurrentPositionX = x_microns;
    }
      
    /**
     * Same travel delay as setCurrentPositionX, based on the Y distance from the current Y.
     */
    public void setCurrentPositionY(double y_microns)
    {
       if(ICSEmulator.isUsingMoveVelocity())
        {       
            try
            {
                long sleepTimeMillis =(long)(1000 * Math.abs(y_microns - m_CurrentPositionY) / ICScannerConstants.STAGE_VELOCITY);
                Debug.info("Move wait: " + sleepTimeMillis);
                
                Thread.sleep(sleepTimeMillis);
            }
            catch(InterruptedException ie)
            {
            }
        }
        
        m_CurrentPositionY = y_microns;
    }
    
    /**
     * Z changes at once, with no simulated travel time.
     */
    public void setCurrentPositionZ(double z_microns)
    {
        m_CurrentPositionZ = z_microns;
    }
    
    public double getCurrentPositionX()
    {
        return m_CurrentPositionX;
    }
      
    public double getCurrentPositionY()
    {
        return m_CurrentPositionY;
    }
    
    public double getCurrentPositionZ()
    {
        return m_CurrentPositionZ;
    }
    
    public void setLensPosition(int lensIndex)
    {
        m_LensPosition = lensIndex;
    }
    
    /**
     * Clears only the engine-wide count. Each ChannelSampleImageHolder keeps its own count,
     * cleared separately.
     */
    public void resetPanelCount()
    {
        m_TotalPanelCount = 0;
    }
    
    public long getTotalNumPanelsInList()
    {
        return m_TotalNumPanelsInList;
    }
    
    public long getPanelCount()
    {
        return m_TotalPanelCount;
    }
    
    public void increasePanelCount()
    {
        m_TotalPanelCount++;
    }
    
    /**
     * Only stores the flag here. Its effect depends on code that reads m_ShouldEmulateTimeOut.
     */
    public void setSouldEmulateTimeOut(boolean shouldTimeOut)
    {
        m_ShouldEmulateTimeOut = shouldTimeOut;
    }
    
    public int getImageWidth()
    {
        return m_ImageWidth;
    }
    
    public int getImageHeight()
    {
        return m_ImageHeight;
    }
    
    /**
     * Synchronized so that registration cannot race with the listener snapshot taken in
     * notifyEvent.
     */
    public synchronized void addEmulatorEventListener(ICSEmulatorListener l)
    {
        m_EventListeners.addElement(l);
    }
    
    public synchronized void removeEmulatorEventListener(ICSEmulatorListener l)
    {
        m_EventListeners.removeElement(l);
    } 
    
    /**
     * Wraps the message in an ICSEmulatorEvent with this engine as source and dispatches it
     * through notifyEvent.
     */
    public void _notifyInfoEvent(String m)
    {
        notifyEvent(new ICSEmulatorEvent(0,this,m,true));
    }
    
    /**
     * Listeners always run on the Swing event dispatch thread. The call runs inline when already
     * on that thread and is queued otherwise, so from other threads delivery happens after this
     * method returns.
     */
    public void notifyEvent(ICSEmulatorEvent e)
    {
        final RunnableWithArgs runnableWithArgs = new RunnableWithArgs(e)
        {
            public void run()
            {
                ICSEmulatorEvent event = (ICSEmulatorEvent)getArgs()[0];
                
                Vector listeners;
                
                synchronized(ICSEmulatorCommandEngine.this)
                {
                    // Iterating over a copy means a listener can add or remove listeners during
                    // dispatch without changing the loop. Changes apply from the next event.
                    listeners = (Vector)m_EventListeners.clone();
                }
                
                for(int i = 0; i < listeners.size(); i++)
                {
                    ((ICSEmulatorListener)listeners.elementAt(i)).ICSEmulatorEventReceived(event);
                }
            }
        };
    
        if (SwingUtilities.isEventDispatchThread())
        {
            runnableWithArgs.run();
        }
    
        else
        {
            SwingUtilities.invokeLater(runnableWithArgs);
        }
    }
    
    /**
     * Rescales the image when its size differs from the current image size, then writes each
     * unsigned 16-bit sample as two bytes, so sample j lands at offsets 2j and 2j+1. For a 2048 by
     * 2048 target, the 4096 by 4096 source is scaled down first and the result fills 8388608
     * bytes. The output buffer assumes the retrieved sample array holds at most width times height
     * entries.
     */
    protected byte[] getPanelData(PlanarImage pi)
    {   
        byte[] imageDataArray = new byte[m_ImageWidth * m_ImageHeight * 2];
        
        int piw = pi.getWidth();
        int pih = pi.getHeight();
        
        if( (m_ImageWidth != piw) || (m_ImageHeight != pih) )
        {
            pi = ImageUtil.scaleTo(pi, m_ImageWidth, m_ImageHeight);
        }
  
        short[] imageDataArrayShort = ImageUtil.retrieveDataFromUShortImage(pi);
        
        int m = 0;
        for(int j = 0; j < imageDataArrayShort.length; j++)
        {
            m_ByteArrayIO.writeUShort((int)imageDataArrayShort[j],m,imageDataArray);
            m = m + 2;
        }
        
        return imageDataArray;
    }
    
    
    /**
     * Writes each float as four bytes, so fdata[i] starts at byte 4i. bdata must hold at least 4
     * times fdata.length bytes, for example 40 bytes for 10 floats.
     */
    public void floatDataArray2ByteDataArray(float[] fdata,byte[] bdata)
    {
    	int byteCounter = 0;
    	for(int i=0;i<fdata.length;i++)
    	{
    		m_ByteArrayIO.writeFloat(fdata[i],byteCounter,bdata);
    		byteCounter = byteCounter + 4;
    	}
    }
    
    /**
     * Tokens are split on commas and token 0 is never used as a value. For per-channel commands,
     * token i fills channel i-1: "x,100,200" sets channel 0 to 100 and channel 1 to 200. More
     * values than channels throws ArrayIndexOutOfBoundsException, and a non-numeric value throws
     * NumberFormatException. Unrecognised commands are ignored.
     */
    protected void handlePSSetupCommand(String command,String commandParamSeq)
    {
        // Each PS_INIT replaces both the setup object and the whole channel array, discarding
        // every earlier PS setting. Token 1 is the channel count.
        if(command.equals("PS_INIT"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i == 1)
                {
                    m_PSSetupInfo = new PSSetupInfo();
                    
                    int chCount = Integer.parseInt(token);
                    m_PSSetupInfo.setPS_INIT(chCount);
                    
                    m_PSChannelSetupInfoList = new PSChannelSetupInfo[chCount];
                    
                    for(int j = 0; j < chCount; j++)
                    {
                        m_PSChannelSetupInfoList[j] = new PSChannelSetupInfo();
                    }
                }
            }
        }
        else if(command.equals("PS_BURST"))
        {
            // nextToken is called before count is checked, so an empty parameter sequence throws
            // NoSuchElementException. A lone token leaves the burst value unchanged.
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            String token = st.nextToken(); //skip
            if(count > 1)
            {
                token = st.nextToken();
                m_PSSetupInfo.setPS_BURST(Integer.parseInt(token));
            }
        }
        else if(command.equals("PS_SH"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                // Token i goes to channel i-1. Supplying fewer values than channels leaves the
                // remaining channels untouched.
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_SH(Integer.parseInt(token));
                }
            }
        }
        else if(command.equals("PS_EXPOSURE"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_EXPOSURE(Double.parseDouble(token));
                }
            }
        }
        else if(command.equals("PS_ZOFFSET"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_ZOFFSET(Double.parseDouble(token));
                }
            }
        }
        else if(command.equals("PS_EX"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_EX(Integer.parseInt(token));
                }
            }
        }
        else if(command.equals("PS_EM"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_EM(Integer.parseInt(token));
                }
            }
        }
        else if(command.equals("PS_AVG"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_AVG(Integer.parseInt(token));
                }
            }
        }
        else if (command.equals("PS_IMAGE_AF_EXPOSURE"))
        {
            // Autofocus settings follow the same rule: token i sets channel i-1.
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_IMAGE_AF_EXPOSURE(Double.parseDouble(token));
                }
            }
        }
        else if (command.equals("PS_IMAGE_AF_XBIN"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_IMAGE_AF_XBIN(Integer.parseInt(token));
                }
            }
        }
        else if (command.equals("PS_IMAGE_AF_YBIN"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_IMAGE_AF_YBIN(Integer.parseInt(token));
                }
            }
        }
        else if (command.equals("PS_IMAGE_AF_ZSTEP"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_IMAGE_AF_ZSTEP(Double.parseDouble(token));
                }
            }
        }
        else if (command.equals("PS_IMAGE_AF_MAXZSTEP"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_IMAGE_AF_MAXZSTEP(Double.parseDouble(token));
                }
            }
        }
        else if (command.equals("PS_IMAGE_AF_ZRANGE"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_IMAGE_AF_ZRANGE(Double.parseDouble(token));
                }
            }
        }
        else if(command.equals("PS_MEASURE_TEMPERATURE"))
        {
            // Only token 1 is used. Any further tokens are read and discarded.
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i == 1)
                {
                    m_PSSetupInfo.setPS_MEASURE_TEMPERATURE(Integer.parseInt(token));
                }
            }
        }
        else if(command.equals("PS_LASER_AF_ENABLE"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i == 1)
                {
                    m_PSSetupInfo.setPS_LASER_AF_ENABLE(Integer.parseInt(token));
                }
            }
        }
        else if(command.equals("PS_LASER_AF_OFFSET"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i == 1)
                {
                    m_PSSetupInfo.setPS_LASER_AF_OFFSET(Double.parseDouble(token));
                }
            }
        }
        else if(command.equals("PS_LASER_AF_PARAMS"))
        {
            // Positions 1 to 6 map to a, b, c, fineMin, fineMax and afOffset. Any position that is
            // missing is passed as 0, so a short list still updates all six values.
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
                        
            double a = 0;
            double b = 0;
            double c = 0;
            int fineMin = 0;
            int fineMax = 0;
            double afOffset = 0;
            
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                switch(i)
                {
                   case 1:
                       a = Double.parseDouble(token);
                       break;
                   case 2:
                       b = Double.parseDouble(token);
                       break;
                   case 3:
                       c = Double.parseDouble(token);
                       break;
                   case 4:
                       fineMin = Integer.parseInt(token);
                       break;
                   case 5:
                       fineMax = Integer.parseInt(token);
                       break;
                   case 6:
                       afOffset = Double.parseDouble(token);
                       break;
                }
            }
            
            m_PSSetupInfo.setPS_LASER_AF_PARAMS(a, b, c, fineMin, fineMax, afOffset);
        }
        else if(command.equals("PS_LASER_AF_MAX_SEPARATION"))
        {
            // -1 and 0 are the values stored when parsing stops early. nextToken throws
            // NoSuchElementException rather than returning null, so an input with fewer than two
            // tokens throws before anything is stored.
            double maxSeparation = -1;
            double fallbackSeparation = 0;
        

            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            
            String token = st.nextToken();
            if(token != null)
            {
                token = st.nextToken();
                if(token != null)
                {
                    maxSeparation = Double.parseDouble(token);
                    
                    // Traced: "x,5.0,2.0" stores 5.0 and 2.0. "x,5.0" has no third token, so the
                    // maximum is reset to 0 and the fallback stays 0.
                    token = st.hasMoreTokens() ? st.nextToken() : null;
                    if(token != null)
                    {
                        fallbackSeparation = Double.parseDouble(token);
                    }
                    else
                    {
                        maxSeparation = 0;
                    }
                }
            }
            
            m_PSSetupInfo.setPS_LASER_AF_MAX_SEPARATION(maxSeparation);
            m_PSSetupInfo.setPS_LASER_AF_FALLBACK_SEPARATION(fallbackSeparation);
        } 
        else if (command.equals("PS_LASER_POWER"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_LASER_POWER(Double.parseDouble(token));
                }
            }
        }
        else if(command.equals("PS_SHUTTER_ROWS"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_SHUTTER_ROWS(Integer.parseInt(token));
                }
            }
        }
        else if (command.equals("PS_SUBTRACTION_OFFSET"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq, ",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i > 0)
                {
                    m_PSChannelSetupInfoList[i - 1].setPS_SUBTRACTION_OFFSET(Double.parseDouble(token));
                }
            }
        }
        else if(command.equals("PS_CAM"))
        {
            // Positions 1 to 4 are x size, y size, x center and y center. Missing positions are
            // passed as 0.
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            int xSize = 0;
            int ySize = 0;
            int xCenter = 0;
            int yCenter = 0;
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                switch(i)
                {
                    case 1:
                        xSize = Integer.parseInt(token);
                        break;
                    
                    case 2:
                        ySize = Integer.parseInt(token);
                        break;
                    
                    case 3:
                        xCenter = Integer.parseInt(token);
                        break;
                    
                    case 4:
                        yCenter = Integer.parseInt(token);
                        break;
                }
            }
            
            m_PSSetupInfo.setPS_CAM(xSize, ySize, xCenter, yCenter);
        }
        else if(command.equals("PS_IMAGE_NONE"))
        {
            // Unlike the per-value lists, token 1 here is the zero-based channel index used
            // directly, so "x,2" marks channel 2. Type code 3 is set and the non-imaging counter
            // is incremented for that channel.
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i == 1)
                {
                    int chNum = Integer.parseInt(token);
                    
                    m_PSChannelSetupInfoList[chNum].setPS_IMAGE_Type(3);
                    
                    m_PSSetupInfo.incrementPS_IMAGE_NONE_counter(chNum);
                }
            }
        }
        else if(command.equals("PS_IMAGE_2D"))
        {
            // Token 1 is a direct channel index, and type code 0 is set.
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i == 1)
                {
                    int chNum = Integer.parseInt(token);
                    
                    m_PSChannelSetupInfoList[chNum].setPS_IMAGE_Type(0);
                }
            }
        }
        else if(command.equals("PS_IMAGE_OAI"))
        {
            // Token 1 is a direct channel index, and type code 1 is set.
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                if(i == 1)
                {
                    int chNum = Integer.parseInt(token);
                    
                    m_PSChannelSetupInfoList[chNum].setPS_IMAGE_Type(1);
                }
            }
        }
        else if(command.equals("PS_IMAGE_MAX_INTENSITY_PROJECTION"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            // chNum stays -1 if token 1 is absent, and indexing with -1 then throws
            // ArrayIndexOutOfBoundsException.
            int chNum = -1;
            double centerZ = 0;
            int totalSlices = 0;
            int zIncrement = 0;
            
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                switch(i)
                {
                    case 1:
                        chNum = Integer.parseInt(token);
                        break;
                        
                    case 2:
                        centerZ = Double.parseDouble(token);
                        break;
                        
                    case 3:
                        totalSlices = Integer.parseInt(token);
                        break;
                    
                    case 4:
                        zIncrement = Integer.parseInt(token);
                        break;
                }
            }
            
            // Type code 5 is set alongside the z-stack parameters, so this shares its stack layout
            // with PS_IMAGE_ZSTACK.
            m_PSChannelSetupInfoList[chNum].setPS_IMAGE_Type(5);
            
            m_PSChannelSetupInfoList[chNum].setPS_IMAGE_ZSTACK(centerZ,totalSlices,zIncrement);
        }
        else if(command.equals("PS_IMAGE_ZSTACK"))
        {
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            int chNum = -1;
            double centerZ = 0;
            int totalSlices = 0;
            int zIncrement = 0;
             
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                switch(i)
                {
                    case 1:
                        chNum = Integer.parseInt(token);
                        break;
                        
                    case 2:
                        centerZ = Double.parseDouble(token);
                        break;
                        
                    case 3:
                        totalSlices = Integer.parseInt(token);
                        break;
                    
                    case 4:
                        zIncrement = Integer.parseInt(token);
                        break;
                }
            }
            
            // Type code 2. Positions 2 to 4 give center z, slice count and z increment, and any
            // missing one is passed as 0.
            m_PSChannelSetupInfoList[chNum].setPS_IMAGE_Type(2);
            
            m_PSChannelSetupInfoList[chNum].setPS_IMAGE_ZSTACK(centerZ,totalSlices,zIncrement);
        }
        else if (command.equals("PS_MC_ZSTACK"))
        {
            // Takes no channel token: positions 1 to 3 are center z, slices and increment. The
            // same stack and type code 4 are applied to every channel.
            StringTokenizer st = new StringTokenizer(commandParamSeq,",");
            int count = st.countTokens();
            
            double centerZ = 0;
            int totalSlices = 0;
            int zIncrement = 0;
             
            for(int i = 0; i < count; i++)
            {
                String token = st.nextToken();
                
                switch(i)
                {
                    case 1:
                        centerZ = Double.parseDouble(token);
                        break;
                        
                    case 2:
                        totalSlices = Integer.parseInt(token);
                        break;
                    
                    case 3:
                        zIncrement = Integer.parseInt(token);
                        break;
                }
            }
            
            for(int i=0; i<m_PSChannelSetupInfoList.length; i++)
            {
                m_PSChannelSetupInfoList[i].setPS_IMAGE_Type(4);
                m_PSChannelSetupInfoList[i].setPS_IMAGE_ZSTACK(centerZ,totalSlices,zIncrement);
            }
            
            m_PSSetupInfo.setPS_MC_ZSTACK(true);
        }
        else if (command.equals("PS_GALVO_ID"))
        {
            
        }
        else if (command.equals("PS_USE_GALVO"))
        {
            
        }
    }
    
    /**
     * While on, the temperature rises linearly from 22 to the top set point over 12 seconds, then
     * holds. Elapsed time is cut to whole seconds before dividing, so it climbs in steps. With set
     * point 32, six seconds after start gives 22 + 0.5 * 10 = 27. The new value is stored in the
     * field as well as returned.
     */
    public double getCurrentPlateTopTemp()
    {
        if (m_PlateHeaterStateTop != PLATE_HEATER_STATE_OFF)
        {
            // Ramp up from 22 to the set point over 12 seconds.
            m_PlateHeaterTopCurrentTemperature = (float) (22 + Math.min( ((System.currentTimeMillis() - m_PlateHeaterStartTimeTop_msec) / 1000 / 12.0), 1.0) * (m_PlateHeaterTopSetPointTemperature - 22));
        }
        else
        {
            // Cool the plate down by half a degree per second, but not below 22
            long dt = (System.currentTimeMillis() - m_PlateHeaterStopTimeTop_msec) / 1000;
            // Cooling always starts from the set point, not from the last reading. With set point
            // 32, four seconds after stop gives 30, and from 20 seconds on the clamp holds it at
            // 22.
            m_PlateHeaterTopCurrentTemperature = (float) (m_PlateHeaterTopSetPointTemperature - dt/2.0);
            // The clamp runs before noise is added, so a reading can land up to 0.1 below 22.
            if (m_PlateHeaterTopCurrentTemperature < 22) m_PlateHeaterTopCurrentTemperature = 22;
        }
        
        // Add a little bit of noise to the signal (+/- 0.1 degrees).
        m_PlateHeaterTopCurrentTemperature += (Math.random() - 0.5) * 0.2;

        return m_PlateHeaterTopCurrentTemperature;
    }
    
    /**
     * Same ramp, cooling and noise model as the top plate, using the bottom start, stop and set
     * point. With set point 28, three seconds after start gives 22 + 0.25 * 6 = 23.5.
     */
    public double getCurrentPlateBotTemp()
    {
        if (m_PlateHeaterStateBot != PLATE_HEATER_STATE_OFF)
        {
            // Ramp up from 22 to the set point over 12 seconds.
            m_PlateHeaterBotCurrentTemperature = (float) (22 + Math.min( ((System.currentTimeMillis() - m_PlateHeaterStartTimeBot_msec) / 1000 / 12.0), 1.0) * (m_PlateHeaterBotSetPointTemperature - 22));
        }
        else
        {
            // Cool the plate down by half a degree per second, but not below 22
            long dt = (System.currentTimeMillis() - m_PlateHeaterStopTimeBot_msec) / 1000;
            // With the bottom set point of 28, cooling reaches the 22 floor after 12 seconds.
            m_PlateHeaterBotCurrentTemperature = (float) (m_PlateHeaterBotSetPointTemperature - dt/2.0);
            if (m_PlateHeaterBotCurrentTemperature < 22) m_PlateHeaterBotCurrentTemperature = 22;
        }
        
        // Add a little bit of noise to the signal (+/- 0.1 degrees).
        m_PlateHeaterBotCurrentTemperature += (Math.random() - 0.5) * 0.2;
        
        return m_PlateHeaterBotCurrentTemperature;
    }
    
    protected String plateTopTempResponse()
    {
        // Whole seconds since the top heater start time, forced to 0 while the heater is off.
        long sinceOn = (System.currentTimeMillis() - m_PlateHeaterStartTimeTop_msec) / 1000;
        if (m_PlateHeaterStateTop == PLATE_HEATER_STATE_OFF) sinceOn = 0;
        // Called for its side effect of refreshing the stored temperature that the reply reads.
        // The reply format is current temperature, set point, state and seconds since on.
        getCurrentPlateTopTemp();
        return m_PlateHeaterTopCurrentTemperature+","+
               m_PlateHeaterTopSetPointTemperature+","+
               m_PlateHeaterStateTop+","+sinceOn;
    }
    
    protected String plateBottomTempResponse()
    {
        // Whole seconds since the bottom heater start time, forced to 0 while off.
        long sinceOn = (System.currentTimeMillis() - m_PlateHeaterStartTimeBot_msec) / 1000;
        if (m_PlateHeaterStateBot == PLATE_HEATER_STATE_OFF) sinceOn = 0;
        // Refreshes the stored bottom temperature before it is formatted into the reply.
        getCurrentPlateBotTemp();
        return m_PlateHeaterBotCurrentTemperature+","+
               m_PlateHeaterBotSetPointTemperature+","+
               m_PlateHeaterStateBot+","+sinceOn;
    }
    
    /**
     * The two per-plate calls are made only to refresh both stored temperatures, and their strings
     * are discarded. The reply is average, shared set point and the sum of the two states.
     * Readings of 27.0 and 25.0 give 26.0, and two heaters on give 2.
     */
    protected String plateTempResponse()
    {   
        plateBottomTempResponse();
        plateTopTempResponse();
        
        float TAvg = (m_PlateHeaterBotCurrentTemperature + m_PlateHeaterTopCurrentTemperature)*.5f;
        int heatStat = m_PlateHeaterStateTop + m_PlateHeaterStateBot;
        
        return  TAvg+","+               
                m_PlateHeaterSetPointTemperature+","+
                heatStat;    
    }
    
    public float[] getFlatFieldCalibrationSumImageData(int width, int height)
    {
        // Changes the image size for every later getPanelData and genTestPattern call, not just
        // for this calibration image.
        m_ImageWidth = width;
        m_ImageHeight = height;
        
        return ImageUtil.getFlatFieldCalibrationSumImageData(m_ImageWidth, m_ImageHeight, getIllumFlatness(), 0, 0);
    }
    
    public float[] getFlatFieldCalibrationDarkImageData(int width, int height)
    {
        // Also resizes later panels, as in the sum-image getter.
        m_ImageWidth = width;
        m_ImageHeight = height;
        
        return ImageUtil.getFlatFieldCalibrationDarkImageData(m_ImageWidth, m_ImageHeight, (float)getIntensityOffset());
    }
    
    /**
     * Fixed flatness passed to the flat-field sum image.
     */
    public double getIllumFlatness()
    {
        return 0.7;
    } 
    
    /**
     * Fixed offset, cast to float for the flat-field dark image.
     */
    public double getIntensityOffset()
    {
        return 100;
    }
    
    
    /**
     * Draws three filled circles at full intensity into an otherwise zero image, two bytes per
     * pixel, with the radius driven by the fractional part of the current second.
     */
    public byte[] genTestPattern()
    {
        byte data[] = new byte[m_ImageWidth*m_ImageHeight*2];
     
        // Generate a time-based test pattern: three circles whose radius pulses once per second
        double time = 0.001 * System.currentTimeMillis();
        // Keeps only the fraction of the current second, 0 up to 1, so the pulse repeats every
        // second.
        double timeSec = time - (long)time;
        int periods = 1;
        int minRadius = m_ImageWidth/32;
        // The radius is minRadius times 2 plus a sine, so it swings between minRadius and three
        // times minRadius. For width 2048, minRadius is 64 and the radius ranges from 64 to 192.
        int radius  = (int) (minRadius + minRadius*(1 + Math.sin(periods*2.0*Math.PI*timeSec)));
        
        // Measured in bytes, the image width is half of one row, which holds two bytes per pixel.
        // Adding it to a row offset lands on the middle column.
        int halfWidth = m_ImageWidth;
        for(int k=0; k<3; k++)
        {
            // Circle centers sit at a quarter, a half and three quarters of the height, all in the
            // middle column. For 2048 by 2048, k = 0 gives 2 * 2048 * 2048 / 4 + 2048 = 2099200,
            // which is row 512, column 1024.
            int offset = (k+1)*2*halfWidth*m_ImageHeight/4 + halfWidth;
            
            for(int dy=-radius; dy<=radius; dy++)
            {
                // Half-chord of the circle at row offset dy, so each row fills just the pixels
                // inside the radius.
                int hw=(int) Math.round(Math.sqrt(radius*radius - dy*dy));
                for(int dx=-hw; dx<=hw; dx++)
                {
                    // Each row step moves 2 * width bytes and each column step moves 2 bytes. The
                    // circle must fit inside the image, or the index runs past the buffer.
                    int idx = offset + 2*dy*m_ImageWidth + 2*dx;
                    // Both bytes set to 255 make the pixel 65535, the largest unsigned 16-bit
                    // value.
                    data[idx  ] = (byte)255;  // Maximum intensity
                    data[idx+1] = (byte)255;
                }
            }
        }
        return data;
    }

    
    /**
     * Hands out image file paths for one channel, cycling through a fixed list of file names. It
     * is an inner class, so it reads the outer folder path when each path is built.
     */
    protected class ChannelSampleImageHolder
    {
        private String[] m_ImageFileNameList = null;
        private int m_ChannelPanelCount = 0;
        
        public ChannelSampleImageHolder(String[] imageFileNameList)
        {
            m_ImageFileNameList = imageFileNameList;
            // Overwrites the engine-wide list size, so the most recently constructed holder
            // determines getTotalNumPanelsInList.
            m_TotalNumPanelsInList = m_ImageFileNameList.length;
        }
        
        public String nextImageFilePath()
        {
            // The index wraps modulo the list length, so with three names successive calls use 0,
            // 1, 2, 0. An empty list makes the modulo throw ArithmeticException.
            String fileNameExtension = m_ImageFileNameList[m_ChannelPanelCount % m_ImageFileNameList.length];
            
            m_ChannelPanelCount++;
            
            // The path is built from the folder as it is at call time, so a later
            // setEmulatorImageFolderPath changes later paths.
            return (m_EmulatorImageFolderPath + File.separator + fileNameExtension);
        }
        
        public void resetPanelCount()
        {
            // Clears only this channel's count. The engine-wide panel count is reset separately.
            m_ChannelPanelCount = 0;
        }
        
        public int getPanelCount()
        {
            return m_ChannelPanelCount;
        }
        
        public int size()
        {
            return m_ImageFileNameList.length;
        }
    }
    
}
