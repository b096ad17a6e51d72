/*
 * Modal dialog that asks for a card password. After setVisible returns, callers read the typed
 * value through getTxtPassword and check isBtnPasswordPressed to see whether the button was used.
 */
package tr.com.cs.signer.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import tr.com.cs.signer.swing.comps.C_Button;
import tr.com.cs.signer.swing.comps.C_Label;
import tr.com.cs.signer.swing.comps.C_Panel;

public class C_CardPassword extends JDialog implements I_Screen {

	private C_Button btnPassword = new C_Button("Tamam");

	private boolean btnPasswordPressed = false;

	private C_Label lblPassword = new C_Label("Şifre :");

	/**
	 * The 30-character initial text sets the field's preferred width during pack, and the text is
	 * cleared right after packing.
	 */
	private JPasswordField txtPassword = new JPasswordField(
			"123456789012345678901234567890");

	public C_CardPassword(String title) {
		
		super();
		setTitle(title);

		C_Panel passPnl = new C_Panel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;
		passPnl.add(lblPassword, gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.weightx = 1;
		passPnl.add(txtPassword, gbc);

		gbc.weightx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		passPnl.add(btnPassword, gbc);

		setModal(true);
		add(passPnl);
		setTitle(title);
		pack();
		txtPassword.setText("");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		btnPassword.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// The flag is set even when the field is empty. In that case the dialog stays open
				// until a non-empty password is entered or the window is closed.
				btnPasswordPressed = true;
				if (txtPassword.getPassword().length == 0) {
					return;
				}
				dispose();
			}

		});

	}

	public JPasswordField getTxtPassword() {
		return txtPassword;
	}

	public boolean isBtnPasswordPressed() {
		return btnPasswordPressed;
	}

}
