/*
 * Holds four optional string settings of a protocol's row and column naming: type, prefix, begin
 * and format. Each setter records a change code named after its field only when the value differs.
 * clone, equals and hashCode all cover the same four fields, so clones compare equal and hash
 * alike.
 */
package com.api.applications.boxer.data.protocoldesign;

public class RowColNaming extends ProtocolMember implements IProtocolParameter 
{
	private String type;
	private String prefix;
	private String begin;
	private String format;
	
	public RowColNaming(AcquisitionProtocol protocol) {
		super(protocol);
	}
	
	/**
	 * new String gives the copy distinct String objects with equal contents, so equals still holds
	 * between the original and the clone.
	 */
	public Object clone() {
		Object result = null;
		RowColNaming p = null;
		try {
			p = (RowColNaming)super.clone();
			p.type = type != null ? new String(type) : null;
			p.prefix = prefix != null ? new String(prefix) : null;
			p.begin = begin != null ? new String(begin) : null;
			p.format = format != null ? new String(format) : null;
			result = p;
		}
		catch (CloneNotSupportedException ex)
		{
			throw new InternalError(ex.toString());
		}
		return result;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		// A change is null to a value, or a value to anything unequal, including null. null to
		// null, or "A" to "A", records nothing. The other setters follow the same rule.
		if ((this.type == null && type != null)
				|| (this.type != null && !this.type.equals(type))) {
			this.type = type;
			addChangeCode("type");
		}
	}
	
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		if ((this.prefix == null && prefix != null)
				|| (this.prefix != null && !this.prefix.equals(prefix))) {
			this.prefix = prefix;
			addChangeCode("prefix");
		}
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		if ((this.begin == null && begin != null)
				|| (this.begin != null && !this.begin.equals(begin))) {
			this.begin = begin;
			addChangeCode("begin");
		}
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		if ((this.format == null && format != null)
				|| (this.format != null && !this.format.equals(format))) {
			this.format = format;
			addChangeCode("format");
		}
	}

	/**
	 * Null fields hash as 0, matching the null-safe comparisons in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((begin == null) ? 0 : begin.hashCode());
		result = prime * result + ((format == null) ? 0 : format.hashCode());
		result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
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
		RowColNaming other = (RowColNaming) obj;
		if (begin == null) {
			if (other.begin != null)
				return false;
		} else if (!begin.equals(other.begin))
			return false;
		if (format == null) {
			if (other.format != null)
				return false;
		} else if (!format.equals(other.format))
			return false;
		if (prefix == null) {
			if (other.prefix != null)
				return false;
		} else if (!prefix.equals(other.prefix))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}
}
