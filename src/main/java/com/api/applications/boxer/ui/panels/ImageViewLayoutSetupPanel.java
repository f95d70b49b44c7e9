package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.events.ImageViewLayoutSetupEvent;
import com.api.applications.boxer.listeners.ImageViewLayoutSetupEventListener;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.framework.util.Debug;
import com.api.iwl.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;


public class ImageViewLayoutSetupPanel extends JPanel {

    //////////////////////////////////////////////////////////////
    // Member variables
    //

	private JLabel                    m_StatusLabel  = null;
	private PaintingComponent         m_Canvas = null;

	// The number of rows and columns of the image view layout grid
	private int      m_Rows     , m_Cols;

	// Colours used to draw on the canvas
	private final Color    m_DeActiveColor = Color.LIGHT_GRAY;   
	private final Color    m_ActiveColor = Color.GREEN;   
	private final Color    m_LabelColor = Color.RED.darker();   

	// An array of rectangles that is drawn on the canvas
	private RectUnit             m_RectList[][];

	private final float            m_Scale = 0.05f;

	// Layout changed event listener vector
	private Vector<ImageViewLayoutSetupEventListener>  m_EventListeners = null;


	//////////////////////////////////////////////////////////////
	// Constructor Of Class
	//
	public ImageViewLayoutSetupPanel (int rows, int cols) {
		
		super(true);

		// Default preferred size
		setPreferredSize(new Dimension(400, 400));

		m_Rows = rows;
		m_Cols = cols;

		// Create an array of rectangles that we will draw
		m_RectList = new RectUnit[rows][cols];
		for(int i=0;i<rows;i++) {
			for(int j=0;j<cols;j++) {
				m_RectList[i][j] = new RectUnit();
			}
		}

		setLayout(new BorderLayout());
		setBorder(GuiUtil.etchedBorder);

		m_StatusLabel = new IUIStatusLabel("Select rows and columns using mouse...");
		Font font = new Font("Dialog", Font.BOLD, 12);
		m_StatusLabel.setFont(font);
		add(m_StatusLabel, BorderLayout.SOUTH);

		m_Canvas = new PaintingComponent();
		add(m_Canvas, BorderLayout.CENTER);

		m_EventListeners = new Vector<ImageViewLayoutSetupEventListener>();
	}

	//////////////////////////////////////////////////////////////
	// refresh
	//   - rebuilds the grid for a new number of rows and columns
	//
	public void refresh(int rows, int cols) {

		Debug.debug("Executing the refresh method in layout dialog... \n");

		m_Rows = rows;
		m_Cols = cols;

		// 32 pixels per cell, plus the two margin cells, e.g. 4 x 6 gives 256 x 192.
		setPreferredSize(new Dimension(32*(cols+2), 32*(rows+2)));

		// A new array is built, so active flags and positions from the old grid are dropped until
		// the next paint and drag.
		m_RectList = new RectUnit[m_Rows][m_Cols];
		for(int i=0; i<m_Rows; i++) {
			for(int j=0; j<m_Cols; j++) {
				m_RectList[i][j] = new RectUnit();
			}
		}

		m_StatusLabel.setText("Select rows and columns using mouse ...");
			
		repaint();
	}


	//////////////////////////////////////////////////////////////
	// refreshActive
	//   - marks the top-left rows x cols cells as active
	//
	public void refreshActive(int rows, int cols) {
		// Only cells within the current grid are touched; values of rows or cols larger than the
		// grid simply mark every cell.
		for(int i=0; i<m_Rows; i++) {
			for(int j=0; j<m_Cols; j++) {
				if((i < rows) && (j < cols)) {
					m_RectList[i][j].isActive = true;
				} else {
					m_RectList[i][j].isActive = false;
				}
			}
		}
		repaint();
	}

	//////////////////////////////////////////////////////////////
	// addImageViewLayoutSetupEventListener
	//
	public synchronized void
	addImageViewLayoutSetupEventListener (ImageViewLayoutSetupEventListener listener) {
		m_EventListeners.addElement(listener);
	}
	
	//////////////////////////////////////////////////////////////
	// removeImageViewLayoutSetupEventListener
	//
	public synchronized void
	removeImageViewLayoutSetupEventListener (ImageViewLayoutSetupEventListener listener) {
		m_EventListeners.removeElement(listener);
	}
	
	//////////////////////////////////////////////////////////////
	// _notifyEvent
	//   - notifies all registered listeners of a layout change
	//
	private void _notifyEvent (ImageViewLayoutSetupEvent event) {
		
		// Prevent deadlock and concurrent modification exception 
		Vector notifyList;
		
		// The copy is taken under the lock and listeners are called outside it, so a listener may
		// add or remove listeners without deadlock or concurrent modification.
		synchronized(this) {
			notifyList = (Vector) m_EventListeners.clone();
		}
		
		for(int i = 0; i < notifyList.size(); ++i) {
			ImageViewLayoutSetupEventListener listener = 
				(ImageViewLayoutSetupEventListener) notifyList.elementAt(i);

			// Notify to the listener
			listener.layoutChanged(event);
		}
	}

	// *****************************************************
	// This class represents a rectangle that can be painted onto the canvas
    // Each rectangle coordinate is positioned when painting the component
	// *****************************************************
	private class RectUnit {
		

		public RectUnit () {
		}

		// This method is used to determine if a point is inside the rectangle
		public boolean isInsideRect(int x, int y) {
			if (x > StartX && x < StartX + Width) {
				if(y > StartY && y < StartY + Height) {
					return true;
				}
			}
			return false;
		}

		// This method is used to determine if a point lies below and to the right of the rectangle's origin
		public boolean isRectInRange(int x, int y) {
			// True when the point is strictly below and right of the cell's top-left corner, even
			// if outside the cell.
			if(StartX < x && StartY < y) {
				return true;
			}
			return false;
		}

		public int StartX = 0  ;
		public int StartY = 0  ;
		public int Width  = 0  ;
		public int Height = 0  ;
		public boolean isActive = false    ;
		public int Row = 0    ;
		public int Col = 0    ;
	}

	// *****************************************************
	// It is here that we do the main drawing onto the canvas
	// *****************************************************	
	private class PaintingComponent
		extends JComponent
		implements MouseListener, MouseMotionListener {

			private int m_CurrentRow;
			private int m_CurrentCol;

		public PaintingComponent() {
			addMouseListener(this);
			addMouseMotionListener(this);
		}


		protected void paintComponent(Graphics g) {
			int width  = getWidth();
			int height = getHeight();


			// Two extra cell widths are left free, one on each side; the left one holds the row
			// numbers and the top one the column numbers. For example, width 400 and 8 columns
			// gives cells 40 pixels wide.
			int cellWidth =  width  / (m_Cols+2);
			int cellHeight = height / (m_Rows+2);

			Debug.debug("Width = " + width + ", Height = " + height + 
					", rows = " + m_Rows + ", cols = " + m_Cols);

			Graphics2D g2d = (Graphics2D)g;
			GuiUtil.antiAlias(g2d);

			g2d.setColor(m_LabelColor);
			Font smallfont = IUIResources.getStandardFont(
					IUIResources.StandardFont.DEFAULT_M2);
			g2d.setFont(smallfont);

			// Draw the row and col numbers first
			int currentX = cellWidth;
			int currentY = cellHeight;
			for(int i=0;i<m_Cols;i++) {
				g2d.drawString("" + (i+1), currentX+(cellWidth/3), 10);
				currentX += cellWidth;
			}

			for(int i=0;i<m_Rows;i++) {
				// Two-digit row numbers start further left so they fit inside the left margin.
				if(i < 9)
					g2d.drawString("" + (i+1), 10, currentY+(int)(cellHeight/1.5f));
				else
					g2d.drawString("" + (i+1), 5, currentY+(int)(cellHeight/1.5f));
				currentY += cellHeight;
			}

			// create and draw the rect list;
			currentX = cellWidth;
			currentY = cellHeight;
			for(int i=0; i<m_Rows; i++) {
				for(int j=0; j<m_Cols; j++) {
					// Cell positions are only known after a paint, so hit tests in _checkStatus
					// use the geometry from the last paint.
					m_RectList[i][j].Col = j+1;
					m_RectList[i][j].Row = i+1;
					m_RectList[i][j].Width = cellWidth;
					m_RectList[i][j].Height = cellHeight;
					m_RectList[i][j].StartX = currentX;
					m_RectList[i][j].StartY = currentY;
					
					_drawRect(g, m_RectList[i][j]);
					currentX += cellWidth;
				}
				currentY += cellHeight;
				currentX = cellWidth;
			}


		}

		private void _drawRect (Graphics g, RectUnit rect) {
            
			if(rect.isActive) {
                g.setColor(m_ActiveColor);
			} else {
				g.setColor(m_DeActiveColor);
			}
			// Each cell is inset by 5% on every side to leave a gap between cells; a 40-pixel cell
			// leaves a 36-pixel block at offset 2.
			int dx = (int)(rect.Width*m_Scale);
			int dy = (int)(rect.Height*m_Scale);
			g.fill3DRect(rect.StartX+dx, 
					rect.StartY+dy, 
					rect.Width- dx*2, 
					rect.Height- dy*2, 
					true
					);
		}


		//******************************************************************
		// Implementation of the MouseListener and MouseMotionListener interfaces
		//******************************************************************
	
		public void mousePressed(MouseEvent e) {
			// Resetting here keeps a press that hits no cell from reusing the previous drag's
			// selection.
			m_CurrentRow = 0;
			m_CurrentCol = 0;
			_checkStatus(e);		
		}

		public void mouseDragged(MouseEvent e) {
			_checkStatus(e);
		}

		public void mouseReleased(MouseEvent e) {

			ImageViewLayoutSetupEvent event;

			int cols = m_Cols;
			int rows = m_Rows;
			// Values are clamped to 1..rows and 1..cols, so a release outside the grid still
			// reports at least a 1 x 1 layout.
			if(m_CurrentCol < 1) 
				m_CurrentCol = 1;
			if(m_CurrentCol > cols) 
				m_CurrentCol = cols;
			if(m_CurrentRow < 1) 
				m_CurrentRow = 1;
			if(m_CurrentRow > rows) 
				m_CurrentRow = rows;

			// Listeners receive rows first, then columns.
			event = new ImageViewLayoutSetupEvent(m_CurrentRow, m_CurrentCol);
			// Notify the event
			_notifyEvent(event);
		}


		public void mouseMoved (MouseEvent e) {}
		public void mouseClicked(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}


		// This is where we evaluate what has happened to the mouse, and update our 
		// rectangle and repaint the canvas appropriately
		private void _checkStatus(MouseEvent e) {
			// Get the mouse positions where the events happened
			int x = e.getX();
			int y = e.getY();

			for(int i=0; i<m_Rows; i++) {
				// Every cell whose origin lies above and left of the pointer is marked active, so
				// the active cells always form a top-left block ending at the cell under the
				// pointer.
				for(int j=0; j<m_Cols; j++) {
					if(m_RectList[i][j].isRectInRange(x,y)) {
						m_RectList[i][j].isActive = true;
					} else { 
						m_RectList[i][j].isActive = false;
					}
					// Bounds are strict, so a point exactly on a cell edge matches no cell and
					// leaves the current row and column as they were.
					if(m_RectList[i][j].isInsideRect(x,y)) {
						m_CurrentRow = m_RectList[i][j].Row;
						m_CurrentCol = m_RectList[i][j].Col;
					}
				}
			}

			// Clamp to the bottom row and right column when the mouse is beyond the grid
			if(m_RectList[m_Rows-1][0].isActive) {
				m_CurrentRow = m_Rows;
				for(int j=0; j<m_Cols; j++) {
					if(m_RectList[m_Rows-1][j].isActive) {
						m_CurrentCol = j+1;
					}
				}
			}
			if(m_RectList[0][m_Cols-1].isActive) {
				m_CurrentCol = m_Cols;
				for(int i=0; i<m_Rows; i++) {
					if(m_RectList[i][m_Cols-1].isActive) {
						m_CurrentRow = i+1;
					}
				}
			}
			// Cell 0,0 is inactive only when the pointer is above or left of the grid, which
			// cancels the selection.
			if(!m_RectList[0][0].isActive) {
				m_CurrentRow = 0;
				m_CurrentCol = 0;
			}

			m_StatusLabel.setText(m_CurrentRow + " rows, " + m_CurrentCol + " columns");
			// Next, repaint the canvas.
			repaint();					
		}

	}

}
