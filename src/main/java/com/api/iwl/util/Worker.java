package com.api.iwl.util;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.DeconvolutionConsumer;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.managers.DeconvolutionManager;

import java.util.concurrent.BlockingQueue;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A worker thread.
 *
 */
public class Worker extends Thread {
    private final BlockingQueue<Object> m_queue;

    /**
     * Prepares for the run method to start processing the shared queue in a new thread.
     *
     * @param queue shared queue.
     * @param threadName worker thread name.
     */
    public Worker(BlockingQueue<Object> queue, String threadName){
        setName(threadName);
        m_queue = queue;
    }

    /**
     * Builds a single consumer and registers it with the deconvolution manager, then takes queue
     * items forever.
     */
    public void run(){
        DeconvolutionConsumer dconsumer = null;

        try {
            dconsumer = new DeconvolutionConsumer();
        } catch (final Throwable e) {
            // If the consumer cannot be created, the error is shown on the Swing event thread and
            // the thread ends without reading the queue.
            SwingUtilities.invokeLater(new RunnableWithArgs(e) {
                public void run() {
                    Throwable e = (Throwable) getArgs()[0];
                    JOptionPane.showMessageDialog(null, "<HTML>Failed to initialize the deconvolution process: <BR>"+e.getMessage()+"<BR>See log for futher information.", "Failed to Initialize", JOptionPane.ERROR_MESSAGE);
                }
            });
        }

        if (dconsumer != null) {
            DeconvolutionManager dmanager = DeconvolutionManager.getSharedInstance();
            dmanager.addDeconvolutionQueueConsumer(dconsumer);
            dconsumer.setBoxerAppWindow(BoxerAppWindow.getSharedInstance());

            // This loop never exits. Only InterruptedException is caught here; any other exception
            // from process() ends the thread.
            while(true){
                try{
                    //Suppose to block until next item becomes available
                    Object msg = m_queue.take();
                    dconsumer.process(msg);
                } catch(InterruptedException ie){
                    //Interrupted while waiting for an item; keep processing
                }
            }
        }
    }
}
