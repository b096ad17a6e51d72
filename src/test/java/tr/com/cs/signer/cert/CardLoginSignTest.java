package tr.com.cs.signer.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cms.C_Verifier;
import tr.com.cs.signer.swing.Ui;
import tr.com.cs.signer.util.CSSign;
import tr.com.cs.signer.util.C_Pair;

/**
 * CSSign -sign through the real card login dialog: "Tanimla" defines the PFX, "Giriş" logs in
 * with the PIN, "imzala" signs.
 */
public class CardLoginSignTest {

	/**
	 * Runs CSSign with the given arguments on its own thread and answers the card login dialog
	 * with the test PFX (defined through "Tanimla"); returns what the signing thread threw, or
	 * null.
	 */
	public static Throwable cssignThroughDialog(String... args) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread signing = new Thread(() -> {
			try {
				CSSign.process(CSSign.parse(args));
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		signing.start();

		C_CardLogin login = Ui.all(Ui.waitFor("Kart Giris").getContentPane(), C_CardLogin.class).get(0);
		Ui.login(login, new File(TestPki.DIR, "signer.pfx"));
		assertEquals("signer", login.cmbCerts.getSelectedItem());
		SwingUtilities.invokeAndWait(() -> C_KeyStore.signWithCert.doClick());
		signing.join(60000);
		assertFalse(signing.isAlive());
		return failure.get();
	}

	@Test
	void cssignSignsWithAPfxChosenInTheLoginDialog() throws Exception {
		TestPki.init();
		File data = new File(TestPki.DIR, "dialog.txt");
		Files.write(data.toPath(), "Pencereden imza".getBytes());
		assertNull(cssignThroughDialog("-sign", "-datafile", data.getPath()));

		C_Verifier.verify(data.getPath() + ".cms", data.getPath() + ".out");
		assertArrayEquals(Files.readAllBytes(data.toPath()), Files.readAllBytes(new File(data.getPath() + ".out").toPath()));
	}

	@Test
	void logoutForgetsTheChosenCertificateAndKey() throws Exception {
		TestPki.init();
		C_CardLogin login = new C_CardLogin();
		Ui.login(login, new File(TestPki.DIR, "signer.pfx"));
		SwingUtilities.invokeAndWait(() -> login.btnLogInOut.doClick());
		C_Pair<C_Certificate, PrivateKey> chosen = login.getSelectedCertAndKey();
		assertNull(chosen.first);
		assertNull(chosen.second);
	}
}
