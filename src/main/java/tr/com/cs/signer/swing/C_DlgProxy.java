/*
 * Shows a modal dialog whose host and port fields are prefilled from the proxy.host and proxy.port
 * properties. Tamam stores the trimmed text of both fields through C_Properties and closes the
 * dialog. Vazgec and the window close button discard the edits. getURLConnection reads the same
 * two keys when it opens connections.
 */
package tr.com.cs.signer.swing;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;

import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.swing.comps.C_Button;
import tr.com.cs.signer.swing.comps.C_Label;
import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.swing.comps.C_TextField;
import tr.com.cs.signer.util.C_Util;

/**
 * Modal editor for the proxy.* settings, in the manner of C_DlgTimeStamp. An empty host means no
 * proxy (C_Util.getURLConnection).
 */
public class C_DlgProxy extends JDialog implements I_Screen {

	C_Button btnOK = new C_Button("Tamam");
	C_Button btnVazgec = new C_Button("Vazgec");
	JLabel lblSave = new JLabel("Değerler [" + C_Properties.getPropFileName()
			+ "]'e Yazılacaktır");

	/**
	 * The values are read once, when the dialog is built, so a dialog created earlier shows the
	 * properties as they were at that time.
	 */
	C_TextField txtProxyHost = new C_TextField(C_Properties.getProperty("proxy.host", ""));
	C_TextField txtProxyPort = new C_TextField(C_Properties.getProperty("proxy.port", ""));

	public C_DlgProxy() {

		setTitle("Proxy Ayarları");

		C_Panel proxyPnl = new C_Panel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		proxyPnl.add(new C_Label("Proxy Sunucu Parametreleri"), gbc);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 10, 0, 5);
		gbc.gridwidth = 1;
		proxyPnl.add(new C_Label("proxy.host"), gbc);
		// RELATIVE places the field right after its label, and REMAINDER ends the row, so each
		// label and field pair forms one row.
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		proxyPnl.add(txtProxyHost, gbc);

		gbc.gridx = 0;
		gbc.gridwidth = 1;
		proxyPnl.add(new C_Label("proxy.port"), gbc);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		proxyPnl.add(txtProxyPort, gbc);

		gbc.gridx = 0;
		gbc.gridwidth = 2;
		proxyPnl.add(lblSave, gbc);

		gbc.insets = new Insets(5, 0, 5, 5);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		C_Panel btnPnl = new C_Panel(new FlowLayout(FlowLayout.RIGHT));
		btnPnl.add(btnVazgec);
		btnPnl.add(btnOK);
		proxyPnl.add(btnPnl, gbc);

		// Because the dialog is modal, showing it blocks the caller until a button or the close
		// box disposes it.
		setModal(true);
		setContentPane(proxyPnl);
		pack();

		btnOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The port is stored as typed. When a host is set, getURLConnection parses the
				// port with Integer.parseInt, so it must then be numeric.
				C_Properties.setProperty("proxy.host", txtProxyHost.getText().trim());
				C_Properties.setProperty("proxy.port", txtProxyPort.getText().trim());
				dispose();
			}

		});

		btnVazgec.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				dispose();
			}

		});

		C_Util.placeToCenter(this);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

}
