package com.bradalia.graffik.gui.editor;

import com.bradalia.graffik.gui.connection.ComUI;
import com.bradalia.graffik.gui.editor.composite.CompositeInterface;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.gui.editor.layers.ScrubberPanel;
import com.bradalia.graffik.gui.editor.layers.SplinePanel;
import com.bradalia.graffik.gui.main.KfEditorPanel;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.GeneralInterface;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramControl;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.GraffikCommand;
import com.bradalia.graffik.nmx.Serial;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * The editor area: an upper panel of program and editor controls, and one tab per motor axis in
 * absolute-axis order with the composite tab last. The editors are built once, since each one
 * registers its layers by absolute axis.
 */
@SuppressWarnings("serial")
public class EditorTabs extends JPanel {

	private static final String PROGRAM_CONTROLS = "Program Controls";
	private static final String TIME_REMAINING = "Time Remaining";
	private static final String NULL_PANEL = "Null Panel";

	private JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
	private int editorCount;

	private JPanel upperPanel = new JPanel(new CardLayout(0, 0));
	private String currentCard = PROGRAM_CONTROLS;
	private String previousCard = PROGRAM_CONTROLS;

	private List<AbstractButton> buttons = new ArrayList<AbstractButton>();
	private List<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();
	private JButton btnKFGetter = new JButton("Get Key Frame");
	private JToggleButton tglbtnPort = new JToggleButton("COM Port");
	private boolean kfGetterEnabled = false;
	private boolean btnsEnabled = true;

	private JLabel lblTimeRemaining = new JLabel("0h 00m 00s");
	private JProgressBar progressBar = new JProgressBar(0, 100);
	private JButton btnRunStart, btnRunPause;

	private static volatile EditorTabs instance = null;

	public static EditorTabs getInstance() {
		if (instance == null) {
			synchronized (EditorTabs.class) {
				if (instance == null) {
					instance = new EditorTabs();
				}
			}
		}
		return instance;
	}

	private EditorTabs() {
		setLayout(new MigLayout("insets 0", "[grow]", "[][grow]"));
		add(upperPanel, "cell 0 0,growx");
		add(tabs, "cell 0 1,grow");

		// default card: program and editor controls
		JPanel controls = new JPanel(new MigLayout("insets 2", "[][][]20[][]20[][]", "[]0[]"));
		addProgramButtons(controls);
		btnKFGetter.setToolTipText("Adds a key point at the playhead, at the motor's current position");
		btnKFGetter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getKeyFrame();
			}
		});
		addButton(controls, btnKFGetter);
		tglbtnPort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ComUI.getInstance().showDialog();
				tglbtnPort.setSelected(Serial.isPortOpen());
			}
		});
		addButton(controls, tglbtnPort);

		addCheckBox(controls, "Show Velocity", "cell 5 0", SplinePanel::setVelocityVisible);
		addCheckBox(controls, "Lock X", "cell 5 1", KfPanel::setLockX);
		addCheckBox(controls, "Lock Y", "cell 6 1", KfPanel::setLockY);
		upperPanel.add(controls, PROGRAM_CONTROLS);

		// shown while a program runs
		JPanel running = new JPanel(new MigLayout("insets 2", "[][200px][][][]", "[]"));
		running.add(lblTimeRemaining);
		running.add(progressBar, "growx");
		progressBar.setStringPainted(true);
		JButton[] runButtons = addProgramButtons(running);
		btnRunStart = runButtons[0];
		btnRunPause = runButtons[1];
		upperPanel.add(running, TIME_REMAINING);

		upperPanel.add(new JPanel(), NULL_PANEL);
		setKFGetterEnabled(false);

		// Tab index = absolute axis.
		editorCount = MotorModel.getTotalMotorCount();
		for (int i = 0; i < editorCount; i++) {
			tabs.addTab(MotorModel.getAbsoluteMotor(i).getName(), new Editor(i / 3, i % 3));
		}
		tabs.addTab("Composite", CompositeInterface.getInstance());

		// Added last, so building the tabs calls nothing that needs this instance.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (tabs.getSelectedIndex() == tabs.getTabCount() - 1) {
					KfEditorPanel.getInstance().setVisible(false);
				} else {
					KfEditorPanel.getInstance().updateVisibility();
				}
			}
		});
	}

	/**
	 * Adds Start, Pause and Stop, and returns them in that order.
	 */
	private JButton[] addProgramButtons(JPanel panel) {
		JButton start = new JButton("Start");
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgramControl.startProgram();
			}
		});
		JButton pause = new JButton("Pause");
		pause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgramControl.pauseProgram();
			}
		});
		JButton stop = new JButton("Stop");
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgramControl.stopProgram();
			}
		});
		addButton(panel, start);
		addButton(panel, pause);
		addButton(panel, stop);
		return new JButton[] { start, pause, stop };
	}

	private void addButton(JPanel panel, AbstractButton button) {
		button.setFocusable(false);
		buttons.add(button);
		panel.add(button, "spany 2");
	}

	/**
	 * A checkbox that hands its state to the given setter.
	 */
	private void addCheckBox(JPanel panel, String text, String cell, final Consumer<Boolean> setter) {
		final JCheckBox box = new JCheckBox(text);
		box.setFocusable(false);
		box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setter.accept(box.isSelected());
			}
		});
		checkBoxes.add(box);
		panel.add(box, cell);
	}

	/**
	 * Adds a key point on the selected axis at the playhead, at the motor's position read from
	 * the controller.
	 */
	private void getKeyFrame() {
		int axis = whichAxis();
		if (axis < 0 || axis >= editorCount || ProgramControl.isRunning()) {
			return;
		}
		MotorModel motor = MotorModel.getAbsoluteMotor(axis);
		ControllerModel.setActiveController(motor.getController());
		int pos = GraffikCommand.Mot.getPos(motor.getRelAxis());
		if (pos == Command.FAILED) {
			System.out.println("Key frame getter: no position from motor " + axis);
			return;
		}
		KfPanel.getPanels().get(axis).addKeyPointByGridVal(ScrubberPanel.getGridX(), pos, axis, true);
		ProgramControl.setProgramReady(false);
	}

	/**
	 * Clears every key frame and key point.
	 */
	public static void clearKFs() {
		GeneralInterface.KeyFrames.clearKFs();
	}

	/**
	 * Absolute axis of the selected tab.
	 */
	public int whichAxis() {
		return tabs.getSelectedIndex();
	}

	public JTabbedPane getTabs() {
		return tabs;
	}

	public void setTabEnabled(int axis, boolean enabled) {
		tabs.setEnabledAt(axis, enabled);
	}

	/**
	 * Every axis tab; the composite tab stays as it is.
	 */
	public void setNonCompositeEnabled(boolean enabled) {
		for (int i = 0; i < editorCount; i++) {
			tabs.setEnabledAt(i, enabled);
		}
	}

	public void selectCompositeTab() {
		tabs.setSelectedIndex(tabs.getTabCount() - 1);
	}

	/**
	 * Selects every tab in turn, then returns to the one selected before, so each editor has been
	 * shown and laid out.
	 */
	public void cycleTabs() {
		int currentTab = tabs.getSelectedIndex();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			tabs.setSelectedIndex(i);
		}
		tabs.setSelectedIndex(currentTab);
	}

	public void setTabTitles() {
		for (int i = 0; i < editorCount; i++) {
			tabs.setTitleAt(i, MotorModel.getAbsoluteMotor(i).getName());
		}
	}

	/**
	 * Shows the named card: "Program Controls", "Time Remaining" or "Null Panel".
	 */
	public void setUpperPanel(String card) {
		previousCard = currentCard;
		currentCard = card;
		((CardLayout) upperPanel.getLayout()).show(upperPanel, card);
	}

	public void setPreviousUpperPanel() {
		setUpperPanel(previousCard);
	}

	/**
	 * Enabled once the editor is usable. The axis tabs of enabled motors are enabled again then
	 * too, since loading a program after New Program sets no limits that would do it.
	 */
	public void setKFGetterEnabled(boolean enabled) {
		kfGetterEnabled = enabled;
		btnKFGetter.setEnabled(enabled && btnsEnabled);
		if (enabled) {
			for (int i = 0; i < editorCount; i++) {
				tabs.setEnabledAt(i, MotorModel.getAbsoluteMotor(i).getEnabled());
			}
		}
	}

	/**
	 * Selected while the port is open.
	 */
	public void setBtnEnabledPortToggle(boolean enabled) {
		tglbtnPort.setSelected(enabled);
	}

	public void setBtnsEnabled(boolean enabled) {
		btnsEnabled = enabled;
		for (AbstractButton b : buttons) {
			b.setEnabled(enabled);
		}
		btnKFGetter.setEnabled(enabled && kfGetterEnabled);
	}

	public void setCheckBoxesEnabled(boolean enabled) {
		for (JCheckBox box : checkBoxes) {
			box.setEnabled(enabled);
		}
	}

	/**
	 * Updates the "Time Remaining" card; safe from any thread.
	 */
	public void updateTimeRemaining(final int remainingMs, final int pctDone, final boolean paused) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int sec = remainingMs / 1000;
				lblTimeRemaining.setText(String.format("%dh %02dm %02ds", sec / 3600, sec / 60 % 60, sec % 60));
				progressBar.setValue(pctDone);
				btnRunStart.setEnabled(btnsEnabled && paused);
				btnRunPause.setEnabled(btnsEnabled && !paused);
			}
		});
	}
}
