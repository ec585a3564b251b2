package com.bradalia.graffik.gui.Units;

import com.bradalia.graffik.gui.editor.layers.GridCanvas;
import com.bradalia.graffik.gui.main.KfEditorPanel;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.models.MotorUpdate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Modal dialog with the units of every motor. Each show rebuilds the tabs and loads them from the
 * current motor models, OK saves them and sends them to the controller, and Cancel drops the
 * edits.
 */
public class UnitsDialog extends JDialog {

	private UnitsDialog thisDialog = this;

	private final UnitsCtrlTabs ctrlTabs = new UnitsCtrlTabs();

	// Singleton
	private static volatile UnitsDialog instance;

	public static UnitsDialog getInstance() {
		if (instance == null) {
			synchronized (UnitsDialog.class) {
				if (instance == null) {
					instance = new UnitsDialog();
				}
			}
		}
		return instance;
	}

	private UnitsDialog() {
		setTitle("Units");
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(ctrlTabs, BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						System.out.println("********** UnitsDialog - OK **********");
						// The fields commit on Enter or focus loss, and a click can run this
						// before the focus loss, so the field still holding the focus commits now.
						Component editing = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
						if (editing instanceof JTextField && SwingUtilities.isDescendingFrom(editing, thisDialog)) {
							((JTextField) editing).postActionEvent();
						}
						ctrlTabs.saveVals();
						MotorUpdate.motorSettings();
						GridCanvas.repaintAll();
						KfEditorPanel.getInstance().reload();
						thisDialog.setVisible(false);
					}
				});
				buttonPane.add(okButton);
			}
			{
				JButton btnCancel = new JButton("Cancel");
				btnCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						System.out.println("********** UnitsDialog - Cancel **********");
						thisDialog.setVisible(false);
					}
				});
				buttonPane.add(btnCancel);
			}
		}
	}

	/**
	 * Showing rebuilds the panels first, because every program load replaces the motor models
	 * they hold, and then loads their values.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			ctrlTabs.update();
			ctrlTabs.loadVals();
			pack();
			setLocationRelativeTo(PrimaryWindow.getInstance().getFrame());
		}
		super.setVisible(visible);
	}
}
