/*
 * Models a linear camera rail as a slider plus number fields for rail length, the two center
 * offsets, cart width and buffer distance, and keeps the inherited VirtualLimits ranges in step
 * with them. The slider value is used as a fraction of the travel range (rail minus cart).
 * updateFromSlider turns that fraction into negRange and posRange, and updateSliderFromModel turns
 * them back into a fraction. Each field's accept method clamps its input, writes the model,
 * rewrites the fields and moves the slider. getCurSteps and getEndSteps turn the buffered position
 * and travel into motor steps.
 */
package com.bradalia.graffik.gui.main.limits.virtual;

import com.bradalia.graffik.helpers.DPFormattedNumberField;
import com.bradalia.graffik.models.MotorModel;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class LinearLimitsPanel extends VirtualLimits {

	/**
	 * The range state is the inherited VirtualLimits fields; model is only another reference to
	 * this panel.
	 */
	private VirtualLimits model = this;
	private DPSlider slider;
	private DPFormattedNumberField railLengthField;
	private DPFormattedNumberField negRangeField;
	private DPFormattedNumberField posRangeField;
	private DPFormattedNumberField cartWidthField;
	private JLabel lblRailLength;
	private JLabel lblPositiveOffset;
	private JLabel lblNegativeOffset;
	private JLabel lblRigPosition;
	private final Dimension fieldSize = new Dimension(50, 20);
	private final float DEFAULT_RAIL_LENGTH = 30.0f;
	/**
	 * acceptRail raises any rail length below 18 to 18, so entering 12 gives 18.
	 */
	private final int MIN_RAIL_LENGTH = 18;
	private JPanel sliderContainer;
	private JPanel fieldsPanel;
	private JLabel lblCartWidth;
	/**
	 * Clearance kept at each end of travel. acceptBuffer clamps it to between 0 and (rail - cart)
	 * / 2. It narrows the offset limits in acceptNeg and acceptPos and is subtracted in both step
	 * counts.
	 */
	private float bufferDist;
	private final float DEFAULT_BUFF = 1.0f;
	/**
	 * Cart width preset for the Stage One button, and the initial width.
	 */
	private final float cartOneWidth = 7.0f;
	/**
	 * Cart width preset for the Stage Zero button.
	 */
	private final float cartZeroWidth = 10.0f;
	private final float MIN_CART = 4.0f;
	private JButton btnStageZero;
	private JButton btnStageOne;
	private JLabel lblBuffer;
	private DPFormattedNumberField bufferField;
	private JButton btnNoBuff;
	private JButton btnDefaultBuff;

	/**
	 * Create the panel.
	 */
	public LinearLimitsPanel(MotorModel m) {
		super(m);
		// Refreshes the slider whenever the panel is resized or shown.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent arg0) {
				slider.update();
			}

			@Override
			public void componentShown(ComponentEvent arg0) {
				slider.update();
			}
		});
		setLayout(new MigLayout("", "[grow][100px,grow][500:500][100px,grow][grow]",
				"[grow][][350][][grow]"));

		lblRigPosition = new JLabel("Rig Position");
		add(lblRigPosition, "cell 2 1,alignx center");

		slider = new DPSlider(DEFAULT_RAIL_LENGTH, 450);
		slider.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {
				slider.update();
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				// Dragging writes unclamped offsets into the fields. On release, acceptNegPos
				// reads them back so cart width and buffer clamp the drop point, and the slider
				// snaps to the clamped spot.
				acceptNegPos();
				updateSliderFromModel();
			}

		});
		slider.setFocusable(false);
		slider.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent arg0) {
				// Updates the model and fields continuously while dragging, without buffer
				// clamping.
				updateFromSlider();
			}
		});

		sliderContainer = new JPanel();
		sliderContainer.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		add(sliderContainer, "cell 2 2,grow");
		sliderContainer.setLayout(new CardLayout(0, 0));
		sliderContainer.add(slider);
		slider.setRailLength(DEFAULT_RAIL_LENGTH);

		fieldsPanel = new JPanel();
		add(fieldsPanel, "cell 2 3,grow");
		fieldsPanel.setLayout(new MigLayout("", "[grow][100px][100px,grow][100px][grow]",
				"[][][][][][][][]"));

		lblNegativeOffset = new JLabel("- Center Offset");
		fieldsPanel.add(lblNegativeOffset, "cell 1 0,alignx center");

		lblRailLength = new JLabel("Rail Length");
		fieldsPanel.add(lblRailLength, "cell 2 0,alignx center");

		lblPositiveOffset = new JLabel("+ Center Offset");
		fieldsPanel.add(lblPositiveOffset, "cell 3 0,alignx center");

		negRangeField = new DPFormattedNumberField(DPFormattedNumberField.Type.FLOAT);
		fieldsPanel.add(negRangeField, "cell 1 1,alignx center");
		negRangeField.setPreferredSize(fieldSize);
		negRangeField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				acceptNeg();
			}
		});

		railLengthField = new DPFormattedNumberField(DPFormattedNumberField.Type.FLOAT);
		fieldsPanel.add(railLengthField, "cell 2 1,alignx center");
		railLengthField.setPreferredSize(fieldSize);
		railLengthField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				acceptRail();
			}
		});

		posRangeField = new DPFormattedNumberField(DPFormattedNumberField.Type.FLOAT);
		fieldsPanel.add(posRangeField, "cell 3 1,alignx center");
		posRangeField.setPreferredSize(fieldSize);
		posRangeField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				acceptPos();
			}
		});

		lblCartWidth = new JLabel("Cart Width");
		fieldsPanel.add(lblCartWidth, "cell 2 3,alignx center");

		cartWidthField = new DPFormattedNumberField(DPFormattedNumberField.Type.FLOAT);
		cartWidthField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				acceptCart();
			}
		});
		btnStageZero = new JButton("Stage Zero");
		btnStageZero.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The preset goes into the field first because acceptCart reads the width from the
				// field's text.
				cartWidthField.setText(Float.toString(cartZeroWidth));
				acceptCart();
			}
		});
		fieldsPanel.add(btnStageZero, "cell 1 4,growx");
		cartWidthField.setPreferredSize(fieldSize);
		fieldsPanel.add(cartWidthField, "cell 2 4,alignx center");

		btnStageOne = new JButton("Stage One");
		btnStageOne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cartWidthField.setText(Float.toString(cartOneWidth));
				acceptCart();
			}
		});
		fieldsPanel.add(btnStageOne, "cell 3 4,growx");
		railLengthField.setText(Float.toString(DEFAULT_RAIL_LENGTH));
		// bufferField is still null here, so acceptRail skips acceptBuffer. With cart width still
		// 0, totalRange becomes 30.
		acceptRail();
		// Starts the rig at the middle of the travel.
		slider.setCartPct(0.5f);
		// The width is only placed in the field here. acceptCart at the end applies it once
		// bufferField exists.
		cartWidthField.setText(Float.toString(cartOneWidth));

		lblBuffer = new JLabel("Buffer Distance");
		fieldsPanel.add(lblBuffer, "cell 2 6,alignx center");

		btnNoBuff = new JButton("No Buffer");
		btnNoBuff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bufferField.setText("0.0");
				acceptBuffer();
			}
		});
		fieldsPanel.add(btnNoBuff, "cell 1 7,growx");

		bufferField = new DPFormattedNumberField(DPFormattedNumberField.Type.FLOAT);
		bufferField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				acceptBuffer();
			}
		});
		bufferField.setText("1.0");
		bufferField.setPreferredSize(fieldSize);
		fieldsPanel.add(bufferField, "cell 2 7,alignx center");

		btnDefaultBuff = new JButton("Default Buffer");
		btnDefaultBuff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bufferField.setText(Float.toString(DEFAULT_BUFF));
				acceptBuffer();
			}
		});
		fieldsPanel.add(btnDefaultBuff, "cell 3 7,growx");
		bufferField.setText(Float.toString(DEFAULT_BUFF));
		// Sets the buffer directly because acceptBuffer would run acceptNegPos before the cart
		// width is applied.
		setBufferDistance(DEFAULT_BUFF);

		// Applies the 7.0 cart width: totalRange becomes 30 - 7 = 23, maxBuff 11.5, and the buffer
		// stays 1.0.
		acceptCart();
		// Recomputes the offsets from the centered slider: 0.5 * 23 + 3.5 = 15.0 on each side.
		updateFromSlider();
	}

	/**
	 * Prints the model to standard output and writes rail and both offsets back to the fields.
	 * Later accept calls re-read these texts.
	 */
	private void updatePanel() {
		printInfo();
		railLengthField.setText(Float.toString(model.getRailLength()));
		negRangeField.setText(Float.toString(model.getNegRange()));
		posRangeField.setText(Float.toString(model.getPosRange()));
	}

	private float getRigPct() {
		return slider.getValue();
	}

	private void acceptRail() {
		railLengthField.checkFloat();
		float rail = Float.parseFloat(railLengthField.getText());
		rail = (rail < MIN_RAIL_LENGTH) ? MIN_RAIL_LENGTH : rail;
		model.setRailLength(rail);
		// setRailLength also recomputes totalRange. updateFromSlider then keeps the slider
		// fraction and rescales neg and pos to the new rail, and acceptBuffer clamps the buffer
		// and the position to it. The constructor's first call comes before the buffer field.
		slider.setRailLength(model.getRailLength());
		updateFromSlider();
		updatePanel();
		if (bufferField != null) {
			acceptBuffer();
		}
	}

	/**
	 * acceptNeg and acceptPos each set both offsets from the rail length, so the second call
	 * re-clamps the first call's result from the positive side.
	 */
	private void acceptNegPos() // used to update both from slider
	{
		acceptNeg();
		acceptPos();
	}

	/**
	 * Clamps the negative offset to [cart/2 + buffer, rail - cart/2 - buffer] and sets posRange to
	 * rail minus it. With rail 30, cart 7 and buffer 1 the limits are [4.5, 25.5], so typing 2
	 * gives neg 4.5 and pos 25.5.
	 */
	private void acceptNeg() {
		negRangeField.checkFloat();
		float val = Float.parseFloat(negRangeField.getText());
		float minVal = model.getCartWidth() / 2 + bufferDist;
		float maxVal = model.getRailLength() - model.getCartWidth() / 2 - bufferDist;
		val = (val < minVal) ? minVal : (val > maxVal) ? maxVal : val;
		float posVal = model.getRailLength() - val;
		model.setNegRange(val);
		model.setPosRange(posVal);
		updatePanel();
		updateSliderFromModel();
	}

	/**
	 * Mirrors acceptNeg for the positive offset, using the same limits. With the same values,
	 * typing 28 gives pos 25.5 and neg 4.5.
	 */
	private void acceptPos() {
		posRangeField.checkFloat();
		float val = Float.parseFloat(posRangeField.getText());
		val = (val < (model.getCartWidth() / 2 + bufferDist)) ? model.getCartWidth() / 2
				+ bufferDist : (val > (model.getRailLength() - model.getCartWidth() / 2 - bufferDist)) ? model
				.getRailLength() - model.getCartWidth() / 2 - bufferDist : val;
		float negVal = model.getRailLength() - val;
		model.setNegRange(negVal);
		model.setPosRange(val);
		updatePanel();
		updateSliderFromModel();
	}

	private void acceptCart() {
		cartWidthField.checkFloat();
		float width = Float.parseFloat(cartWidthField.getText());
		// Widths below 4 are raised to 4. The slider fraction is kept and the ranges are
		// recomputed, then the buffer and the position are clamped to the new width.
		width = (width < MIN_CART) ? MIN_CART : width;
		model.setCartWidth(width);
		updateFromSlider();
		updatePanel();
		acceptBuffer();
	}

	/**
	 * Keeps the buffer between 0 and half the free rail, then re-clamps the position. With rail 30
	 * and cart 7, entering 20 gives 11.5 and entering -2 gives 0.
	 */
	private void acceptBuffer() {
		bufferField.checkFloat();
		float buff = Float.parseFloat(bufferField.getText());
		float maxBuff = (model.getRailLength() - model.getCartWidth()) / 2;
		buff = (buff < 0) ? 0 : (buff > maxBuff) ? maxBuff : buff;
		setBufferDistance(buff);
		acceptNegPos();
	}

	/**
	 * The negative offset is the fraction times the travel plus half the cart, so the cart's
	 * center never passes its ends. With fraction 0.25, totalRange 23 and cart 7, neg is 5.75 +
	 * 3.5 = 9.25 and pos is 20.75.
	 */
	private void updateFromSlider() {
		float negVal = getRigPct() * model.getTotalRange() + model.getCartWidth() / 2;
		float posVal = model.getRailLength() - negVal;
		// Rounds both offsets to hundredths before storing them.
		model.setNegRange(Math.round(negVal * 100) / 100f);
		model.setPosRange(Math.round(posVal * 100) / 100f);
		updatePanel();
	}

	private void updateSliderFromModel() {
		// Inverse of updateFromSlider. (9.25 - 3.5) / 23 gives back 0.25.
		slider.setCartPct((model.getNegRange() - model.getCartWidth() / 2) / model.getTotalRange());
	}

	// getters and setters

	public void setBufferDistance(float dist) {
		bufferDist = dist;
	}

	/**
	 * Steps from the buffered negative end to the cart's position. With neg 15, cart 7 and buffer
	 * 1 this is 10.5 units, or 33600 at 3200 steps per inch.
	 */
	@Override
	public int getCurSteps() {
		/*
		 * Neg range - half cart - buffer
		 */
		return Math.round((model.getNegRange() - (model.getCartWidth() / 2) - bufferDist)
				* getOutputSteps());
	}

	@Override
	public int getEndSteps() {
		// Steps across the travel less both buffers. With totalRange 23 and buffer 1 this is 21
		// units, or 67200 at 3200 steps per inch.
		return Math.round((model.getTotalRange() - 2 * bufferDist) * getOutputSteps());
	}
}
