/*
 * Holds a protocol's naming convention: row and column counts, a type string, and two sets of
 * RowColNaming entries for rows and columns. Each setter stores only a real change and records a
 * change code with just the field name; no events are sent. clone, equals and hashCode cover the
 * same five fields and leave the owning protocol out.
 */
package com.api.applications.boxer.data.protocoldesign;

import java.util.HashSet;

public class NamingConvention extends ProtocolMember
        implements IProtocolParameter
{

	/**
	 * Neither set has an initializer or is set by the constructor, so both stay null until a
	 * setter runs, and getter callers must handle null.
	 */
	private HashSet<RowColNaming> namingRows;
	private HashSet<RowColNaming> namingColumns;

	public NamingConvention(AcquisitionProtocol protocol)
	{
		super(protocol);
	}

	@Override
	public Object clone()
	{
		NamingConvention clone = null;
		try
		{
			clone = (NamingConvention)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
		// The clone gets its own sets, so membership changes stay separate, while the RowColNaming
		// elements are shared.
		clone.namingRows =
				namingRows != null
				        ? new HashSet<RowColNaming>(namingRows)
				        : null;
		clone.namingColumns =
				namingColumns != null
				        ? new HashSet<RowColNaming>(namingColumns)
				        : null;
		clone.rows = this.rows;
		clone.columns = this.columns;
		clone.type = this.type != null ? new String(this.type) : null;
		return clone;
	}

	public int getRows()
	{
		return rows;
	}

	/**
	 * No range check: any int, zero or negative included, is stored.
	 */
	public void setRows(int rows)
	{
		if (this.rows != rows)
		{
			this.rows = rows;
			this.addChangeCode("rows");
		}
	}

	public int getColumns()
	{
		return columns;
	}

	public void setColumns(int columns)
	{
		if (this.columns != columns)
		{
			this.columns = columns;
			this.addChangeCode("columns");
		}
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		if ((this.type == null && type != null)
		        || (this.type != null && !this.type.equals(type)))
		{
			this.type = type;
			this.addChangeCode("type");

		}
	}

	public HashSet<RowColNaming> getNamingRows()
	{
		return namingRows;
	}

	/**
	 * Stores the caller's set by reference, and a set with equal members counts as no change.
	 * Passing null over an existing set clears it and records a change.
	 */
	public void setNamingRows(HashSet<RowColNaming> namingRows)
	{
		if ((this.namingRows == null && namingRows != null)
		        || (this.namingRows != null
		                && !this.namingRows.equals(namingRows)))
		{
			this.namingRows = namingRows;
			this.addChangeCode("namingRows");

		}
	}

	public HashSet<RowColNaming> getNamingColumns()
	{
		return namingColumns;
	}

	public void setNamingColumns(HashSet<RowColNaming> namingColumns)
	{
		if ((this.namingColumns == null && namingColumns != null)
		        || (this.namingColumns != null
		                && !this.namingColumns.equals(namingColumns)))
		{
			this.namingColumns = namingColumns;
			this.addChangeCode("namingColumns");

		}
	}

	/**
	 * Declared below the methods but still ordinary instance fields: rows and columns start at 0
	 * and type at null.
	 */
	private int rows;
	private int columns;

	private String type;

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hashes the five fields that equals compares, so equal conventions hash alike.
		result = prime * result + columns;
		result = prime * result
		        + (namingColumns == null ? 0 : namingColumns.hashCode());
		result = prime * result
		        + (namingRows == null ? 0 : namingRows.hashCode());
		result = prime * result + rows;
		result = prime * result + (type == null ? 0 : type.hashCode());
		return result;
	}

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
		NamingConvention other = (NamingConvention)obj;
		if (columns != other.columns)
		{
			return false;
		}
		if (namingColumns == null)
		{
			if (other.namingColumns != null)
			{
				return false;
			}
		}
		else
			if (!namingColumns.equals(other.namingColumns))
			{
				return false;
			}
		if (namingRows == null)
		{
			if (other.namingRows != null)
			{
				return false;
			}
		}
		else
			if (!namingRows.equals(other.namingRows))
			{
				return false;
			}
		if (rows != other.rows)
		{
			return false;
		}
		if (type == null)
		{
			if (other.type != null)
			{
				return false;
			}
		}
		else
			if (!type.equals(other.type))
			{
				return false;
			}
		return true;
	}

}
