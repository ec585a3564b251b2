/*
 * Provides a modal dialog for choosing and opening a serial port to the device. A scan opens each
 * port in the serial port list in turn, asks the device for its run state with "k.getRunState",
 * lists only the ports that answer, and closes each one again. Opening the selected port repeats
 * that check; if it succeeds, the dialog hides, sends "g.setGraffik", enables the editor's port
 * toggle when a file is open, and starts the monitoring threads. Closing the port stops those
 * threads first. A single shared dialog is handed out by getInstance until destroy drops it.
 */
package com.bradalia.graffik.gui.connection;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.gui.main.joystick.MonitoringThreads;
import com.bradalia.graffik.gui.main.programmanager.ProgramManagerUI;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.Serial;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ComUI extends JDialog {

	/**
	 * Inside the anonymous listeners `this` means the listener, so they reach the dialog through
	 * this field.
	 */
	ComUI thisDialog = this;

	final String CLOSE_DIALOG = "Close COM Manager";
	final String CLOSE_PORT = "Close Port";
	final String NEW_PROGRAM = "New Program";
	final String RESUME_PROGRAM = "Resume Program";
	final String REFRESH = "Refresh List";

	private JButton btnClosePort = new JButton(CLOSE_PORT);
	private final JButton btnCloseComManager = new JButton(CLOSE_DIALOG);
	private JButton btnRefresh = new JButton(REFRESH);

	private JComboBox<String> comList = new JComboBox<String>();

	private Serial serial;
	/**
	 * Maps each combo entry to its index in Serial.getPortList(). For example, if the list is [A,
	 * B, C] and only B and C answer, the combo shows [B, C] and this holds [1, 2], so picking C
	 * opens port 2.
	 */
	private List<Integer> comListRef = new ArrayList<Integer>();
	/**
	 * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
	 * value also sees a fully built dialog.
	 */
	private volatile static ComUI instance;
	private JTextArea infoText;

	// The following makes sure ComUI is only ever instantiated once, and that
	// there's no possibility for two threads at once running this code
	public static ComUI getInstance( ) {
		if (instance == null) {
			synchronized (ComUI.class) {
				if (instance == null) {
					instance = new ComUI( Graffik.getSerialObject( ) );
				}
			}
		}
		return instance;
	}

	/**
	 * Only drops the shared reference. The next getInstance builds a new dialog around whatever
	 * Graffik.getSerialObject() returns then.
	 */
	public static void destroy( ) {
		instance = null;
	}

	private ComUI( Serial serialObject ) {
		// Whatever hides the dialog, whether a button or the window system, ends up in
		// closeDialog.
		addComponentListener( new ComponentAdapter( ) {
			public void componentHidden( ComponentEvent e ) {
				thisDialog.closeDialog( );
			}
		} );

		this.serial = serialObject;
		setTitle( "COM Port Manager" );
		// Being application modal, setVisible(true) in showDialog blocks the caller until the
		// dialog is hidden.
		setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
		setBounds( 100, 100, 400, 275 );
		getContentPane( ).setLayout( new BorderLayout( ) );
		this.contentPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
		getContentPane( ).add( this.contentPanel,
		                       BorderLayout.CENTER );
		// The two outer grow columns and rows take up spare space, so the fixed-size middle cells
		// stay centred.
		this.contentPanel.setLayout( new MigLayout( "",
		                                            "[grow][104px][170px][grow]",
		                                            "[grow][40][23px][23px][23px][23px][50][grow]" ) );
		this.contentPanel.add( this.panel,
		                       "cell 1 1 2 5,grow" );
		this.panel.setLayout( new MigLayout( "",
		                                     "[150,grow][150,grow]",
		                                     "[grow][40][40][40][grow]" ) );
		this.btnCloseComManager.setFocusable( false );
		this.btnCloseComManager.addActionListener( new ActionListener( ) {
			public void actionPerformed( ActionEvent e ) {
				System.out.println( "********** ComUI - Close COM Manager**********" );
				thisDialog.setVisible( false );
			}
		} );
		this.panel.add( this.btnCloseComManager,
		                "cell 0 1 2 1,grow" );
		this.btnOpenPort.setFocusable( false );
		this.btnOpenPort.addActionListener( new ActionListener( ) {
			public void actionPerformed( ActionEvent e ) {
				System.out.println( "********** ComUI - Open Port **********" );
				// Returns -1 when the device did not answer; in that case the port has already
				// been closed again.
				int state = tryOpeningPort( );
				setButtonStates( );
				// On -1 the port has already been closed again, so the dialog stays open and
				// nothing that needs the port is started.
				if (state != -1) {
					thisDialog.setVisible( false );

					Command.execute( "g.setGraffik",
					                 true );
					if (Graffik.isFileOpen( )) {
						EditorTabs.getInstance( ).setBtnEnabledPortToggle( true );

					}
					MonitoringThreads.getInstance( ).startMonitoringThreads( );
				}
			}
		} );
		this.panel.add( this.btnOpenPort,
		                "cell 0 2,grow" );
		this.panel.add( this.btnClosePort,
		                "cell 1 2,grow" );
		this.btnClosePort.setFocusable( false );
		this.btnClosePort.addActionListener( new ActionListener( ) {
			public void actionPerformed( ActionEvent e ) {
				// Clicks while no port is open do nothing. The monitoring threads are stopped
				// before the port closes, so they no longer use it when it goes away.
				if (Serial.isPortOpen( )) {
					System.out.println( "********** ComUI - Close Port **********" );

					MonitoringThreads.getInstance( ).stopMonitoringThreads( );
					thisDialog.serial.closePort( );
					setButtonStates( );
					EditorTabs.getInstance( ).setBtnEnabledPortToggle( false );
					setButtonStates( );
				}
			}
		} );
		this.panel.add( this.comList,
		                "flowy,cell 0 3,growx,aligny center" );
		this.comList.setForeground( Color.BLACK );
		this.comList.setFocusable( false );
		this.panel.add( this.btnRefresh,
		                "cell 1 3,grow" );
		this.btnRefresh.setFocusable( false );
		this.btnRefresh.addActionListener( new ActionListener( ) {
			public void actionPerformed( ActionEvent e ) {
				System.out.println( "********** ComUI - Refresh Port List **********" );
				// AUTOSCAN FOR VALID PORT LIST
				thisDialog.scanForValidPorts( );
				infoText.setText( "Port list refreshed" );
			}
		} );
		this.infoText = new JTextArea( );
		this.infoText.setEditable( false );
		this.infoText.setLineWrap( true );
		this.infoText.setWrapStyleWord( true );
		this.contentPanel.add( this.infoText,
		                       "cell 1 6 2 1,grow" );
		this.infoText.setColumns( 10 );
	}

	public void showDialog( ) {
		// Scanning is skipped while a port is open, because a scan would close that port.
		if (!Serial.isPortOpen( )) {
			this.thisDialog.scanForValidPorts( );
		}
		setButtonStates( );
		this.infoText.setText( "" );
		setLocationRelativeTo( PrimaryWindow.getInstance( )
		                                    .getFrame( ) );
		setVisible( true );
	}

	public void closeDialog( ) {
		this.thisDialog.setVisible( false );
	}


	/**
	 * Open, Refresh and the port list are enabled only while no port is open, and Close only while
	 * one is; the program manager is then told the port state.
	 */
	private void setButtonStates( ) {
		boolean open = Serial.isPortOpen( );
		boolean closed = open == false;
		this.btnOpenPort.setEnabled( closed );
		this.btnClosePort.setEnabled( open );
		this.btnRefresh.setEnabled( closed );
		this.comList.setEnabled( closed );
		ProgramManagerUI.getInstance( )
		                .updatePortState( );
	}

	/**
	 * Opens the selected port if needed and checks whether it is valid based
	 * on the run state returned by the firmware.
	 * 
	 * @return the run state reported by the device, or -1 if there is no
	 *         response (the port is closed again in that case)
	 */
	private int tryOpeningPort( ) {
		// If there are no ports, or one is already open, nothing is opened here and the run-state
		// query goes to whatever port is current. The combo's selected index is translated through
		// comListRef into a serial port list index.
		if (Serial.portsAvailable( ) && !Serial.isPortOpen( )) {
			serial.openPort( this.comListRef.get( this.comList.getSelectedIndex( ) )
			                                .intValue( ) );
			System.out.println( "Tried to open port. Now open? : " + Serial.isPortOpen( ) );
		}
		int state = (int) Command.execute( "k.getRunState" );
		// The firmware's failure value is mapped to -1, so callers test a single sentinel.
		state = (state == Command.FAILED) ? -1 : state;

		// actual way to check port:
		if (state == -1) {
			System.out.println( "Invalid port, now re-closing" );
			serial.closePort( );
			this.infoText.setText( "Invalid port!" );
		}

		return state;
	}

	/**
	 * Rebuilds the combo and comListRef together so that their indexes stay aligned. When it
	 * returns, no port is open.
	 */
	private void scanForValidPorts( ) {
		// close port if open
		if (Serial.isPortOpen( )) {
			serial.closePort( );
		}
		this.comList.removeAllItems( );
		Serial.checkPorts( );
		this.comListRef.clear( );
		for (int i = 0; i < Serial.getPortList( )
		                          .size( ); i++) {
			try {
				serial.openPort( i );
			} catch (RuntimeException e) {
				System.out.println( "Port " + i + " is already open, can't open again" );
				continue;
			}
			System.out.println( "Tried to open port. Now open? : " + Serial.isPortOpen( ) );
			int state = (int) Command.execute( "k.getRunState" );
			state = (state == Command.FAILED) ? -1 : state;

			System.out.println( "Port state: " + state );
			if (state != -1) {
				System.out.println( "Valid port found" );

				this.comList.addItem( Serial.getPortList( )
				                                     .get( i ) );
				System.out.println( "Adding to list: " + Serial.getPortList( )
				                                             .get( i ) );
				this.comListRef.add( Integer.valueOf( i ) );
			}
			// Each probed port is closed before the next one is tried, so at most one is open at a
			// time.
			serial.closePort( );
		}
	}

	/**
	 * Although these fields are declared after the constructor, they are initialized before the
	 * constructor body runs, so it can use them.
	 */
	private final JPanel panel = new JPanel( );

	private final JButton btnOpenPort = new JButton( "Open port" );
	private final JPanel contentPanel = new JPanel( );

}
