package com.bradalia.graffik.gui.main.limits.physical;

import com.bradalia.graffik.gui.editor.layers.GridCanvas;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.helpers.Consts;
import com.bradalia.graffik.models.GeneralInterface;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramModel;
import com.bradalia.graffik.nmx.GraffikCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Records the three motors' positions at the start, key and stop presses. It then turns them into
 * limits and evenly spaced keypoints on each enabled axis.
 */
public class EZStart extends JPanel {
	
	
	private String ezText = "Use this setup mode to get going quickly. Set your start point, any key points, then set your"
			+ " stop point last and Graffik will generate splines for manual editing once you're done.";
	
	private JButton btnStart = new JButton("Start");
	private JButton btnKey = new JButton("Key Point");
	private JButton btnStop = new JButton("Stop");
	private final JPanel buttonPanel = new JPanel();
	private final JTextArea txtEnable = new JTextArea();
	
	// List contains 3 elements; each contain a list of positions
	private List<List<Integer>> positions = new ArrayList<List<Integer>>();

	/**
	 * Create the panel.
	 */
	public EZStart() {	

		// One list per motor index 0 to 2. setPoint, setStop and calibratePositions all walk these
		// same three lists.
		for (int i = 0; i < 3; i++) {
			positions.add(new ArrayList<Integer>());
		}
		

		setBackground(Consts.Colors.GRAFFIK_GRAY);
		setOpaque(true);	
		setLayout(new MigLayout("", "[1px][grow][400][grow]", "[1px,grow][][45][grow]"));	
		
		txtEnable.setEnabled(false);
		txtEnable.setWrapStyleWord(true);	
		txtEnable.setLineWrap(true);
		txtEnable.setBackground(Consts.Colors.GRAFFIK_GRAY);
		txtEnable.setEditable(false);
		txtEnable.setText(ezText);
		add(txtEnable, "cell 2 1,grow");
		
		
		buttonPanel.setBackground(Consts.Colors.GRAFFIK_GRAY);
		add(buttonPanel, "cell 2 2,grow");
		buttonPanel.setLayout(new MigLayout("", "[grow][100][100][100][grow]", "[grow]"));
		buttonPanel.add(btnStart, "cell 1 0,grow");
		btnStart.setFocusable(false);
		
		btnKey.setFocusable(false);
		// Key Point and Stop stay disabled until Start is pressed, so every list already holds a
		// start entry when they run.
		btnKey.setEnabled(false);
		
		btnKey.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("********** EZ start -- Setting key point **********");
				setPoint(false);			
			}
		});
		buttonPanel.add(btnKey, "cell 2 0,grow");
		
		btnStop.setFocusable(false);
		buttonPanel.add(btnStop, "cell 3 0,grow");
		btnStop.setFocusable(false);
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("********** EZ start -- Setting stop point **********");
				setStop();
			}
		});

		btnStop.setFocusable(false);
		btnStop.setEnabled(false);
		
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("********** EZ start -- Setting start point **********");

				setStart();
			}
		});
		
	}

	// Sets the start point and enables the key point and stop point buttons
	private void setStart() {
		setPoint(true);
		
		btnKey.setEnabled(true);
		btnStop.setEnabled(true);		
	}

	//If the "start" button is pressed, add a point at frame 0 and move that point's position
	// Otherwise just add the point positions to the list
	private void setPoint(boolean start) {
			// Each press adds or replaces one entry in all three lists, so the lists always stay
			// the same length.
			for (int i = 0; i < 3; i++) {
				
				int pos = GraffikCommand.Mot.getPos(i, false);
				
				
				// If were adding the start point, check if the list is empty
		if (start && positions.get(i).size() > 0) {
					// If not, set the first position to the current position
					// Do this instead of adding so that every time start is pressed it moves the start point
					positions.get(i).set(0, pos);
				} else {
					// If empty, or if we're adding a non-start point, then add the current position to the list
					positions.get(i).add(pos);
				}
			}
		}

	
	// Records the stop point, sets the limits from the recorded positions,
	// then adds the recorded positions as keypoints on each enabled axis
		private void setStop() {

			
			for (int i = 0; i < 3; i++) {
				int count = KeyAxisModel.getKFAbsAxis(i).getKFCount();
				System.out.println("Axis " + i + " KF count before setting new points: " + count);
			}
			

			// Then we set our stop point
			setPoint(false);
			
			for (int i = 0; i < positions.size(); i++) {
				System.out.println("Positions " + i + " size: " + positions.get(i).size());
			}		
			
			// Calibration must run before the max and last values are taken, so endPos and curPos
			// are measured from each axis's minimum. Example: 500, 200, 800 become 300, 0, 600,
			// which gives endPos 600 and curPos 600.
			calibratePositions();
			
			System.out.println("After calibration");
			
			for (int i = 0; i < positions.size(); i++) {
				System.out.println("Positions " + i + " size: " + positions.get(i).size());
			}		
			
			List<Integer> endPos = new ArrayList<Integer>();
			List<Integer> curPos = new ArrayList<Integer>();
			for (int i = 0; i < 3; i++) {
				// Start and Stop have each added an entry, so the lists are never empty here and
				// Collections.max cannot throw.
				int max = Collections.max(positions.get(i));
				endPos.add(max);			
				curPos.add(positions.get(i).get(positions.get(i).size() - 1)); // Get the last value in each of the position lists
			}


			GeneralInterface.Limits.setHome();
			GeneralInterface.Limits.setVirtualEnd(endPos, curPos);
			
			btnKey.setEnabled(false);
			btnStop.setEnabled(false);
			

			for (int i = 0; i < 3; i++) {

				GridCanvas grid = GridCanvas.getPanels().get(i);
				grid.resetGridYScale();
				
				// If motor is enabled
				if (MotorModel.getAbsoluteMotor(i).getEndPos() != 0) {			
					
					KfPanel p = KfPanel.getPanels().get(i);

					List<Integer> axisPos = positions.get(i);

					int programLength;
					if (!ProgramModel.isVideoMode()) {
						// Without video mode, each frame counts as 1000 grid units. Video mode
						// uses the continuous video duration in milliseconds.
						programLength = ProgramModel.getFrames() * 1000;						
					} else {
						programLength = ProgramModel.getContVidDuration().getTotalMillis();
					}

					int val;					
					// Start and stop give at least two entries, so the divisor is never zero.
					// Example: 300 frames gives 300000, and four points give an interval of
					// 100000.
					int pointInterval = programLength / (axisPos.size() - 1);
					
					int gridX;
					for (int j = 0; j < axisPos.size(); j++) {
						
						val = axisPos.get(j);
						// Only the last point is added with nudge set.
						boolean nudge = j == axisPos.size() - 1 ? true : false;
						
						if (j == 0) {
							gridX = 0;
						} else if (j == axisPos.size() - 1) {
							gridX = programLength;
						} else {
							gridX = pointInterval * j;
						}
						System.out.println("Axis " + i + " adding point " + j + "-- x: " + gridX + " y: " + val);
						p.addKeyPointByGridVal(gridX, val, i, nudge);
					}

				}			
			}

			
			// Clearing the lists makes the next Start add a fresh first entry instead of
			// overwriting the old one.
			for (int i = 0; i < positions.size(); i++) {
				positions.get(i).clear();
			}		
		
			
		}
		
		// Reset positions in each axis to be relative to the minimum position of that axis
		private void calibratePositions() {
			
			for (int i = 0; i < positions.size(); i++) {
				int min = Collections.min(positions.get(i));
				for (int j = 0; j < positions.get(i).size(); j++) {
					int val = positions.get(i).get(j);
					positions.get(i).set(j, val - min);
				}
			}
			
		}

}
