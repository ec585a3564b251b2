/*
 * A modal About box that shows the program's name and the version and release date read from
 * Graffik. Each time the dialog is shown, componentShown centres it over the primary window's
 * frame and resets the logo click count. Clicking the logo panel four or more times within one
 * showing calls Graffik.setDeveloper(true). OK only hides the dialog, so the same instance can be
 * shown again with a fresh count.
 */
package com.bradalia.graffik.gui.main.dialogs;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.helpers.ImagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class AboutDialog extends JDialog {

	/**
	 * Anonymous listeners use this field to reach the dialog, because inside them `this` is the
	 * listener.
	 */
	private AboutDialog thisDialog = this;
	
	private final JPanel contentPanel = new JPanel();

	private final ImagePanel dpLogo;
	
	/**
	 * Counts logo clicks since the dialog was last shown. It is set back to zero in
	 * componentShown.
	 */
	private int dpClickCount;
	private final int DEVELOPER_COUNT = 4;
	
	/**
	 * Create the dialog.
	 */
	public AboutDialog() {
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent arg0) {
				thisDialog.setLocationRelativeTo(PrimaryWindow.getInstance().getFrame());
				// Clicks from an earlier showing must not count towards developer mode.
				dpClickCount = 0;
			}
		});
		
		setModal(true);
		setResizable(false);
		setBounds(100, 100, 266, 140);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Hiding keeps the instance and its listeners, so componentShown runs
						// again on the next show.
						thisDialog.setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
		}
		// Column 0 holds the logo, which spans all three rows. Column 1 holds one text row for the
		// title, one for the version and one for the release date.
		contentPanel.setLayout(new MigLayout("ins 0", "[55px][46px]", "[grow][grow][grow]"));
		
		dpLogo = new ImagePanel("images/dpLogo.png");
		dpLogo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				dpClickCount++;
				
				// The check is >= rather than ==, so every click after the fourth calls
				// setDeveloper(true) again. For example, the 4th click sets it and the 5th sets it
				// once more.
				if (dpClickCount >= DEVELOPER_COUNT) {
					Graffik.setDeveloper(true);
				}
			}
		});
		dpLogo.setBackground(Color.WHITE);
		contentPanel.add(dpLogo, "cell 0 0 1 3,growx,aligny center");
		
		JLabel lblGraffikByDynamic = new JLabel("Graffik by Dynamic Perception");
		contentPanel.add(lblGraffikByDynamic, "cell 1 0");
		
		JLabel lblVersion = new JLabel("Version:");
		// flowx lets the version number, added later to the same cell, sit beside this label on
		// the same row. The release date row works the same way.
		contentPanel.add(lblVersion, "flowx,cell 1 1");
		
		JLabel lblReleaseDate = new JLabel("Release Date:");
		contentPanel.add(lblReleaseDate, "flowx,cell 1 2");
		
		JLabel labelVersionNum = new JLabel(Graffik.getVersion());
		contentPanel.add(labelVersionNum, "cell 1 1");
		
		JLabel lblDate = new JLabel(Graffik.getReleaseDate());
		contentPanel.add(lblDate, "cell 1 2");
	}
}
