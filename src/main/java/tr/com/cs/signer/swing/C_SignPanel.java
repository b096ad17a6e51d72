/*
 * A tab that signs one chosen file with a certificate and private key taken from the card login
 * panel and writes the result to a second path. Choosing the input fills the output path with
 * ".imz" appended and enables the sign button; the output chooser can then change that path.
 * Signing takes the cert, key and keystore from pnlSignCard, asks the user to confirm, signs
 * through C_FileSigner with the keystore's provider and saves to the output path. Failures go to
 * C_Logger.
 */
package tr.com.cs.signer.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;

import tr.com.cs.signer.cert.C_CardLogin;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cms.C_FileSigner;
import tr.com.cs.signer.swing.comps.C_Button;
import tr.com.cs.signer.swing.comps.C_Label;
import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.swing.comps.C_TextField;
import tr.com.cs.signer.swing.comps.C_TitledBorder;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;

public class C_SignPanel extends C_Panel implements I_Screen {
	C_TextField cmsFileField = new C_TextField("");

	C_Label cmsFileLabel = new C_Label("İmzalı (cms)     ");
	C_Button cmsFileSelect = new C_Button("Seç.");
	/**
	 * Source of the selected certificate, private key and active keystore, read only when the sign
	 * button is pressed.
	 */
	C_CardLogin pnlSignCard = new C_CardLogin();
	C_Button signButton = new C_Button("İmzala");
	C_TextField tbsFileField = new C_TextField("");
	C_Label tbsFileLabel = new C_Label("İmzalanacak      ");
	C_Button tbsFileSelect = new C_Button("Seç.");

	public C_SignPanel() throws Exception {
		super(new BorderLayout());

		setBackground(backGround2);

        C_TitledBorder signing = new C_TitledBorder("İmzalama");
        signing.setTitleFont(bigFont) ;
        signing.setTitleColor(Color.WHITE);
		setBorder(signing);

		// Stays disabled until an input file is chosen, so signing cannot start with an empty
		// input path.
		signButton.setEnabled(false);
		GridBagConstraints gbc = new GridBagConstraints();

		C_Panel topPanel = new C_Panel(new GridBagLayout());
		topPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));

		// First row: the fixed label, the field that takes all extra width (weightx 1), and the
		// select button, whose REMAINDER width ends the row.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		topPanel.add(tbsFileLabel, gbc);
		gbc.weightx = 1.0;
		gbc.gridx = GridBagConstraints.RELATIVE;
		topPanel.add(tbsFileField, gbc);
		gbc.weightx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		topPanel.add(tbsFileSelect, gbc);

		gbc.weightx = 0;
		// Resetting gridx to 0 and gridwidth to 1 starts the output row in the first column with
		// the same label, field and button pattern.
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		topPanel.add(cmsFileLabel, gbc);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.weightx = 1;
		gbc.gridwidth = 1;
		topPanel.add(cmsFileField, gbc);
		gbc.weightx = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		topPanel.add(cmsFileSelect, gbc);

		// Still REMAINDER width, so the sign button sits alone on a third row, centered and not
		// stretched.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		topPanel.add(signButton, gbc);

		C_Panel signPanel = new C_Panel(new BorderLayout());
		signPanel.add(topPanel, BorderLayout.NORTH);

		C_TitledBorder signTitle = new C_TitledBorder("Dosya Seçimi");
		// This titled border replaces the etched border assigned earlier; only the last setBorder
		// call takes effect.
		topPanel.setBorder(signTitle);

		signPanel.add(pnlSignCard);
		add(signPanel);

		tbsFileSelect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				int returnVal = chooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					tbsFileField.setText(chooser.getSelectedFile()
							.getAbsolutePath());
					// Default output is the input path plus ".imz"; for example /home/u/a.pdf
					// becomes /home/u/a.pdf.imz.
					cmsFileField.setText(tbsFileField.getText() + ".imz");
					signButton.setEnabled(true);
					cmsFileSelect.setEnabled(true);
				}

			}
		});

		cmsFileSelect.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// The current output path is preselected, so the save dialog opens at the proposed
				// ".imz" file.
				chooser.setSelectedFile(new File(cmsFileField.getText()));
				int returnVal = chooser.showSaveDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					cmsFileField.setText(chooser.getSelectedFile()
							.getAbsolutePath());
				}

			}
		});

		signButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				C_Pair<C_Certificate, PrivateKey> certAndKey = pnlSignCard
						.getSelectedCertAndKey();
				KeyStore keyStore = pnlSignCard.getActiveKeyStore();
				// Both the certificate and the key must be present; the check happens before
				// confirmation, so nothing is signed or written without a full selection.
				if (certAndKey.first == null || certAndKey.second == null) {
					C_Logger.showWarning("Sertifika Seçimi Yapmalısınız.");
					return;
				}
				String message = tbsFileField.getText()
						+ " \n(Adlı Dosyayı Hukuki Sorumluluğunu Bilerek)\nİMZALIYORUM";
				int confirm = C_Logger.showConfirm(message,
						JOptionPane.YES_NO_OPTION);
				if (confirm == JOptionPane.YES_OPTION) {
					try {
						C_FileSigner fileSigner = new C_FileSigner(
								tbsFileField.getText());
						// The provider comes from the active keystore, so signing runs through the
						// same provider that holds the key.
						fileSigner.sign(keyStore.getProvider(),
								certAndKey.first, certAndKey.second, null);
						fileSigner.save(cmsFileField.getText());
						C_Logger.debug("Dosya İmzalanmıştır : "
								+ cmsFileField.getText());
						C_Logger.showInfo(tbsFileField.getText()
								+ "\nDosya İmzalanmış ve Sonuç\n"
								+ cmsFileField.getText() + "\n Dosyasına Yazılmıştır.");
					} catch (Exception exc) {
						C_Logger.error(exc);
					}
				}
			}
		});
	}
}
