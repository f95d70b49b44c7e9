package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * @description		This class is an acquisition protocol member 
 * 
 */

public class ProtocolMember implements Cloneable {

	protected AcquisitionProtocol   m_Protocol         = null;
	/**
	 * Each member owns its own change manager. clone() gives this instance a new copy and leaves
	 * the original with the clone.
	 */
	protected ProtocolChangeManager m_ChangeManager    = new ProtocolChangeManager();
	
	public ProtocolMember(AcquisitionProtocol pro) {
		m_Protocol = pro;
	}

	/**
	 * @return protocol This ProtocolMember is used in
	 */
	public AcquisitionProtocol getProtocolMemberOwner() {
		return m_Protocol;
	}

	public void addChangeCode(String id, String... aCardArgs) {
		// A protocol records its changes against itself, while other members record them against
		// their owning protocol.
		AcquisitionProtocol protocol = this instanceof AcquisitionProtocol ? (AcquisitionProtocol) this : m_Protocol;
		m_ChangeManager.addChangeCode(this, id, protocol, aCardArgs);
	}

	public boolean hasChangeCode() {
		return getChangeCodes(false).size() > 0;
	}

	/**
	 * @param nested  get this & any ProtocolMember children's ChangeManager codes
	 */
	public ProtocolChangeManager getChangeCodes(boolean nested) {
		ProtocolChangeManager cmgr = new ProtocolChangeManager();
		// get this ChangeManager's codes
		cmgr.addAll(m_ChangeManager);

		// are we done? (if not nested going, we are good even if codes exist)
		if (!nested && cmgr.size() > 0) {
			return cmgr;
		}

		// go thru all our fields and "collect" any ChangeCodes we have in nested fields
		try {
			// getDeclaredFields covers only fields declared in the runtime class, so members held
			// in superclass fields are not visited.
			Field t[] = getClass().getDeclaredFields();
			for (int i = 0; i < t.length; i++) {
				Field field = t[i];
				field.setAccessible(true);
				Object value = field.get(this);

				//# process single protocol member
				if (value instanceof ProtocolMember) {
					ProtocolMember member = (ProtocolMember) value;
					cmgr.addAll(member.getChangeCodes(nested));
					// In non-nested mode, scanning stops at the first member found with a code.
					if (!nested && cmgr.size()>0) return cmgr;
					continue;
				}
				//# process sequence type protocol member				
				if (value instanceof Collection) {
					Collection collection = (Collection) value;
					for (Iterator it = collection.iterator(); it.hasNext();) {
						Object item = it.next();
						if (item instanceof ProtocolMember) {
							ProtocolMember member = (ProtocolMember) item;
							cmgr.addAll(member.getChangeCodes(nested));
							if (!nested && cmgr.size()>0) return cmgr;
						}
					}
					continue;
				}
				//# process array type protocol member
				if (field.getType().isArray() && value != null) {
					// A null array field is skipped here, since Array.getLength would throw for it.
					int n = Array.getLength(value);
					for (int k = 0; k < n; k++) {
						Object item = Array.get(value, k);
						if (item instanceof ProtocolMember) {
							ProtocolMember member = (ProtocolMember) item;
							cmgr.addAll(member.getChangeCodes(nested));
							if (!nested && cmgr.size()>0) return cmgr;
						}
					}
					continue;
				}
			}
		} catch (Exception e) {
			// return what has been collected so far
		}
		return cmgr;
	}

	/**
	 * Clears the change codes of this member and of all nested members.
	 */
	public void clearChangeCodes() {

		m_ChangeManager.clear();

		try {
			Field t[] = getClass().getDeclaredFields();
			for (int i = 0; i < t.length; i++) {
				Field field = t[i];
				field.setAccessible(true);
				Object value = field.get(this);
				if (value instanceof ProtocolMember) {
					ProtocolMember member = (ProtocolMember) value;
					member.clearChangeCodes();
				} else if (value instanceof Collection) {
					Collection collection = (Collection) value;
					for (Iterator it = collection.iterator(); it.hasNext();) {
						Object item = it.next();
						if (item instanceof ProtocolMember) {
							ProtocolMember member = (ProtocolMember) item;
							member.clearChangeCodes();
						}
					}
				} else if (field.getType().isArray() && value != null) {
					int n = Array.getLength(value);
					for (int k = 0; k < n; k++) {
						Object item = Array.get(value, k);
						if (item instanceof ProtocolMember) {
							ProtocolMember member = (ProtocolMember) item;
							member.clearChangeCodes();
						}
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
		
		// Only the top-level protocol sends the "cleared" event. Nested members are cleared
		// without notifying anyone.
		if ( this instanceof AcquisitionProtocol ) {			
			EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.CHANGE_CODE_CLEARED, "", "cleared" );
		}
		
	}

	/**
	 * clone
	 * 
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		ProtocolMember clone = (ProtocolMember) super.clone();		
		// this instance gets a copy of the change manager; the clone keeps the previous one
		m_ChangeManager = (ProtocolChangeManager) m_ChangeManager.clone();
		return clone;
	}

	
	public String getChangeCodeDetailsText() {

		List<String> items = new ArrayList<String>();
		
		String text = "<HTML>The following sections have changed:<UL>";
		ProtocolChangeManager changes = getChangeCodes(true);
		for (Iterator it = changes.iterator(); it.hasNext();) {
			ProtocolChange ch = (ProtocolChange) it.next();

			for ( String card : ch.m_Cards ) {
				// A card named by several changes appears in the list only once.
				if ( ! items.contains(card) ) {
					text = text + "<LI>" + card + "</LI>";
					items.add(card);
				}
			}
		}
		
		// The UL and HTML tags are never closed in the returned text.
		return text;
	}

}
