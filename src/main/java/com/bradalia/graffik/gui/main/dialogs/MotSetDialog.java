/*
 * A single shared modal dialog that edits four settings for each of motors 0, 1 and 2 of the
 * active controller: flip direction, microstep mode, backlash and power save. Each motor's widgets
 * are kept in maps keyed "0", "1" and "2" and in the ms list at the same index, so the loops in
 * update and applyChanges can find motor i's controls. Every time the dialog is shown, update()
 * reloads all widgets from ControllerModel.getActive(). Apply writes the widgets back through
 * applyChanges, calls MotorUpdate.motorSettings() once and then calls
 * ProgramControl.setProgramReady(false). Cancel only hides the dialog, and the next show
 * overwrites the unapplied edits from the model.
 */
package com.bradalia.graffik.gui.main.dialogs;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.gui.main.keypad.KeypadUI;
import com.bradalia.graffik.helpers.Format;
import com.bradalia.graffik.helpers.SelectButtonGroup;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.MotorUpdate;
import com.bradalia.graffik.models.ProgramControl;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class MotSetDialog extends JDialog {

	/**
	 * Anonymous listeners use this field to reach the dialog, because inside them `this` is the
	 * listener.
	 */
	private MotSetDialog thisDialog = this;
	
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * The flip and sleep toggle buttons switch their captions between these strings to match their
	 * selected state.
	 */
	private final String flip_str_0 = "Normal";
	private final String flip_str_1 = "Flipped";
	private final String sleep_str_on = "On";
	private final String sleep_str_off = "Off";
	final JToggleButton flip0 = new JToggleButton();
	final JToggleButton flip1 = new JToggleButton();
	final JToggleButton flip2 = new JToggleButton();

	/**
	 * Each field's formatter comes from Format.integerFormat(0, 1000). applyChanges parses the
	 * field's raw text instead of the formatter's value.
	 */
	final JFormattedTextField backlash0 = new JFormattedTextField(Format.integerFormat(0, 1000));
	final JFormattedTextField backlash1 = new JFormattedTextField(Format.integerFormat(0, 1000));
	final JFormattedTextField backlash2 = new JFormattedTextField(Format.integerFormat(0, 1000));
	
	final JToggleButton sleep0 = new JToggleButton("Off");
	final JToggleButton sleep1 = new JToggleButton("Off");
	final JToggleButton sleep2 = new JToggleButton("Off");
	
	/**
	 * Holds one microstep radio group per motor, at the motor's index. The constructor creates the
	 * groups before any radio button is added to them.
	 */
	private List<SelectButtonGroup> ms = new ArrayList<SelectButtonGroup>();
	
	
	/**
	 * These maps are keyed by the decimal motor index, so Integer.toString(i) finds motor i's
	 * widget. Any key other than "0", "1" or "2" returns null.
	 */
	Map<String, JToggleButton> flip = new HashMap<String, JToggleButton>();
	Map<String, JFormattedTextField> backlash = new HashMap<String, JFormattedTextField>();
	Map<String, JToggleButton> sleep = new HashMap<String, JToggleButton>();
	
	
	// Singleton
	private static volatile MotSetDialog instance;
	/**
	 * Uses double-checked locking on the volatile field, so at most one dialog is built even if
	 * two threads race on the first call.
	 */
	public static MotSetDialog getInstance() {
		if (instance == null) {
			synchronized (MotSetDialog.class) {
				if (instance == null) {
					instance = new MotSetDialog();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Disposes the dialog and drops the reference, so the next getInstance builds a new dialog.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.dispose();
		}
		// The reference is cleared even when no dialog existed, so the next getInstance always
		// starts from null.
		instance = null;
	}
	
	
	/**
	 * Copies motor 0–2 of the active controller into the widgets. Microstep values 4, 8 and 16
	 * select radio index 0, 1 and 2; for example, MS 8 selects Medium. Any other value has no
	 * matching case and leaves that group's selection unchanged.
	 */
	public void update() {
		System.out.println("Updating motor settings dialog");
		for (int i=0; i<3; i++) {
			MotorModel thisMotor = ControllerModel.getActive().getMotor(i);
			// Stepper Mode
			switch(thisMotor.getMS()) {
				case 4: ms.get(i).setSelectedIndex(0);
					break;
				case 8: ms.get(i).setSelectedIndex(1);
					break;
				case 16: ms.get(i).setSelectedIndex(2);
					break;
			}
			
			// Flip
			JToggleButton thisFlip = flip.get(Integer.toString(i));
			// setSelected fires the button's ChangeListener when the state actually changes, and
			// that listener also updates the caption. The branch below then sets both text and
			// state explicitly from the model.
			thisFlip.setSelected(thisMotor.getFlip());
			if (thisMotor.getFlip()) {
				thisFlip.setText(flip_str_1);
				thisFlip.setSelected(true);
			} else {
				thisFlip.setText(flip_str_0);
				thisFlip.setSelected(false);
			}

			
			// backlash
			JFormattedTextField thisBacklash = backlash.get(Integer.toString(i));
			thisBacklash.setValue(thisMotor.getBacklash());
			// The text is rebuilt from the stored value, so the field shows exactly the model's
			// number (a backlash of 25 shows "25"), which applyChanges later parses back.
			thisBacklash.setText(thisBacklash.getValue().toString());

			// power save
			JToggleButton thisSleep = sleep.get(Integer.toString(i));
			// setSelected does not fire the action listeners, so the On/Off text is set here by
			// hand.
			thisSleep.setSelected(thisMotor.getSleep());
			if (thisMotor.getSleep()) {
				thisSleep.setText(sleep_str_on);
			} else {
				thisSleep.setText(sleep_str_off);
			}
		}
		
		
	}
	
	/**
	 * The constructor is private, so getInstance is the only way to create the dialog.
	 */
	private MotSetDialog() {
		this.setResizable(false);
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent arg0) {
				// update() runs before positioning on every show, so the widgets always start from
				// the current model.
				thisDialog.update();
				thisDialog.setLocationRelativeTo(PrimaryWindow.getInstance().getFrame());
			}
		});
		
		this.setTitle("Motor Settings");
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		
		flip.put("0", flip0);
		flip.put("1", flip1);
		flip.put("2", flip2);
		
		backlash.put("0", backlash0);
		backlash.put("1", backlash1);
		backlash.put("2", backlash2);
		
		sleep.put("0", sleep0);
		sleep.put("1", sleep1);
		sleep.put("2", sleep2);
		
		for (int i=0; i<3; i++) {
			ms.add(new SelectButtonGroup());
		}
		
		
		
		setTitle("Motor Settings");
		setBounds(100, 100, 350, 400);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Columns 1, 3 and 5 hold motors 0, 1 and 2. Columns 2 and 4 are 10px gaps, and the outer
		// grow columns centre the grid. Widgets are placed by "cell column row", not by the order
		// in which they are added.
		contentPanel.setLayout(new MigLayout("", "[grow][67px][10px][67px][10px][67px][grow]", "[17px][grow][14px][23px][grow,center][14px][23px][23px][23px][grow][14px][23px][grow][][]"));
		
		final JLabel lblSlide = new JLabel(Graffik.mot0);
		lblSlide.setHorizontalAlignment(SwingConstants.CENTER);
		lblSlide.setFont(new Font("Tahoma", Font.BOLD, 14));
		contentPanel.add(lblSlide, "cell 1 0,growx,aligny top");
		
		final JLabel lblPan = new JLabel(Graffik.mot1);
		lblPan.setHorizontalAlignment(SwingConstants.CENTER);
		lblPan.setFont(new Font("Tahoma", Font.BOLD, 14));
		contentPanel.add(lblPan, "cell 3 0,growx,aligny top");
		
		final JLabel lblTilt = new JLabel(Graffik.mot2);
		lblTilt.setHorizontalAlignment(SwingConstants.CENTER);
		lblTilt.setFont(new Font("Tahoma", Font.BOLD, 14));
		contentPanel.add(lblTilt, "cell 5 0,growx,aligny top");
		
		JSeparator separator_0 = new JSeparator();
		// The separator spans five columns, starting at column 1, so it crosses all three motor
		// columns and both gaps.
		contentPanel.add(separator_0, "cell 1 1 5 1,growx,aligny center");
		
		final JLabel lblFlipMotor = new JLabel("Flip Motor");
		lblFlipMotor.setHorizontalAlignment(SwingConstants.CENTER);
		lblFlipMotor.setFont(new Font("Tahoma", Font.BOLD, 11));
		contentPanel.add(lblFlipMotor, "cell 3 2,growx,aligny top");
		
		flip0.setFocusable(false);
		flip0.setText(flip_str_0);
		// A ChangeListener reacts to any state change, including the setSelected calls in
		// update(), so the caption always follows the state.
		flip0.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				if (flip0.isSelected()) {
					flip0.setText(flip_str_1);
				} else {
					flip0.setText(flip_str_0);
				}
			}
		});
		contentPanel.add(flip0, "cell 1 3,growx,aligny top");
		
		flip1.setFocusable(false);
		flip1.setText(flip_str_0);
		flip1.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				if (flip1.isSelected()) {
					flip1.setText(flip_str_1);
				} else {
					flip1.setText(flip_str_0);
				}
			}
		});
		contentPanel.add(flip1, "cell 3 3,growx,aligny top");
		
		flip2.setFocusable(false);
		flip2.setText(flip_str_0);
		flip2.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				if (flip2.isSelected()) {
					flip2.setText(flip_str_1);
				} else {
					flip2.setText(flip_str_0);
				}
			}
		});
		contentPanel.add(flip2, "cell 5 3,growx,aligny top");
		
		JSeparator separator_1 = new JSeparator();
		contentPanel.add(separator_1, "cell 1 4 5 1,growx,aligny center");
		
		JLabel lblMicrosteps = new JLabel("Microsteps");
		lblMicrosteps.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblMicrosteps.setHorizontalAlignment(SwingConstants.CENTER);
		contentPanel.add(lblMicrosteps, "cell 3 5,growx,aligny top");
		
		// Each group gets its buttons in Coarse, Medium, Fine order. update and applyChanges map
		// group indices 0, 1 and 2 to 4, 8 and 16 microsteps.
		JRadioButton coarse0 = new JRadioButton("Coarse");
		coarse0.setFocusable(false);
		ms.get(0).add(coarse0);
		contentPanel.add(coarse0, "cell 1 6,growx,aligny top");
		
		JRadioButton coarse1 = new JRadioButton("Coarse");
		coarse1.setFocusable(false);
		ms.get(1).add(coarse1);
		contentPanel.add(coarse1, "cell 3 6,growx,aligny top");
		
		JRadioButton coarse2 = new JRadioButton("Coarse");
		coarse2.setFocusable(false);
		ms.get(2).add(coarse2);
		contentPanel.add(coarse2, "cell 5 6,growx,aligny top");
		
		JRadioButton med0 = new JRadioButton("Medium");
		med0.setFocusable(false);
		ms.get(0).add(med0);
		contentPanel.add(med0, "cell 1 7,growx,aligny top");
		
		JRadioButton med1 = new JRadioButton("Medium");
		med1.setFocusable(false);
		ms.get(1).add(med1);
		contentPanel.add(med1, "cell 3 7,growx,aligny top");
		
		JRadioButton med2 = new JRadioButton("Medium");
		med2.setFocusable(false);
		ms.get(2).add(med2);
		contentPanel.add(med2, "cell 5 7,growx,aligny top");
		
		JRadioButton fine0 = new JRadioButton("Fine");
		fine0.setFocusable(false);
		ms.get(0).add(fine0);
		contentPanel.add(fine0, "cell 1 8,growx,aligny top");
		
		JRadioButton fine1 = new JRadioButton("Fine");
		fine1.setFocusable(false);
		ms.get(1).add(fine1);
		contentPanel.add(fine1, "cell 3 8,growx,aligny top");
		
		JRadioButton fine2 = new JRadioButton("Fine");
		fine2.setFocusable(false);
		ms.get(2).add(fine2);
		contentPanel.add(fine2, "cell 5 8,growx,aligny top");
		
		JSeparator separator_2 = new JSeparator();
		// This separator goes in row 12, between Power Save and Backlash, even though it is added
		// before those widgets. The cell string decides its place.
		contentPanel.add(separator_2, "cell 1 12 5 1,growx,aligny center");
		
		backlash0.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// On a tablet, gaining focus opens the shared keypad for this field. On other
				// devices it selects all the text, so typing replaces the old value.
				if (Graffik.isTablet()) {
					KeypadUI.getInstance().openDialog(null, backlash0, false);
				} else {
					backlash0.selectAll();	
				}
			}
		});
		backlash0.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter moves focus through the backlash fields in the order 0 → 1 → 2 → 0.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					backlash1.requestFocus();
				}
			}
		});
		backlash0.setHorizontalAlignment(SwingConstants.CENTER);
		contentPanel.add(backlash0, "cell 1 14,growx,aligny center");
		
		backlash1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (Graffik.isTablet()) {
					KeypadUI.getInstance().openDialog(null, backlash1, false);
				} else {
					backlash1.selectAll();
				}
			}
		});
		backlash1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					backlash2.requestFocus();
				}
			}
		});
		backlash1.setHorizontalAlignment(SwingConstants.CENTER);
		contentPanel.add(backlash1, "cell 3 14,growx,aligny center");
		
		backlash2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (Graffik.isTablet()) {
					KeypadUI.getInstance().openDialog(null, backlash2, false);
				} else {
					backlash2.selectAll();
				}
			}
		});
		backlash2.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					backlash0.requestFocus();
				}
			}
		});
		backlash2.setHorizontalAlignment(SwingConstants.CENTER);
		contentPanel.add(backlash2, "cell 5 14,growx,aligny center");
		
		JSeparator separator = new JSeparator();
		// Row 9 lies between the Fine radio buttons and the Power Save label.
		contentPanel.add(separator, "cell 1 9 5 1,growx,aligny center");
		
		final JLabel label = new JLabel("Power Save");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		contentPanel.add(label, "cell 3 10,growx,aligny top");
		
		sleep0.setFocusable(false);
		// The action comes after a completed click has changed the state, so the text follows
		// isSelected().
		sleep0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (sleep0.isSelected()) {
					//activate power save
					sleep0.setText(sleep_str_on);
				} else {
					//deactivate power save
					sleep0.setText(sleep_str_off);
				}
			}
		});
		contentPanel.add(sleep0, "cell 1 11,growx,aligny center");
		
		sleep1.setFocusable(false);
		// The caption follows the selection only after a click, as with sleep0. update() sets the
		// caption itself when the state changes in code.
		sleep1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (sleep1.isSelected()) {
					//activate power save
					sleep1.setText(sleep_str_on);
				} else {
					//deactivate power save
					sleep1.setText(sleep_str_off);
				}
			}
		});
		contentPanel.add(sleep1, "cell 3 11,growx,aligny center");
		
		sleep2.setFocusable(false);
		sleep2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (sleep2.isSelected()) {
					//activate power save
					sleep2.setText(sleep_str_on);
				} else {
					//deactivate power save
					sleep2.setText(sleep_str_off);
				}
			}
		});
		contentPanel.add(sleep2, "cell 5 11,growx,aligny center");
		
		final JLabel lblBacklash = new JLabel("Backlash");
		lblBacklash.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblBacklash.setHorizontalAlignment(SwingConstants.CENTER);
		contentPanel.add(lblBacklash, "cell 3 13,growx,aligny center");
		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			{
				final JButton applyButton = new JButton("Apply Changes");
				applyButton.setFocusable(false);
				applyButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						System.out.println("********** MotSetDialog - Apply **********");
						
						// Changes are written to the model before the dialog hides, and the next
						// show reloads them through update().
						applyChanges();
						thisDialog.setVisible(false);
					}
				});
				applyButton.setActionCommand("OK");
				buttonPane.add(applyButton);
				getRootPane().setDefaultButton(applyButton);
				{
					JButton btnCancel = new JButton("Cancel");
					btnCancel.setFocusable(false);
					btnCancel.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							System.out.println("********** MotSetDialog - Cancel **********");
							// Cancel only hides the dialog. The edited widgets stay as they are
							// until the next show, when update() resets them from the model.
							thisDialog.setVisible(false);
						}
					});
					buttonPane.add(btnCancel);
				}
			}
		}
	}
	
	/**
	 * For each motor index 0–2, writes flip, microsteps, backlash and sleep into that motor of the
	 * active controller. After the loop it calls MotorUpdate.motorSettings() once and then
	 * ProgramControl.setProgramReady(false).
	 */
	private void applyChanges() {
		for (int i=0; i<3; i++) {
			MotorModel thisMotor = ControllerModel.getActive().getMotor(i);
			thisMotor.setFlip(flip.get(Integer.toString(i)).isSelected());
			// The value starts at 4, so a group whose index is not 0, 1 or 2 saves 4 microsteps.
			// For example, index 2 saves 16 and index -1 saves 4.
			int ms_val = 4;
			switch(ms.get(i).getSelectedIndex()) {
			case 0:
				ms_val = 4;
				break;
			case 1:
				ms_val = 8;
				break;
			case 2:
				ms_val = 16;
				break;
			}
			System.out.println("Saving microsteps: "+ms_val);
			thisMotor.setMS(ms_val);
			try {
				// The field text goes straight to Integer.parseInt. For example, "12" gives 12,
				// while text with spaces or separators throws and is skipped below.
				thisMotor.setBacklash(Integer.parseInt(backlash.get(Integer.toString(i)).getText()));
			} catch (NumberFormatException e) {
				// Text that is not a plain integer, such as an empty field, keeps the motor's
				// backlash; the field shows it again on the next show.
			}
			
			if (sleep.get(Integer.toString(i)).isSelected()) {
				//motor sleep
				System.out.println("Sleep "+i+" active");
			} else {
				//motor active
				System.out.println("Sleep "+i+" disabled");
			}
			// The sleep state is written after logging and comes from the same toggle that the log
			// reads.
			thisMotor.setSleep(sleep.get(Integer.toString(i)).isSelected());
		}
		// This runs once after all three motors are set, not once for each motor.
		MotorUpdate.motorSettings();
		ProgramControl.setProgramReady(false);
	}

}
