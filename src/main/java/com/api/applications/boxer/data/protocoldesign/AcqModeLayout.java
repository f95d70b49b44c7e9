/*
 * Holds the field grid size acquired in each well as two ints. Each setter reports a change only
 * when its value actually differs. Equality and hash use only rows and columns, so two layouts
 * owned by different protocols compare equal whenever their grids match.
 */
package com.api.applications.boxer.data.protocoldesign;

/**
 * The rows and columns of the field grid acquired in each well (1 x 1 by default).
 */
public class AcqModeLayout extends ProtocolMember implements IProtocolParameter
{
	private int rows    = 1;
	private int columns = 1;

	public AcqModeLayout(AcquisitionProtocol protocol)
	{
		super(protocol);
	}

	@Override
	public Object clone()
	{
		try
		{
			// Both fields are ints, so the shallow copy from Object.clone is already a full copy.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	public int getRows()
	{
		return rows;
	}

	public void setRows(int rows)
	{
		if (this.rows != rows)
		{
			this.rows = rows;
			addChangeCode("rows", "Acquisition Options");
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
			addChangeCode("columns", "Acquisition Options");
		}
	}

	@Override
	public int hashCode()
	{
		// Equal layouts always give the same hash; for example, 2 rows and 3 columns give 31 * 2 +
		// 3 = 65.
		return 31 * rows + columns;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		AcqModeLayout other = (AcqModeLayout) obj;
		return rows == other.rows && columns == other.columns;
	}
}
