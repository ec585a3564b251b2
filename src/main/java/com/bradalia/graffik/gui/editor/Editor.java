/*
 * Edits one controller/axis pair: an InterfacePanel sits beside a vertical RangeSlider for the Y
 * window and above a horizontal RangeSlider for the X window. Slider positions become a grid
 * minimum and range. The X values go to static GridCanvas state shared by all editors; the Y
 * values go to this panel's own grid. A press between the two thumbs starts a whole-window drag:
 * checkSliderDrag on press, dragSliderRange on each drag, cleared on release. A static list of
 * every editor lets X changes be copied to all of them and lets resetLimits re-arm the full-range
 * reset that limitScale applies when the panel is shown.
 */
package com.bradalia.graffik.gui.editor;

import com.bradalia.graffik.gui.editor.layers.GridCanvas;
import com.bradalia.graffik.gui.editor.layers.InterfacePanel;
import com.bradalia.graffik.helpers.slider.RangeSlider;
import com.bradalia.graffik.models.GeneralInterface;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

public class Editor extends JPanel {

	/**
	 * Each constructor adds its Editor here; the static update methods and resetLimits walk this
	 * list.
	 */
	private static ArrayList<Editor> editorList = new ArrayList<Editor>();

	private int controller;
	private int axis;

	public static ArrayList<Editor> getList() {
		return editorList;
	}

	/**
	 * Editor panel for a single axis - contains and controls InterfacePanel
	 */
	InterfacePanel interfacePanel;
	Editor editor = this;

	public void resizeSplinePanel() {
		interfacePanel.updateSize();
	}

	public InterfacePanel getInterface() {
		return interfacePanel;
	}
	
	private final RangeSlider rangeSliderX = new RangeSlider();
	private final RangeSlider rangeSliderY = new RangeSlider();
	/**
	 * True only while a press that began strictly between the two thumbs is held. lastDragVal is
	 * the slider value under the mouse at the last press or drag.
	 */
	private boolean draggingRange;
	private int lastDragVal;
	/**
	 * While set, the next componentShown resets both sliders to their full span once limits exist;
	 * it starts true so the first showing does this.
	 */
	private boolean limitsJustSet;
	
	public Editor(int _controller, int _axis) {
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				limitScale();
			}
		});
		
		controller = _controller;
		axis = _axis;

		editorList.add(this);

		setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		setLayout(new MigLayout("", "[25][537px,grow]",
				"[414px,grow][25]"));

		interfacePanel = new InterfacePanel(controller, axis);

		interfacePanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				interfacePanel.updateSize();
			}
		});
		add(interfacePanel, "cell 1 0,grow");
		
		limitsJustSet = true;

		rangeSliderY.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (draggingRange) {
					dragSliderRange(rangeSliderY, e);
				}

				// This runs on every drag, not only window drags, so moving a single thumb also
				// updates the grid live.
				updateGridVals(rangeSliderY);
			}
		});

		rangeSliderY.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				checkSliderDrag(rangeSliderY, e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				draggingRange = false;
			}
		});

		rangeSliderY.setOrientation(SwingConstants.VERTICAL);
		rangeSliderY.setFocusable(false);
		rangeSliderY.setValue(rangeSliderY.getMinimum());
		rangeSliderY.setUpperValue(rangeSliderY.getMaximum());
		add(rangeSliderY, "cell 0 0,grow");

		rangeSliderX.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (draggingRange) {
					dragSliderRange(rangeSliderX, e);
				}

				updateGridVals(rangeSliderX);
			}
		});

		rangeSliderX.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// On release the X window is copied to every editor, including this one, so all
				// axes share the same time span. The Y slider is not synchronised because each
				// panel has its own Y grid.
				int upper = rangeSliderX.getUpperValue();
				int lower = rangeSliderX.getValue();

				for (Editor i : editorList) {
					RangeSlider thisSlider = i.rangeSliderX;
					thisSlider.setUpperValue(upper);
					thisSlider.setValue(lower);
				}
				updateXGridVals();
				draggingRange = false;
			}

			@Override
			public void mousePressed(MouseEvent e) {
				checkSliderDrag(rangeSliderX, e);
			}
		});
		rangeSliderX.setFocusable(false);
		rangeSliderX.setValue(rangeSliderX.getMinimum());
		rangeSliderX.setUpperValue(rangeSliderX.getMaximum());
		add(rangeSliderX, "cell 1 1,grow");
	}

	/**
	 * Finds the pixel positions of the inner edges of the thumbs and starts a window drag only if
	 * the press falls strictly between them. Example: width 220, thumb 20, maximum 100, values
	 * 20–80 give a track of 10..210 and edges at 60 and 160; a press at x=100 starts a drag.
	 */
	private void checkSliderDrag(RangeSlider s, MouseEvent e) {
		boolean isHoriz = s.getOrientation() == SwingConstants.HORIZONTAL;

		int mousePx = isHoriz ? e.getX() : e.getY();
		draggingRange = false;

		float thumbRadius = (float) (s.getThumbSize().getWidth() / 2);
		float minPx = thumbRadius;
		float maxPx = isHoriz ? s.getWidth() - thumbRadius : s.getHeight()
				- thumbRadius;
		float range = maxPx - minPx;

		int lowVal = s.getValue();
		int highVal = s.getUpperValue();

		float lowPct = lowVal / (float) s.getMaximum();
		float highPct = highVal / (float) s.getMaximum();

		// A vertical slider grows upward while pixels grow downward, so the low and high fractions
		// are mirrored and swapped.
		if (!isHoriz) {
			float newLowPct = 1 - highPct;
			float newHighPct = 1 - lowPct;
			lowPct = newLowPct;
			highPct = newHighPct;
		}

		float lowPx = lowPct * range + minPx + thumbRadius;
		float highPx = highPct * range + minPx - thumbRadius;

		if (mousePx > lowPx && mousePx < highPx) {
			draggingRange = true;
			lastDragVal = getMouseSlideVal(s, e);
		}
	}

	/**
	 * Moves both thumbs by the value change since the last event. If either end would leave its
	 * bounds, nothing moves, but lastDragVal still advances, so the rejected motion is dropped
	 * rather than stored up.
	 */
	private void dragSliderRange(RangeSlider s, MouseEvent e) {
		int thisVal = getMouseSlideVal(s, e);
		int diff = thisVal - lastDragVal;

		int newLow = s.getValue() + diff;
		int newHigh = s.getUpperValue() + diff;

		if (newLow >= s.getMinimum() && newHigh <= s.getMaximum()) {
			s.setValue(newLow);
			s.setUpperValue(newHigh);
		}

		lastDragVal = thisVal;
	}

	/**
	 * Maps a mouse pixel to a slider value by scaling by getMaximum alone, with no clamping. On a
	 * 220px horizontal slider with a 20px thumb, x=110 gives (110-10)/200*100 = 50; a press
	 * outside the track gives a value below zero or above the maximum.
	 */
	private int getMouseSlideVal(RangeSlider s, MouseEvent e) {
		float thumbRadius = (float) (s.getThumbSize().getWidth() / 2);
		float minPx = thumbRadius;
		int mouseVal;

		if (s.getOrientation() == SwingConstants.HORIZONTAL) {
			float maxPx = s.getWidth() - thumbRadius;
			float range = maxPx - minPx;

			mouseVal = (int) ((e.getX() - minPx) / range * s.getMaximum());
		} else {
			float maxPx = s.getHeight() - thumbRadius;
			float range = maxPx - minPx;
			float pct = 1 - ((e.getY() - minPx) / range);
			mouseVal = (int) (pct * s.getMaximum());
		}
		return mouseVal;
	}

	
	public static void updateAllGridVals() {
		updateXGridVals();
		updateYGridVals();
	}

	public static void updateXGridVals() {

		for (Editor i : editorList) {

			i.updateGridVals(i.rangeSliderX);
		}
	}

	public static void updateYGridVals() {

		for (Editor i : editorList) {
			i.updateGridVals(i.rangeSliderY);
		}
	}

	/**
	 * Turns slider values into a grid minimum and range. X uses the shared GridCanvas bound with
	 * steps of 1000; Y uses this panel's grid bound with steps of 100. Example: bound 60000, 6
	 * lines, values 25–75 of 100 give a minimum of 15000 and a range of 30000, which is already a
	 * multiple of 6000.
	 */
	private void updateGridVals(RangeSlider s) {

		boolean isHoriz = s.getOrientation() == SwingConstants.HORIZONTAL;

		float bound; // may be negative or positive
		int increment; // millisecond or percentage increment
		int lineCount;

		if (isHoriz) {
			bound = GridCanvas.getBoundX();
			increment = 1000;
			lineCount = GridCanvas.getVertLineCount();
		} else {
			bound = interfacePanel.getGrid().getBoundY();
			increment = 100;
			lineCount = GridCanvas.getHorizLineCount();
		}

		int rangeRound = increment * lineCount;

		// visible range is rounded to a multiple of increment * lineCount
		int newMin, newRange;
		
		// With a negative bound the fraction is mirrored, so a low thumb at the minimum maps to
		// the bound itself.
		if(bound >= 0)
			newMin = Math.round(bound * ((float) s.getValue() / (float) s.getMaximum()));
		else
			newMin = Math.round(bound * (1 - ((float) s.getValue() / (float) s.getMaximum())));

		newRange = (int) Math
				.ceil(bound	* ((float) (s.getUpperValue() - s.getValue()) / (float) s
								.getMaximum()));

		newRange = Math.round((float) newRange / (float) rangeRound) * rangeRound;
		
		// A range that rounds to zero becomes one full step of increment times line count, so the
		// grid never collapses. abs then keeps the range positive when the bound is negative.
		newRange = newRange == 0 ? rangeRound : newRange;
		
		newRange = Math.abs(newRange);

		// With both thumbs at their ends the exact full span is used, unrounded, starting at 0 or
		// at a negative bound.
		if (s.getUpperValue() == s.getMaximum()
				&& s.getValue() == s.getMinimum()) {
			newMin = bound > 0 ? 0 : (int) bound;
			newRange = (int) Math.abs(bound);

		} else if (s.getUpperValue() == s.getMaximum()) {
			newMin = bound > 0 ? (int) (bound - newRange) : -newRange;

		} else if (s.getValue() == s.getMinimum()) {
			newMin = bound > 0 ? 0 : (int) bound;
		}
		

		if (isHoriz) {
			GridCanvas.setMinX(newMin);
			GridCanvas.setRangeX(newRange);
		} else {
			interfacePanel.getGrid().setMinY(newMin);
			interfacePanel.getGrid().setRangeY(newRange);
		}
		
		// Key points are recomputed after the grid changes so they are redrawn against the new
		// window.
		interfacePanel.updateKeyPoints();
	}

	/**
	 * Acts only while limitsJustSet is true and GeneralInterface.Limits reports limits as set. It
	 * resets Y and then X to full span and recomputes each grid. Clearing the flag afterwards
	 * keeps later showings from discarding the user's zoom.
	 */
	private void limitScale(){

		if(limitsJustSet && GeneralInterface.Limits.getLimitsSet()){
			for(int i = 0; i < 2; i ++){
				RangeSlider s;
				if(i==0)
					s = rangeSliderY;
				else
					s = rangeSliderX;
				s.setUpperValue(s.getMaximum());
				s.setValue(s.getMinimum());
				updateGridVals(s);
			}
			limitsJustSet = false;
		}

	}
	
	/**
	 * Re-arms the full-span reset on every registered editor, to take effect at each one's next
	 * componentShown.
	 */
	public static void resetLimits(){
		for(int i = 0; i < editorList.size(); i ++){
			editorList.get(i).limitsJustSet = true;
		}
	}
}
