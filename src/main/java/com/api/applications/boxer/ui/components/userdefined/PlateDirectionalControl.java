/*
 * Lays out four arrow buttons from left to right (left, up, down, right), each of which calls
 * MoveStageAction.exec with its direction. The move type is read from the modifier keys of each
 * click, so the size of the step is chosen at click time. setEnabled is overridden to pass the
 * state on to the buttons, and lockUI and unlockUI both go through it.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.ui.actions.MoveStageAction;
import com.api.applications.boxer.ui.actions.MoveStageAction.MoveDirection;
import com.api.applications.boxer.ui.actions.MoveStageAction.MoveType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Tool bar control with four arrow buttons that move the stage across the plate: one camera
 * field per click, one well spacing with CTRL held, a tenth of a field with SHIFT held.
 */
@SuppressWarnings("serial")
public class PlateDirectionalControl extends JPanel
{
	/**
	 * Kept so setEnabled can reach every button; it holds them in layout order.
	 */
	private final JButton[] m_Buttons;

	public PlateDirectionalControl()
	{
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		m_Buttons = new JButton[] {
			_createButton(BasicArrowButton.WEST, MoveDirection.LEFT, "Move the stage left"),
			_createButton(BasicArrowButton.NORTH, MoveDirection.UP, "Move the stage up"),
			_createButton(BasicArrowButton.SOUTH, MoveDirection.DOWN, "Move the stage down"),
			_createButton(BasicArrowButton.EAST, MoveDirection.RIGHT, "Move the stage right")
		};
		for (JButton button : m_Buttons)
		{
			add(button);
		}
	}

	private JButton _createButton(int arrowDirection, final MoveDirection moveDirection, String toolTip)
	{
		JButton button = new BasicArrowButton(arrowDirection);
		// The same 22 pixel size for preferred, minimum and maximum, so BoxLayout neither
		// stretches nor shrinks the buttons.
		Dimension size = new Dimension(22, 22);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		button.setMaximumSize(size);
		// Not focusable, so a click leaves keyboard focus where it was.
		button.setFocusable(false);
		button.setToolTipText("<HTML>" + toolTip + " by one field.<BR>CTRL+click = one well, SHIFT+click = a tenth of a field");
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				MoveType type = MoveType.NORMAL;
				// CTRL is tested first, so CTRL+SHIFT+click gives a LARGE (one well) move, not a
				// SMALL one.
				if ((event.getModifiers() & ActionEvent.CTRL_MASK) != 0)
				{
					type = MoveType.LARGE;
				}
				else if ((event.getModifiers() & ActionEvent.SHIFT_MASK) != 0)
				{
					type = MoveType.SMALL;
				}
				MoveStageAction.exec(moveDirection, type);
			}
		});
		return button;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Disabling the panel does not disable its children in Swing, so each button is set too.
		for (JButton button : m_Buttons)
		{
			button.setEnabled(enabled);
		}
	}

	/**
	 * Disables the stage moves.
	 */
	public void lockUI()
	{
		setEnabled(false);
	}

	/**
	 * Enables the stage moves again, undoing {@link #lockUI()}.
	 */
	public void unlockUI()
	{
		setEnabled(true);
	}
}
