/*
 * Builds and holds the application's single main window, a frame with a menu bar and a card panel
 * that switches between the program-manager buttons and the main graphical panel. getInstance
 * creates the window once, and the constructor wires every menu item to its dialog, file or serial
 * action. Other code then drives the window through selectCard, updateTitle and the enable and
 * visibility setters, which change the already-built menus and so depend on initialize having run
 * first. The tablet-mode choice is shared with Graffik and persisted through ConfigManager, and
 * the program-manager model supplies the working file for saving and for the title.
 */
package com.bradalia.graffik.gui.main;

import com.bradalia.graffik.config.ConfigManager;
import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.Units.UnitsDialog;
import com.bradalia.graffik.gui.connection.ComUI;
import com.bradalia.graffik.gui.debug.DebugDialog;
import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.gui.io.SaveDialog;
import com.bradalia.graffik.gui.main.dialogs.AboutDialog;
import com.bradalia.graffik.gui.main.dialogs.MotSetDialog;
import com.bradalia.graffik.gui.main.programmanager.ProgramManagerController;
import com.bradalia.graffik.gui.main.programmanager.ProgramManagerModel;
import com.bradalia.graffik.gui.main.programmanager.ProgramManagerUI;
import com.bradalia.graffik.mail.LogReportDialog;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.GeneralInterface;
import com.bradalia.graffik.nmx.NMXComs;
import com.bradalia.graffik.nmx.Serial;

import java.awt.CardLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import org.json.simple.JSONObject;

public class PrimaryWindow {
	/**
	 * Names of the two cards in cardPanel; selectCard must be passed one of these exact strings
	 * for CardLayout to find a card.
	 */
	public static class Card {
		public static final String
				PRIMARY_PANEL = "Primary Panel",
				PRIMARY_BUTTONS = "Primary Buttons";
	}

	public JFrame frame = new JFrame();
	
	// Menu Bar
	private JMenu mnFile;
	private JMenu mnSettings;
	private JMenu mnTools;

	private JMenuItem mntmConnect = new JMenuItem("Connect / Disconnect");
	private JMenuItem mntmOpen = new JMenuItem("Open...");
	private JMenu mnOpenRecent = new JMenu("Open Recent");
	private JMenuItem mntmClose = new JMenuItem("Close");
	private JMenuItem mntmSave = new JMenuItem("Save");
	private JMenuItem mntmSaveAs = new JMenuItem("Save As...");;
	private JMenuItem mntmChangeWorkingDirectory = new JMenuItem("Change working directory");
	private JMenuItem mntmExit = new JMenuItem("Exit");
	private JMenuItem mntmUnits = new JMenuItem("Units");
	private JMenuItem mntmMotorSettings = new JMenuItem("Motor Settings");
	private JMenuItem mntmSetLimits = new JMenuItem("Set Limits");
	private JMenuItem mntmDebugPanel = new JMenuItem("Debug Panel");;

	// Main Graphical Panel
	private JPanel cardPanel = new JPanel();
	private PrimaryPanel primaryPanel = PrimaryPanel.getInstance();

	// Primary Program Manager
	private ProgramManagerModel pmm;

	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * reference to a half-built window.
	 */
	private static volatile PrimaryWindow instance;

	/**
	 * The first check skips locking once the window exists, and the second check inside the lock
	 * stops two threads that both saw null from each building a window.
	 */
	public static PrimaryWindow getInstance() {
		if (instance == null) {
			synchronized (PrimaryWindow.class) {
				if (instance == null) {
					instance = new PrimaryWindow();
				}
			}
		}
		return instance;
	}

	/**
	 * Only clears the stored reference, so the next getInstance call builds a new window with a
	 * new JFrame.
	 */
	public static void destroy() {
		instance = null;
	}

	private PrimaryWindow() {
		initialize();
	}

	/**
	 * The fields declared at the bottom of the class (Help menu, check boxes, separators) have
	 * initializers that run before the constructor body, so they are already built when this
	 * method uses them.
	 */
	private void initialize() {
		pmm = ProgramManagerModel.getInstance();

		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
			}
		});
		frame.addComponentListener(new ComponentAdapter(){
			@Override
			public void componentResized(ComponentEvent e) {
				// Logs the frame size on every resize.
				System.out.println("Width: " + frame.getWidth() + " Height: " + frame.getHeight());
			}
		});
		Dimension minFrameSize = new Dimension(1280, 800);
		frame.setMinimumSize(minFrameSize);

		// Image Icon
		ClassLoader cl = this.getClass().getClassLoader();
		String imgName = "dpLogo.png";
		ImageIcon img = new ImageIcon(cl.getResource("images/" + imgName));
		frame.setIconImage(img.getImage());

		// Setting the bounds before centring matters because the centring step reads getWidth and
		// getHeight.
		frame.setBounds(100, 100, 1200, 800);

		// Place Frame in center of screen
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Subtracts half the frame from the screen centre; for example a 1920x1080 screen and a
		// 1280x800 frame give a location of (320, 140).
		frame.setLocation((dim.width/2-frame.getWidth()/2), (dim.height/2-frame.getHeight()/2));

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		primaryPanel.setVisible(false);

		frame.getContentPane().setLayout(new MigLayout("", "[1184px,grow]",
			"[741px,grow]"));
		frame.getContentPane().add(cardPanel, "cell 0 0,grow");

		// The panel starts on the program-manager buttons; the primary panel is also hidden until
		// something switches to its card.
		CardLayout cardLayout = new CardLayout(0, 0);
		cardPanel.setLayout(cardLayout);
		cardPanel.add(Card.PRIMARY_PANEL, primaryPanel);
		cardPanel.add(Card.PRIMARY_BUTTONS, ProgramManagerUI.getInstance());

		// Start Frame Layout
		selectCard(Card.PRIMARY_BUTTONS);

		// Menu Bar
		JMenuBar menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);

		mnFile = new JMenu("File");
		menuBar.add(mnFile);

		mntmConnect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				System.out.println("********** Primary Menus - Open COM Manager **********");
				ComUI.getInstance().showDialog();

			}
		});
		mnFile.add(mntmConnect);

		// Open and Open Recent stay hidden, but their listener and position in the File menu are
		// kept.
		mntmOpen.setVisible(false);
		mnOpenRecent.setVisible(false);
		mntmOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				ProgramManagerController.getInstance().loadProgram();
			}
		});
		mnFile.add(mntmOpen);
		mnFile.add(mnOpenRecent);

		JSeparator separator = new JSeparator();
		mnFile.add(separator);

		mntmClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				System.out.println("********** Primary Menus - Close Program **********");
				// The current program is auto-saved before it is closed.
				FileIO.autoSaveProgram();
				ProgramManagerController.getInstance().closeProgram();
			}
		});
		mnFile.add(mntmClose);

		JSeparator separator_1 = new JSeparator();
		separator_1.setVisible(false);
		mnFile.add(separator_1);

		mntmSave.setVisible(false);
		mntmSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// With a known working file the program is saved straight to that path; without
				// one the user is asked for a location through the save dialog.
				if (pmm.getWorkingFile() != null) {
					System.out.println(pmm.getWorkingFile().getAbsolutePath());
					FileIO.saveProgram(pmm.getWorkingFile().getAbsolutePath());
				} else {
					SaveDialog save = new SaveDialog();
					save.setVisible();
				}
			}
		});
		mnFile.add(mntmSave);

		mntmSaveAs.setVisible(false);
		mntmSaveAs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SaveDialog save = new SaveDialog();
				save.setVisible();
			}
		});
		mnFile.add(mntmSaveAs);

		JSeparator separator_4 = new JSeparator();
		separator_4.setVisible(false);
		mnFile.add(separator_4);

		mntmChangeWorkingDirectory.setVisible(false);
		mntmChangeWorkingDirectory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser c = new JFileChooser();

				// The chooser opens at the current working directory and changes it only when the
				// user approves a folder; cancelling or closing the dialog leaves it unchanged.
				c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // Only Select Folders
				c.setCurrentDirectory(FileIO.getWorkingDirectory()); // Set Current
				int rVal = c.showOpenDialog(frame);
				if (rVal == JFileChooser.APPROVE_OPTION) { // Check for canceled
					System.out.println(c.getSelectedFile().toString());
					FileIO.setWorkingDirectory(c.getSelectedFile().toString());
				}
			}
		});
		mnFile.add(mntmChangeWorkingDirectory);

		JSeparator separator_2 = new JSeparator();
		mnFile.add(separator_2);

		mntmExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				System.out.println("********** Primary Menus - Exit Graffik **********");
				// Auto-saves and closes the serial port, if open, before ending the JVM.
				FileIO.autoSaveProgram();

				if (Serial.isPortOpen()) {
					Graffik.getSerialObject().closePort();
				}
				System.exit(0);
			}
		});




		mnFile.add(mntmExit);

		mnSettings = new JMenu("Settings");
		menuBar.add(mnSettings);


		// Motor Settings, Set Limits and Units start disabled; setMenuEnableState turns them on
		// once a program is open.
		mntmMotorSettings.setEnabled(false);

		mntmMotorSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				System.out.println("********** Primary Menus - Open Motor Settings **********");
				// The dialog is refreshed before being shown, so it displays current values.
				MotSetDialog.getInstance().update();
				MotSetDialog.getInstance().setVisible(true);
			}
		});
		mntmSetLimits.setEnabled(false);
		mntmSetLimits.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				System.out.println("********** Primary Menus - Set Limits **********");
				setLimits();
			}
		});
		mnSettings.add(mntmSetLimits);
		mnSettings.add(mntmMotorSettings);

		mntmUnits.setEnabled(false);
		mntmUnits.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				System.out.println("********** Primary Menus - Open Units Dialog **********");
				UnitsDialog.getInstance().setVisible(true);
			}
		});
		mnSettings.add(mntmUnits);

		mnSettings.add(separator_6);

		// Config key under which the tablet-mode flag is stored and read back.
		final String TABLET_KEY = "tabletMode";

		// Toggling the box updates Graffik's flag at once and saves the new value to the config.
		chckbxTabletMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				boolean tabletMode = chckbxTabletMode.isSelected();
				Graffik.setTablet(tabletMode);
				ConfigManager.getInstance().saveSetting(TABLET_KEY, tabletMode);
			}
		});

		JSONObject settings = ConfigManager.getInstance().getSettings();
		try {
			// When the key is absent, get returns null and toString throws, which the catch turns
			// into tablet mode off; any stored text other than "true" (ignoring case) also yields
			// false.
			Graffik.setTablet(Boolean.parseBoolean(settings.get(TABLET_KEY).toString()));
		} catch (NullPointerException e) {
			Graffik.setTablet(false);
		}

		// The box shows the resolved flag, so it starts in line with the saved setting.
		chckbxTabletMode.setSelected(Graffik.isTablet());
		mnSettings.add(chckbxTabletMode);

		mnTools = new JMenu("Developer Tools");
		// The developer tools menu is built hidden; setToolsVisible controls whether it appears.
		mnTools.setVisible(false);



		menuBar.add(mnHelp);

		mntmOnlineSupport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					// Opens the support page in the system's default browser; failures are only
					// printed.
					Desktop.getDesktop().browse(new URI("http://support.example/"));
				} catch (IOException | URISyntaxException e1) {
					e1.printStackTrace();
				}
			}
		});

		mntmAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				new AboutDialog().setVisible(true);
			}
		});
		mnHelp.add(mntmAbout);

		mnHelp.add(separator_3);
		mnHelp.add(mntmOnlineSupport);

		// Each choice builds a new report dialog.
		mntmReport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new LogReportDialog().setVisible(true);
			}
		});

		mnHelp.add(mntmReport);
		mnHelp.add(separator_5);

		chckbxAdvancedDiagnostics.setFocusable(false);
		// Only the flag in NMXComs changes; the box is not reloaded from any saved setting here,
		// so it starts unticked.
		chckbxAdvancedDiagnostics.setToolTipText("Enables more detailed error log reporting. No need to enabled unless requested by Northwind Robotics support.");

		chckbxAdvancedDiagnostics.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				NMXComs.setSerialDetail(chckbxAdvancedDiagnostics.isSelected());
			}
		});

		mnHelp.add(chckbxAdvancedDiagnostics);

		menuBar.add(mnTools);

		mntmDebugPanel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DebugDialog.getInstance().setVisible(true);
			}
		});
		mnTools.add(mntmDebugPanel);
	}

	/**
	 * Shows the working file's name, or an empty title when no file is set.
	 */
	public void updateTitle() {
		if (pmm.getWorkingFile() != null) {
			frame.setTitle(pmm.getWorkingFile().getName());
		} else {
			frame.setTitle("");
		}
	}

	/**
	 * Switches the visible card; a name that matches no card leaves the current card shown.
	 */
	public void selectCard(String name) {
		System.out.println("Switching primary layout card: " + name);
		CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
		cardLayout.show(cardPanel, name);
	}

	///// Getters / Setters

	public PrimaryPanel getPrimaryPanel() {
		return primaryPanel;
	}

	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Opens the limits dialog only when the controller reports every limit as set; otherwise it
	 * does nothing.
	 */
	private void setLimits() {
		if (!ControllerModel.getAllLimitsSet()) {
			return;
		}
		GeneralInterface.Limits.setLimitsDialog();
	}

	/**
	 * Open Recent is enabled only when no program is open, while the program-dependent items are
	 * enabled only when one is, so the two groups are always in opposite states.
	 */
	public void setMenuEnableState(boolean programOpen) {
		mnOpenRecent.setEnabled(!programOpen);
		mntmClose.setEnabled(programOpen);
		mntmSave.setEnabled(programOpen);
		mntmSaveAs.setEnabled(programOpen);

		mntmUnits.setEnabled(programOpen);
		mntmMotorSettings.setEnabled(programOpen);
		mntmSetLimits.setEnabled(programOpen);
	}

	/**
	 * Enables or disables the four top-level menus as a whole without touching their items' own
	 * states, so the item states from setMenuEnableState still apply when menus are re-enabled.
	 */
	public void setAllMenuEnable(boolean enable) {

		mnFile.setEnabled(enable);
		mnSettings.setEnabled(enable);
		mnHelp.setEnabled(enable);
		mnTools.setEnabled(enable);
	}

	/**
	 * Has an effect only on whether the menu shows, since it is already added to the menu bar.
	 */
	public void setToolsVisible(boolean visible) {
		mnTools.setVisible(visible);
	}

	private final JMenu mnHelp = new JMenu("Help");
	private final JMenuItem mntmReport = new JMenuItem("Report a Problem");
	private final JMenuItem mntmOnlineSupport = new JMenuItem("Online Support");
	private final JMenuItem mntmAbout = new JMenuItem("About Graffik");
	private final JSeparator separator_3 = new JSeparator();
	private final JSeparator separator_5 = new JSeparator();
	private final JCheckBox chckbxAdvancedDiagnostics = new JCheckBox("Advanced Diagnostics");
	private final JCheckBox chckbxTabletMode = new JCheckBox("Tablet Mode");
	private final JSeparator separator_6 = new JSeparator();
}
