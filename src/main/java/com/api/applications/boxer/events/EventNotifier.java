/*
 * Routes change notifications from the code that makes a change to every view and model that
 * registered for it. One lazily created instance keeps a map from property-name strings to ordered
 * listener lists. Listeners register under one of the string constants. Each notify method looks
 * up its own key, builds a new event for each listener and calls that listener's callback in list
 * order, on the caller's thread. Every notify method casts the listeners under its key to one
 * listener interface, so only listeners of that interface belong there. One flag, on from
 * construction, lets callers silence every notify method at once.
 */
package com.api.applications.boxer.events;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.LaserAutoFocus;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.Polychroic;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.SoftwareAutoFocus;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.listeners.BinningListener;
import com.api.applications.boxer.listeners.CameraRoiListener;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.ChannelsListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.DataReviewListener;
import com.api.applications.boxer.listeners.DeviceListener;
import com.api.applications.boxer.listeners.HwafListener;
import com.api.applications.boxer.listeners.ImageStackConfigListener;
import com.api.applications.boxer.listeners.Link3DListener;
import com.api.applications.boxer.listeners.LockStateModifiedListener;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.listeners.NameListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.listeners.PerformancePropertyListener;
import com.api.applications.boxer.listeners.PixelSizeListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.applications.boxer.listeners.PlateViewEventListener;
import com.api.applications.boxer.listeners.PolychroicListener;
import com.api.applications.boxer.listeners.ProtocolLoadedListener;
import com.api.applications.boxer.listeners.SwafListener;
import com.api.applications.boxer.listeners.TimeScheduleListener;
import com.api.applications.boxer.listeners.UIModeListener;
import com.api.applications.boxer.listeners.ZListener;
import com.api.applications.boxer.listeners.ZStepListener;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;

/**
 * This class will fire all events and propagate it to all listening
 * views and models.
 */
public class EventNotifier extends Component {
    /**
     * Created on the first getInstance call and returned by every later call, so all registrations
     * and notifications go through one shared listener map.
     */
    private static EventNotifier s_Instance = null;
    
    // property constants
    public static final String NAME_PROPERTY = "protocol.name";
    /**
     * Each of these strings is only a key into the listener map, and each notify method reads
     * exactly one key. The values must stay distinct: two constants with the same string would
     * share one list, and the casts in the notify methods would then meet listeners of the wrong
     * interface.
     */
    public static final String DEVICE_PROPERTY = "protocol.device";
    public static final String PLATE_MAP_PROPERTY = "protocol.plate_map";
	public static final String PLATE_VIEW_PROPERTY = "plate.view.event";
    /**
     * Read by both notifyObjectiveLensChanged and notifySacCollarChanged, so an ObjectiveListener
     * receives both kinds of change and tells them apart by the event's Reason.
     */
    public static final String OBJECTIVE_LENS_PROPERTY = "protocol.objectiveLensInfo";
    public static final String POLYCHROIC_PROPERTY = "protocol.polychroic";
    public static final String BINNING_PROPERTY = "protocol.binning";
    public static final String CAMERAROI_PROPERTY = "protocol.roi";
    /**
     * Read by both notifyChannelsChanged overloads: one takes the protocol and channel list from
     * the caller, the other reads them from the current protocol.
     */
    public static final String CHANNELS_PROPERTY = "protocol.channels";
    public static final String CHANNEL_MODIFIED_PROPERTY = "protocol.channels.channel_modified";
    /**
     * Read by notifyHwafChanged, which calls hwafChanged, and by notifyHwafOffsetEnabled, which
     * calls hwafOffsetEnabled, so every HwafListener registered here receives both callbacks.
     */
    public static final String HWAF_PROPERTY = "protocol.hwaf";
    public static final String SWAF_PROPERTY = "protocol.swaf";
    public static final String LINK_3D_PROPERTY = "protocol.link_3d";
    public static final String TIME_SERIES_PROPERTY = "protocol.time_series";
    public static final String LOCK_STATE_PROPERTY = "protocol.lock";
	/**
	 * Unlike the other keys, this one list serves many settings: the changed setting's name
	 * travels inside the PerformancePropertyEvent instead of selecting the list.
	 */
	public static final String PERFORMANCE_PROPERTY = "performance";
    public static final String CURRENT_PROTOCOL_PROPERTY = "protocol.protocol";
    public static final String PROTOCOL_LOADED_PROPERTY = "protocol.loaded";
    public static final String CURRENT_CHANNEL_PROPERTY = "channelmodel.channel";
    public static final String ZSTEP_PROPERTY = "zmodel.zstep";
    public static final String Z_PROPERTY = "zmodel.z";
    public static final String IMAGE_STACK_CONFIG_PROPERTY = "imagestack.config";
    public static final String MAINFRAME_REQUEST_PROPERTY = "mainframe.request";
    public static final String PIXEL_SIZE_PROPERTY = "camera.pixel_size";
    public static final String DATAREVIEW_REQUEST_PROPERTY = "data_review.request";
    public static final String UIMODE_PROPERTY = "ui.mode";
    
    /**
     * Maps a property key to its listeners in call order. A list is created on first registration
     * and stays in the map after its last listener is removed; an empty list just makes the notify
     * loop do nothing. The notify loops iterate the live ArrayList, so a callback must not add or
     * remove listeners under the key being notified, or the iterator throws
     * ConcurrentModificationException on its next step.
     */
    private HashMap<String, ArrayList<EventListener>> m_ListenerMap;
    /**
     * When false, every notify method returns before building any event; skipped notifications are
     * not stored or replayed later.
     */
    private boolean m_IsNotifying;    
    
    /**
     * @brief Provide global access to this class
     * 
     * @return The one static instance of this class
     */
    public static EventNotifier getInstance(){
        // Lazy creation: nothing is allocated until first use.
        if (s_Instance == null){
            s_Instance = new EventNotifier();
        }
        return s_Instance;
    }   
    
    /**
     * Private, so getInstance is the only way to obtain a notifier.
     */
    private EventNotifier() {
        m_ListenerMap = new HashMap<String, ArrayList<EventListener>>();
        // Notifications are on from the start, and only setNotifying changes this.
        m_IsNotifying = true;
    }
    
    /**
     * A plain switch, not a counter, and the previous state is not remembered. If code that turned
     * notifications off calls a helper that turns them off and back on, notifications are on again
     * once the helper returns. A caller that must restore an earlier state has to track it itself.
     */
    public void setNotifying(boolean b) {
        m_IsNotifying = b;
    }
    
    /**
     * Add an EventListener for the given property.
     * 
     * @param property
     * @param listener
     */
    public void addPropertyListener(String property, EventListener listener) {
        // Index -1 appends the listener after all listeners already registered under the property.
        addPropertyListener(property, listener, -1);
    }
    
    /**
     * Add an EventListener for the given property at the given index in the
     * listener array.  Passing -1 as the index will put the listener at
     * the end of the array.
     * 
     * @param property
     * @param listener
     * @param index
     */
    public void addPropertyListener(String property, EventListener listener, int index) {
        // The first registration under a property creates its list, so no property needs declaring
        // in advance. Any string works as a key, though the notify methods read only the constants
        // above.
        ArrayList<EventListener> listeners = m_ListenerMap.get(property);
        if (listeners == null) {
            listeners = new ArrayList<EventListener>();
            m_ListenerMap.put(property, listeners);
        }
        // Any negative index, not only -1, means append. A non-negative index must be at most the
        // list size, or ArrayList.add throws IndexOutOfBoundsException. Example: with [A, B]
        // registered, index 0 gives [C, A, B] and C is called first, while index 2 or -1 gives [A,
        // B, C].
        if (index < 0) {
            index = listeners.size();
        }
        // There is no duplicate check: a listener added twice receives every event twice.
        listeners.add(index, listener);
    }
    
    /**
     * Remove an listener for the given property.
     * 
     * @param property
     * @param listener
     */
    public void removePropertyListener(String property, EventListener listener) {
        ArrayList<EventListener> listeners = m_ListenerMap.get(property);
        // For an unknown property or an unregistered listener, removal silently does nothing.
        if (listeners == null ||
            !listeners.contains(listener)) {
            return;
        }        
        // Removes only the first entry equal to the listener, so a listener added twice is still
        // called once after one removal.
        listeners.remove(listener);
    }

    /**
     * Notify that the current protocol has changed
     */
    public void notifyCurrentProtocolChanged(AcquisitionProtocol currProtocol) {
        // Every notify method opens with this guard: while notifications are off, the call does
        // nothing at all.
        if (!m_IsNotifying) {
            return;
        }        
        // A property nobody registered for has no map entry, so this check keeps the loop from
        // receiving null.
        if (m_ListenerMap.containsKey(CURRENT_PROTOCOL_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(CURRENT_PROTOCOL_PROPERTY)) {
                // Assertions run only when the JVM enables them. Otherwise a listener of the wrong
                // type under this key fails at the cast below with ClassCastException, and the
                // exception leaves the loop before later listeners are called.
                assert(listener instanceof CurrentProtocolListener);
                // A new event is built for each listener, with the protocol as both source and
                // protocol. Listeners therefore never share one event object, though they share
                // the protocol it refers to.
                CurrentProtocolEvent event = new CurrentProtocolEvent(currProtocol, currProtocol);
                ((CurrentProtocolListener)listener).protocolChange(event);
            }
        } 
    }

    /**
     * Notify that the current channel has changed
     */
    public void notifyCurrentChannelChanged(Wavelength currChannel) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(CURRENT_CHANNEL_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(CURRENT_CHANNEL_PROPERTY)) {
                assert(listener instanceof CurrentChannelListener);
                // The channel goes straight into the event with no null check here.
                CurrentChannelEvent event = new CurrentChannelEvent(currChannel);
                ((CurrentChannelListener)listener).currentChannelChange(event);
            }
        } 
    }

    /**
     * Notify that a channel has been modified
     * 
     * @param protocol
     * @param wavelength
     */
    public void notifyChannelModified(AcquisitionProtocol protocol, Wavelength wavelength) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(CHANNEL_MODIFIED_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(CHANNEL_MODIFIED_PROPERTY)) {
                assert(listener instanceof ChannelModifiedListener);
                // Carries both the protocol and the changed wavelength, so listeners can tell
                // which protocol owns the channel.
                ChannelModifiedEvent event = new ChannelModifiedEvent(protocol, wavelength);
                ((ChannelModifiedListener)listener).channelModified(event);
            }
        } 
    }
    
    /**
     * Notify a change in protocol lock state
     * 
     * @param protocol
     * @param reason
     */
    public void notifyProtocolLockStateModified(AcquisitionProtocol protocol, 
                                                LockStateModifiedEvent.Reason reason) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(LOCK_STATE_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(LOCK_STATE_PROPERTY)) {
                assert(listener instanceof LockStateModifiedListener);
                // The caller's reason is passed unchanged, and this method adds no state of its
                // own.
                LockStateModifiedEvent event = new LockStateModifiedEvent(protocol, reason);
                ((LockStateModifiedListener)listener).lockStateModified(event);
            }
        }         
    }
    
    /**
     * 
     * @param property
     * @param value
     */
	public void notifyPerformancePropertyChanged(String property, Object value) {
        if (!m_IsNotifying) return;
        
        if (m_ListenerMap.containsKey(PERFORMANCE_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(PERFORMANCE_PROPERTY)) {
                assert(listener instanceof PerformancePropertyListener);
                // Here property is whatever setting name the caller passes, not one of this
                // class's constants, and value is forwarded as given.
                PerformancePropertyEvent event = new PerformancePropertyEvent(property, value);
                ((PerformancePropertyListener)listener).performancePropertyChange(event);
            }
        }
    }    

    /**
     * Notify that the z position has changed
     * 
     * @param z
     */
	public void notifyZChanged(Double z) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(Z_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(Z_PROPERTY)) {
                assert(listener instanceof ZListener);
                // z is a boxed Double passed through unchecked, so a null position reaches
                // listeners as null.
                ZEvent event = new ZEvent(z);
                ((ZListener)listener).zChange(event);
            }
        } 
    }
    
    /**
     * Notify that the zstep has changed
     * 
     * @param zStep
     */
	public void notifyZStepChanged(Double zStep) {
        if (!m_IsNotifying) return;
        
        if (m_ListenerMap.containsKey(ZSTEP_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(ZSTEP_PROPERTY)) {
                assert(listener instanceof ZStepListener);
                // Same pattern as notifyZChanged, but with its own key and callback.
                ZStepEvent event = new ZStepEvent(zStep);
                ((ZStepListener)listener).zstepChange(event);
            }
        } 
    }

	/**
     * Notify that the UI mode has changed
     * 
     * @param uiMode
     */
	public void notifyUIModeChanged(UIModeListener.UIMode uiMode) {
        if (!m_IsNotifying) return;
        
        if (m_ListenerMap.containsKey(UIMODE_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(UIMODE_PROPERTY)) {
                assert(listener instanceof UIModeListener);
                // The mode is one of UIModeListener.UIMode's values, forwarded as given.
                UIModeEvent event = new UIModeEvent(uiMode);
                ((UIModeListener)listener).uiModeChange(event);
            }
        } 
    }

	
    /**
     * This method is expected to be fired when the protocol device is 
     * set.
     * 
     * @param protocol
     */
	public void notifyDeviceChanged(AcquisitionProtocol protocol,
			IDevice lastDevice, IDevice newDevice, boolean inhibitMsgbox) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(DEVICE_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(DEVICE_PROPERTY)) {
                assert(listener instanceof DeviceListener);
                // Both the previous and the new device are passed, and inhibitMsgbox is forwarded
                // unchanged for listeners to read.
                DeviceEvent event = new DeviceEvent(protocol, protocol, 
                    						        lastDevice, newDevice, inhibitMsgbox);

                ((DeviceListener)listener).deviceChanged(event);
            }
        }        
	}
    
    
    /**
     * This method is used to fire an plate changed event due to 
     * a change in the currently selected plate configuration.
     * @param protocol
     */
	public void notifyPlateMapChanged(AcquisitionProtocol protocol,
			PlateMapEvent.Reason reason) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(PLATE_MAP_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(PLATE_MAP_PROPERTY)) {
                assert(listener instanceof PlateMapListener);
                // The caller's reason is the only detail besides the protocol; listeners read the
                // protocol to see the plate map itself.
                PlateMapEvent event = new PlateMapEvent(protocol, protocol, reason);
                ((PlateMapListener)listener).plateMapChanged(event);
            }
        }        
	}
	
	/**
	 * Notifies listeners
	 * 
	 * @param source
	 * @param reason
	 * @param data
	 */
	public void notifyPlateViewEvent(Object source, PlateViewEvent.Reason reason, Object data) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(PLATE_VIEW_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(PLATE_VIEW_PROPERTY)) {
                assert(listener instanceof PlateViewEventListener);
                // Unlike most notify methods here, the event source is whatever object the caller
                // passes rather than a protocol, and data is forwarded untyped.
                PlateViewEvent event = new PlateViewEvent(source, reason, data);
                ((PlateViewEventListener)listener).plateViewEventGenerated(event);
            }
        }        		
	}
	
    /**
     * This method is used to fire an name changed event due to 
     * a change in the user defined protocol name.
     * @param protocol
     */
	public void notifyNameChanged(AcquisitionProtocol protocol, String lastName) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(NAME_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(NAME_PROPERTY)) {
                assert(listener instanceof NameListener);
                // Carries the protocol together with the name it had before the change.
                NameEvent event = new NameEvent(protocol, protocol, lastName);
                ((NameListener)listener).nameChange(event);
            }
        }        
	}
	
    /**
     * This method is used to fire a loaded event.
     * 
     * @param protocol
	 */
	public void notifyProtocolLoaded(AcquisitionProtocol protocol) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(PROTOCOL_LOADED_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(PROTOCOL_LOADED_PROPERTY)) {
                assert(listener instanceof ProtocolLoadedListener);
                // The loaded protocol serves as both source and protocol of the event.
                ProtocolLoadedEvent event = new ProtocolLoadedEvent(protocol, protocol);
                ((ProtocolLoadedListener)listener).protocolLoaded(event);
            }
        }        
	}
	
    /**
     * This method is used to fire an objective lens changed event.
     * 
     * @param protocol
     */
	public void notifyObjectiveLensChanged(AcquisitionProtocol protocol, 
			ObjectiveLensInfo lastObjective) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(OBJECTIVE_LENS_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(OBJECTIVE_LENS_PROPERTY)) {
                assert(listener instanceof ObjectiveListener);
                // NEW_OBJECTIVE tells listeners on the shared objective key that the lens itself
                // changed. notifySacCollarChanged sends the same event type with NEW_SAC_COLLAR.
                ObjectiveEvent event = new ObjectiveEvent(protocol, protocol, lastObjective, 
                		ObjectiveEvent.Reason.NEW_OBJECTIVE);
                ((ObjectiveListener)listener).objectiveChange(event);
            }
        }        
	}

    /**
     * This method is used to fire an objective lens event due to 
     * a change in the sac collar.
     * 
     * @param protocol
     */
	public void notifySacCollarChanged(AcquisitionProtocol protocol, 
			ObjectiveLensInfo lastObjective) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(OBJECTIVE_LENS_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(OBJECTIVE_LENS_PROPERTY)) {
                assert(listener instanceof ObjectiveListener);
                // Same key and callback as notifyObjectiveLensChanged; only the reason differs.
                ObjectiveEvent event = new ObjectiveEvent(protocol, protocol, lastObjective, 
                		ObjectiveEvent.Reason.NEW_SAC_COLLAR);
                ((ObjectiveListener)listener).objectiveChange(event);
            }
        }        
	}
	
    /**
     * This method is used to fire an polychroic changed event due to 
     * a change in a polychroic.
     * 
     * @param protocol
     */
	public void notifyPolychroicChanged(AcquisitionProtocol protocol, 
			Polychroic lastPolychroic) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(POLYCHROIC_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(POLYCHROIC_PROPERTY)) {
                assert(listener instanceof PolychroicListener);
                // Carries the polychroic that was in use before the change.
                PolychroicEvent event = new PolychroicEvent(protocol, protocol, lastPolychroic);
                ((PolychroicListener)listener).polychroicChange(event);
            }
        }        
	}

    /**
     * This method is used to fire an binning changed event due to a change
     * in the binning.  
     * 
     * @param protocol
     */
	public void notifyBinningChanged(AcquisitionProtocol protocol, 
			int binning) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(BINNING_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(BINNING_PROPERTY)) {
                assert(listener instanceof BinningListener);
                // binning is passed as given, with no range checked here.
                BinningEvent event = new BinningEvent(protocol, protocol, binning);
                ((BinningListener)listener).binningChange(event);
            }
        }        
	}
	
	/**
	 * 
	 * @param protocol
	 * @param roiSettings
	 */
	public void notifyRoiChanged(AcquisitionProtocol protocol,
			CameraRoiSettings roiSettings) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(CAMERAROI_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(CAMERAROI_PROPERTY)) {
                assert(listener instanceof CameraRoiListener);
                // The new ROI settings travel in the event next to their protocol.
                CameraRoiEvent event = new CameraRoiEvent(protocol, protocol, roiSettings);
                ((CameraRoiListener)listener).cameraRoiChange(event);
            }
        }        
	}
	
    /**
     * This method is used to fire an link 3D changed event due to a change
     * in the link 3D mode.
     * 
     * @param protocol
     */
	public void notifyLink3DChanged(AcquisitionProtocol protocol) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(LINK_3D_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(LINK_3D_PROPERTY)) {
                assert(listener instanceof Link3DListener);
                // The event holds only the protocol; listeners read the link 3D state from it.
                Link3DEvent event = new Link3DEvent(protocol);
                ((Link3DListener)listener).link3DChanged(event);
            }
        }        
	}

	/**
	 * 
	 * @param pixelSize
	 */
	public void notifyPixelSizeChanged(Double pixelSize) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(PIXEL_SIZE_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(PIXEL_SIZE_PROPERTY)) {
                assert(listener instanceof PixelSizeListener);
                // pixelSize is a boxed Double, forwarded without a null check.
                PixelSizeEvent event = new PixelSizeEvent(pixelSize);
                ((PixelSizeListener)listener).pixelSizeChanged(event);
            }
        }        
	}

	/**
     * This method is used to fire an channels changed event due to a 
     * change in the channels.
     * 
     * @param protocol
	 */
	public void notifyChannelsChanged(AcquisitionProtocol protocol, 
			List<Wavelength> channels) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(CHANNELS_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(CHANNELS_PROPERTY)) {
                assert(listener instanceof ChannelsListener);
                // The caller's list is handed to every listener inside the event.
                ChannelsEvent event = new ChannelsEvent(protocol, protocol, channels);
                ((ChannelsListener)listener).channelsChange(event);
            }
        }        
	}
	
    /**
     * This method is used to fire an channels changed event for the current
     * protocol
     */
	public void notifyChannelsChanged() {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(CHANNELS_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(CHANNELS_PROPERTY)) {
                assert(listener instanceof ChannelsListener);
                // The current protocol is looked up inside the loop, once per listener, so a
                // listener that changes the current protocol changes what later listeners receive.
                // If the lookup returns null, the getWavelengths call below throws
                // NullPointerException.
                AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
                ArrayList<Wavelength> channels 
                    = protocol.getWavelengths();
                ChannelsEvent event = new ChannelsEvent(protocol, protocol, channels);
                ((ChannelsListener)listener).channelsChange(event);
            }
        }        
	}
    
    /**
     * This method is used to fire a HWAF changed event
     * 
     * @param lastFocus
     */
    public void notifyHwafChanged(AcquisitionProtocol source, LaserAutoFocus lastFocus) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(HWAF_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(HWAF_PROPERTY)) {
                assert(listener instanceof HwafListener);
                // DisabledReason.NONE marks the offset as enabled, so getOffsetEnabled returns
                // true for every event sent from here.
                HwafEvent event = new HwafEvent(source, source, lastFocus, 
                								    HwafEvent.DisabledReason.NONE);
                ((HwafListener)listener).hwafChanged(event);
            }
        }         
    }

    /**
     * This method is used to fire a SWAF changed event
     * 
     * @param lastFocus
     */
    public void notifySwafChanged(AcquisitionProtocol source, SoftwareAutoFocus lastFocus) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(SWAF_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(SWAF_PROPERTY)) {
                assert(listener instanceof SwafListener);
                SwafEvent event = new SwafEvent(source, source, lastFocus);
                ((SwafListener)listener).swafChanged(event);
            }
        }         
    }

	/**
	 * This method is used to fire an enable hwaf offset event for the
	 * current protocol.
     * @param reason
	 */
	public void notifyHwafOffsetEnabled(HwafEvent.DisabledReason reason) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(HWAF_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(HWAF_PROPERTY)) {
                assert(listener instanceof HwafListener);
                // Looked up once per listener. When there is no current protocol, that listener is
                // skipped and nothing signals it.
                AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
                if (protocol != null) {
                    // Focus is null because this event carries only the reason, and listeners get
                    // hwafOffsetEnabled, not hwafChanged. Example: reason SWAF_ENABLED makes
                    // getOffsetEnabled false, and reason NONE makes it true.
                    HwafEvent event = new HwafEvent(protocol, protocol, null, reason);
                    ((HwafListener)listener).hwafOffsetEnabled(event);
                }
            }
        } 
	}
	
	/**
	 * This method is used to fire the event indicating a change in 
	 * the time schedule of the protocol.
	 * @param protocol
	 */
	public void notifyTimeScheduleChanged(AcquisitionProtocol protocol, TimeSchedule timeSchedule) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(TIME_SERIES_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(TIME_SERIES_PROPERTY)) {
                assert(listener instanceof TimeScheduleListener);
                // The new schedule travels next to its protocol; it is not compared with any
                // earlier one here.
                TimeScheduleEvent event = new TimeScheduleEvent(protocol, protocol, timeSchedule);
                ((TimeScheduleListener)listener).timeScheduleChanged(event);
            }
        } 
	}
	
	
    /**
     * This method is used to fire data associated with a MainFrame class.
     * 
     * @param key
     */
	public void notifyMainFrameRequest(int key, Object imageData, Object shadingData) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(MAINFRAME_REQUEST_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(MAINFRAME_REQUEST_PROPERTY)) {
                assert(listener instanceof MainFrameListener);
                // key is an int passed through without checking. Image and shading data travel as
                // untyped objects that the listener must cast.
                MainFrameEvent event = new MainFrameEvent(key, imageData, shadingData);
                ((MainFrameListener)listener).mainFrameRequest(event);
            }
        }        
	}
	
    /**
     * This method is used to request data or perform an action associated with the DataReview class.
     * 
     * @param key
     */
	public void notifyDataReviewRequest(int key, Object imageData, Object shadingData) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(DATAREVIEW_REQUEST_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(DATAREVIEW_REQUEST_PROPERTY)) {
                assert(listener instanceof DataReviewListener);
                // Same shape as notifyMainFrameRequest, but on the data review key and callback.
                DataReviewEvent event = new DataReviewEvent(key, imageData, shadingData);
                ((DataReviewListener)listener).dataReviewRequest(event);
            }
        }        
	}
	
	/**
	 * This method fires a ImageStackConfigEvent
	 */
	public void notifyImageStackConfigChanged(int imageConfigKey) {
        if (!m_IsNotifying) {
            return;
        }        
        if (m_ListenerMap.containsKey(IMAGE_STACK_CONFIG_PROPERTY)) {
            for (EventListener listener : m_ListenerMap.get(IMAGE_STACK_CONFIG_PROPERTY)) {
                assert(listener instanceof ImageStackConfigListener);
                // ImageStackConfigEvent defines keys 0, 1 and 2 for the current, opened and
                // acquired stacks; imageConfigKey is not checked against them here.
                ImageStackConfigEvent event = new ImageStackConfigEvent(imageConfigKey);
                ((ImageStackConfigListener)listener).imageStackConfigChanged(event);
            }
        }         
	}

}
