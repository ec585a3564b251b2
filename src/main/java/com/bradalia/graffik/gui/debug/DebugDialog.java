/*
 * Builds a modeless debugging dialog, only one of which is reachable at a time, whose three tabs
 * of buttons send named commands through Command.execute and mostly print the replies to standard
 * output. The dialog is created lazily by getInstance, and destroy drops the shared reference so
 * the next call builds a new one. The constructor reads the active controller and the
 * monitoring-thread object once; the tab 1 sleep toggles work on that controller's motor models,
 * and the homing buttons notify those threads after sending their commands. On tabs 1 and 2, the
 * buttons in the Slide, Pan and Tilt columns pass motor index 0, 1 or 2, while the other columns
 * hold commands that affect all motors or the whole program. A few fields hold state between
 * clicks: the camera test flag and the text fields read by the Set Update Rate and Set Delay
 * buttons.
 */
package com.bradalia.graffik.gui.debug;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.main.joystick.MonitoringThreads;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramControl;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.GraffikCommand;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * The constructor is private, so callers reach the dialog only through getInstance; every widget
 * and listener is created once in the constructor and none is rebuilt later.
 */
public class DebugDialog extends JDialog {
	
	/**
	 * Inside the anonymous listeners, the keyword this refers to the listener and not the dialog,
	 * so this field lets the OK handler reach the dialog and hide it.
	 */
	private DebugDialog thisDialog = this;
	/**
	 * Created at field initialisation, so it already exists when the constructor adds it as tab
	 * "1" and fills it with the tab 1 controls.
	 */
	private final JPanel contentPanel = new JPanel();
	private JTextField textField;
	
	/**
	 * Read once in the constructor. The tab 1 sleep toggles keep reading and writing this
	 * controller's motor models even if another controller becomes active later, until destroy and
	 * getInstance produce a new dialog.
	 */
	ControllerModel thisNMX;
	MonitoringThreads threads;
	/**
	 * Holds the last camera test mode this dialog sent. It is never read back from the controller,
	 * so each new dialog starts at false and its first Test Camera click sends 1.
	 */
	boolean testMode = false;
	
	/**
	 * Declared volatile for the double-checked locking in getInstance: a thread that sees a
	 * non-null value also sees a fully constructed dialog, and not one that is still being built.
	 */
	private static volatile DebugDialog instance;
	private JTextField rateField;
	private JTextField delayField;

	/**
	 * The first null check skips the lock once the dialog exists. The second check inside the lock
	 * stops two threads that both saw null from each building a dialog; the one that enters second
	 * finds the first one's instance and returns it.
	 */
	public static DebugDialog getInstance() {
		if (instance == null) {
			synchronized (DebugDialog.class) {
				if (instance == null) {
					instance = new DebugDialog();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Clearing the reference makes the next getInstance call run the constructor again, so the new
	 * dialog reads the active controller and the monitoring threads at that moment.
	 */
	public static void destroy() {
		instance = null;
	}

	private DebugDialog() {
		// The size is set before setLocationRelativeTo because centring uses the window's current
		// size. The result is an 849 by 774 window centred over the main frame, and the 100,100
		// position given here is replaced.
		setBounds(100, 100, 849, 774);
		// Modeless, so the main window stays usable while the debug controls are open.
		setModalityType(Dialog.ModalityType.MODELESS);
		setLocationRelativeTo(Graffik.getPrimaryWindow().getFrame());
		getContentPane().setLayout(new BorderLayout());
		// Taken at construction time. The tab 1 sleep toggles use this value, and the per-motor
		// homing buttons use the monitoring threads read on the next line.
		thisNMX = ControllerModel.getActive();
		threads = MonitoringThreads.getInstance();
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		{
			// setVisible(false) hides the dialog without disposing it, so a later getInstance
			// returns this same window with its toggle states, checkbox and text fields as they
			// were left.
			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    thisDialog.setVisible(false);
				}
			});
			okButton.setActionCommand("OK");
			buttonPane.add(okButton);
			// Makes Enter anywhere in the dialog trigger OK and hide the window.
			getRootPane().setDefaultButton(okButton);
		}
		
		// Placed in the NORTH region, so the tabs get their preferred height and the OK row stays
		// at the bottom.
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(tabbedPane, BorderLayout.NORTH);
		tabbedPane.addTab("1", null, contentPanel, null);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Seven columns: 0, 5 and 6 grow, and 1 to 4 are centred under the All, Slide, Pan and
		// Tilt headings. Of the twenty rows, 2, 15 and 19 take spare height. Each "cell c r"
		// constraint below places a component by column and row, so the order of the add calls
		// does not affect where anything appears.
		contentPanel.setLayout(new MigLayout("", "[grow][center][center][center][center][grow][grow]",
				"[][][grow][][][][][][][][][][][][][grow][][][][grow]"));
		
		// Headings for columns 1 to 4. The buttons below them act on all motors or on general
		// settings (column 1), or on motor 0, 1 or 2 (columns 2, 3 and 4).
		JLabel lblAll = new JLabel("All");
		contentPanel.add(lblAll, "cell 1 1,alignx center,aligny center");
		
		JLabel lblSlide = new JLabel("Slide");
		contentPanel.add(lblSlide, "cell 2 1,alignx center,aligny center");
		
		JLabel lblPan = new JLabel("Pan");
		contentPanel.add(lblPan, "cell 3 1,alignx center,aligny center");
		
		JLabel lblTilt = new JLabel("Tilt");
		contentPanel.add(lblTilt, "cell 4 1,alignx center,aligny center");
		
		JButton btnToggleSleepSlide = new JButton("Toggle Sleep");
		// The model's sleep flag is inverted first and then sent, so the command carries the new
		// value. For example, if motor 0 is asleep, getSleep is true, the flag becomes false, and
		// m.setSleep is sent with 0 and false.
		btnToggleSleepSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (thisNMX.getMotor(0).getSleep()) {
					thisNMX.getMotor(0).setSleep(false);
				} else {
					thisNMX.getMotor(0).setSleep(true);
				}
				Command.execute("m.setSleep", 0, thisNMX.getMotor(0).getSleep());
			}
		});
		
		JButton btnTestCamera = new JButton("Test Camera");
		btnTestCamera.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag is flipped before it is tested. The first click turns false into true
				// and sends 1, the second sends 0, and so on.
				testMode = !testMode;
				if (testMode) {
					Command.execute("c.setTestMode", 1);
				} else {
					Command.execute("c.setTestMode", 0);
				}
			}
		});
		contentPanel.add(btnTestCamera, "cell 1 2,growx");
		contentPanel.add(btnToggleSleepSlide, "cell 2 2,growx");
		
		JButton btnToggleSleepPan = new JButton("Toggle Sleep");
		btnToggleSleepPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (thisNMX.getMotor(1).getSleep()) {
					thisNMX.getMotor(1).setSleep(false);
				} else {
					thisNMX.getMotor(1).setSleep(true);
				}
				Command.execute("m.setSleep", 1, thisNMX.getMotor(1).getSleep());
			}
		});
		contentPanel.add(btnToggleSleepPan, "cell 3 2,growx");
		
		JButton btnToggleSleepTilt = new JButton("Toggle Sleep");
		btnToggleSleepTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (thisNMX.getMotor(2).getSleep()) {
					thisNMX.getMotor(2).setSleep(false);
				} else {
					thisNMX.getMotor(2).setSleep(true);
				}
				Command.execute("m.setSleep", 2, thisNMX.getMotor(2).getSleep());
			}
		});
		contentPanel.add(btnToggleSleepTilt, "cell 4 2,growx");
		
		JButton btnSendHomeAll = new JButton("Send Home");
		btnSendHomeAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Sends m.sendHome to indices 0, 1 and 2 in turn, then calls decelUpdate once
				// after all three, rather than once per motor as the single-motor buttons do.
				for (int i = 0; i < 3; i++) {
					Command.execute("m.sendHome", i);
				}
				MonitoringThreads.getInstance().decelUpdate();
			}
		});
		
		DebugPanel debugPanel = new DebugPanel();
		// "cell 5 2 1 13" means column 5, row 2, one column wide and thirteen rows tall, so the
		// debug panel covers rows 2 to 14. The USB and Moco debug buttons start in the same column
		// at row 15, just below it.
		contentPanel.add(debugPanel, "cell 5 2 1 13,grow");
		
		JButton btnSendStartSlide = new JButton("Send Start");
		btnSendStartSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Command.execute("m.sendStart", 0);
			}
		});
		
		JButton btnSendStartAll = new JButton("Send Start");
		btnSendStartAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A single g.sendAllStart command is sent with no motor index, unlike the
				// m.sendStart buttons, which send one command per motor.
				Command.execute("g.sendAllStart");
			}
		});
		contentPanel.add(btnSendStartAll, "cell 1 3,growx");
		contentPanel.add(btnSendStartSlide, "cell 2 3,growx");
		
		JButton btnSendStartPan = new JButton("Send Start");
		btnSendStartPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.sendStart", 1);
			}
		});
		contentPanel.add(btnSendStartPan, "cell 3 3,growx");
		
		JButton btnSendStartTilt = new JButton("Send Start");
		btnSendStartTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.sendStart", 2);
			}
		});
		contentPanel.add(btnSendStartTilt, "cell 4 3,growx");
		contentPanel.add(btnSendHomeAll, "cell 1 4,growx");
		
		JButton btnSendHomeSlide = new JButton("Send Home");
		btnSendHomeSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.sendHome", 0);
				// After homing, the monitoring threads captured in the constructor are told to
				// update. The Set Home buttons below follow the same order: command first, then
				// decelUpdate.
				threads.decelUpdate();
			}
		});
		contentPanel.add(btnSendHomeSlide, "cell 2 4,growx");
		
		JButton btnSendHomePan = new JButton("Send Home");
		btnSendHomePan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.sendHome", 1);
				threads.decelUpdate();
			}
		});
		contentPanel.add(btnSendHomePan, "cell 3 4,growx");
		
		JButton btnSendHomeTilt = new JButton("Send Home");
		btnSendHomeTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.sendHome", 2);
				threads.decelUpdate();
			}
		});
		contentPanel.add(btnSendHomeTilt, "cell 4 4,growx");
		
		JButton btnSetHomeAll = new JButton("Set Home");
		contentPanel.add(btnSetHomeAll, "cell 1 5,growx");
		
		JButton btnSetHomeSlide = new JButton("Set Home");
		btnSetHomeSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.setHome", 0);
				threads.decelUpdate();
			}
		});
		contentPanel.add(btnSetHomeSlide, "cell 2 5,growx");
		
		JButton btnSetHomePan = new JButton("Set Home");
		btnSetHomePan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.setHome", 1);
				threads.decelUpdate();
			}
		});
		contentPanel.add(btnSetHomePan, "cell 3 5,growx");
		
		JButton btnSetHomeTilt = new JButton("Set Home");
		btnSetHomeTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.setHome", 2);
				threads.decelUpdate();
			}
		});
		contentPanel.add(btnSetHomeTilt, "cell 4 5,growx");
		
		JButton btnToggleDebugLed = new JButton("Toggle Debug LED");
		btnToggleDebugLed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("g.toggleLed");
			}
		});
		
		JButton btnGetSlidePosition = new JButton("Get Position");
		btnGetSlidePosition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// GraffikCommand.Mot.getPos returns an int directly, so the position prints as a
				// number, not as whatever object Command.execute would return.
				int position = GraffikCommand.Mot.getPos(0);
				System.out.println("Slide pos: " + position);
			}
		});
		
		JButton btnSetEndSlide = new JButton("Set End");
		btnSetEndSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.setEndHere", 0);
			}
		});
		
		JButton btnGetStartPositions = new JButton("Get Start Positions");
		btnGetStartPositions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The active controller's index is found before the loop because the loop changes
				// which controller is active. indexOf returns -1 when the active controller is not
				// in the list, and the guard below skips restoring in that case.
				int active = ControllerModel.getList().indexOf(ControllerModel.getActive());
				// For each controller from 0 to getCount() - 1, the button makes it active and
				// then queries motors 0 to 2. With two controllers it prints six lines, and the
				// lines do not say which controller they came from.
				for (int i = 0; i < ControllerModel.getCount(); i++) {
					ControllerModel.setActiveController(i);
					for (int j = 0; j < 3; j++) {
						// String concatenation turns a null reply into the text "null" instead of
						// throwing an exception, unlike the tab 2 handlers, which call toString on
						// the reply.
						System.out.println("Motor " + j + " start pos: " + Command.execute("m.getStart", j));
					}
				}
				// After the loop, the controller active before the click is active again.
				if (active != -1) {
					ControllerModel.setActiveController(active);
				}
			}
		});
		contentPanel.add(btnGetStartPositions, "cell 1 6,growx");
		contentPanel.add(btnSetEndSlide, "cell 2 6,growx");
		
		JButton btnSetEndPan = new JButton("Set End");
		btnSetEndPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.setEndHere", 1);
			}
		});
		contentPanel.add(btnSetEndPan, "cell 3 6,growx");
		
		JButton btnSetEndTilt = new JButton("Set End");
		btnSetEndTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.setEndHere", 2);
			}
		});
		contentPanel.add(btnSetEndTilt, "cell 4 6,growx");
		
		JButton btnTakeUpBacklash = new JButton("Take Up Backlash");
		btnTakeUpBacklash.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			}
		});
		contentPanel.add(btnTakeUpBacklash, "cell 1 7,growx");
		contentPanel.add(btnGetSlidePosition, "cell 2 7,growx");
		
		JButton btnGetPanPosition = new JButton("Get Position");
		btnGetPanPosition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int position = GraffikCommand.Mot.getPos(1);
				System.out.println("Pan pos: " + position);
			}
		});
		contentPanel.add(btnGetPanPosition, "cell 3 7,growx");
		
		JButton btnGetTiltPosition = new JButton("Get Position");
		btnGetTiltPosition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int position = GraffikCommand.Mot.getPos(2);
				System.out.println("Tilt pos: " + position);
			}
		});
		contentPanel.add(btnGetTiltPosition, "cell 4 7,growx");
		
		JButton btnGetMicrostepsSlide = new JButton("Get Microsteps");
		btnGetMicrostepsSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// One m.getMS query per button; the Pan and Tilt buttons below repeat this with
				// indices 1 and 2.
				System.out.println("Motor 0 microsteps: " + Command.execute("m.getMS", 0));
			}
		});
		
		JButton btnPrintKfInfo = new JButton("Print KF Info");
		btnPrintKfInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				KeyAxisModel.printAllKFInfo();
			}
		});
		contentPanel.add(btnPrintKfInfo, "cell 1 8,growx");
		contentPanel.add(btnGetMicrostepsSlide, "cell 2 8,growx");
		
		JButton btnGetMicrostepsPan = new JButton("Get Microsteps");
		btnGetMicrostepsPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Motor 1 microsteps: " + Command.execute("m.getMS", 1));
			}
		});
		contentPanel.add(btnGetMicrostepsPan, "cell 3 8,growx");
		
		JButton btnGetMicrostepsTilt = new JButton("Get Microsteps");
		btnGetMicrostepsTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Motor 2 microsteps: " + Command.execute("m.getMS", 2));
			}
		});
		contentPanel.add(btnGetMicrostepsTilt, "cell 4 8,growx");
		
		JButton btnSetConstantSpeed = new JButton("Set Constant Speed");
		btnSetConstantSpeed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Always sends to motor index 1 with the fixed argument 4000; no field on this tab
				// changes either value.
				Command.execute("m.setSpeed", 1, 4000);
			}
		});
		contentPanel.add(btnSetConstantSpeed, "cell 2 9");
		contentPanel.add(btnToggleDebugLed, "cell 1 10,growx");
		
		// The box starts unchecked whatever Command's current debug setting is. Each click passes
		// the box's new selection to Command.setDebug, so after the first click the two match.
		JCheckBox chckbxSerialCommandOutput = new JCheckBox("Serial Command Output Enabled");
		chckbxSerialCommandOutput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The local checkbox can be used inside the anonymous listener because it is
				// effectively final.
				if (chckbxSerialCommandOutput.isSelected()) {
					Command.setDebug(true);
				} else {
					Command.setDebug(false);
				}
			}
		});
		
		JButton btnVerifyKfs = new JButton("Verify KFs");
		btnVerifyKfs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgramControl.validateKFs(true);
			}
		});
		contentPanel.add(btnVerifyKfs, "cell 1 11,growx");
		
		JButton btnCheckFreeMem = new JButton("Check Free Mem");
		btnCheckFreeMem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Available memory: " + Command.execute("g.getFreeMemory") + " bytes");
			}
		});
		
		JButton btnPrintKfData = new JButton("Print KF Data");
		btnPrintKfData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("k.printInfo");
			}
		});
		contentPanel.add(btnPrintKfData, "cell 2 11,growx");
		contentPanel.add(btnCheckFreeMem, "cell 1 12,growx");
		
		JButton btnPrintMemtrace = new JButton("Print memTrace");
		btnPrintMemtrace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		
		JButton btnDisableJoystickMode = new JButton("Disable Joystick Mode");
		btnDisableJoystickMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Sends false only; this tab has no matching button that sends true.
				Command.execute("g.setJoystick", false);
			}
		});
		contentPanel.add(btnDisableJoystickMode, "cell 3 12,growx");
		contentPanel.add(btnPrintMemtrace, "cell 1 13,growx");
		contentPanel.add(chckbxSerialCommandOutput, "cell 1 14 3 1,alignx left");
		
		JButton btnSetUpdateRate = new JButton("Set Update Rate");
		btnSetUpdateRate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Integer.parseInt runs before anything is sent. Empty text, letters, surrounding
				// spaces or values outside the int range throw NumberFormatException, and no
				// command goes out. A leading sign is accepted, so "250" sends 250 and "-5" sends
				// -5.
				int rate = Integer.parseInt(rateField.getText());
				Command.execute("k.setUpdateRate", rate);
			}
		});
		
		JButton btnGetRunState = new JButton("Get Run State");
		btnGetRunState.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("Run state: " + Command.execute("k.getRunState"));
			}
		});
		contentPanel.add(btnGetRunState, "cell 1 15,growx");
		
		JButton btnEnableUsbDebug = new JButton("Enable USB Debug");
		btnEnableUsbDebug.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enable and disable are separate buttons, each sending a fixed true or false, so
				// the dialog keeps no record of the current USB debug state.
				Command.execute("g.setUSBDebug", true);
			}
		});
		contentPanel.add(btnEnableUsbDebug, "cell 5 15,growx");
		
		JButton btnDisableUsbDebug = new JButton("Disable USB Debug");
		btnDisableUsbDebug.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("g.setUSBDebug", false);
			}
		});
		contentPanel.add(btnDisableUsbDebug, "cell 5 16,growx");
		contentPanel.add(btnSetUpdateRate, "cell 1 17,growx");
		
		// The field is created after the Set Update Rate listener that reads it. This works
		// because the listener reads rateField when the button is clicked, and by then the
		// constructor has assigned it.
		rateField = new JTextField();
		contentPanel.add(rateField, "cell 2 17,growx");
		rateField.setColumns(10);
		
		JButton btnEnableMocodebug = new JButton("Enable Moco Debug");
		btnEnableMocodebug.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("g.setMocoDebug", true);
			}
		});
		contentPanel.add(btnEnableMocodebug, "cell 5 17,growx");
		
		// A nested panel spans columns 1 to 4 of row 18 and has its own two-column MigLayout: a
		// fixed label column and a growing field column.
		JPanel panel = new JPanel();
		contentPanel.add(panel, "cell 1 18 4 1,grow");
		panel.setLayout(new MigLayout("", "[49px][86px,grow]", "[20px]"));
		
		JLabel lblResponse = new JLabel("Response: ");
		panel.add(lblResponse, "cell 0 0,alignx left,aligny center");
		
		textField = new JTextField();
		panel.add(textField, "cell 1 0,growx,aligny top");
		textField.setColumns(10);
		
		JButton btnDisableMocoDebug = new JButton("Disable Moco Debug");
		btnDisableMocoDebug.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("g.setMocoDebug", false);
			}
		});
		contentPanel.add(btnDisableMocoDebug, "cell 5 18,growx");
		
		JPanel tab2Panel = new JPanel();
		tabbedPane.addTab("2", null, tab2Panel, null);
		// Ten columns, of which only column 0 grows. The headings at columns 2, 4, 6, 8 and 9 mark
		// the Slide, Pan, Tilt, KF and Legacy groups, and column 0 holds commands that take no
		// motor index.
		tab2Panel.setLayout(new MigLayout("", "[grow][][][][][][][][][]", "[][][][][][][][][][][][][][][][][][]"));
		
		JLabel lblSlide2 = new JLabel("Slide");
		tab2Panel.add(lblSlide2, "cell 2 1,alignx center");
		
		JLabel lblPan2 = new JLabel("Pan");
		tab2Panel.add(lblPan2, "cell 4 1,alignx center");
		
		JLabel lblTilt2 = new JLabel("Tilt");
		tab2Panel.add(lblTilt2, "cell 6 1,alignx center");
		
		JButton btnResetLimitsSlide = new JButton("Reset Limits");
		btnResetLimitsSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.resetLimits", 0);
			}
		});
		
		JLabel lblKf = new JLabel("KF");
		tab2Panel.add(lblKf, "cell 8 1,alignx center");
		
		JLabel lblLegacy = new JLabel("Legacy");
		tab2Panel.add(lblLegacy, "cell 9 1,alignx center");
		tab2Panel.add(btnResetLimitsSlide, "cell 2 2,growx");
		
		JButton btnResetLimitsPan = new JButton("Reset Limits");
		btnResetLimitsPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.resetLimits", 1);
			}
		});
		tab2Panel.add(btnResetLimitsPan, "cell 4 2,growx");
		
		JButton btnResetLimitsTilt = new JButton("Reset Limits");
		btnResetLimitsTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.resetLimits", 2);
			}
		});
		tab2Panel.add(btnResetLimitsTilt, "cell 6 2,growx");
		
		JButton btnGetEndSlide = new JButton("Get End");
		btnGetEndSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.getEnd", 0);
			}
		});
		
		JButton btnGetAdvancedRun = new JButton("Get Advanced Run Status");
		btnGetAdvancedRun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Calling toString directly means a null reply raises NullPointerException inside
				// the listener. The same holds for the other tab 2 handlers that call toString on
				// their reply.
				System.out.println(Command.execute("g.getAdvRunStatus").toString());
			}
		});
		tab2Panel.add(btnGetAdvancedRun, "cell 8 2");
		tab2Panel.add(btnGetEndSlide, "cell 2 3,growx");
		
		JButton btnGetEndPan = new JButton("Get End");
		btnGetEndPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.getEnd", 1);
			}
		});
		tab2Panel.add(btnGetEndPan, "cell 4 3,growx");
		
		JButton btnGetEndTilt = new JButton("Get End");
		btnGetEndTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("m.getEnd", 2);
			}
		});
		tab2Panel.add(btnGetEndTilt, "cell 6 3,growx");
		
		JButton btnGetRunTime = new JButton("KF Run Time");
		btnGetRunTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("KF run time: " + Command.execute("k.getRunTime").toString());
			}
		});
		tab2Panel.add(btnGetRunTime, "cell 8 3,growx");
		
		JButton btnGetShots = new JButton("Get Shots");
		btnGetShots.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("Shots: " + Command.execute("c.getShots").toString());
			}
		});
		
		JButton btnRunTime = new JButton("Run Time");
		btnRunTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Legacy run time: " + Command.execute("g.getRunTime").toString());
			}
		});
		tab2Panel.add(btnRunTime, "cell 9 3,growx");
		
		JButton btnGetAllStart = new JButton("Get All Start");
		btnGetAllStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Queries motors 0 to 2 once, without touching the active controller, unlike Get
				// Start Positions on tab 1, which walks through every controller.
				for (int i = 0; i < 3; i++) {
					System.out.println("Motor " + i + " start: " + Command.execute("m.getStart", i).toString());
				}
			}
		});
		tab2Panel.add(btnGetAllStart, "cell 0 4,growx");
		
		JButton btnGetStart = new JButton("Get Start");
		btnGetStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Motor 0 start: " + Command.execute("m.getStart", 0).toString());
			}
		});
		tab2Panel.add(btnGetStart, "cell 2 4,growx");
		
		JButton btnGetStartPan = new JButton("Get Start");
		btnGetStartPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Motor 1 start: " + Command.execute("m.getStart", 1).toString());
			}
		});
		tab2Panel.add(btnGetStartPan, "cell 4 4,growx");
		
		JButton btnGetStartTilt = new JButton("Get Start");
		btnGetStartTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Motor 2 start: " + Command.execute("m.getStart", 2).toString());
			}
		});
		tab2Panel.add(btnGetStartTilt, "cell 6 4,growx");
		tab2Panel.add(btnGetShots, "cell 8 4,growx");
		
		JButton btnGetPercentComplete = new JButton("Get Percent Complete");
		btnGetPercentComplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("KF percent complete: " + Command.execute("k.getPctDone").toString());
			}
		});
		
		JButton btnGetAllStop = new JButton("Get All Stop");
		btnGetAllStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < 3; i++) {
					System.out.println("Motor " + i + " stop: " + Command.execute("m.getStop", i).toString());
				}
			}
		});
		tab2Panel.add(btnGetAllStop, "cell 0 5,growx");
		
		JButton btnGetStop = new JButton("Get Stop");
		btnGetStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Motor 0 stop: " + Command.execute("m.getStop", 0).toString());
			}
		});
		tab2Panel.add(btnGetStop, "cell 2 5,growx");
		
		JButton btnGetStopPan = new JButton("Get Stop");
		btnGetStopPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Motor 1 stop: " + Command.execute("m.getStop", 1).toString());
			}
		});
		tab2Panel.add(btnGetStopPan, "cell 4 5,growx");
		
		JButton btnGetStopTilt = new JButton("Get Stop");
		btnGetStopTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Motor 2 stop: " + Command.execute("m.getStop", 2).toString());
			}
		});
		tab2Panel.add(btnGetStopTilt, "cell 6 5,growx");
		tab2Panel.add(btnGetPercentComplete, "cell 8 5,growx");
		
		JToggleButton tglbtnPingpongMode = new JToggleButton("Ping-pong Mode");
		tglbtnPingpongMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The new state is sent first and then read back with a second command, so the
				// printed value is the controller's reply, not the button's own state.
				Command.execute("g.setPingpong", tglbtnPingpongMode.isSelected());
				System.out.println("Ping-pong mode: " + Command.execute("g.getPingpong").toString());
			}
		});
		
		JButton btnComplete = new JButton("% Complete");
		btnComplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("Legacy percent complete: " + Command.execute("g.getPctComplete").toString());
			}
		});
		tab2Panel.add(btnComplete, "cell 9 5,growx");
		
		JButton btnPrintParamsSlide = new JButton("Print Params");
		btnPrintParamsSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the motor model through MotorModel.getAbsoluteMotor and prints its
				// parameters, without sending any command.
				MotorModel.getAbsoluteMotor(0).printParams();
			}
		});
		
		JToggleButton btnToggleLoadPos = new JToggleButton("Toggle Load Pos");
		btnToggleLoadPos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends the toggle's new selection as a boolean. The toggle starts unselected and
				// is not synced to the controller; Get Load Pos on row 9 prints the controller's
				// value.
				Command.execute("g.setLoadPos", btnToggleLoadPos.isSelected());
			}
		});
		tab2Panel.add(btnToggleLoadPos, "cell 0 6,growx");
		tab2Panel.add(btnPrintParamsSlide, "cell 2 6,growx");
		
		JButton btnPrintParamsPan = new JButton("Print Params");
		btnPrintParamsPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MotorModel.getAbsoluteMotor(1).printParams();
			}
		});
		tab2Panel.add(btnPrintParamsPan, "cell 4 6,growx");
		
		JButton btnPrintParamsTilt = new JButton("Print Params");
		btnPrintParamsTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MotorModel.getAbsoluteMotor(2).printParams();
			}
		});
		tab2Panel.add(btnPrintParamsTilt, "cell 6 6,growx");
		tab2Panel.add(tglbtnPingpongMode, "cell 8 6,growx");
		
		JButton btnGetGboxRatioSlide = new JButton("Get GBox Ratio");
		btnGetGboxRatioSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				float val = (float) Command.execute("m.getGboxRatio", 0);
				System.out.println("Motot 0 gbox ratio: " + val);
			}
		});
		
		JToggleButton btnToggleLoadStartstop = new JToggleButton("Toggle Load Start/Stop");
		btnToggleLoadStartstop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same pattern as Toggle Load Pos: the selected state is sent on each click, and
				// Get Load Start/Stop on row 10 reads it back.
				Command.execute("g.setLoadStartStop", btnToggleLoadStartstop.isSelected());
			}
		});
		tab2Panel.add(btnToggleLoadStartstop, "cell 0 7,growx");
		tab2Panel.add(btnGetGboxRatioSlide, "cell 2 7");
		
		JButton btnGetGboxRatioPan = new JButton("Get GBox Ratio");
		btnGetGboxRatioPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				float val = (float) Command.execute("m.getGboxRatio", 1);
				System.out.println("Motor 1 gbox ratio: " + val);
			}
		});
		tab2Panel.add(btnGetGboxRatioPan, "cell 4 7");
		
		JButton btnGetGboxRatioTilt = new JButton("Get GBox Ratio");
		btnGetGboxRatioTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				float val = (float) Command.execute("m.getGboxRatio", 2);
				System.out.println("Motor 2 gbox ratio: " + val);
			}
		});
		tab2Panel.add(btnGetGboxRatioTilt, "cell 6 7");
		
		JButton btnGetPlatRatioSlide = new JButton("Get Plat Ratio");
		btnGetPlatRatioSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				float val = (float) Command.execute("m.getPlatRatio", 0);
				System.out.println("Motor 0 plat ratio: " + val);
			}
		});
		
		JToggleButton btnToggleLoadEnd = new JToggleButton("Toggle Load End");
		btnToggleLoadEnd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same pattern again; Get Load End on row 11 prints the controller's value for
				// comparison.
				Command.execute("g.setLoadEnd", btnToggleLoadEnd.isSelected());
			}
		});
		tab2Panel.add(btnToggleLoadEnd, "cell 0 8,growx");
		tab2Panel.add(btnGetPlatRatioSlide, "cell 2 8,growx");
		
		JButton btnGetPlatRatioPan = new JButton("Get Plat Ratio");
		btnGetPlatRatioPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				float val = (float) Command.execute("m.getPlatRatio", 1);
				System.out.println("Motor 1 plat ratio: " + val);
			}
		});
		tab2Panel.add(btnGetPlatRatioPan, "cell 4 8,growx");
		
		JButton btnGetPlatRatioTilt = new JButton("Get Plat Ratio");
		btnGetPlatRatioTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				float val = (float) Command.execute("m.getPlatRatio", 2);
				System.out.println("Motor 2 plat ratio: " + val);
			}
		});
		tab2Panel.add(btnGetPlatRatioTilt, "cell 6 8,growx");
		
		JButton btnGetLoadPos = new JButton("Get Load Pos");
		btnGetLoadPos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println(Command.execute("g.getLoadPos").toString());
			}
		});
		tab2Panel.add(btnGetLoadPos, "cell 0 9,growx");
		
		JButton btnGetLoadStartstop = new JButton("Get Load Start/Stop");
		btnGetLoadStartstop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println(Command.execute("g.getLoadStartStop").toString());
			}
		});
		
		JButton btnGetBacklashSlide = new JButton("Get Backlash");
		btnGetBacklashSlide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("Motor 0 backlash: " + Command.execute("m.getBacklash", 0).toString());
			}
		});
		tab2Panel.add(btnGetBacklashSlide, "cell 2 9,growx");
		
		JButton btnGetBacklashPan = new JButton("Get Backlash");
		btnGetBacklashPan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Motor 1 backlash: " + Command.execute("m.getBacklash", 1).toString());
			}
		});
		tab2Panel.add(btnGetBacklashPan, "cell 4 9,growx");
		
		JButton btnGetBacklashTilt = new JButton("Get Backlash");
		btnGetBacklashTilt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Motor 2 backlash: " + Command.execute("m.getBacklash", 2).toString());
			}
		});
		tab2Panel.add(btnGetBacklashTilt, "cell 6 9,growx");
		tab2Panel.add(btnGetLoadStartstop, "cell 0 10,growx");
		
		JButton btnGetLoadEnd = new JButton("Get Load End");
		btnGetLoadEnd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println(Command.execute("g.getLoadEnd").toString());
			}
		});
		tab2Panel.add(btnGetLoadEnd, "cell 0 11,growx");
		
		JButton btnTakeUpBacklashKf = new JButton("Take Up Backlash");
		btnTakeUpBacklashKf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sent with no motor index, so it is not split by column like the per-motor
				// commands.
				Command.execute("k.takeUpBacklash");
			}
		});
		tab2Panel.add(btnTakeUpBacklashKf, "cell 0 12,growx");
		
		// Although it is created before Set Delay, the field appears in row 14, below that button
		// in row 13, because placement follows the cell constraints and not the order of the add
		// calls.
		delayField = new JTextField();
		tab2Panel.add(delayField, "cell 0 14,growx");
		delayField.setColumns(10);
		
		JButton btnSetDelay = new JButton("Set Delay");
		btnSetDelay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Parsed with the same Integer.parseInt rules as the update-rate field, so
				// unparseable text throws before g.setProgramDelay is sent.
				Command.execute("g.setProgramDelay", Integer.parseInt(delayField.getText()));
			}
		});
		tab2Panel.add(btnSetDelay, "cell 0 13,growx");
		
		JButton btnGetDelay = new JButton("Get Delay");
		btnGetDelay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Program delay: " + Command.execute("g.getProgramDelay").toString());
			}
		});
		tab2Panel.add(btnGetDelay, "cell 0 15,growx");
		
		JButton btnGetTotalKf = new JButton("Get Total KF Program Time");
		btnGetTotalKf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Uses concatenation and not toString, so a null reply prints as "null" here
				// instead of throwing.
				System.out.println("KF Program Max Time: " + Command.execute("k.getMaxRunTime"));
			}
		});
		tab2Panel.add(btnGetTotalKf, "cell 0 16,growx");
		
		JButton btnGetKfCont = new JButton("Get KF Cont Vid Time");
		btnGetKfCont.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("KF Cont. Vid Max Time: " + Command.execute("k.getContVidTime"));
			}
		});
		tab2Panel.add(btnGetKfCont, "cell 0 17,growx");
		
		JPanel tab3Panel = new JPanel();
		tabbedPane.addTab("3", null, tab3Panel, null);
		// Two columns and five rows. The buttons sit in column 1 from row 2 down, and the cells
		// left empty act as spacing.
		tab3Panel.setLayout(new MigLayout("", "[][]", "[][][][][]"));
		
		JButton btnCheckMonitoringThread = new JButton("Check Monitoring Thread State");
		btnCheckMonitoringThread.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// These handlers call MonitoringThreads.getInstance() at click time instead of
				// using the threads field, and they only read and print state without sending any
				// controller command.
				boolean monitoringActive = MonitoringThreads.getInstance().areThreadsInitialized();
				System.out.println("Monitoring active? : " + monitoringActive);
			}
		});
		tab3Panel.add(btnCheckMonitoringThread, "cell 1 2");
		
		JButton btnCheckPositionLock = new JButton("Check Position Lock");
		btnCheckPositionLock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Prints the position-lock flag from the monitoring threads. The next button does
				// the same for the speed lock.
				System.out.println("Position lock: " + MonitoringThreads.getInstance().isPositionLock());
			}
		});
		tab3Panel.add(btnCheckPositionLock, "cell 1 3,growx");
		
		JButton btnCheckSpeedLock = new JButton("Check Speed Lock");
		btnCheckSpeedLock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Speed lock: " + MonitoringThreads.getInstance().isSpeedLock());
			}
		});
		tab3Panel.add(btnCheckSpeedLock, "cell 1 4,growx");
	}
}
