/*
 * Modal dialog for editing the time-stamp server settings tsa.url, tsa.username, tsa.password and
 * tsa.use.tubitak.api held in C_Properties. The constructor lays out one label and input per
 * property and loads their current values. It wires three buttons: OK writes the trimmed inputs
 * back and sets ok, Vazgec closes with ok false, and Yardim opens a second modal dialog with an
 * HTML description of each property. Callers show the dialog and read isOk afterwards.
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
import tr.com.cs.signer.swing.comps.C_ComboBox;
import tr.com.cs.signer.swing.comps.C_Label;
import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.swing.comps.C_TextField;
import tr.com.cs.signer.util.C_Util;

public class C_DlgTimeStamp extends JDialog implements I_Screen {

	C_Button btnHelp = new C_Button("Yardim");
	C_Button btnOK = new C_Button("Tamam");
	C_Button btnVazgec = new C_Button("Vazgec");
	JLabel lblSave = new JLabel("Değerler [" + C_Properties.getPropFileName()
			+ "]'e Yazılacaktır");

	C_ComboBox cmbTsaUseTubitakApi = new C_ComboBox(new String[] { "true",
			"false" });

	C_Label lblTsaPassword = new C_Label("tsa.password");
	C_Label lblTsaUrl = new C_Label("tsa.url");
	C_Label lblTsaUseTubitakApi = new C_Label("tsa.use.tubitak.api");
	C_Label lblTsaUsername = new C_Label("tsa.username");

	/**
	 * Stays false unless OK is pressed. Closing the window through its frame does not change it.
	 */
	boolean ok;

	C_TextField txtTsaPassword = new C_TextField("");

	C_TextField txtTsaUrl = new C_TextField("");
	C_TextField txtTsaUsername = new C_TextField("");

	public C_DlgTimeStamp() {

		setTitle("Zaman Damgasi");

		C_Panel tsaPnl = new C_Panel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// The title spans the full row. Each following row puts a label at column 0 and ends the
		// row with its input via REMAINDER, so every pair lands on its own line.
		tsaPnl.add(new C_Label("Zaman Damgasi Sunucu Parametreleri"), gbc);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 10, 0, 5);
		gbc.gridwidth = 1;

		gbc.gridx = 0;
		tsaPnl.add(lblTsaUrl, gbc);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tsaPnl.add(txtTsaUrl, gbc);

		gbc.gridx = 0;
		gbc.gridwidth = 1;
		tsaPnl.add(lblTsaUsername, gbc);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tsaPnl.add(txtTsaUsername, gbc);

		gbc.gridx = 0;
		gbc.gridwidth = 1;
		tsaPnl.add(lblTsaPassword, gbc);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tsaPnl.add(txtTsaPassword, gbc);

		gbc.gridx = 0;
		gbc.gridwidth = 1;
		tsaPnl.add(lblTsaUseTubitakApi, gbc);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tsaPnl.add(cmbTsaUseTubitakApi, gbc);

		gbc.gridx = 0;
		gbc.gridwidth = 2;
		// The save notice spans two columns, and the button panel follows it in the same row,
		// taking the rest of it.
		tsaPnl.add(lblSave, gbc);

		gbc.insets = new Insets(5, 0, 5, 5);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		C_Panel btnPnl = new C_Panel(new FlowLayout(FlowLayout.RIGHT));

		btnPnl.add(btnHelp);
		btnPnl.add(btnVazgec);
		btnPnl.add(btnOK);
		tsaPnl.add(btnPnl, gbc);

		setModal(true);

		setContentPane(tsaPnl);

		// pack runs after the content pane is set so the dialog takes the layout's preferred size.
		pack();

		btnOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Text values are trimmed before saving, so leading and trailing spaces are not
				// stored. The combo value is saved as selected.
				C_Properties.setProperty("tsa.use.tubitak.api",
						(String) cmbTsaUseTubitakApi.getSelectedItem());
				C_Properties.setProperty("tsa.url", txtTsaUrl.getText().trim());
				C_Properties.setProperty("tsa.username", txtTsaUsername
						.getText().trim());
				C_Properties.setProperty("tsa.password", txtTsaPassword
						.getText().trim());
				// ok is set only after all four properties are written, and dispose then lets the
				// modal setVisible call return to the caller.
				ok = true;
				dispose();
			}

		});

		btnVazgec.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				ok = false;
				dispose();
			}

		});

		btnHelp.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// A new help dialog is built on each click. Because it is modal, setVisible blocks
				// until the user closes it, and DISPOSE_ON_CLOSE then frees it.
				JDialog hlpDialog = new JDialog();
				hlpDialog.setModal(true);
				hlpDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				hlpDialog.setTitle("Yardim");

				String explanation = "<HTML>";

				explanation += "<center><b>Zaman Damgasi Kullanim Parametreleri </b></center>";
				explanation += "<li><b>tsa.url&nbsp;:                 </b>"
						+ "zaman damgası için kullanılacak http adresi.";

				explanation += "<li><b>tsa.username&nbsp;:            </b>"
						+ "zaman damgası almak için kullanılacak kullanıcı adı.";

				explanation += "<li><b>tsa.password&nbsp;:            </b>"
						+ "zaman damgası almak için kullanılacak kullanıcı Şifresi.";

				explanation += "<li><b>tsa.use.tubitak.api&nbsp;:       </b>"
						+ "zaman damgası almak için Tubitak tarafından sunulan API kullan.";

				explanation += "<p>Eğer Zaman Damgası Tubitaktan Alınacak ise"
						+ " tsa.use.tubitak.api Değerinin true"
						+ " Olarak Seçilmesi Gerekir.";

				explanation += "</HTML>";

				C_Panel contentPnl = new C_Panel();
				C_Label lblExpl = new C_Label(explanation);
				contentPnl.add(lblExpl);
				hlpDialog.setContentPane(contentPnl);
				hlpDialog.pack();

				C_Util.placeToCenter(hlpDialog);

				hlpDialog.setVisible(true);
			}

		});

		// Current values are loaded after the listeners are attached. When a property is missing,
		// the combo defaults to true and the text fields to empty.
		cmbTsaUseTubitakApi.setSelectedItem(C_Properties.getProperty(
				"tsa.use.tubitak.api", "true"));
		txtTsaUrl.setText(C_Properties.getProperty("tsa.url", ""));
		txtTsaUsername.setText(C_Properties.getProperty("tsa.username", ""));
		txtTsaPassword.setText(C_Properties.getProperty("tsa.password", ""));

		// Centering happens after pack so the dialog's final size is known.
		C_Util.placeToCenter(this);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	public boolean isOk() {
		return ok;
	}

}
