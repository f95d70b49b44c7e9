/*
 * Holds the field-offset settings of an acquisition protocol. These are the number of fields,
 * mode, custom location, weight, margin, pattern, spacing and a set of offset points. Each setter
 * stores a value only when it differs, then records a change code under the "Fields" group. Seven
 * of the setters also send EventNotifier a plate-map change with a reason specific to that
 * setting. The constructor seeds defaults through _init. clone, equals and hashCode all cover the
 * same twelve value fields, and the owning protocol stays out of equality. The static
 * compareRowColumn orders two grid positions for a given acquisition direction.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;

import java.util.HashSet;
import java.util.Set;

public class FieldOffsets extends ProtocolMember implements IProtocolParameter
{
	/**
	 * Returns -1, 0 or 1 to order (column, row) against (column2, row2) for the given direction.
	 * Each branch compares one axis first and looks at the other only when the first is equal. A
	 * result of 0 means the same position. A direction that matches none of the four branches,
	 * null included, yields 0 for every pair.
	 */
	public static int compareRowColumn(ProtocolConfigConstants.AcquisitionModeDirection direction,
	                                   int column, int row, int column2, int row2)
	{
		int c1 = column;
		int r1 = row;
		int c2 = column2;
		int r2 = row2;

		int returnVal = 0;

		if (direction
		        == ProtocolConfigConstants.AcquisitionModeDirection.VERTICAL_RASTER)
		{
			if (r1 != r2) // check rows
			{
				returnVal = (r1 < r2) ? -1 : 1;
			}
			else if (c1 != c2) //then check columns
			{
				returnVal = (c1 < c2) ? -1 : 1;
			}
		}
		else if (direction
		        == ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_RASTER)
		{
			if (c1 != c2) // check columns
			{
				returnVal = (c1 < c2) ? -1 : 1;
			}
			else if (r1 != r2) // then check rows
			{
				returnVal = (r1 < r2) ? -1 : 1;
			}
		}
		else if (direction
		        == ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_SNAKE)
		{
			if (c1 != c2) // check columns
			{
				returnVal = (c1 < c2) ? -1 : 1;
			}
			else if (r1 != r2) // then check rows
			{
				// Rows ascend on an even column and descend on an odd one. Example: on column 1,
				// rows 2 and 5 give r1 < r2, so 1 is returned and row 5 sorts before row 2. On
				// column 0 the same rows give -1. In Java a negative odd column leaves remainder
				// -1, not 0, so it also takes the descending branch.
				if (c1 % 2 == 0) // here is the snake part
				{
					returnVal = (r1 < r2) ? -1 : 1;
				}
				else {
					returnVal = (r1 < r2) ? 1 : -1;
				}
			}
		}
		else if (direction
		        == ProtocolConfigConstants.AcquisitionModeDirection.VERTICAL_SNAKE)
		{
			if (r1 != r2) // check rows
			{
				returnVal = (r1 < r2) ? -1 : 1;
			}
			else if (c1 != c2) // then check columns
			{
				// The same alternation is keyed on the row. Row 3 with columns 4 and 7 returns 1,
				// which places column 7 first.
				if (r1 % 2 == 0) // here is the snake part
				{
					returnVal = (c1 < c2) ? -1 : 1;
				}
				else {
					returnVal = (c1 < c2) ? 1 : -1;
				}
			}
		}
		return returnVal;
	}

	/**
	 * Seeded with one point by _init. equals and hashCode compare it as a set, so they rely on
	 * OffsetPoint's own equals and hashCode. Field initializers run before the constructor body,
	 * so the set already exists when _init adds to it.
	 */
	private HashSet<OffsetPoint> offset_point = new HashSet<OffsetPoint>();

	/**
	 * Settings are kept as strings, numbers included, and compared with String.equals, so "0" and
	 * "0.0" count as different values.
	 */
	private String number_of_fields;
	private String mode;
	private String custom_loc_x;
	private String custom_loc_y;
	private String pattern;
	private String weight;
	private String margin;
	private String spacing_x;
	private String spacing_y;
	private boolean flex_num_fields;

	private boolean m_AllowFieldSelection = false;

	/**
	 * _init assigns defaults straight to the fields and bypasses the setters, so a new instance
	 * records no change codes and fires no events.
	 */
	public FieldOffsets(AcquisitionProtocol protocol)
	{
		super(protocol);
		_init();
	}

	@Override
	public Object clone()
	{
		FieldOffsets clone = null;
		try
		{
			clone = (FieldOffsets)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		// The clone gets its own HashSet, so adding or removing points on it leaves this instance
		// untouched. The OffsetPoint objects themselves are shared by both.
		clone.offset_point =
				this.offset_point != null
				        ? new HashSet<OffsetPoint>(this.offset_point)
				        : null;
		clone.number_of_fields =
				this.number_of_fields != null
				        ? new String(this.number_of_fields)
				        : null;
		clone.mode = this.mode != null ? new String(this.mode) : null;
		clone.custom_loc_x =
				this.custom_loc_x != null
				        ? new String(this.custom_loc_x)
				        : null;
		clone.custom_loc_y =
				this.custom_loc_y != null
				        ? new String(this.custom_loc_y)
				        : null;
		clone.pattern = this.pattern != null ? new String(this.pattern) : null;
		clone.weight = this.weight != null ? new String(this.weight) : null;
		clone.margin = this.margin != null ? new String(this.margin) : null;
		clone.spacing_x =
				this.spacing_x != null ? new String(this.spacing_x) : null;
		clone.spacing_y =
				this.spacing_y != null ? new String(this.spacing_y) : null;
		clone.flex_num_fields = this.flex_num_fields;
		// Both copies refer to the same owning protocol, so events from the clone's setters name
		// that protocol.
		clone.m_Protocol = this.m_Protocol;
		clone.m_AllowFieldSelection = this.m_AllowFieldSelection;
		return clone;
	}

	/**
	 * Compares every value field with null handled. m_Protocol is not compared, so settings
	 * belonging to different protocols can be equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		FieldOffsets other = (FieldOffsets)obj;
		if (custom_loc_x == null)
		{
			if (other.custom_loc_x != null)
			{
				return false;
			}
		}
		else
			if (!custom_loc_x.equals(other.custom_loc_x))
			{
				return false;
			}
		if (custom_loc_y == null)
		{
			if (other.custom_loc_y != null)
			{
				return false;
			}
		}
		else
			if (!custom_loc_y.equals(other.custom_loc_y))
			{
				return false;
			}
		if (pattern == null)
		{
			if (other.pattern != null)
			{
				return false;
			}
		}
		else
			if (!pattern.equals(other.pattern))
			{
				return false;
			}
		if (flex_num_fields != other.flex_num_fields)
		{
			return false;
		}
		if (m_AllowFieldSelection != other.m_AllowFieldSelection)
		{
			return false;
		}
		if (margin == null)
		{
			if (other.margin != null)
			{
				return false;
			}
		}
		else
			if (!margin.equals(other.margin))
			{
				return false;
			}
		if (mode == null)
		{
			if (other.mode != null)
			{
				return false;
			}
		}
		else
			if (!mode.equals(other.mode))
			{
				return false;
			}
		if (number_of_fields == null)
		{
			if (other.number_of_fields != null)
			{
				return false;
			}
		}
		else
			if (!number_of_fields.equals(other.number_of_fields))
			{
				return false;
			}
		if (offset_point == null)
		{
			if (other.offset_point != null)
			{
				return false;
			}
		}
		else
			if (!offset_point.equals(other.offset_point))
			{
				return false;
			}
		if (spacing_x == null)
		{
			if (other.spacing_x != null)
			{
				return false;
			}
		}
		else
			if (!spacing_x.equals(other.spacing_x))
			{
				return false;
			}
		if (spacing_y == null)
		{
			if (other.spacing_y != null)
			{
				return false;
			}
		}
		else
			if (!spacing_y.equals(other.spacing_y))
			{
				return false;
			}
		if (weight == null)
		{
			if (other.weight != null)
			{
				return false;
			}
		}
		else
			if (!weight.equals(other.weight))
			{
				return false;
			}
		return true;
	}

	/**
	 * @return the m_AllowFieldSelection
	 */
	public boolean getAllowFieldSelection()
	{
		return m_AllowFieldSelection;
	}

	public String getCustom_loc_x()
	{
		return custom_loc_x;
	}

	public String getCustom_loc_y()
	{
		return custom_loc_y;
	}

	public String getMargin()
	{
		return margin;
	}

	public String getMode()
	{
		return mode;
	}

	public String getNumber_of_fields()
	{
		return number_of_fields;
	}

	/**
	 * Returns the live set, not a copy. Points added or removed through it record no change code
	 * and send no event, unlike setOffset_point.
	 */
	public Set<OffsetPoint> getOffset_point()
	{
		return offset_point;
	}

	public String getPattern()
	{
		return pattern;
	}

	public String getSpacing_x()
	{
		return spacing_x;
	}

	public String getSpacing_y()
	{
		return spacing_y;
	}

	public String getWeight()
	{
		return weight;
	}

	/**
	 * Hashes the same twelve fields that equals compares, so equal instances hash alike. The
	 * booleans use 1231 and 1237, the values Boolean.hashCode uses.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result =
		        prime
		                * result
		                + (custom_loc_x == null
		                        ? 0
		                        : custom_loc_x.hashCode());
		result =
		        prime
		                * result
		                + (custom_loc_y == null
		                        ? 0
		                        : custom_loc_y.hashCode());
		result =
		        prime * result
		                + (pattern == null ? 0 : pattern.hashCode());
		result = prime * result + (flex_num_fields ? 1231 : 1237);
		result = prime * result + (m_AllowFieldSelection ? 1231 : 1237);
		result =
		        prime * result
		                + (margin == null ? 0 : margin.hashCode());
		result = prime * result + (mode == null ? 0 : mode.hashCode());
		result =
		        prime
		                * result
		                + (number_of_fields == null
		                        ? 0
		                        : number_of_fields.hashCode());
		result =
		        prime
		                * result
		                + (offset_point == null
		                        ? 0
		                        : offset_point.hashCode());
		result =
		        prime
		                * result
		                + (spacing_x == null ? 0 : spacing_x.hashCode());
		result =
		        prime
		                * result
		                + (spacing_y == null ? 0 : spacing_y.hashCode());
		result =
		        prime * result
		                + (weight == null ? 0 : weight.hashCode());
		return result;
	}

	public boolean isFlex_num_fields()
	{
		return flex_num_fields;
	}

	/**
	 * @param pAllowFieldSelection
	 *            the m_AllowFieldSelection to set
	 */
	public void setAllowFieldSelection(boolean pAllowFieldSelection)
	{
		// The flag is assigned before the change code and the notification, so listeners already
		// see the new value.
		if (m_AllowFieldSelection != pAllowFieldSelection)
		{
			m_AllowFieldSelection = pAllowFieldSelection;
			this.addChangeCode("m_AllowFieldSelection",
			                   "Fields");
			EventNotifier.getInstance()
			        .notifyPlateMapChanged(m_Protocol,
			                               PlateMapEvent.Reason.ALLOW_FIELD_SELECTION_CHANGED);

		}
	}

	public void setCustom_loc_x(String custom_loc_x)
	{
		// A change means null becoming a value, or a value becoming anything different, null
		// included. Null to null is not a change. This setter sends no plate-map event, and
		// neither do the custom_loc_y, flex_num_fields and two spacing setters.
		if ((this.custom_loc_x == null && custom_loc_x != null)
		        || (this.custom_loc_x != null
		                && !this.custom_loc_x.equals(custom_loc_x)))
		{
			this.custom_loc_x = custom_loc_x;
			this.addChangeCode("custom_loc_x",
			                   "Fields");
		}
	}

	public void setCustom_loc_y(String custom_loc_y)
	{
		if ((this.custom_loc_y == null && custom_loc_y != null)
		        || (this.custom_loc_y != null
		                && !this.custom_loc_y.equals(custom_loc_y)))
		{
			this.custom_loc_y = custom_loc_y;
			this.addChangeCode("custom_loc_y",
			                   "Fields");
		}
	}

	public void setFlex_num_fields(boolean flex_num_fields)
	{
		if (this.flex_num_fields != flex_num_fields)
		{
			this.flex_num_fields = flex_num_fields;
			this.addChangeCode("flex_num_fields",
			                   "Fields");
		}
	}

	public void setMargin(String margin)
	{
		if ((this.margin == null && margin != null)
		        || (this.margin != null && !this.margin.equals(margin)))
		{
			this.margin = margin;
			this.addChangeCode("margin",
			                   "Fields");
			EventNotifier.getInstance()
			        .notifyPlateMapChanged(m_Protocol,
			                               PlateMapEvent.Reason.FIELD_EXCLUSION_SIZE_CHANGED);
		}
	}

	public void setMode(String mode)
	{
		if ((this.mode == null && mode != null)
		        || (this.mode != null && !this.mode.equals(mode)))
		{
			this.mode = mode;
			this.addChangeCode("mode",
			                   "Fields");
			EventNotifier.getInstance()
			        .notifyPlateMapChanged(m_Protocol,
			                               PlateMapEvent.Reason.FIELD_SPACING_MODE_CHANGED);
		}
	}

	public void setNumber_of_fields(String number_of_fields)
	{
		if ((this.number_of_fields == null && number_of_fields != null)
		        || (this.number_of_fields != null
		                && !this.number_of_fields
		                        .equals(number_of_fields)))
		{
			this.number_of_fields = number_of_fields;
			this.addChangeCode("number_of_fields",
			                   "Fields");
			EventNotifier.getInstance()
			        .notifyPlateMapChanged(m_Protocol,
			                               PlateMapEvent.Reason.NUMBER_OF_FIELDS_CHANGED);
		}
	}

	/**
	 * Stores the caller's set by reference, so later edits to that set alter this instance without
	 * a change code or event. A different set holding equal points is not treated as a change.
	 */
	public void setOffset_point(HashSet<OffsetPoint> offset_point)
	{
		if ((this.offset_point == null && offset_point != null)
		        || (this.offset_point != null
		                && !this.offset_point.equals(offset_point)))
		{
			this.offset_point = offset_point;
			this.addChangeCode("offset_point",
			                   "Fields");
			EventNotifier.getInstance()
			        .notifyPlateMapChanged(m_Protocol,
			                               PlateMapEvent.Reason.NEW_FIELD_OFFSETS_SET);
		}
	}

	public void setPattern(String pattern)
	{
		if ((this.pattern == null && pattern != null)
		        || (this.pattern != null && !this.pattern.equals(pattern)))
		{
			this.pattern = pattern;
			this.addChangeCode("pattern",
			                   "Fields");
			EventNotifier.getInstance()
			        .notifyPlateMapChanged(m_Protocol,
			                               PlateMapEvent.Reason.FIELD_ACQUISITION_PATTERN_CHANGED);
		}
	}

	public void setSpacing_x(String spacing_x)
	{
		if ((this.spacing_x == null && spacing_x != null)
		        || (this.spacing_x != null && !this.spacing_x.equals(spacing_x)))
		{
			this.spacing_x = spacing_x;
			this.addChangeCode("spacing_x",
			                   "Fields");
		}
	}

	public void setSpacing_y(String spacing_y)
	{
		if ((this.spacing_y == null && spacing_y != null)
		        || (this.spacing_y != null && !this.spacing_y.equals(spacing_y)))
		{
			this.spacing_y = spacing_y;
			this.addChangeCode("spacing_y",
			                   "Fields");
		}
	}

	public void setWeight(String weight)
	{
		if ((this.weight == null && weight != null)
		        || (this.weight != null && !this.weight.equals(weight)))
		{
			this.weight = weight;
			this.addChangeCode("weight",
			                   "Fields");
			EventNotifier.getInstance()
			        .notifyPlateMapChanged(m_Protocol,
			                               PlateMapEvent.Reason.FIELD_EXCLUSION_TYPE_CHANGED);
		}
	}

	/**
	 * Defaults are one field, mode ACQUISITIONMODE_MODE_FORMATION, weight
	 * ACQUISITIONMODE_MODE_USERDEFINED and the text of HORIZONTAL_RASTER as pattern. Location,
	 * margin and spacing are all "0.0", and there is a single offset point with index 0 at (0.0,
	 * 0.0).
	 */
	private void _init()
	{
		number_of_fields = "1";
		mode = ProtocolConfigConstants.ACQUISITIONMODE_MODE_FORMATION;
		custom_loc_x = "0.0";
		custom_loc_y = "0.0";
		weight = ProtocolConfigConstants.ACQUISITIONMODE_MODE_USERDEFINED;
		margin = "0.0";
		pattern = ProtocolConfigConstants.AcquisitionModeDirection.HORIZONTAL_RASTER.text();
		spacing_x = "0.0";
		spacing_y = "0.0";
		flex_num_fields = false;

		OffsetPoint op = new OffsetPoint(this.getProtocolMemberOwner());
		op.setIndex(0);
		op.setX(0.0);
		op.setY(0.0);
		offset_point.add(op);
	}
}
