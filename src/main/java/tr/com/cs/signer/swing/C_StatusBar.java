/*
 * A status bar shared by every screen through getInstance: the last status text sits on the left
 * and a clock on the right. setInfo swaps in a new label each time, and the clock label refreshes
 * itself through a java.util.Timer.
 */
package tr.com.cs.signer.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class C_StatusBar extends javax.swing.JPanel {
	
	public static final java.util.Locale DEFLOCALE = new java.util.Locale("tr");

	private javax.swing.JPanel infoPanel;

	private TimeLabel timeLabel;

	private javax.swing.JPanel timePanel;

	// the singleton instance
	private static C_StatusBar instance;

	/**
	 *
	 * @return the instance of this class.
	 */
	public static C_StatusBar getInstance() {
		if (instance == null)
			instance = new C_StatusBar();
		return instance;
	}

	/** private constructor. */
	private C_StatusBar() {
		super();
		this.setLayout(new BorderLayout());
		timePanel = new javax.swing.JPanel(new FlowLayout());
		timeLabel = new TimeLabel();
		timePanel.add(timeLabel);
		add(timePanel, BorderLayout.EAST);
		infoPanel = new JPanel(new BorderLayout());
		add(infoPanel, BorderLayout.WEST);

	}

	/**
	 * The old label is removed before the new one is added, so only the latest status shows.
	 * String.valueOf turns a null argument into the text "null".
	 */
	public void setInfo(String info) {
		infoPanel.removeAll();

		JLabel infoLabel = new JLabel("Son Islem : "
				+ String.valueOf(info) + " ");
		infoPanel.add(infoLabel);

		this.updateUI();
	}

	private class TimeLabel extends JLabel {
		private java.util.Timer timer = new java.util.Timer();
		private java.util.TimerTask timertask = new TimeLabelUpdateTask();

		public TimeLabel() {
			// refresh the displayed time every second
			timer.schedule(timertask, 0, 1000);
		}

		private class TimeLabelUpdateTask extends java.util.TimerTask {
			@Override
			public void run() {
				// The pattern has minute resolution, so although the text is recomputed every
				// second it visibly changes only once a minute, for example from 14:05 to 14:06.
				java.text.SimpleDateFormat formatText = new java.text.SimpleDateFormat(
						" dd/MM/yyyy HH:mm ");
				java.util.Calendar date = new java.util.GregorianCalendar(
						DEFLOCALE);
				TimeLabel.this.setText(formatText.format(date.getTime()));
			}
		}
	}
}
