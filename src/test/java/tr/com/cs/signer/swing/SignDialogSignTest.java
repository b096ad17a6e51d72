/*
 * Signs a file from the CMS tree through the modal card login dialog, with PFX files standing in
 * for cards. The new signer is then validated and verified. A second signer adds a counter
 * signature, which is verified on its own, and the saved CMS is checked with C_Verifier. Menu
 * items and login buttons are clicked through the event queue, and the flags are awaited only
 * after each modal dialog has been handled.
 */
package tr.com.cs.signer.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tr.com.cs.signer.swing.Ui.all;
import static tr.com.cs.signer.swing.Ui.await;
import static tr.com.cs.signer.swing.Ui.click;
import static tr.com.cs.signer.swing.Ui.login;
import static tr.com.cs.signer.swing.Ui.menu;
import static tr.com.cs.signer.swing.Ui.now;
import static tr.com.cs.signer.swing.Ui.status;
import static tr.com.cs.signer.swing.Ui.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cert.C_CardLogin;
import tr.com.cs.signer.cert.C_KeyStore;
import tr.com.cs.signer.cms.C_Verifier;
import tr.com.cs.signer.swing.tree.C_CounterSignerNode;
import tr.com.cs.signer.swing.tree.C_Node;

/**
 * "İmzala" on "İmzalar" through the card login dialog, "İmzayı Doğrula", "Seri İmza At" and the
 * counter signer's own "İmzayı Doğrula".
 */
class SignDialogSignTest {

	/** Logs in to the PFX in the login dialog that the running menu item opened, then "imzala". */
	static void signWith(File pfx, AtomicBoolean action) throws Exception {
		// The login dialog's title is C_KeyStore.titleForLibrary; the running menu action is
		// blocked until it closes.
		JDialog dialog = waitFor(C_KeyStore.titleForLibrary);
		login(all(dialog.getContentPane(), C_CardLogin.class).get(0), pfx);
		// signWithCert is a static button of C_KeyStore; pressing it signs and closes the login
		// dialog, which lets the action's flag turn true.
		now(C_KeyStore.signWithCert::doClick);
		await(action);
	}

	@Test
	void signsVerifiesAndCounterSignsFromTheTree() throws Exception {
		TestPki.init();
		byte[] data = "Pencereden imza".getBytes();
		File file = new File(TestPki.DIR, "tree.txt");
		Files.write(file.toPath(), data);
		File pfx2 = new File(TestPki.DIR, "signer2.pfx");
		// The second signer's PFX under alias "signer2", used for the counter signature.
		TestPki.pfx(pfx2, "signer2", TestPki.signer2Keys.getPrivate(), TestPki.signer2);
		C_SignDialog window = new C_SignDialog();
		try {
			// setFile opens the unsigned file directly, without a chooser.
			window.setFile(file);
			AtomicBoolean sign = menu(window.cmsPanel, window.CMSNode.getSignersNode(), "\u0130mzala");
			JDialog login = waitFor(C_KeyStore.titleForLibrary);
			login(all(login.getContentPane(), C_CardLogin.class).get(0), new File(TestPki.DIR, "signer.pfx"));
			// "validateCert" opens a modal log dialog, so its text is read and the dialog disposed
			// before the flag is awaited.
			AtomicBoolean validate = click(C_KeyStore.validateCert);
			JDialog log = waitFor("Sertifika Gecerlilik Log Ekrani");
			assertTrue(((C_LogPanel) log.getContentPane()).getLogText().contains("'Test Signer' Kontrol Edildi"));
			now(log::dispose);
			await(validate);
			now(C_KeyStore.signWithCert::doClick);
			await(sign);
			assertEquals("\u0130mza \u0130\u015flemi Ba\u015far\u0131yla Sonu\u00e7land\u0131.", status());

			// The first signer node appears after a successful signing.
			C_Node signer = (C_Node) window.CMSNode.getSignersNode().getChildAt(0);
			await(menu(window.cmsPanel, signer, "\u0130mzay\u0131 Do\u011frula"));
			assertEquals("\u0130mza Durumu : GECERLI", status());

			signWith(pfx2, menu(window.cmsPanel, signer, "Seri \u0130mza At"));
			assertEquals("Seri \u0130mza Eklendi.", status());
			// Child 1 of a signer node is its unsigned attributes, and the counter signer is
			// expected as their last child.
			C_Node unsigned = (C_Node) signer.getChildAt(1);
			C_CounterSignerNode counter = (C_CounterSignerNode) unsigned.getChildAt(unsigned.getChildCount() - 1);
			assertEquals("Second Signer", counter.toString());
			await(menu(window.cmsPanel, counter, "\u0130mzay\u0131 Do\u011frula"));
			assertEquals("Seri \u0130mza Durumu : GECERLI", status());

			File cms = new File(TestPki.DIR, "tree.p7s");
			// saveCMS writes directly to the path, without a chooser.
			window.CMSNode.saveCMS(cms.getPath());
			C_Verifier.verify(cms.getPath(), cms.getPath() + ".out");
			assertArrayEquals(data, Files.readAllBytes(new File(cms.getPath() + ".out").toPath()));
		} finally {
			window.dispose();
		}
	}
}
