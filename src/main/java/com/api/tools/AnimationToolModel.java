package com.api.tools;

import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.framework.util.RunnableWithArgs;
import com.api.framework.util.ThreadUtility;
import com.api.image.FiveDImage;

import javax.swing.SwingUtilities;

/**
 * The animation tool model that steps through the Z sections and T time points of an image.
 */
public final class AnimationToolModel
{

    /**
     * Enumeration for the animation type.
     */
    public static enum PlayMode
    {

        PLAY_METHOD_LOOP,
        PLAY_METHOD_PING_PONG,
        PLAY_METHOD_FORWARD,
        PLAY_METHOD_BACKWARD
    }

    /**
     * The current mode of animation.
     */
    private PlayMode m_PlayMode = PlayMode.PLAY_METHOD_PING_PONG;
    /**
     * Lower bound applied by setDelay; any smaller request, including zero or negative, is raised
     * to this value.
     */
    private static final int THREAD_MIN_DELAY = 5;
    private boolean m_CanLoopThruZ;
    private boolean m_CanLoopThruTime;
    private boolean m_LoopThruZ;
    private boolean m_LoopThruTime;
    private boolean m_Run;
    private boolean m_IsRunning;
    /**
     * Always false, so play() always takes the T-inside-Z path and _playZInsideT is never reached.
     */
    private final boolean m_PlayZInsideT = false;
    private final Object m_SyncObject = new Object();
    private int m_ThreadSleep;
    private FiveDImage m_Image;
    private int m_StartZ;
    private int m_EndZ;
    private int m_StartT;
    private int m_EndT;
    private int m_MaxZ;
    private int m_MaxT;
    private int m_LoopDelay = 0;
    private IDataReviewViewerModel m_DrModel;

    /**
     * Returns the current animation play mode.
     */
    public PlayMode getPlayMode()
    {
        return this.m_PlayMode;
    }

    /**
     * Sets the current animation play mode.
     *
     * @param playMode The animation play mode to set as current.
     */
    public void setPlayMode(PlayMode playMode)
    {
        this.m_PlayMode = playMode;
    }

    /**
     * Sets the view panel containing the image to be animated. If the panel holds an image, the Z and T ranges are
     * reset to cover the whole image; a null panel leaves no image to animate.
     *
     * @param viewerImagePanel The viewer image panel where the image was loaded.
     */
    public synchronized void setViewerImagePanel(ViewerImagePanel viewerImagePanel, IDataReviewViewerModel drModel)
    {
        m_DrModel = drModel;
        m_Image = (viewerImagePanel != null) ? viewerImagePanel.get5DImage() : null;
        if (m_Image != null)
        {
            // The counts come from the data review model, not from m_Image; the image only gates
            // whether the ranges are reset.
            int z = m_DrModel.getDRNumberOfZSections();
            int t = m_DrModel.getDRNumberOfActiveTimePoints();
            m_StartZ = 0;
            // A dimension of size 1 gives a max index of 0, and its looping flag is turned off so
            // that dimension stays fixed.
            m_MaxZ = z - 1;
            m_EndZ = m_MaxZ;
            m_StartT = 0;
            m_MaxT = t - 1;
            m_EndT = m_MaxT;
            if (z > 1)
            {
                m_CanLoopThruZ = true;
                m_LoopThruZ = true;
            }
            else
            {
                m_CanLoopThruZ = false;
                m_LoopThruZ = false;
            }
            if (t > 1)
            {
                m_CanLoopThruTime = true;
                m_LoopThruTime = true;
            }
            else
            {
                m_CanLoopThruTime = false;
                m_LoopThruTime = false;
            }
        }
    }

    /**
     * Sets the delay in milliseconds between each iteration of the loop.
     *
     * @param delay The loop delay value.
     */
    public void setLoopDelay(int delay)
    {
        m_LoopDelay = delay;
    }

    /**
     * Returns the delay in milliseconds between each iteration of the loop.
     *
     * @return The loop delay value.
     */
    public int getLoopDelay()
    {
        return m_LoopDelay;
    }

    /**
     * Sets the starting Z section index for the animation.
     *
     * @param z The starting Z index to set.
     */
    public void setStartZ(int z)
    {
        // Clamped to 0..m_MaxZ; start is not checked against end, so a start above end makes the Z
        // loops run zero frames.
        if (z < 0)
        {
            m_StartZ = 0;
        }
        else if (z > m_MaxZ)
        {
            m_StartZ = m_MaxZ;
        }
        else
        {
            m_StartZ = z;
        }
    }

    /**
     * Returns the starting Z section index for the animation.
     *
     * @return The starting Z index for the animation.
     */
    public int getStartZ()
    {
        return m_StartZ;
    }

    /**
     * Sets the ending Z section index for the animation.
     *
     * @param z The ending Z index to set.
     */
    public void setEndZ(int z)
    {
        if (z < 0)
        {
            m_EndZ = 0;
        }
        else if (z > m_MaxZ)
        {
            m_EndZ = m_MaxZ;
        }
        else
        {
            m_EndZ = z;
        }
    }

    /**
     * Returns the ending Z section index for the animation.
     *
     * @return The ending Z index for the animation.
     */
    public int getEndZ()
    {
        return m_EndZ;
    }

    /**
     * Sets the starting T frame index for the animation.
     *
     * @param t The starting T index to set.
     */
    public void setStartT(int t)
    {
        if (t < 0)
        {
            m_StartT = 0;
        }
        else if (t > m_MaxT)
        {
            m_StartT = m_MaxT;
        }
        else
        {
            m_StartT = t;
        }
    }

    /**
     * Returns the starting T frame index for the animation.
     *
     * @return The starting T index for the animation.
     */
    public int getStartT()
    {
        return m_StartT;
    }

    /**
     * Sets the ending T frame index for the animation.
     *
     * @param t The ending T index to set.
     */
    public void setEndT(int t)
    {
        if (t < 0)
        {
            m_EndT = 0;
        }
        else if (t > m_MaxT)
        {
            m_EndT = m_MaxT;
        }
        else
        {
            m_EndT = t;
        }
    }

    /**
     * Returns the ending T frame index for the animation.
     *
     * @return The ending T index for the animation.
     */
    public int getEndT()
    {
        return m_EndT;
    }

    /**
     * Helper method for reading a specific Z section of the image.
     *
     * @param z The z section to be read.
     */
    private void _readZSection(int z)
    {
        if (m_DrModel == null)
            return;
        Runnable display = new RunnableWithArgs<Integer>(z)
        {

            @Override
            public void run()
            {
                m_DrModel.setDRZIndex(getArgs()[0]);
            }
        };

        // On the event dispatch thread the index is set directly, since invokeAndWait cannot be
        // called from that thread.
        if (SwingUtilities.isEventDispatchThread())
        {
            display.run();
        }
        else
        {
            try
            {
                // Blocks until the viewer model has taken the new index before the next frame is
                // requested.
                SwingUtilities.invokeAndWait(display);
                // Taking and releasing the movie lock at once makes this thread wait until any
                // holder of the lock has finished with the current frame.
                ConcurrencyManager.s_MovieLock.lock(getClass().getSimpleName() + "._readZSection");
                ConcurrencyManager.s_MovieLock.unlock(getClass().getSimpleName() + "._readZSection");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Helper method for reading a specific T frame of the image.
     *
     * @param t The time point to be read.
     */
    private void _readTimePoint(int t)
    {
        if (m_DrModel == null)
            return;
        Runnable display = new RunnableWithArgs<Integer>(t)
        {

            @Override
            public void run()
            {
                m_DrModel.setDRTimeIndex(getArgs()[0]);
            }
        };

        if (SwingUtilities.isEventDispatchThread())
        {
            display.run();
        }
        else
        {
            try
            {
                // Blocks until the viewer model has taken the new time index before the next frame
                // is requested.
                SwingUtilities.invokeAndWait(display);
                // Lock then unlock only waits for any current holder of the movie lock; nothing is
                // held afterwards.
                ConcurrencyManager.s_MovieLock.lock(getClass().getSimpleName() + ".readTimePoint");
                ConcurrencyManager.s_MovieLock.unlock(getClass().getSimpleName() + ".readTimePoint");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets whether the animation steps through the Z sections.
     *
     * @param loopThruZ if the loopThruZ should be set, only applies if the image has more than one Z section.
     */
    public void setLoopThruZ(boolean loopThruZ)
    {
        if (m_CanLoopThruZ)
        {
            m_LoopThruZ = loopThruZ;
        }
    }

    /**
     * Sets whether the animation steps through the T time points.
     *
     * @param loopThruTime if the loopThruTime should be set, only applies if the image has more than one time point.
     */
    public void setLoopThruT(boolean loopThruTime)
    {
        if (m_CanLoopThruTime)
        {
            m_LoopThruTime = loopThruTime;
        }
    }

    /**
     * Helper method for looping through Z sections forward.
     */
    private void _loopZForward()
    {
        for (int z = m_StartZ; z <= m_EndZ; z++)
        {
            _readZSection(z);
            // m_Run is checked after each frame so a stop request takes effect within one frame
            // plus one sleep.
            if (!m_Run) // stop was requested
            {
                return;
            }
            else
            {
                _threadSleep();
            }
        }
    }

    /**
     * Helper method for looping through Z sections backward.
     */
    private void _loopZBackward()
    {
        for (int z = m_EndZ; z >= m_StartZ; z--)
        {
            _readZSection(z);
            if (!m_Run) // stop was requested
            {
                return;
            }
            else
            {
                _threadSleep();
            }
        }
    }

    /**
     * Helper method for looping through T time points forward.
     */
    private void _loopTForward()
    {
        for (int t = m_StartT; t <= m_EndT; t++)
        {
            _readTimePoint(t);
            if (!m_Run) // stop was requested
            {
                return;
            }
            else
            {
                _threadSleep();
            }
        }
    }

    /**
     * Helper method for looping through T time points backward.
     */
    private void _loopTBackward()
    {
        for (int t = m_EndT; t >= m_StartT; t--)
        {
            _readTimePoint(t);
            if (!m_Run) // stop was requested
            {
                return;
            }
            else
            {
                _threadSleep();
            }
        }
    }

    /**
     * Helper method for looping through Z sections within the same T time point.
     */
    private void _playZInsideT()
    {
        if (m_LoopThruZ)
        {
            if (m_LoopThruTime)
            {
                if (m_PlayMode == PlayMode.PLAY_METHOD_LOOP || m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
                {
                    for (int t = m_StartT; t <= m_EndT; t++)
                    {
                        _readTimePoint(t);
                        _loopZForward();
                        if (!m_Run) // stop was requested
                        {
                            break;
                        }
                    }
                    if (m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
                    {
                        m_Run = false;
                    }
                }
                else if (m_PlayMode == PlayMode.PLAY_METHOD_PING_PONG)
                {
                    for (int t = m_StartT; t <= m_EndT; t++)
                    {
                        _readTimePoint(t);
                        _loopZForward();
                        // The backward sweep is skipped if a stop arrived during the forward
                        // sweep.
                        if (m_Run)
                        {
                            _loopZBackward();
                        }
                        if (!m_Run) // stop was requested
                        {
                            break;
                        }
                    }
                    //no movement have occured so return to the first t;
                    if (m_StartZ == m_EndZ)
                    {
                        _loopTBackward();
                    }
                }
                else if (m_PlayMode == PlayMode.PLAY_METHOD_BACKWARD)
                {
                    for (int t = m_EndT; t >= m_StartT; t--)
                    {
                        _readTimePoint(t);
                        _loopZBackward();
                        if (!m_Run) // stop was requested
                        {
                            break;
                        }
                    }
                    m_Run = false;
                }
            }
            else // Don't change current T position
            {
                if (m_PlayMode == PlayMode.PLAY_METHOD_LOOP || m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
                {
                    _loopZForward();
                    if (m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
                    {
                        m_Run = false;
                    }
                }
                // Not an else-if: LOOP and FORWARD fall through this check harmlessly since
                // neither matches PING_PONG or BACKWARD.
                if (m_PlayMode == PlayMode.PLAY_METHOD_PING_PONG)
                {
                    _loopZForward();
                    if (m_Run)
                    {
                        _loopZBackward();
                    }
                }
                else if (m_PlayMode == PlayMode.PLAY_METHOD_BACKWARD)
                {
                    _loopZBackward();
                    m_Run = false;
                }
            }
        }
        else if (m_LoopThruTime) // Don't change current Z position
        {
            if (m_PlayMode == PlayMode.PLAY_METHOD_LOOP || m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
            {
                _loopTForward();
                if (m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
                {
                    m_Run = false;
                }
            }
            if (m_PlayMode == PlayMode.PLAY_METHOD_BACKWARD)
            {
                _loopTBackward();
                m_Run = false;
            }
            else if (m_PlayMode == PlayMode.PLAY_METHOD_PING_PONG)
            {
                _loopTForward();
                if (m_Run)
                {
                    _loopTBackward();
                }
            }
        }
    }

    /**
     * Helper method for looping through T time points within the same Z section.
     */
    private void _playTInsideZ()
    {
        if (m_LoopThruTime)
        {
            if (m_LoopThruZ)
            {
                // Z is the outer loop and T the inner one, so every time point in range is shown
                // for one Z section before moving to the next.
                if (m_PlayMode == PlayMode.PLAY_METHOD_LOOP || m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
                {
                    for (int z = m_StartZ; z <= m_EndZ; z++)
                    {
                        _readZSection(z);
                        _loopTForward();
                        if (!m_Run) // stop was requested
                        {
                            break;
                        }
                    }
                    if (m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
                    {
                        m_Run = false;
                    }
                }
                else if (m_PlayMode == PlayMode.PLAY_METHOD_PING_PONG)
                {
                    for (int z = m_StartZ; z <= m_EndZ; z++)
                    {
                        _readZSection(z);
                        _loopTForward();
                        if (m_Run)
                        {
                            _loopTBackward();
                        }
                        if (!m_Run) // stop was requested
                        {
                            break;
                        }
                    }
                    //no movement have occured so return to the first z;
                    if (m_StartT == m_EndT)
                    {
                        _loopZBackward();
                    }
                }
                else if (m_PlayMode == PlayMode.PLAY_METHOD_BACKWARD)
                {
                    for (int z = m_EndZ; z >= m_StartZ; z--)
                    {
                        _readZSection(z);
                        _loopTBackward();
                        if (!m_Run) // stop was requested
                        {
                            break;
                        }
                    }
                    // BACKWARD plays one pass only; run() ends after it.
                    m_Run = false;
                }
            }
            else // Don't change current Z position
            {
                if (m_PlayMode == PlayMode.PLAY_METHOD_LOOP || m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
                {
                    _loopTForward();
                    if (m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
                    {
                        m_Run = false;
                    }
                }
                if (m_PlayMode == PlayMode.PLAY_METHOD_PING_PONG)
                {
                    _loopTForward();
                    if (m_Run)
                    {
                        _loopTBackward();
                    }
                }
                else if (m_PlayMode == PlayMode.PLAY_METHOD_BACKWARD)
                {
                    _loopTBackward();
                    m_Run = false;
                }
            }
        }
        else if (m_LoopThruZ) // Don't change current T position
        {
            if (m_PlayMode == PlayMode.PLAY_METHOD_LOOP || m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
            {
                _loopZForward();
                if (m_PlayMode == PlayMode.PLAY_METHOD_FORWARD)
                {
                    m_Run = false;
                }
            }
            // A separate if rather than else-if: after LOOP or FORWARD neither branch below
            // matches, so only one sweep style runs.
            if (m_PlayMode == PlayMode.PLAY_METHOD_BACKWARD)
            {
                _loopZBackward();
                m_Run = false;
            }
            else if (m_PlayMode == PlayMode.PLAY_METHOD_PING_PONG)
            {
                _loopZForward();
                if (m_Run)
                {
                    _loopZBackward();
                }
            }
        }
    }

    /**
     * Runs the animation in the current thread until it is stopped.
     */
    public void run()
    {
        m_IsRunning = true;
        m_Run = true;
        // The half-second pause before the first frame happens after m_Run is set, so a stop()
        // during it still ends the loop before any frame is shown.
        ThreadUtility.sleep(500);
        // Each pass of play() runs once per iteration; FORWARD and BACKWARD modes clear m_Run
        // themselves, so they play a single pass, while LOOP and PING_PONG repeat until stop() is
        // called.
        while (m_Run)
        {
            play();
            if (!m_LoopThruZ && !m_LoopThruTime)
            {
                m_Run = false;
            }
            // The loop delay is skipped when stop was requested during the pass, so stopping does
            // not wait out a long delay.
            if ((m_LoopDelay > 0) && m_Run) //Play again if the flag has been set
            {
                ThreadUtility.sleep(m_LoopDelay);
            }
        }
        m_IsRunning = false;
    }

    /**
     * Plays one pass of the animation in the current thread.
     */
    public void play()
    {
        if (m_PlayZInsideT)
        {
            _playZInsideT();
        }
        else
        {
            _playTInsideZ();
        }
    }

    /**
     * Stops the animation.
     */
    public void stop()
    {
        m_Run = false;
    }

    /**
     * Stops the animation and waits a short time for the animation loop to finish.
     */
    public void synchronizedStop()
    {
        m_Run = false;
        // Waits at most 20 x 100 ms = 2 seconds for run() to clear m_IsRunning, then forces it
        // false even if the loop has not finished.
        for (int count = 0; (count < 20) && m_IsRunning; count++)
        {
            ThreadUtility.sleep(100);
        }
        m_IsRunning = false;
    }

    /**
     * Returns if the animation is currently running. Returns
     * <code>true</code> if it is running,
     * <code>false</code> otherwise.
     *
     * @return True if the animation is running, false otherwise.
     */
    public boolean isRunning()
    {
        synchronized (m_SyncObject)
        {
            return m_IsRunning;
        }
    }

    /**
     * Sets the delay in ms to put the current thread to sleep within the movie looping loops.
     *
     * @param milliseconds The delay in milliseconds to put the current thread to sleep between the movie frames.
     */
    public void setDelay(int milliseconds)
    {
        if (milliseconds < THREAD_MIN_DELAY)
        {
            m_ThreadSleep = THREAD_MIN_DELAY;
        }
        else
        {
            m_ThreadSleep = milliseconds;
        }
    }

    /**
     * Gets the delay in ms to put the current thread to sleep within the movie looping loops.
     *
     * @return The delay in milliseconds to put the current thread to sleep between the movie frames.
     */
    public int getDelay()
    {
        // A stored delay at or below the minimum reads back as 0, so a setDelay(5) round-trips as
        // getDelay() == 0 while frames still sleep 5 ms.
        return (m_ThreadSleep <= THREAD_MIN_DELAY) ? 0 : m_ThreadSleep;
    }

    /**
     * Causes the current thread to sleep.
     */
    private void _threadSleep()
    {
        if (m_ThreadSleep > 0)
        {
            ThreadUtility.sleep(m_ThreadSleep);
        }
    }
}
