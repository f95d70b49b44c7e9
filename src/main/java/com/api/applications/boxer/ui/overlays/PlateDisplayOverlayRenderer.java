/*
 * Draws a plate map over a slide image: the plate frame, each well as an oval or rectangle, the
 * scannable-area outline and the row and column labels, turning micrometre positions into pixels
 * by scaling against the shared scanner slide's width and height. It also holds the list of
 * WellInfo objects that drawing and selection work on. Setting a plate type config rebuilds that
 * list from the plate's rows, columns, origin and spacing, copying panel layout and centre offsets
 * from the previous first well. updateCurrentSelectedWells applies protocol excludes and
 * control-well types to the list, and updateScanSetupInfoFromGUI orders wells with selected fields
 * into the scan sequence that the acquisition pattern names.
 */
package com.api.applications.boxer.ui.overlays;

import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.applications.boxer.data.protocoldesign.ExcludeMutable;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.ControlWellFunction;
import com.api.icsconnector.data.ControlWellType;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.icsconnector.utils.PlateUtility;
import com.api.iwl.interfacedef.IImageOverlayRenderer;
import com.api.iwl.util.GuiUtil;
import com.api.iwl.util.PerfUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class PlateDisplayOverlayRenderer implements IImageOverlayRenderer
{
    private PlateTypeConfigInfo _plateTypeConfigInfo = null;

    /**
     * Wells that are drawn and updated. setPlateTypeConfigInfo swaps in a freshly built vector,
     * while setCurrentWellInfoList stores the caller's vector as given.
     */
    private Vector<WellInfo> _currentWellInfoList = null;

    /**
     * Per-well names are drawn only when the view scale is strictly above this value.
     */
    private final double MIN_SCALE_TO_DISPLAY_LABEL = 1.5;

    /**
     * Template well whose CCD grid, panel spacing, panel layout and actual-versus-nominal centre
     * offset are copied onto every newly built well; null means built wells get none of these.
     */
    private WellInfo	_firstWellInfo = null;

    private Stroke _frameStroke = null;

    private Stroke _wellStroke = null;

    private Stroke _labelStroke = null;

    private Stroke _scanAreaStroke = null;

    private Color _frameColor = null;

    private Color _wellColor = null;

    private Color _controlWellColor = null;

    private Color _labelColor = null;

    private Color _scanAreaColor = null;

    /**
     * Gives a dashed scan-area outline of 2 units drawn, 2 units skipped.
     */
    private final float[] _dashArray = {2.0f, 2.0f, 2.0f, 2.0f};

    /**
     * Slide size and scan bounds serve as the divisors for every micrometre-to-pixel conversion;
     * the scan bounds are scaled by the same slide size as well positions.
     */
    private final float _slideWidth;
    private final float _slideHeight;
    private final float _minScanX;
    private final float _minScanY;
    private final float _maxScanX;
    private final float _maxScanY;
    
	public PlateDisplayOverlayRenderer()
	{
		_frameStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		_wellStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		_labelStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		_scanAreaStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, _dashArray, 0.0f);

		_frameColor = Color.DARK_GRAY;
		_wellColor = Color.GRAY;
		_controlWellColor = Color.blue.darker();
		_labelColor = Color.RED.darker();
		_scanAreaColor = Color.DARK_GRAY;
		
		// Read once here, so later changes to the shared slide's size or bounds are not reflected
		// in drawing.
		ICSlide slide = ICScanner.getSharedInstance().getSlide();
		
		_slideWidth = slide.getSlideWidth_um();
		_slideHeight = slide.getSlideHeight_um();
		_minScanX = slide.getScanBoundMinX_sc();
		_minScanY = slide.getScanBoundMinY_sc();
		_maxScanX = slide.getScanBoundMaxX_sc();
		_maxScanY = slide.getScanBoundMaxY_sc();
	}
	
	@Override
	public int getZPriority()
	{
		return DEFAULT_ZPRIORITY;
	}
	
	@Override
	public void drawOverlay(Graphics2D gfx, Rectangle clip, Rectangle bounds, Rectangle universe, double scale)
	{
		GuiUtil.antiAlias(gfx);

		PerfUtil.PerfMark perfMark = PerfUtil.getSharedInstance().get(this);
		// Stages run in this order so the labels, drawn last, sit on top of the wells and frames;
		// each perf mark records the time taken by the stage just finished.
		_drawPlateFrame(gfx, bounds.x, bounds.y, bounds.width, bounds.height, scale);
		perfMark.mark(" >> drawPlateFrame");

		_drawWells(gfx, bounds.x, bounds.y, bounds.width, bounds.height, scale, clip);
		perfMark.mark(" >> drawWells");

		_drawScanableAreaFrame(gfx, bounds.x, bounds.y, bounds.width, bounds.height, scale, clip);
		perfMark.mark(" >> drawScannableAreaFrame");

		_drawLabels(gfx, bounds.x, bounds.y, bounds.width, bounds.height, scale);
		perfMark.mark(" >> drawLabels");
	}
	
	private void _drawPlateFrame(Graphics2D gfx, int x, int y, int width, int height, double scale)
	{
		gfx.setColor(_frameColor);
		gfx.setStroke(_frameStroke);

		gfx.drawRect(x, y, width, height);
	}

	private void _drawScanableAreaFrame(Graphics2D gfx, int x, int y, int width, int height, double scale, Rectangle clip)
	{
		gfx.setColor(_scanAreaColor);
		gfx.setStroke(_scanAreaStroke);

		// Example: bounds width 800 px, slide width 80000, min scan X 5000 gives 800*5000/80000 =
		// 50 px right of bounds.x.
		int scanX = (int)(width * _minScanX / _slideWidth) + x;
		int scanY = (int)(height * _minScanY / _slideHeight) + y;
		int scanWidth = (int)(width * (_maxScanX - _minScanX) / _slideWidth);
		int scanHeight = (int)(height * (_maxScanY - _minScanY) / _slideHeight);
		
		Rectangle scanArea = new Rectangle(scanX, scanY, scanWidth, scanHeight);
		
		// When the repaint clip lies wholly inside the scan area, the outline is treated as having
		// nothing to draw.
		if(scanArea.contains(clip))	// Clip is inside scan area
		{
			return;
		}
		
		// With no overlap between clip and scan area, no part of the outline is visible.
		if(scanArea.intersection(clip).isEmpty())
		{
			return;
		}
		
		// Drawing on a copy keeps the extra clip off the caller's Graphics2D; dispose releases the
		// copy.
		Graphics2D clipped = (Graphics2D)gfx.create();
		clipped.clip(clip);
		clipped.drawRect(scanArea.x, scanArea.y, scanArea.width, scanArea.height);
		clipped.dispose();
	}
	
	private void _drawWells(Graphics2D gfx, int x, int y, int width, int height, double scale, Rectangle clip)
	{
		// Nothing is drawn until both a plate config and a well list are set.
		if(_plateTypeConfigInfo == null
			|| _currentWellInfoList == null)
		{
			return;
		}

		gfx.setColor(_wellColor);
		gfx.setStroke(_wellStroke);

		WellInfo wellInfo = null;

		for ( int i = 0; i < _currentWellInfoList.size(); i++ )
		{
			wellInfo = _currentWellInfoList.elementAt( i );

			// The colour is reset on every pass because a control well's colour would otherwise
			// carry over to the wells after it.
			if ( wellInfo.getControlWellType() != null )
			{
				gfx.setColor(wellInfo.getControlWellType().getColor());
			}
			else
			{
				gfx.setColor(_wellColor);
			}

			_drawOneWell(gfx, wellInfo, x, y, width, height, scale, clip);
		}
	}

	private void _drawOneWell(Graphics2D gfx, WellInfo wellInfo, int x, int y, int width, int height, double scale, Rectangle clip)
	{
		if(_plateTypeConfigInfo == null)
		{
			return;
		}

		// Top-left corner is the centre minus half the well size, scaled; e.g. centre 9000, size
		// 6000, width 800 px, slide 80000 gives (9000-3000)*0.01 = 60 px.
		int wellX = (int)((wellInfo.getNominalCenterPositionX_um() - _plateTypeConfigInfo.getWellSizeX_um() / 2 ) * width / _slideWidth) + x;
		int wellY = (int)((wellInfo.getNominalCenterPositionY_um() - _plateTypeConfigInfo.getWellSizeY_um() / 2 ) * height / _slideHeight) + y;

		// With the window ready and Y not inverted, Y is measured up from the slide bottom: the
		// well's top is slideHeight minus (centre plus half size); e.g. slide 26000, centre 9000,
		// size 6000 gives 14000 before scaling.
		if ( BoxerAppWindow.isReady() && !BoxerAppWindow.getSharedInstance().isYAxisInverted() ) 
		{
			wellY = (int)((_slideHeight- (wellInfo.getNominalCenterPositionY_um() + _plateTypeConfigInfo.getWellSizeY_um() / 2 )) * height / _slideHeight) + y;
		}
		
		int wellWidth = (int)(_plateTypeConfigInfo.getWellSizeX_um() * width / _slideWidth);
		int wellHeight = (int)(_plateTypeConfigInfo.getWellSizeY_um() * height / _slideHeight);
		
		// At least one pixel, so very small wells stay visible and can still meet the clip test
		// below.
		if(wellWidth == 0)
		{
			wellWidth = 1;
		}
		if(wellHeight == 0)
		{
			wellHeight = 1;
		}
		
		Rectangle wellRect = new Rectangle(wellX, wellY, wellWidth, wellHeight);
		
		// Wells outside the repaint clip are skipped, label included.
		if(!wellRect.intersects(clip))
		{
			return;
		}
		
		if ( _plateTypeConfigInfo.isCirculorWell() )
		{
			gfx.drawOval(wellX, wellY, wellWidth, wellHeight);
		}
		else
		{
			gfx.drawRect(wellX, wellY, wellWidth, wellHeight);
		}

		
		// Font size is 8 for scale in (1.5, 4), 10 for [4, 5) and 12 from 5 up. The name is placed
		// half a spacing left of the centre with its baseline at the well's top edge, so it sits
		// above the well.
		if(scale > MIN_SCALE_TO_DISPLAY_LABEL)
		{
			int fontSize = 12;
			
			if(scale > MIN_SCALE_TO_DISPLAY_LABEL && scale < 4.0)
			{
				fontSize = 8;
			}
			else if(scale >= 4.0 && scale < 5.0)
			{
				fontSize = 10;
			}
			else if(scale >= 5.0)
			{
				fontSize = 12;
			}
			
			Font font = IUIResources.getCustomFont(IUIResources.StandardFont.BOLD, fontSize);
			
			gfx.setFont(font);
			gfx.drawString(wellInfo.getWellRowLabel() + wellInfo.getWellColLabel(), 
						   (int)((wellInfo.getNominalCenterPositionX_um() - wellInfo.getWellSpacingX_um() / 2.0 ) * width/_slideWidth) + x, 
						   wellY);
		}
	}

	private void _drawLabels(Graphics2D gfx, int x, int y, int width, int height, double scale)
	{
		if(_plateTypeConfigInfo == null)
		{
			return;
		}

		gfx.setColor(_labelColor);
		gfx.setStroke(_labelStroke);

		// Example: scale 3.5 gives 12 + 3 + 2 = 17; scale in (0.8, 2] gives 12; anything at or
		// below 0.8 gives 10.
		int labelSize = 12;
		Font font = null;

		if( scale > 2.0 )
		{
			labelSize += (int)scale + 2;
		}
		else if( scale > 0.8 && scale <= 2.0 )
		{
			labelSize = 12;
		}
		else
		{
			labelSize = 10;
		}
		
		font = IUIResources.getCustomFont(IUIResources.StandardFont.BOLD, labelSize);
		gfx.setFont(font);

		float wellOriginX_um = _plateTypeConfigInfo.getWellOriginX_um();
		float wellOriginY_um = _plateTypeConfigInfo.getWellOriginY_um();
		float wellSpacingX_um = _plateTypeConfigInfo.getWellSpacingX_um();
		float wellSpacingY_um = _plateTypeConfigInfo.getWellSpacingY_um();

		// A zero spacing falls back to the well size, so the fit check and the label steps below
		// still get a usable distance.
		if (wellSpacingX_um == 0)
		{
			wellSpacingX_um = _plateTypeConfigInfo.getWellSizeX_um();
		}

		if (wellSpacingY_um == 0)
		{
			wellSpacingY_um = _plateTypeConfigInfo.getWellSizeY_um();
		}

		// A sample label is measured to stand in for every label, both for the fit check and for
		// centring the column labels.
		String sampleLabel = "A01";
		FontRenderContext frc = gfx.getFontRenderContext();
		TextLayout layout = new TextLayout(sampleLabel, font, frc);

		double labelWidth = layout.getBounds().getWidth();
		double labelHeight = layout.getBounds().getHeight();

		// Row labels' x and column labels' baseline sit at half the distance from the bounds edge
		// to the first well's outer edge; e.g. origin 14000, spacing 9000 gives (14000-4500)/2 =
		// 4750 before scaling.
		float firstWellCenterX = (width * ((wellOriginX_um - wellSpacingX_um / 2) / 2) / _slideWidth) + x;
		float firstWellCenterY = (height * ((wellOriginY_um - wellSpacingY_um / 2) / 2) / _slideHeight) + y;
		// Column labels are shifted left by half the sample width to centre them on each column,
		// and row labels are shifted down by half its height to centre them on each row.
		float firstColstartX = (width * wellOriginX_um / _slideWidth) + x - (float)(labelWidth / 2);
		float firstRowStartY = (height * wellOriginY_um / _slideHeight) + y + (float)(labelHeight / 2);
		float deltaX = width * wellSpacingX_um / _slideWidth;
		float deltaY = height * wellSpacingY_um / _slideHeight;
		int labelPosX = (int)(firstWellCenterX);
		int labelPosY = (int)(firstWellCenterY + (float)labelHeight);

		int plateCol = _plateTypeConfigInfo.getColumns();
		int plateRow = _plateTypeConfigInfo.getRows();

		// If the step between wells is under 1.01 times the sample label size in either direction,
		// all row and column labels are left out to avoid overlap.
		if (deltaX < 1.01 * labelWidth || deltaY < 1.01 * labelHeight)
		{
			// don't show labels
		}
		else
		{
			for (int i = 0; i < plateCol; i++)
			{
				gfx.drawString(PlateUtility.getPlateColumnLabel(i), (int)(firstColstartX + deltaX * i), labelPosY);
			}

			for (int j = 0; j < plateRow; j++)
			{
				gfx.drawString(PlateUtility.getPlateRowLabel(j), labelPosX, (int)(firstRowStartY + deltaY * j));
			}
		}
	}

	public PlateTypeConfigInfo getPlateTypeConfigInfo()
	{
		return _plateTypeConfigInfo;
	}

	public void setPlateTypeConfigInfo(PlateTypeConfigInfo plateTypeConfigInfo)
	{
		_plateTypeConfigInfo = plateTypeConfigInfo;
		
		// Rebuilding discards per-well excludes and control types held on the old list;
		// _initWellVector first takes the old list's first well as the template.
		_initWellVector();
	}

	/**
	 * Builds a separate full list and leaves the current list unchanged; the template is refreshed
	 * from the current list first so the new wells match its layout.
	 */
	public Vector<WellInfo> getAllWellInfoList()
	{
		if(_plateTypeConfigInfo != null 
		   && _plateTypeConfigInfo.getPlateType() != null
		   && _currentWellInfoList != null 
		   && _currentWellInfoList.size() > 0 )
		{
			_firstWellInfo = _currentWellInfoList.elementAt( 0 );
		}

		Vector<WellInfo> allWellInfoList = new Vector<WellInfo>();
        _buildWellInfoList(allWellInfoList);
		return allWellInfoList;
	}

	public Vector<WellInfo> getCurrentWellInfoList()
	{
		return _currentWellInfoList;
	}

	public void setCurrentWellInfoList( Vector<WellInfo> wellInfoList )
	{
		_currentWellInfoList = wellInfoList;
	}
	
	/**
	 * After this, the next build produces wells without panel layouts or centre offsets.
	 */
	public void clearFirstWellInfo()
	{
		_firstWellInfo = null;
	}

	public void updateCurrentSelectedWells(AcquisitionProtocol acquisitionProtocol)
	{
        if ( acquisitionProtocol == null || acquisitionProtocol.getPlateMap() == null )
        {
            return;
        }

        if ( acquisitionProtocol.getPlateMap().getAcquisitionMap() != null )
        {
        	HashMap wellMap = new HashMap();
        	WellInfo wellInfo;

        	for ( int i = 0; i < _currentWellInfoList.size(); i++ )
        	{
        		wellInfo = _currentWellInfoList.get( i );
        		// Keys are zero-based "row.col"; Exclude rows and columns are one-based, so the
        		// lookup below subtracts 1, e.g. exclude row 2 column 3 matches key "1.2".
        		wellMap.put( "" + wellInfo.getWellRow() + "." + wellInfo.getWellCol(), wellInfo );
        	}

        	Set set = acquisitionProtocol.getPlateMap().getAcquisitionMap().getExcludes();

            if ( set != null && set.size() > 0 )
            {
            	Exclude[] excludeArray = (Exclude[])set.toArray( new Exclude[0] );
                
                int count = excludeArray.length;

                for ( int m = 0; m < count; m++ )
                {
                	Exclude exclude = excludeArray[m];
                    wellInfo = (WellInfo)wellMap.get( "" + ( exclude.getRow() - 1 ) + "." + ( exclude.getCol() - 1 ) );
                    
                    if ( wellInfo != null )
                    {
                        // Excludes with no matching well are ignored; matching ones are cast to
                        // ExcludeMutable to read their field list.
                        wellInfo.setExcludedFields(((ExcludeMutable) exclude).getFields());
                    }
                }
            }
        }

        // Control wells are not applied to point-list protocols.
        if ( acquisitionProtocol.getPlateMap().getControlMap() != null 
        	 && !acquisitionProtocol.isPointList())
        {
            HashMap controlWells = acquisitionProtocol.getPlateMap().getControlMap().getControlWells();
            String wellId = "";
            
            if ( controlWells != null )
            {
                for ( int i = 0; i < _currentWellInfoList.size(); i++ )
                {
                    WellInfo wellInfo = _currentWellInfoList.get( i );
                    wellId = wellInfo.getWellID();
                    
                    if ( controlWells.containsKey( wellId ) )
                    {
                        ControlWellType controlWellType = (ControlWellType)controlWells.get( wellId );
                        
                        // Always acquire is same as acquire
                        if ( controlWellType.m_Function == ControlWellFunction.ALWAYS )
                        {
                            // This runs after the excludes above, so an ALWAYS control well ends
                            // up with every field acquired whatever the plate map excluded.
                            wellInfo.getExcludedFields().clear();
                        }

                        // Never acquire excludes all fields
                        if ( controlWellType.m_Function == ControlWellFunction.NEVER_RS )
                        {
                            List excludeFields = new ArrayList();
                            excludeFields.add( Integer.valueOf( -1 ) );
                            wellInfo.setExcludedFields( excludeFields );
                        }
                        
                        wellInfo.setControlWellType( (ControlWellType)controlWells.get( wellId ) );
                    }
                    else
                    {
                        // Wells absent from the control map lose any earlier control type, so they
                        // are drawn in the plain well colour again.
                        wellInfo.setControlWellType( null );
                    }
                }
            }
        }
	}
    
    /**
     * Reads the current list reference once. For the four known patterns every plate row and
     * column position is looked up in a map built from that list, and wells without selected
     * fields are dropped.
     */
    public synchronized void updateScanSetupInfoFromGUI( ScanSetupInfo scanSetupInfo )
	{
		Vector 				wellInfoList = _currentWellInfoList;
		WellInfo 			wellInfo = null;
        Vector				selectedWellVector = null;

		if(wellInfoList == null)
		{
			return;
		}
		
		// With no plate config both counts are 0, so the selection comes out empty.
		int plateRow = _plateTypeConfigInfo != null ? _plateTypeConfigInfo.getRows() : 0;
		int plateCol = _plateTypeConfigInfo != null ? _plateTypeConfigInfo.getColumns() : 0;

		selectedWellVector = new Vector();

		// wells keyed by row + 100000 * column
		int key = 0x00000;
	    HashMap selectedWellMap = new HashMap();

	    for ( int i = 0; i < wellInfoList.size(); i++ )
		{
			wellInfo = (WellInfo)wellInfoList.elementAt( i );
			// Example: row 3, column 2 gives key 200003; keys stay distinct while row indices are
			// below 100000.
			selectedWellMap.put( wellInfo.getWellRow() + 100000 * wellInfo.getWellCol(), wellInfo );
		}

		// Row-major order: every column of the first row, then the next row.
		if ( scanSetupInfo.getAcquisitionPattern() == ScanSetupInfo.ACQUISITION_PATTERN_HORIZONTAL_RASTER )	// row by row
		{
			//go through each row
			for ( int i = 0; i < plateRow; i++ )
			{
				for ( int j = 0; j < plateCol; j++ )
				{
					key = i + 100000 * j;
					wellInfo = (WellInfo)selectedWellMap.get( key );

					if ( wellInfo.hasSelectedFields() )
					{
						selectedWellVector.addElement( wellInfo );
					}
				}
			}
		}
		else if ( scanSetupInfo.getAcquisitionPattern() == ScanSetupInfo.ACQUISITION_PATTERN_HORIZONTAL_SERPENTINE )	// serpentine by row
		{
			//go through all selected row
			Vector rows = new Vector();

			for ( int i = 0; i < plateRow; i++ )
			{
				Vector v = new Vector();

				for ( int j = 0; j < plateCol; j++ )
				{
					key = i + 100000 * j;
					wellInfo = (WellInfo)selectedWellMap.get( key );

					if ( wellInfo.hasSelectedFields() )
					{
						v.addElement( wellInfo );
					}
				}

				if ( v.size() > 0 )
				{
					rows.addElement( v );
				}
			}

			//construct the selected row
			for ( int i = 0; i < rows.size(); i++ )
			{
				Vector v = (Vector)rows.elementAt( i );

				// Even positions in the kept rows run forward and odd positions run backward.
				if ( i % 2 == 0 )
				{
					for ( int j = 0; j < v.size(); j++ )
					{
						selectedWellVector.addElement( v.elementAt( j ) );
					}
				}
				else
				{
					if ( v.size() > 0 )
					{
				  		for ( int j = v.size() - 1; j >= 0; j-- )
				    	{
				    		selectedWellVector.addElement( v.elementAt( j ) );
				    	}
					}
				}
			}
		}
		else if ( scanSetupInfo.getAcquisitionPattern() == ScanSetupInfo.ACQUISITION_PATTERN_VERTICAL_RASTER )	// column by column
		{
			// Column-major order: every row of the first column, then the next column.
			for ( int i = 0; i < plateCol; i++ )
			{
				for ( int j = 0; j < plateRow; j++ )
				{
					wellInfo = (WellInfo) ( selectedWellMap.get( j + 100000 * i ) );

					if ( wellInfo.hasSelectedFields() )
					{
						selectedWellVector.addElement( wellInfo );
					}
				}
			}
		}
		else if ( scanSetupInfo.getAcquisitionPattern() == ScanSetupInfo.ACQUISITION_PATTERN_VERTICAL_SERPENTINE )	// serpentine by column
		{
			//go through all selected col
			Vector cols = new Vector();

			for ( int i = 0; i < plateCol; i++ )
			{
				Vector v = new Vector();

				for ( int j = 0; j < plateRow; j++ )
				{
					key = j + 100000 * i;
					wellInfo = (WellInfo)selectedWellMap.get( key );

					if ( wellInfo.hasSelectedFields() )
					{
						v.addElement( wellInfo );
					}
				}

				if ( v.size() > 0 )
				{
					cols.addElement( v );
				}
			}

			//construct the selected col
			for ( int i = 0; i < cols.size(); i++ )
			{
				Vector v = (Vector)cols.elementAt( i );

				if ( i % 2 == 0 )
				{
					for ( int j = 0; j < v.size(); j++ )
					{
						selectedWellVector.addElement( v.elementAt( j ) );
					}
				}
				else
				{
					if ( v.size() > 0 )
					{
						for ( int j = v.size() - 1; j >= 0; j-- )
						{
							selectedWellVector.addElement( v.elementAt( j ) );
						}
					}
				}
			}
		}

        // Outside a mini scan, each selected well's panels are sorted by a field setup model of
        // the current protocol; during a mini scan their order is left as it is.
        if ( !NonProtocolModel.getInstance().isMiniScanInProgress() )
        {
            FieldSetupModel fieldSetupModel = new FieldSetupModel(ProtocolConfig.getCurrentProtocol());
            
            for ( int i = 0 ; i < selectedWellVector.size() ; i++ )
            {
                wellInfo = (WellInfo)selectedWellVector.elementAt( i );
                
                fieldSetupModel.sortFields(wellInfo.getCCDPanelVector());
            }
        }
		
		// Replaces the scan setup's selection; a pattern outside the four handled here gives an
		// empty list.
		scanSetupInfo.setSelectedWellInfoList(selectedWellVector);
	}

	private void _initWellVector()
	{
		// The template must be taken before the list is replaced, or the rebuild would lose the
		// previous panel layout.
		if(_plateTypeConfigInfo != null && _plateTypeConfigInfo.getPlateType() != null 
			&& _currentWellInfoList != null && _currentWellInfoList.size() > 0 )
		{
			_firstWellInfo = _currentWellInfoList.elementAt( 0 );
		}

		// A new vector is created, so any holder of the old list keeps the old wells.
		_currentWellInfoList = new Vector<WellInfo>();

        _buildWellInfoList(_currentWellInfoList);
	}

    
	private void _buildWellInfoList(Vector<WellInfo> wellInfoList)
	{
		if ( _plateTypeConfigInfo == null )
		{
			return;
		}

		int plateRow = _plateTypeConfigInfo.getRows();
		int plateCol = _plateTypeConfigInfo.getColumns();

		float offsetX_um = _plateTypeConfigInfo.getWellOriginX_um();
		float offsetY_um = _plateTypeConfigInfo.getWellOriginY_um();
		
		// With Y not inverted the origin is measured from the slide bottom, and the negated row
		// step below moves later rows downward.
		if ( BoxerAppWindow.isReady() && !BoxerAppWindow.getSharedInstance().isYAxisInverted() )
		{
			offsetY_um = _slideHeight - _plateTypeConfigInfo.getWellOriginY_um();
		}
		
		float deltaX_um = _plateTypeConfigInfo.getWellSpacingX_um();
		float deltaY_um = _plateTypeConfigInfo.getWellSpacingY_um();

		// A single row or column has no spacing in that direction; if either step is zero, both
		// are replaced by the well size. These steps are stored on each well, while positions
		// advance by the configured spacing.
		if ( plateRow == 1 ) deltaY_um = 0;
		if ( plateCol == 1 ) deltaX_um = 0;

		if ( deltaX_um == 0 ||  deltaY_um == 0 )
		{
			deltaX_um = _plateTypeConfigInfo.getWellSizeX_um();
			deltaY_um = _plateTypeConfigInfo.getWellSizeY_um();
		}

		float wellSizeX_um = _plateTypeConfigInfo.getWellSizeX_um();
		float wellSizeY_um = _plateTypeConfigInfo.getWellSizeY_um();

		// 0 = round, 1 = square
		int wellShape = WellInfo.WELL_SHAPE_CIRCULAR;

		// A shape string matching neither name keeps the circular default.
		if ( _plateTypeConfigInfo.getPlateShape() != null )
		{
			if ( _plateTypeConfigInfo.getPlateShape().equalsIgnoreCase( PlateTypeConfigInfo.PLATE_SHAPE_CIRCULAR_STRING ) )
			{
				wellShape = WellInfo.WELL_SHAPE_CIRCULAR;
			}
			else if ( _plateTypeConfigInfo.getPlateShape().equalsIgnoreCase( PlateTypeConfigInfo.PLATE_SHAPE_SQUARE_STRING ) )
			{
				wellShape = WellInfo.WELL_SHAPE_SQUARE;
			}
		}
		
		// Example: spacing 9000 with Y not inverted gives a step of -9000, so each row's centre Y
		// is 9000 less than the row before.
		double yCoord = (double)_plateTypeConfigInfo.getWellSpacingY_um();
		
		if ( BoxerAppWindow.isReady() && !BoxerAppWindow.getSharedInstance().isYAxisInverted() )
		{
			yCoord *= -1;
		}

		for ( int i = 0; i < plateRow; i++ ) //y
		{
			float xcoord = offsetX_um;

			for ( int j = 0; j < plateCol; j++ ) //x
			{
				WellInfo wellInfo = new WellInfo();

				/*
				 * set physical x and y position of the entire well
				 */
				wellInfo.setNominalCenterPositionX_um(xcoord);
				wellInfo.setNominalCenterPositionY_um(offsetY_um);
				wellInfo.setWellColLabel(PlateUtility.getPlateColumnLabel(j));
				wellInfo.setWellRowLabel(PlateUtility.getPlateRowLabel(i));
				wellInfo.setWellCol(j);
				wellInfo.setWellRow(i);
				wellInfo.setWellSpacingY_um(deltaY_um);
				wellInfo.setWellSpacingX_um(deltaX_um);
				wellInfo.setInternalWellWidth_um(wellSizeX_um);
				wellInfo.setInternalWellHeight_um(wellSizeY_um);
				wellInfo.setWellShape(wellShape);

				// Example: template actual centre X 9050 and nominal 9000 give +50, which is added
				// to this well's nominal X.
				if ( _firstWellInfo != null )
				{
					wellInfo.setNumberOfCCDCols( _firstWellInfo.getNumberOfCCDCols() );
					wellInfo.setNumberOfCCDRows( _firstWellInfo.getNumberOfCCDRows() );

					// this is space between individual well replicates
					wellInfo.setPanelSpaceX( _firstWellInfo.getPanelSpaceX() );
					wellInfo.setPanelSpaceY( _firstWellInfo.getPanelSpaceY() );

					double deltaXPosition = _firstWellInfo.getCenterPositionX_um() - _firstWellInfo.getNominalCenterPositionX_um();
					double deltaYPosition = _firstWellInfo.getCenterPositionY_um() - _firstWellInfo.getNominalCenterPositionY_um();

					wellInfo.setCenterPositionX_um( wellInfo.getNominalCenterPositionX_um() + deltaXPosition );
					wellInfo.setCenterPositionY_um( wellInfo.getNominalCenterPositionY_um() + deltaYPosition );

					//set physical x and y position of each individual well replicate
					Vector ccdPanelVector = _firstWellInfo.getCCDPanelVector();

					if ( ccdPanelVector != null )
					{
						Vector newCCDPanelVector = new Vector();

						// Each panel keeps its offset from the template's nominal centre,
						// re-anchored on this well's nominal centre, and its field index is its
						// position in the template vector.
						for ( int m = 0; m < ccdPanelVector.size(); m++ )
						{
                            CCDPanelInfo ccdPanelInfo = (CCDPanelInfo)ccdPanelVector.elementAt( m );

							double deltaXPos = ccdPanelInfo.getPanelCenterPositionX() - _firstWellInfo.getNominalCenterPositionX_um();
							double deltaYPos = ccdPanelInfo.getPanelCenterPositionY() - _firstWellInfo.getNominalCenterPositionY_um();

							CCDPanelInfo newCCDPanelInfo = new CCDPanelInfo();	//new building block
							newCCDPanelInfo.setPanelCenterPositionX( wellInfo.getNominalCenterPositionX_um() + deltaXPos );
							newCCDPanelInfo.setPanelCenterPositionY( wellInfo.getNominalCenterPositionY_um() + deltaYPos );
							newCCDPanelInfo.setFieldIndex( m );
							newCCDPanelVector.addElement( newCCDPanelInfo );
						}
						wellInfo.setCCDPanelVector( newCCDPanelVector );
					}
				}

				// Wells are appended row-major, so a well's index is row * columns + column.
				wellInfoList.addElement(wellInfo);

				xcoord += _plateTypeConfigInfo.getWellSpacingX_um();
			}

			offsetY_um += yCoord;
		}
	}
}
