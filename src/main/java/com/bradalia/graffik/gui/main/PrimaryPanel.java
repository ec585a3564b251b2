package com.bradalia.graffik.gui.main;

import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.main.joystick.JoystickPanel;
import com.bradalia.graffik.gui.main.limits.LimitsSetupPanel;
import com.bradalia.graffik.models.MotorModel;

import java.awt.CardLayout;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Main program screen: joystick on the left, the editor or the limits setup in the centre, and the
 * program and key frame panels on the right. Built inside the PrimaryWindow constructor, so nothing
 * here may call PrimaryWindow.getInstance().
 */
@SuppressWarnings("serial")
public class PrimaryPanel extends JPanel {
	/**
	 * Centre display indexes, also the card names.
	 */
	private static final int EDITOR = 0, LIMITS = 1;

	private final JPanel center = new JPanel(new CardLayout(0, 0));
	private LimitsSetupPanel limits;
	/**
	 * Motor the limits panel was built with. Loading a program or defaults replaces every motor
	 * object, and the virtual limits keep the ones they were given.
	 */
	private MotorModel limitsMotor;

	private static volatile PrimaryPanel instance;

	public static PrimaryPanel getInstance() {
		if (instance == null) {
			synchronized (PrimaryPanel.class) {
				if (instance == null) {
					instance = new PrimaryPanel();
				}
			}
		}
		return instance;
	}

	/**
	 * The same object as KfEditorPanel.getInstance().
	 */
	public static KfEditorPanel getKeyPointPanel() {
		return KfEditorPanel.getInstance();
	}

	private PrimaryPanel() {
		// hidemode 3: panels hidden by other classes give their space to the centre.
		setLayout(new MigLayout("hidemode 3", "[275!][grow][]", "[][grow]"));
		add(JoystickPanel.getInstance(), "cell 0 0 1 2,grow");
		add(center, "cell 1 0 1 2,grow");
		add(ProgramPanel.getInstance(), "cell 2 0,growx,aligny top");
		add(KfEditorPanel.getInstance(), "cell 2 1,growx,aligny top");

		center.add(EditorTabs.getInstance(), Integer.toString(EDITOR));
		newLimitsPanel();
		selectCenterDisplay(EDITOR);
	}

	private void newLimitsPanel() {
		if (limits != null) {
			center.remove(limits);
		}
		limitsMotor = MotorModel.getAbsoluteMotor(0);
		limits = new LimitsSetupPanel();
		center.add(limits, Integer.toString(LIMITS));
	}

	/**
	 * Shows the editor (0) or the limits setup (1). Any other value leaves the display unchanged.
	 */
	public void selectCenterDisplay(int display) {
		if (display == LIMITS && limitsMotor != MotorModel.getAbsoluteMotor(0)) {
			newLimitsPanel();
		}
		((CardLayout) center.getLayout()).show(center, Integer.toString(display));
	}
}
