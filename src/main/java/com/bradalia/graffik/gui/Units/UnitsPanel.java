/*
 * Builds a Swing form for editing one motor's settings (motor steps per rotation, gearbox ratio,
 * platform ratio and unit) and shows the resulting steps per unit. The constructor looks up the
 * motor model by controller and axis and lays out the fields, preset buttons and unit radio
 * buttons. loadVals copies the model into working fields and text boxes, and saveVals writes the
 * working fields back. On a desktop, Enter or focus loss commits an edit into the working fields.
 * On a tablet, the on-screen keypad's accept action does it. Each commit recomputes the output
 * through updateOutput, and the platform ratio is stored per inch but shown per centimetre when
 * that unit is chosen.
 */
package com.bradalia.graffik.gui.Units;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.main.keypad.KeypadInterface;
import com.bradalia.graffik.gui.main.keypad.KeypadUI;
import com.bradalia.graffik.helpers.SelectButtonGroup;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.MotorModel.Unit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The panel holds its own copy of each setting, so edits do not reach the MotorModel until
 * saveVals is called.
 */
public class UnitsPanel extends JPanel {

	// Public Getters
	public int getController() { return controller; }
	public int getAxis() { return axis; }
	
	// Variables
	private int controller;
	private int axis;
	
	private JTextField nameField = new JTextField();
	private JFormattedTextField stepsField = new JFormattedTextField();
	private JFormattedTextField gboxRatioField = new JFormattedTextField();
	private JFormattedTextField platRatioField = new JFormattedTextField();
	private JFormattedTextField outputField = new JFormattedTextField();
	private SelectButtonGroup unitButtons = new SelectButtonGroup();
	private JLabel lblStepsPerUnit = new JLabel("Steps / unit");
	private int unitNameListSize = 3;
	/**
	 * These are label suffixes indexed by Unit index (0 inch, 1 cm, 2 deg), which updateUnits
	 * reads to build the steps-per-unit label.
	 */
	private String[] UnitNames = new String[unitNameListSize];
	private String stepsPerStr = "Steps / "; 
	private String inchStr = "inch";
	private String cmStr = "cm";
	private String rotStr = "rotation";
	private String degStr = "deg";
	/**
	 * This stays null until loadVals or updateUnits assigns it, and updateOutput reads its name,
	 * so loadVals should run before any edit recomputes the output.
	 */
	private Unit units = null;
	
	String name;
	/**
	 * These are working copies of the motor settings, and platRatio is in the currently selected
	 * unit, so it is per cm while centimetres are selected.
	 */
	private int mSteps;
	private float gboxRatio;
	private float platRatio;
	private float outputSteps;
	
	private JRadioButton rdbtnInches = new JRadioButton(inchStr);
	private JRadioButton rdbtnCm = new JRadioButton(cmStr);
	/**
	 * Its text is the rotation string, while the steps-per-unit label for this index uses the deg
	 * string.
	 */
	private JRadioButton rdbtnDeg = new JRadioButton(rotStr);
	/**
	 * These must equal the Unit indices, since lastUnit is assigned units.getIndex() and compared
	 * with them; the buttons are added inches, cm, degrees in that order.
	 */
	private final int IN = 0;
	private final int CM = 1;
	private final int DEG = 2;
	private int lastUnit; // used to convert plat ratio between in and cm
	
	/**
	 * This is resolved once in the constructor, and loadVals and saveVals both work on this
	 * instance.
	 */
	private MotorModel thisMotor;
	
	
	// Utility functions
	void loadVals() {
			
			name = thisMotor.getName();
			nameField.setText(name);
			// The name box is disabled here, so name normally stays as read from the model.
			nameField.setEnabled(false);
			
			mSteps = thisMotor.getMotorSteps();
			stepsField.setText(Integer.toString(mSteps));
			
			gboxRatio = thisMotor.getGearRatio();
			gboxRatioField.setText(Float.toString(gboxRatio));
			
			units = thisMotor.getUnits();
			System.out.println("Axis units: " + units.getName());
			unitButtons.setSelectedIndex(units.getIndex());
			// lastUnit has to be set before the ratio is scaled below and before the radio
			// handlers run, because they use it to decide whether to convert.
			if (units.getName().equals(MotorModel.Unit.DEGREE.getName())) {
				lastUnit = DEG;
			} else if (units.getName().equals(MotorModel.Unit.CENTIMETER.getName())) {
				lastUnit = CM;
			} else {
				lastUnit = IN;
			}
			// convert plat ratio to other unit in order to match last unit setting
			platRatio = thisMotor.getPlatRatio();
			// The model keeps the platform ratio per inch and the field shows it in the selected
			// linear unit, so a centimetre axis is divided by 2.54 for display. For example, 0.5
			// per inch shows as 0.19685 per cm.
			if (lastUnit == CM) {
				platRatio = platRatio * 0.393700787f;
			}
			platRatioField.setText(Float.toString(platRatio));
			
			// This refreshes the unit label, lastUnit and output from the selected button, using
			// the values just read as inputs.
			updateUnits();
	
	}
	
	/**
	 * This copies the working values to the motor model, and name is whatever the last focus loss
	 * on the name field stored, or the model's name from loadVals.
	 */
	void saveVals() {
		System.out.println("Saving units for controller " + controller + ", motor " + axis);
		thisMotor.setName(name);
		thisMotor.setMotorSteps(mSteps);
		thisMotor.setGearRatio(gboxRatio);
		
		float outPlatRatio = platRatio;
		// This undoes the 2.54 scaling from loadVals so the model always gets a per-inch value.
		// The round trip can drift slightly in float, e.g. 0.19685 × 2.54 ≈ 0.5.
		if (rdbtnCm.isSelected()) {
			outPlatRatio = outPlatRatio * 2.54f;
		}
		thisMotor.setPlatRatio(outPlatRatio);
		
		thisMotor.setUnits(units);
		
		System.out.println("Name: " + ControllerModel.getController(controller).getMotor(axis).getName());
		System.out.println("Steps: " + thisMotor.getMotorSteps());
		System.out.println("G Ratio: " + thisMotor.getGearRatio());
		System.out.println("P Ratio: " + thisMotor.getPlatRatio());
		System.out.println("Units: " + thisMotor.getUnits());

	}
	
	//**********************************************************
	// MAIN PANEL
	//**********************************************************
	public UnitsPanel(int _controller, int _axis) {
		
		controller = _controller;
		axis = _axis;
		// The motor is only looked up here, and the fields stay empty until loadVals is called.
		thisMotor = ControllerModel.getController(controller).getMotor(axis);
		
		UnitNames[0] = inchStr;
		UnitNames[1] = cmStr;
		UnitNames[2] = degStr;
		
		controller = _controller;
		axis = _axis;
		setLayout(new MigLayout("", "[grow][grow][][85px:85px][][][][grow]", "[grow][][][][][10.00][126.00][][grow]"));
		
		JLabel lblStandardOptions = new JLabel("Standard Options");
		add(lblStandardOptions, "cell 1 1,alignx center");
		
		JLabel lblCustomValues = new JLabel("Custom Values");
		add(lblCustomValues, "cell 3 1");
		
		JLabel lblProperty = new JLabel("Property");
		add(lblProperty, "cell 5 1,alignx left");
		
		nameField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				name = nameField.getText();
				System.out.println("Name set to: " + name);
			}
		});
		nameField.setHorizontalAlignment(SwingConstants.CENTER);
		add(nameField, "cell 3 2,growx");
		nameField.setColumns(10);
		
		JLabel lblName = new JLabel("Motor Name");
		add(lblName, "cell 5 2");
		
		// On a tablet, Enter does nothing here, and the keypad's StepsAction commits instead.
		stepsField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("********** UnitsPanel - Accept Steps **********");
				if (!Graffik.isTablet()) {
					updateStepsField();
				} 
			}
		});

		stepsField.addFocusListener(new FocusAdapter() {
			@Override
		    public void focusLost(FocusEvent e) {
				if (!Graffik.isTablet()) { 
					System.out.println("********** UnitsPanel - Accept Steps **********");
					updateStepsField();
				} 
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				if (Graffik.isTablet()) {
					// The keypad commits by calling StepsAction.acceptAction, which runs the same
					// update as the desktop path.
					KeypadUI.getInstance().openDialog(new StepsAction(), stepsField, false);
				}
			}
		});
		

		
		stepsField.setHorizontalAlignment(SwingConstants.CENTER);
		add(stepsField, "cell 3 3,growx");
		
		JLabel lblMotorRotation = new JLabel("Steps / Motor Rotation");
		add(lblMotorRotation, "cell 5 3");
		
		JPanel panel_1 = new JPanel();
		add(panel_1, "cell 1 2 1 3,grow");
		panel_1.setLayout(new MigLayout("", "[101px,grow]", "[][23px,grow][]"));
		
		JButton btnDPMotor19 = new JButton("DP 19:1 Motor");
		btnDPMotor19.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("********** UnitsPanel - Set 19:1 Motor **********");
				// Each DP motor preset sets the steps from MotorModel.getDPMotSteps and differs
				// only in its gearbox ratio, and the platform ratio and unit are left as they are.
				setStandardMotor(19.203209f);
			}
		});
		
		JButton btnDPMotor5 = new JButton("DP 5:1 Motor");
		btnDPMotor5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("********** UnitsPanel - Set 5:1 Motor **********");
				setStandardMotor(5.181818f);
			}
		});
		panel_1.add(btnDPMotor5, "cell 0 0,growx");
		panel_1.add(btnDPMotor19, "cell 0 1,growx,aligny center");
		
		JButton btnDPMotor27 = new JButton("DP 27:1 Motor");
		btnDPMotor27.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("********** UnitsPanel - Set 27:1 Motor **********");
				setStandardMotor(26.85124f);
			}
		});
		panel_1.add(btnDPMotor27, "cell 0 2,growx");
		
		gboxRatioField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("********** UnitsPanel - Accept Gbox Ratio **********");
				if (!Graffik.isTablet()) {
					updateGboxRatioField();
				} 
			}
		});
		gboxRatioField.addFocusListener(new FocusAdapter() {
			@Override
		    public void focusLost(FocusEvent e) {
				if (!Graffik.isTablet()) { 
					System.out.println("********** UnitsPanel - Accept Gbox Ratio **********");
					updateGboxRatioField();
				} 
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				if (Graffik.isTablet()) {
					KeypadUI.getInstance().openDialog(new GboxRatioAction(), gboxRatioField, true);
					
				}
			}
		});

		
		gboxRatioField.setHorizontalAlignment(SwingConstants.CENTER);
		add(gboxRatioField, "cell 3 4,growx");
		
		JLabel lblGearboxInputRotations = new JLabel("Gearbox Input Rotations / Output Rotation");
		add(lblGearboxInputRotations, "cell 5 4 2 1");
		
		JPanel panel = new JPanel();
		add(panel, "cell 1 6,grow");
		panel.setLayout(new MigLayout("", "[101px,grow]", "[grow][23px][][grow]"));
		
		JButton btnDpStage = new JButton("DP Stage 0 / 1");
		btnDpStage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("********** UnitsPanel - Set DP Slider **********");
				// This preset is a per-inch value, so the inch button is selected after it, and
				// the number is not scaled even if centimetres were showing.
				platRatio = 0.29882354f;
				platRatioField.setText(Float.toString(platRatio));
				updatePlatRatioField();
				unitButtons.setSelectedIndex(Unit.INCH.getIndex());
				updateUnits();
			}
		});
		panel.add(btnDpStage, "cell 0 1,growx,aligny top");
		
		JButton btnDpStageR = new JButton("DP Stage R");
		btnDpStageR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("********** UnitsPanel - Set DP Stage R **********");
				// Rotary values are taken per output rotation, and updateOutput divides by 360
				// when degrees are selected to get steps per degree.
				platRatio = 3.3465f;
				platRatioField.setText(Float.toString(platRatio));
				updatePlatRatioField();
				// Selecting the button in code is followed by a direct updateUnits call, which
				// refreshes the label, lastUnit and output.
				unitButtons.setSelectedIndex(Unit.DEGREE.getIndex());
				updateUnits();
			}
		});
		panel.add(btnDpStageR, "cell 0 2,growx,aligny top");
		
		platRatioField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("********** UnitsPanel - Accept Plat Ratio **********");
				if (!Graffik.isTablet()) {
					updatePlatRatioField();
				} 
			}
		});
		platRatioField.addFocusListener(new FocusAdapter() {
			@Override
		    public void focusLost(FocusEvent e) {
				if (!Graffik.isTablet()) { 
				System.out.println("********** UnitsPanel - Accept Plat Ratio **********");
				updatePlatRatioField();
				} 
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				if (Graffik.isTablet()) {
					KeypadUI.getInstance().openDialog(new PlatRatioAction(), platRatioField, true);
				}
			}
		});
		
		platRatioField.setHorizontalAlignment(SwingConstants.CENTER);
		add(platRatioField, "cell 3 6,growx");
		
		JLabel lblPlatformInputRotations = new JLabel("Platform Input Rotations / ");
		add(lblPlatformInputRotations, "cell 5 6");

		
		JPanel radioBtnPanel = new JPanel();
		add(radioBtnPanel, "cell 6 6,growx,aligny center");
		radioBtnPanel.setLayout(new MigLayout("", "[55px][41px][43px]", "[23px][][]"));
				
		unitButtons.add(rdbtnInches);
		rdbtnInches.setFocusable(false);
		
		rdbtnInches.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("********** UnitsPanel - Set Inches **********");
				// This converts only when coming from cm, because per-cm times 2.54 is per-inch,
				// so 0.19685 becomes about 0.5. Coming from degrees, the number is kept unchanged.
				if (lastUnit == CM) {
					platRatio = platRatio * 2.54f;
					platRatioField.setText(Float.toString(platRatio));
					updatePlatRatioField();
				}
				updateUnits();
		    }
		});
		
		radioBtnPanel.add(rdbtnInches, "cell 0 0,alignx left,aligny top");

		
		unitButtons.add(rdbtnCm);
		rdbtnCm.setFocusable(false);
		rdbtnCm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("********** UnitsPanel - Set Centimeters **********");
				// This converts only when coming from inches, so 0.5 per inch becomes about
				// 0.19685 per cm. Coming from degrees, no scaling is applied.
				if (lastUnit == IN) {
					platRatio = platRatio * .393700787f;
					platRatioField.setText(Float.toString(platRatio));
					updatePlatRatioField();
				}
				updateUnits();
		    }
		});
		radioBtnPanel.add(rdbtnCm, "cell 0 1,alignx left,aligny top");
		
		JLabel lblselectForLinear = new JLabel("(select for linear slides)");
		radioBtnPanel.add(lblselectForLinear, "cell 1 0 1 2");
		
		unitButtons.add(rdbtnDeg);
		rdbtnDeg.setFocusable(false);
		rdbtnDeg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("********** UnitsPanel - Set Degrees **********");
				// No ratio scaling happens here, so the current platform number is carried over
				// unchanged as rotations per output rotation.
				updateUnits();
			}
		});
		
		radioBtnPanel.add(rdbtnDeg, "cell 0 2,alignx left,aligny top");
		
		JLabel lblselectForRotary = new JLabel("(select for rotary platforms)");
		radioBtnPanel.add(lblselectForRotary, "cell 1 2");

		
		// This displays the steps per unit value
		outputField.setHorizontalAlignment(SwingConstants.CENTER);
		outputField.setEnabled(false);
		outputField.setEditable(false);
		add(outputField, "cell 3 7,growx");
		
		add(lblStepsPerUnit, "cell 5 7");

	} // end main panel

	
	private void updateUnits() {
		// A fresh Unit is built from the selected button index, and lastUnit is updated only after
		// this, so the radio handlers above still see the unit chosen before the click.
		units = new Unit(unitButtons.getSelectedIndex());
		System.out.println("Upated units: " + units.getName());

		lblStepsPerUnit.setText(stepsPerStr + UnitNames[units.getIndex()]);
		lastUnit = units.getIndex();
		updateOutput();
		
	} 
	
	private void updateOutput() {
		// For example, with 200 steps, ratio 19.203209 and platform 0.29882354, the product is
		// about 1147.67 steps per inch. With the DP Stage R value 3.3465 it is about 12852.7 per
		// output rotation, or about 35.70 steps per degree after the division below.
		outputSteps = (float) mSteps * gboxRatio * platRatio;
		System.out.println("Initial output: " + outputSteps);
		
		if (units.getName().equals(MotorModel.Unit.DEGREE.getName())) {
			outputSteps = outputSteps / 360;
		}
		System.out.println("After rot adjust output: " + outputSteps);
		
		outputField.setText(Float.toString(outputSteps));
		
	}
	
	/**
	 * The text is parsed as a float and then truncated, so "200.9" becomes 200. The field is
	 * rewritten with the integer so display and model agree. Empty or non-numeric text gives the
	 * stored steps back.
	 */
	private void updateStepsField() {
		int steps = (int) parseField(stepsField, mSteps);
		stepsField.setText(Integer.toString(steps));
		mSteps = steps;
		System.out.println("Motor steps: " + mSteps);
		updateOutput();
    	
	}
	
	
	private void updateGboxRatioField() {
		// Empty or non-numeric text is replaced by the stored ratio, and gboxRatio is left
		// unchanged.
		gboxRatio = parseField(gboxRatioField, gboxRatio);
		System.out.println("Gbox ratio: " + gboxRatio);
		updateOutput();
		
	}
	
	private void updatePlatRatioField() {
		// This re-reads the field text, so callers must write platRatioField before calling it, as
		// the stage presets and unit handlers do. Empty or non-numeric text is replaced by the
		// stored ratio.
		platRatio = parseField(platRatioField, platRatio);
		System.out.println("Plat ratio: " + platRatio);
		updateOutput();
		
	}

	/**
	 * The field's number, or the stored value, written back into the field, when the text is
	 * empty or not a number.
	 */
	private float parseField(JFormattedTextField field, float stored) {
		try {
			return Float.parseFloat(field.getText());
		} catch (NumberFormatException e) {
			field.setText(Float.toString(stored));
			return stored;
		}
	}

	// GETTER FUNCTIONS
	@Override
	public String getName() { return name; }
	/**
	 * These return the panel's working values, which differ from the model until saveVals copies
	 * them over, and getOutputSteps reflects the last updateOutput.
	 */
	int getMotorSteps() { return mSteps; }
	float getGboxRatio() { return gboxRatio; }
	float getPlatRatio() { return platRatio; }
	Unit getUnits() { return units; }
	float getOutputSteps() { return outputSteps; }

	// SETTER FUNCTIONS
	
	private void setStandardMotor(float newGboxRatio) {
		// This writes both working values and their fields directly, so the fields need no
		// re-parse before updateOutput.
		int steps = MotorModel.getDPMotSteps();
		mSteps = steps;
		stepsField.setText(Integer.toString(steps));
		gboxRatio = newGboxRatio;
		gboxRatioField.setText(Float.toString(newGboxRatio));
		updateOutput();
	}
	
	/**
	 * This is the keypad callback for the steps field, handed to KeypadUI when that field gains
	 * focus on a tablet.
	 */
	class StepsAction implements KeypadInterface {

		@Override
		public void acceptAction() {
			updateStepsField();
		}
	
	}
	
	/**
	 * This is the keypad callback for the gearbox field, so that a tablet commits the ratio
	 * through the same parse and output update as Enter does on a desktop.
	 */
	class GboxRatioAction implements KeypadInterface {

		@Override
		public void acceptAction() {
			updateGboxRatioField();
		}
	
	}
	
	/**
	 * This is the keypad callback for the platform field, and its update re-reads the field text
	 * the keypad has written.
	 */
	class PlatRatioAction implements KeypadInterface {

		@Override
		public void acceptAction() {
			updatePlatRatioField();			
		}
	
	}
	
}
