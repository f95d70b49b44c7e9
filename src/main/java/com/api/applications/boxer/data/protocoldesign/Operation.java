/*
 * Holds one liquid-handling operation of an acquisition protocol: a title, an id, flags for
 * running before or after the experiment and at the end of a row or column, and an ordered array
 * of liquid-handling events. Each setter compares against the current value and, only on a real
 * change, stores the new value and records a change code under "Liquid Handling" on the owning
 * protocol. Clone, equals and hashCode let a protocol copy and compare operations by all six
 * values.
 */
package com.api.applications.boxer.data.protocoldesign;

import java.util.Arrays;

//Operation is the fluidic application, engaged before or after the optical enclosure for a particular case
public class Operation extends ProtocolMember implements IProtocolParameter {
	private String title;
	private boolean pre_experiment;
	private boolean post_experiment;
	private boolean end_row_column;
	private int id;
	/**
	 * May be null; equals treats a null array and an empty array as different.
	 */
	private ProtocolLiquidHandlingEvent[] protocolLiquidHandlingEvents; 
	
	public Operation(AcquisitionProtocol protocol) {
		super(protocol);
	}

	@Override
	public Object clone() {
		Object o = null;
		Operation oper=null;
		try {
			// super.clone copies every field, including id, which the lines below do not reassign.
			oper = (Operation) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		oper.title = this.title!=null ? new String(this.title) : null ;
		oper.pre_experiment = this.pre_experiment;
		oper.post_experiment=this.post_experiment;
		oper.end_row_column=this.end_row_column;
		// The array clone is shallow: the copy gets its own array, but both arrays hold the same
		// event objects, so editing an event through one shows in the other.
		oper.protocolLiquidHandlingEvents =this.protocolLiquidHandlingEvents!=null ? protocolLiquidHandlingEvents.clone() : null;
		return oper;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Null to text, or text to different text or to null, counts as a change; null to null and
		// equal text record nothing.
		if ( (this.title == null && title != null ) || 
				( this.title != null && ! this.title.equals(title) ) ) {
			this.title = title;
			addChangeCode("title", "Liquid Handling"); 
		}
	}

	public boolean isPre_experiment() {
		return pre_experiment;
	}

	public void setPre_experiment(boolean pre_experiment) {
		if (this.pre_experiment != pre_experiment) {
			this.pre_experiment = pre_experiment;
			addChangeCode("pre_experiment", "Liquid Handling"); 
		}
	}

	public boolean isPost_experiment() {
		return post_experiment;
	}

	public void setPost_experiment(boolean post_experiment) {
		if (this.post_experiment != post_experiment) {
			this.post_experiment = post_experiment;
			addChangeCode("post_experiment", "Liquid Handling"); 
		}
	}

	public boolean isEnd_row_column() {
		return end_row_column;
	}

	public void setEnd_row_column(boolean end_row_column) {
		if (this.end_row_column != end_row_column) {
			this.end_row_column = end_row_column;
			addChangeCode("end_row_column", "Liquid Handling"); 
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		if (this.id != id) {
			this.id = id;
			addChangeCode("id", "Liquid Handling"); 
		}
	}

	public ProtocolLiquidHandlingEvent[] getProtocolLiquidHandlingEvents() {
		return protocolLiquidHandlingEvents;
	}

	public void setProtocolLiquidHandlingEvents(ProtocolLiquidHandlingEvent[] protocolLiquidHandlingEvents) {
		// Same rule as setTitle, compared element by element: a new array [a, b] replacing [a, b]
		// records nothing, while [a, b] to [a] or to null records a change. The caller's array is
		// kept as is, so later edits to it record no change code.
		if ( (this.protocolLiquidHandlingEvents == null &&  (protocolLiquidHandlingEvents != null))
				|| (  this.protocolLiquidHandlingEvents != null   &&	!Arrays.equals(this.protocolLiquidHandlingEvents, protocolLiquidHandlingEvents) ) ) {
			this.protocolLiquidHandlingEvents = protocolLiquidHandlingEvents;
			addChangeCode("protocolLiquidHandlingEvents", "Liquid Handling"); 
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result
				+ (end_row_column ? 1231 : 1237);
		result = prime * result + id;
		result = prime * result
				+ (post_experiment ? 1231 : 1237);
		result = prime * result + (pre_experiment ? 1231 : 1237);
		result = prime
				* result
				+ Arrays.hashCode(protocolLiquidHandlingEvents);
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Operation other = (Operation) obj;
		if (end_row_column != other.end_row_column)
			return false;
		if (id != other.id)
			return false;
		if (post_experiment != other.post_experiment)
			return false;
		if (pre_experiment != other.pre_experiment)
			return false;
		if (!Arrays.equals(protocolLiquidHandlingEvents,
				other.protocolLiquidHandlingEvents))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

}
