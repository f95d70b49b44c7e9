/*
 * Builds the device manager view: a toolbar above a tree and a CardLayout stack that holds one
 * card per plate, one per slide, and an "empty" card, all keyed by device name. The plate and
 * slide lists are copied from the static PlateConfig maps at construction and again in refresh,
 * and the add and remove methods edit a list and its PlateConfig map together so both hold the
 * same devices. showWizardCard swaps the visible card, selects the matching tree node and then
 * updates the toolbar from that selection. reloadTree rebuilds the tree, layout and cards, and
 * refresh runs it before notifying registered DeviceManagerListener objects.
 */
package com.api.applications.boxer.ui.frames.devicemanager;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.DeviceManagerEvent;
import com.api.applications.boxer.listeners.DeviceManagerListener;
import com.api.applications.boxer.ui.components.DeviceManagerToolBar;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.devicemanager.DeviceCard;
import com.api.applications.boxer.ui.panels.devicemanager.DeviceManagerTreePanel;
import com.api.applications.boxer.ui.panels.devicemanager.DeviceNode;
import com.api.applications.boxer.ui.panels.devicemanager.EmptyCard;
import com.api.applications.boxer.ui.panels.devicemanager.PlateCard;
import com.api.applications.boxer.ui.panels.devicemanager.SlideCard;
import com.api.framework.util.Debug;
import com.api.framework.util.SortableVector;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class DeviceManagerInternalFramePanel extends JPanel
    implements IDeviceManagerUI {
    private BoxerAppWindow m_MainFrame = null;
    private CardLayout m_CardLayout = null;
    private JPanel m_Cards = null;
    private DeviceManagerTreePanel m_DeviceManagerTreePanel = null;
    private DeviceCard  m_CurrentCard = null;
    /**
     * Card name to card, filled by _addCards with the same keys given to the CardLayout, so
     * findCardByName and m_CardLayout.show agree on names.
     */
    private HashMap<String, DeviceCard> m_CardPanelMap = null;
    /**
     * Used only as loop temporaries in _addCards and reset to null after each card is registered.
     */
    private PlateCard m_PlateCardPanel = null;
    private SlideCard m_SlideCardPanel = null;
    private EmptyCard m_EmptyCard = null;
    /**
     * Left null when the constructor's config load throws; _addCards then adds no plate or slide
     * cards.
     */
    private SortableVector<Plate> m_Plates;
    private SortableVector<Slide> m_Slides;
    private DeviceManagerToolBar m_DeviceManagerToolBar;
    /**
     * Guarded by this panel's monitor: both listener methods and the copy in _generateEvent lock
     * on it.
     */
    private final Vector<DeviceManagerListener> m_EventListeners;
    
    //
    // Construction / Initialization
    //
    public DeviceManagerInternalFramePanel(BoxerAppWindow mainFrame) {
        super();
        setLayout(new BorderLayout());
        
        m_MainFrame = mainFrame;
       
        m_EventListeners = new Vector<DeviceManagerListener>();
        
        // load the plates and slides from the plate config; on failure both lists are left null
        m_Plates = new SortableVector<Plate>();
        m_Plates.setObjectType(new Plate(null));
        m_Slides = new SortableVector<Slide>();
        m_Slides.setObjectType(new Slide(null));
        try {
        	PlateConfig.loadConfig();
        	m_Plates.addAll(PlateConfig.getPlates().values());
        	m_Slides.addAll(PlateConfig.getSlides().values());
        } catch (Exception e) {
            m_Plates = null;
            m_Slides = null;
            Debug.warn(this, "Failed to read the config files for plates and slides");
        }
        
        // Created before _createUI because that method places this tree panel into the layout.
        m_DeviceManagerTreePanel = new DeviceManagerTreePanel(this);
        
        
        m_CardLayout = new CardLayout();
        m_Cards = new JPanel();
        m_Cards.setPreferredSize(new Dimension(350, 450));
        m_Cards.setLayout(m_CardLayout);
        
        // _addCards must run before showWizardCard, which looks cards up in the map that _addCards
        // creates.
        _createUI(true);
        _addCards();
        
        showWizardCard("empty");
    }

    /**
     * removeAll clears earlier children, so a rebuild from reloadTree replaces the whole layout
     * instead of stacking a second copy. A new toolbar is made on each call, so
     * getDeviceManagerToolBar returns a different object after a rebuild. Passing false leaves the
     * tree out of the layout.
     */
    private void _createUI(boolean addTree) {
        removeAll();

        // tool bar
        m_DeviceManagerToolBar = new DeviceManagerToolBar(this);
        
        add(m_DeviceManagerToolBar, BorderLayout.PAGE_START);
        
        
        // content area panel with etched border
        JPanel  outerPanel = new JPanel();
        outerPanel.setLayout(new BorderLayout());
        outerPanel.setBorder(GuiUtil.etchedBorder);
        add(outerPanel, BorderLayout.CENTER);
        
        JPanel treeAndPanel = new JPanel();
        treeAndPanel.setLayout(new BorderLayout());
        treeAndPanel.setBorder(GuiUtil.etchedBorder);
        outerPanel.add(treeAndPanel, BorderLayout.CENTER);
        
            // device manager tree
            if (addTree)
                treeAndPanel.add(m_DeviceManagerTreePanel, BorderLayout.WEST);
            
            // wizard cards
            treeAndPanel.add(m_Cards, BorderLayout.CENTER);

            treeAndPanel.add(new JLabel("<HTML>Customized Plate and Slide types are shown in <B>bold</B>."), BorderLayout.SOUTH);
    }
    
    /**
     * Builds a new map on each call and registers plates, then slides, then "empty". A slide that
     * shares a plate's name replaces that plate in the map, and a device named "empty" is replaced
     * by the empty card.
     */
    private void _addCards() {
    	m_CardPanelMap = new HashMap<String, DeviceCard>();
    	
    	if(m_Plates != null && m_Plates.size()>0) {
    		for(Plate plate:m_Plates) {
    			String name = plate.getName();
    	        m_PlateCardPanel = new PlateCard(m_MainFrame, this, name);
    	        m_Cards.add(name, m_PlateCardPanel);
    	        m_CardPanelMap.put(name, m_PlateCardPanel);
    	        
    	        m_PlateCardPanel = null;
    		}
    	}
    	
    	if(m_Slides != null && m_Slides.size()>0) {
    		for(Slide slide:m_Slides) {
    			String name = slide.getName();
    	        m_SlideCardPanel = new SlideCard(m_MainFrame, this, name);
    	        m_Cards.add(name, m_SlideCardPanel);
    	        m_CardPanelMap.put(name, m_SlideCardPanel);
    	        
    	        m_SlideCardPanel = null;
    		}
    	}
    	
        m_EmptyCard = new EmptyCard(m_MainFrame, this, "empty");
        m_Cards.add("empty", m_EmptyCard);
        m_CardPanelMap.put("empty", m_EmptyCard);
    }
    
    // IDeviceManagerUI
    public void showWizardCard(String name) {
        // Null or blank names are ignored. For a name with no card, m_CurrentCard becomes null
        // while the visible card stays unchanged.
        if (name != null && !name.trim().equals("")) {
            m_CurrentCard = findCardByName(name);
            if (m_CurrentCard != null) {
            	// synchronize the tree node selection with the panel swap
            	m_DeviceManagerTreePanel.setSelectedNodeByName(m_CurrentCard.getCurrentCardName());
                m_CardLayout.show(m_Cards, name);
                // Runs after the tree selection because refreshToolbar reads the tree's selected
                // node.
                refreshToolbar();
            }
        }
    }

    /**
     * Returns null when no card was registered under the name.
     */
    public DeviceCard findCardByName(String name) {
        DeviceCard card = null;
        Object cardPane = m_CardPanelMap.get(name);
        if (cardPane != null) 
            card = (DeviceCard)cardPane;
        return card;
    }

    public void open() {
    }

	public SortableVector<Plate> getPlates() {
		return m_Plates;
	}

	/**
	 * Replaces only the list reference; cards and tree stay as built until reloadTree.
	 */
	public void setPlates(SortableVector<Plate> plates) {
		m_Plates = plates;
	}

	public SortableVector<Slide> getSlides() {
		return m_Slides;
	}

	public void setSlides(SortableVector<Slide> slides) {
		m_Slides = slides;
	}
	
	public DeviceManagerToolBar getDeviceManagerToolBar() {
		return m_DeviceManagerToolBar;
	}

	public DeviceManagerTreePanel getDeviceManagerTreePanel() {
		return m_DeviceManagerTreePanel;
	}
	
	/**
	 * An optional file is loaded into PlateConfig first. The lists are then cleared and refilled
	 * in place, so callers that hold them through getPlates or getSlides see the new contents. Any
	 * exception is logged and stops the sequence, so the tree is not rebuilt and listeners are not
	 * notified.
	 */
	public void refresh(File file, int eventType) {
		try {
			if (file != null) {
				PlateConfig.loadFile(file);
			}
			
			m_Plates.clear();
			m_Plates.addAll(PlateConfig.getPlates().values());
			
			m_Slides.clear();
			m_Slides.addAll(PlateConfig.getSlides().values());
			
			reloadTree();
			
			_generateEvent(eventType);
		} catch (Exception e) {
			Debug.warn(this, "Failed to read the config files for plates and slides", e);
		}
	}
	
	/**
	 * No selection, or a leaf with no device, leaves the toolbar unchanged. A branch node sends
	 * "empty".
	 */
	public void refreshToolbar() {
		DefaultMutableTreeNode selectedNode = getDeviceManagerTreePanel().getM_CurrentSelectedNode();
		if (selectedNode != null) {
			if (selectedNode.isLeaf()) {
		        IDevice device = ((DeviceNode)selectedNode).getDevice();
		        if (device != null) {	// device is already selected
		        	String theDeviceFile = device.getFileConfiguration();
		        	
		        	// Removes the directory and every occurrence of the suffix; for example, a
		        	// file Plate96 followed by XPLT_SUFFIX becomes "Plate96".
		        	String filename = (new File(theDeviceFile)).getName().replace(ProtocolConfigConstants.XPLT_SUFFIX, "");
		            m_DeviceManagerToolBar.refresh(filename);
		        }
			} else {
				m_DeviceManagerToolBar.refresh("empty");
			}
		}
	}
    
	/**
	 * Expects a name present in m_Plates and returns the configuration file of the first plate
	 * whose name matches exactly.
	 */
	public String findPlateFileByName(String name) {
		Plate foundPlate = null;
		for (Plate plate : m_Plates) {
			if (plate.getName().equals(name)) {
				foundPlate = plate;
				break;
			}
		}
		return foundPlate.getFileConfiguration();
	}

	/**
	 * Expects a name present in m_Slides and returns the configuration file of the first matching
	 * slide.
	 */
	public String findSlideFileByName(String name) {
		Slide foundSlide = null;
		for (Slide slide : m_Slides) {
			if (slide.getName().equals(name)) {
				foundSlide = slide;
				break;
			}
		}
		return foundSlide.getFileConfiguration();
	}
	
	/**
	 * The new tree panel is created before _createUI so that the rebuild places it. The cards are
	 * then registered again and "empty" is shown.
	 */
	public void reloadTree() {
		remove(m_DeviceManagerTreePanel);
		
		m_DeviceManagerTreePanel = new DeviceManagerTreePanel(this);
        _createUI(true);
        _addCards();
        
        showWizardCard("empty");
	}

	/**
	 * Removes the first plate with this name from the list and from PlateConfig's plate map. The
	 * loop breaks immediately because continuing to iterate a Vector after remove throws
	 * ConcurrentModificationException. Cards and tree are not updated here.
	 */
	public void removePlateFromMap(String plateName) {
		Debug.debug("m_plates has " + m_Plates.size());
		if (plateName != null && plateName.length() > 0 && m_Plates != null && !m_Plates.isEmpty()) {
			for (Plate plate : m_Plates) {
				if (plate.getName().equals(plateName)) {
					m_Plates.remove(plate);
					PlateConfig.getPlates().remove(plate.getName());
					Debug.debug("plate removed");
					break;
				}
			}
		}
		Debug.debug("after removed m_plates has " + m_Plates.size());
	}
	
	/**
	 * Same as removePlateFromMap, applied to m_Slides and PlateConfig's slide map.
	 */
	public void removeSlideFromMap(String slideName) {
		Debug.debug("m_slides has " + m_Slides.size());
		if (slideName != null && slideName.length() > 0 && m_Slides != null && !m_Slides.isEmpty()) {
			for (Slide slide : m_Slides) {
				if (slide.getName().equals(slideName)) {
					m_Slides.remove(slide);
					PlateConfig.getSlides().remove(slide.getName());
					Debug.debug("slide removed");
					break;
				}
			}
		}
		Debug.debug("after removing m_slides has " + m_Slides.size());
	}
	
	/**
	 * A slide with a name already present replaces the map entry but becomes a second element in
	 * the list. Null is ignored.
	 */
	public void addSlideToMap(Slide newSlide) {
		Debug.debug("m_slides has " + m_Slides.size());
		if (newSlide != null) {
			m_Slides.addElement(newSlide);
			PlateConfig.getSlides().put(newSlide.getName(), newSlide);
			Debug.debug("slide added");
		}
		Debug.debug("after adding m_slides has " + m_Slides.size());
	}
	
	/**
	 * Appends to the list and puts into the map keyed by name, so a duplicate name yields two list
	 * elements but one map entry.
	 */
	public void addPlateToMap(Plate newPlate) {
		Debug.debug("m_plates has " + m_Plates.size());
		if (newPlate != null) {
			m_Plates.addElement(newPlate);
			PlateConfig.getPlates().put(newPlate.getName(), newPlate);
			Debug.debug("plate added");
		}
		Debug.debug("after added m_plates has " + m_Plates.size());
	}
	
	/**
	 * Returns null for null, empty or unknown names; the first exact match wins.
	 */
	public Plate findSelectedPlateByName(String name) {
		Plate foundPlate = null;
		if (name != null && name.length() > 0) {
			Iterator<Plate> iter = m_Plates.iterator();
			while (iter.hasNext()) {
				Plate next =iter.next();
				if (next.getName().equals(name)) {
					foundPlate = next;
					break;
				}
			}
		}
		return foundPlate;
	}
	
	/**
	 * Returns null for null, empty or unknown names; the first exact match wins.
	 */
	public Slide findSelectedSlideByName(String name) {
		Slide foundSlide = null;
		if (name != null && name.length() > 0) {
			Iterator<Slide> iter = m_Slides.iterator();
			while (iter.hasNext()) {
				Slide next =iter.next();
				if (next.getName().equals(name)) {
					foundSlide = next;
					break;
				}
			}
		}
		return foundSlide;
	}
    
    synchronized public void addDeviceManagerListener(DeviceManagerListener listener) 
    {
        // Inserting at index 0 makes the newest listener the first notified. Registering the same
        // listener twice makes it notified twice.
        m_EventListeners.insertElementAt(listener, 0);
    }

    synchronized public void removeDeviceManagerListener(DeviceManagerListener listener) 
    {
        // Removes only the first occurrence of the listener.
        m_EventListeners.removeElement(listener);
    }
    
    /**
     * Listeners run on the caller's thread, outside the lock.
     */
    private void _generateEvent(int eventID)
    {
        DeviceManagerEvent event = new DeviceManagerEvent(this, eventID);
        
        Vector<DeviceManagerListener> targets;
        synchronized (this) {
            // Snapshot taken under the lock, so listeners added or removed during notification do
            // not affect this round.
            targets = (Vector<DeviceManagerListener>) m_EventListeners.clone();
        }
        
        // notify each listener in the sequence, synchronously, in list order
        // (newest registration first, since listeners are inserted at the front)
        for (int i = 0; i < targets.size(); i++) {
            (targets.elementAt(i)).deviceManagerStateChange( event );
        }
    }
}
