/*
 * Keeps one shared registry that pairs listeners with key strokes in two parallel vectors, and
 * passes an incoming key stroke to every registered listener whose stroke matches it. getInstance
 * creates the instance lazily, and registration and removal lock on it. Removal requires an exact
 * match on key code, modifiers and release flag. Dispatch instead accepts a registered stroke
 * whose modifiers are a subset of the incoming ones.
 */
package com.api.framework.events;

import java.util.Vector;

import javax.swing.KeyStroke;

public class AppKeyStrokeDispatcher
{
    /**
     * Parallel to m_KeyStrokes: index i here pairs with index i there, and one listener may appear
     * several times with different strokes.
     */
    private final Vector<Object> m_Listeners;    
    private final Vector<Object> m_KeyStrokes;    
    private static AppKeyStrokeDispatcher s_Instance = null;
    
    private AppKeyStrokeDispatcher()
    {
        m_Listeners = new Vector<Object>();
        m_KeyStrokes = new Vector<Object>();
    }
    
    public static final synchronized AppKeyStrokeDispatcher getInstance()
    {
        if (s_Instance == null)
            s_Instance = new AppKeyStrokeDispatcher();
        
        return(s_Instance);
    }
          
    public synchronized void addKeyStrokeListener(KeyStrokeListener listener, KeyStroke keyStroke)
    {
        m_Listeners.add(listener);
        m_KeyStrokes.add(keyStroke);
    }
    
    public synchronized void removeKeyStrokeListener(KeyStrokeListener listener, KeyStroke keyStroke)
    {
        KeyStrokeListener l;
        KeyStroke lKeyStroke;
        
        // Walks backwards so that removing index i does not shift the entries still to be visited;
        // every matching pair is removed, not just the first.
        for (int i = (m_Listeners.size() - 1); i >= 0; i--)
        {
            l = ((KeyStrokeListener) m_Listeners.elementAt(i));
            
            // Identity comparison, so only the very listener object that was registered is
            // removed.
            if (l == listener)
            { 
                lKeyStroke = (KeyStroke) m_KeyStrokes.elementAt(i);
                
                if ( (lKeyStroke.getKeyCode() == keyStroke.getKeyCode()) && 
                	 (lKeyStroke.getModifiers() == keyStroke.getModifiers()) &&
                	 (lKeyStroke.isOnKeyRelease() == keyStroke.isOnKeyRelease()) )
                {
                	// Removes index i from both vectors so the remaining entries stay paired.
                	m_Listeners.remove(i);
                    m_KeyStrokes.remove(i);
                }
            }
        }
    }
    
    public boolean triggerKeyStroke(KeyStroke keyStroke)
    {
        KeyStrokeListener l;
        KeyStroke lKeyStroke;
        boolean status = false;
        
        for (int i = 0, size = m_KeyStrokes.size(); i < size; i++)
        {
            lKeyStroke = (KeyStroke) m_KeyStrokes.elementAt(i); 
            
            // A registered stroke with no modifiers matches any modifiers; otherwise all its
            // modifier bits must be present, so a registered Ctrl+S also fires for an incoming
            // Ctrl+Shift+S.
            if ( (lKeyStroke.getKeyCode() == keyStroke.getKeyCode()) &&
            	 ((lKeyStroke.getModifiers() == 0) || ((lKeyStroke.getModifiers() & keyStroke.getModifiers()) == lKeyStroke.getModifiers()) ) &&
            	 (lKeyStroke.isOnKeyRelease() == keyStroke.isOnKeyRelease()))
            {    
		    	l = ((KeyStrokeListener) m_Listeners.elementAt(i));		    	
		        // Each match overwrites status, so the result is that of the last matching
		        // listener, or false if none matched.
		        status = l.handleKeyStroke(keyStroke);
            }
        }
        
        return(status);
    }
}
