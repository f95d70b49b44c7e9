/*
 * Holds the description of a plate or slide: name, plate type, well shape, well grid geometry in
 * micrometres, row and column counts, a type id and overall plate size. The constructor zeroes the
 * well geometry and counts, sets the plate type, type id and a fixed width and height. The field
 * initializer makes the shape square. Setters accept any value without checking, toString yields
 * the name, and showInfo prints every field to standard output.
 */
package com.api.icsconnector.data;

public class PlateInfo {
	/**
	 * Shape and type are plain int codes. setPlateShape and setPlateType accept any int, so values
	 * outside these constants can be stored.
	 */
	public static final int PLATE_SHAPE_CIRCULAR = 0;
	public static final int PLATE_SHAPE_SQUARE   = 1;				
	public static final int PLATE_TYPE_PLATE	 = 0;
	public static final int PLATE_TYPE_SLIDE	 = 1;		
	
	private String	m_PlateName = null;
	private int		m_PlateType;
	/**
	 * Square by default through this initializer; the constructor does not set the shape.
	 */
	private int		m_PlateShape = PLATE_SHAPE_SQUARE;		
	private float	m_PlateWidth_um;
	private float	m_PlateHeight_um;
	private float	m_WellOriginX_um;
	private float	m_WellOriginY_um;
	private float	m_WellSizeX_um;
	private float	m_WellSizeY_um;
	private float	m_WellSpacingX_um;
	private float	m_WellSpacingY_um;
	private int		m_Columns;
	private int		m_Rows;
	private String	m_TypeId;

	public PlateInfo () {
		m_PlateType = PLATE_TYPE_PLATE;
		m_WellOriginX_um = 0;
		m_WellOriginY_um = 0;
		m_WellSizeX_um = 0;
		m_WellSizeY_um = 0;
		m_WellSpacingX_um = 0;
		m_WellSpacingY_um = 0;
		m_Columns = 0;
		m_Rows = 0;
		m_TypeId = "API1000";
		// TODO temporary - need to specify plate dimension from file later....
		m_PlateWidth_um = 127760;
		m_PlateHeight_um = 85480;
	}

	/**
	 * True only when the shape equals PLATE_SHAPE_CIRCULAR (0); square and any unknown code give
	 * false.
	 */
	public boolean isCirculorWell() {
		if ( PLATE_SHAPE_CIRCULAR == m_PlateShape ) {
			return true; }
		return false; }

	public String getPlateName() { return m_PlateName; }
	public void setPlateName(String plateName) { m_PlateName = plateName; }

	public int getPlateType() { return m_PlateType; }
	public void setPlateType(int plateType) { m_PlateType = plateType; }

	public int getPlateShape() { return m_PlateShape; }
	public void setPlateShape(int plateShape) { m_PlateShape = plateShape; }

	public float getWellOriginX_um() { return m_WellOriginX_um; }
	public void setWellOriginX_um(float originX_um) { m_WellOriginX_um = originX_um; }

	public float getWellOriginY_um() { return m_WellOriginY_um; }
	public void setWellOriginY_um(float originY_um) { m_WellOriginY_um = originY_um; }

	public float getWellSizeX_um() { return m_WellSizeX_um; }
	public void setWellSizeX_um(float sizeX_um) { m_WellSizeX_um = sizeX_um; }

	public float getWellSizeY_um() { return m_WellSizeY_um; }
	public void setWellSizeY_um(float sizeY_um) { m_WellSizeY_um = sizeY_um; }

	public float getWellSpacingX_um() { return m_WellSpacingX_um; }
	public void setWellSpacingX_um(float spacingX_um) { m_WellSpacingX_um = spacingX_um; }

	public float getWellSpacingY_um() { return m_WellSpacingY_um; }
	public void setWellSpacingY_um(float spacingY_um) { m_WellSpacingY_um = spacingY_um; }

	public int getColumns() { return m_Columns; }
	public void setColumns(int columns) { m_Columns = columns; }

	public int getRows() { return m_Rows; }
	public void setRows(int rows) { m_Rows = rows; }

	public String getTypeId() { return m_TypeId; }
	public void setTypeId(String typeId) { m_TypeId = typeId; }

	public float getPlateWidth_um() { return m_PlateWidth_um; }
	public void setPlateWidth_um(float plateWidth_um) { m_PlateWidth_um = plateWidth_um; }

	public float getPlateHeight_um() { return m_PlateHeight_um; }
	public void setPlateHeight_um(float plateHeight_um) { m_PlateHeight_um = plateHeight_um; }

	@Override
	public String toString() {
		return m_PlateName;
	}

	public void showInfo() {
		
		System.out.println("m_PlateName    = " + m_PlateName);
		System.out.println("m_PlateType    = " + m_PlateType);
		System.out.println("m_PlateShape   = " + m_PlateShape);
		System.out.println("m_WellOriginX_um  = " + m_WellOriginX_um);
		System.out.println("m_WellOriginY_um  = " + m_WellOriginY_um);
		System.out.println("m_WellSizeX_um    = " + m_WellSizeX_um);
		System.out.println("m_WellSizeY_um    = " + m_WellSizeY_um);
		System.out.println("m_WellSpacingX_um = " + m_WellSpacingX_um);
		System.out.println("m_WellSpacingY_um = " + m_WellSpacingY_um);
		System.out.println("m_Columns      = " + m_Columns);
		System.out.println("m_Rows         = " + m_Rows);
		System.out.println("m_TypeId       = " + m_TypeId);
		System.out.println("m_PlateWidth_um   = " + m_PlateWidth_um);
		System.out.println("m_PlateHeight_um  = " + m_PlateHeight_um);
	}
}
