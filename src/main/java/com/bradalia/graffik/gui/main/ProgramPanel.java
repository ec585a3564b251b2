package com.bradalia.graffik.gui.main;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.editor.Editor;
import com.bradalia.graffik.gui.editor.composite.CompositeInterface;
import com.bradalia.graffik.gui.editor.layers.GridCanvas;
import com.bradalia.graffik.gui.editor.layers.SplinePanel;
import com.bradalia.graffik.gui.main.keypad.KeypadInterface;
import com.bradalia.graffik.gui.main.keypad.KeypadUI;
import com.bradalia.graffik.helpers.HMS;
import com.bradalia.graffik.models.ProgramControl;
import com.bradalia.graffik.models.ProgramModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Program (camera and timing) settings. Every edit goes to ProgramModel and then every value is
 * read back, because the model's setters clamp and recompute the others.
 */
@SuppressWarnings("serial")
public class ProgramPanel extends JPanel {
	/**
	 * Index = ProgramModel.Mode value.
	 */
	private static final String[] MODES = {"SMS", "Continuous Time-lapse", "Continuous Video"};

	final JComboBox<String> mode = new JComboBox<String>(MODES);
	final JFormattedTextField interval = field(true, this::edit);
	final JFormattedTextField exposure = field(true, this::edit);
	final JCheckBox advanced = new JCheckBox("Advanced Settings");
	final JFormattedTextField focus = field(true, this::edit);
	final JFormattedTextField trigger = field(true, this::edit);
	final JFormattedTextField delay = field(true, this::edit);
	final JFormattedTextField frames = field(false, this::edit);
	final JComboBox<Integer> fps = new JComboBox<Integer>(ProgramModel.FPS.toArray(new Integer[0]));
	// hours, minutes, seconds
	final JFormattedTextField[] shooting = {field(false, this::edit), field(false, this::edit), field(true, this::edit)};
	final JFormattedTextField[] video = {field(false, this::edit), field(false, this::edit), field(true, this::edit)};
	final JFormattedTextField[] contVid = {field(false, this::edit), field(false, this::edit), field(true, this::edit)};

	private final JPanel stillsPanel = new JPanel(new MigLayout("ins 0,hidemode 3", "[][grow]"));
	private final JPanel advancedPanel = new JPanel(new MigLayout("ins 0", "[][grow]"));
	private final JPanel videoPanel = new JPanel(new MigLayout("ins 0", "[][grow]"));

	/**
	 * Client property holding the text last shown in a field; only a field whose text differs from
	 * it is sent to the model.
	 */
	private static final String SHOWN = "shown";
	/**
	 * Set while the model is copied into the controls, so their listeners write nothing back.
	 */
	private volatile boolean updating;

	private static volatile ProgramPanel instance;

	public static ProgramPanel getInstance() {
		if (instance == null) {
			synchronized (ProgramPanel.class) {
				if (instance == null) {
					instance = new ProgramPanel();
				}
			}
		}
		return instance;
	}

	private ProgramPanel() {
		ProgramModel.setProgramPanel(this);
		// Sets the model's minimum buffer.
		ProgramModel.getInstance();

		setLayout(new MigLayout("hidemode 3", "[grow]", "[][][][]"));
		add(new JLabel("Program Mode"), "cell 0 0");
		add(mode, "cell 0 1,growx");
		mode.setFocusable(false);
		mode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updating)
					return;
				System.out.println("********** ProgramPanel - Mode: " + mode.getSelectedIndex() + " **********");
				ProgramModel.setProgramMode(mode.getSelectedIndex());
				edited();
			}
		});

		add(stillsPanel, "cell 0 2,growx");
		addRow(stillsPanel, "Interval (s)", interval);
		addRow(stillsPanel, "Exposure (s)", exposure);
		advanced.setFocusable(false);
		advanced.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgramModel.setAdvancedSettings(advanced.isSelected());
				edited();
			}
		});
		stillsPanel.add(advanced, "span 2,wrap");
		stillsPanel.add(advancedPanel, "span 2,growx,wrap");
		addRow(advancedPanel, "Focus (s)", focus);
		addRow(advancedPanel, "Trigger (s)", trigger);
		addRow(advancedPanel, "Delay (s)", delay);
		addRow(stillsPanel, "Frames", frames);
		fps.setFocusable(false);
		fps.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updating)
					return;
				ProgramModel.setFPS((Integer) fps.getSelectedItem());
				edited();
			}
		});
		addRow(stillsPanel, "FPS", fps);
		addRow(stillsPanel, "Shooting Time", hmsPanel(shooting));
		addRow(stillsPanel, "Video Length", hmsPanel(video));

		add(videoPanel, "cell 0 3,growx");
		addRow(videoPanel, "Video Length", hmsPanel(contVid));

		updateModeState(true);
		update();
	}

	private static void addRow(JPanel panel, String label, Component comp) {
		panel.add(new JLabel(label));
		panel.add(comp, "growx,wrap");
	}

	private static JPanel hmsPanel(JFormattedTextField[] fields) {
		JPanel panel = new JPanel(new MigLayout("ins 0", "[grow][][grow][][grow][]"));
		String[] units = {"h", "m", "s"};
		for (int i = 0; i < 3; i++) {
			panel.add(fields[i], "growx");
			panel.add(new JLabel(units[i]));
		}
		// Room for seconds with decimals, such as 59.999.
		fields[2].setColumns(6);
		return panel;
	}

	/**
	 * A number field that runs edit on Enter, on focus loss and after the tablet keypad writes it.
	 * Also used by KfEditorPanel.
	 */
	static JFormattedTextField field(final boolean decimal, final Runnable edit) {
		final JFormattedTextField f = new JFormattedTextField();
		f.setColumns(4);
		f.setHorizontalAlignment(SwingConstants.CENTER);
		f.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				edit.run();
			}
		});
		f.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (Graffik.isTablet()) {
					KeypadUI.getInstance().openDialog(new KeypadInterface() {
						public void acceptAction() {
							edit.run();
						}
					}, f, decimal);
				} else {
					f.selectAll();
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				edit.run();
			}
		});
		return f;
	}

	/**
	 * Sets the text and remembers it, so that changed() tells a user edit from a refresh.
	 */
	static void show(JFormattedTextField f, String text) {
		f.putClientProperty(SHOWN, text);
		f.setText(text);
	}

	static boolean changed(JFormattedTextField... fields) {
		for (JFormattedTextField f : fields) {
			if (!f.getText().equals(f.getClientProperty(SHOWN)))
				return true;
		}
		return false;
	}

	/**
	 * Sends the one changed field to the model. Text that does not parse is replaced by the model
	 * value.
	 */
	private void edit() {
		if (updating)
			return;
		try {
			if (changed(interval))
				ProgramModel.setIntervalMillis(millis(interval));
			else if (changed(exposure))
				ProgramModel.setExposureMillis(millis(exposure));
			else if (changed(focus))
				ProgramModel.setFocusMillis(millis(focus));
			else if (changed(trigger))
				ProgramModel.setTriggerMillis(millis(trigger));
			else if (changed(delay))
				ProgramModel.setDelayMillis(millis(delay));
			else if (changed(frames))
				ProgramModel.setFrames(Integer.parseInt(frames.getText().trim()));
			else if (changed(shooting))
				ProgramModel.setShootingDuration(hms(shooting));
			else if (changed(video))
				ProgramModel.setCompiledDuration(hms(video));
			else if (changed(contVid))
				ProgramModel.setContVidDuration(hms(contVid));
			else
				return;
		} catch (NumberFormatException e) {
			update();
			return;
		}
		edited();
	}

	/**
	 * The uploaded program no longer matches, and the time axes of the editors and the composite
	 * follow frames or the video duration.
	 */
	private void edited() {
		ProgramControl.setProgramReady(false);
		updateModeState(true);
		update();
		Editor.updateXGridVals();
		GridCanvas.repaintAll();
		SplinePanel.updateAll();
		CompositeInterface.getInstance().repaint();
		KfEditorPanel.getInstance().reload();
	}

	private static int millis(JFormattedTextField f) {
		return (int) Math.round(Double.parseDouble(f.getText().trim()) * 1000);
	}

	private static HMS hms(JFormattedTextField[] f) {
		return new HMS(Integer.parseInt(f[0].getText().trim()) * 3600000
				+ Integer.parseInt(f[1].getText().trim()) * 60000 + millis(f[2]));
	}

	/**
	 * Milliseconds as seconds with no trailing zeros, e.g. 1500 gives "1.5".
	 */
	private static String seconds(int millis) {
		return BigDecimal.valueOf(millis, 3).stripTrailingZeros().toPlainString();
	}

	private void show(JFormattedTextField[] f, HMS hms) {
		int millis = hms.getTotalMillis();
		show(f[0], Integer.toString(millis / 3600000));
		show(f[1], Integer.toString(millis / 60000 % 60));
		show(f[2], seconds(millis % 60000));
	}

	/**
	 * Copies every value from ProgramModel into the controls without writing anything back.
	 */
	public void update() {
		updating = true;
		advanced.setSelected(ProgramModel.getAdvancedSettings());
		fps.setSelectedItem(ProgramModel.getFPS());
		show(interval, seconds(ProgramModel.getIntervalMillis()));
		show(exposure, seconds(ProgramModel.getExposureMillis()));
		show(focus, seconds(ProgramModel.getFocusMillis()));
		show(trigger, seconds(ProgramModel.getTriggerMillis()));
		show(delay, seconds(ProgramModel.getDelayMillis()));
		show(frames, Integer.toString(ProgramModel.getFrames()));
		show(shooting, ProgramModel.getShootingDuration());
		show(video, ProgramModel.getCompiledDuration());
		show(contVid, ProgramModel.getContVidDuration());
		updating = false;
	}

	/**
	 * Selects the model's mode and shows the fields that mode uses. enabled sets whether the mode
	 * can be changed.
	 */
	public void updateModeState(boolean enabled) {
		int m = ProgramModel.getProgramMode();
		updating = true;
		mode.setSelectedIndex(m >= 0 && m < MODES.length ? m : -1);
		updating = false;
		mode.setEnabled(enabled);
		stillsPanel.setVisible(!ProgramModel.isVideoMode());
		advancedPanel.setVisible(ProgramModel.getAdvancedSettings());
		videoPanel.setVisible(ProgramModel.isVideoMode());
	}
}
