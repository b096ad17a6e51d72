package tr.com.cs.signer.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cms.C_Verifier;
import tr.com.cs.signer.util.CSSign;

/**
 * CSSign -sign through the real card login dialog: "Tanimla" defines the PFX, "Giriş" logs in
 * with the PIN, "imzala" signs.
 */
class CardLoginSignTest {

	static JDialog waitFor(String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
					// A modal dialog shows before its event loop starts; closing it in between can hang
					// that loop, so the dialog is given a moment first.
					Thread.sleep(300);
					return (JDialog) window;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	static <T> T find(Container container, Class<T> type) {
		for (java.awt.Component component : container.getComponents()) {
			if (type.isInstance(component))
				return type.cast(component);
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void cssignSignsWithAPfxChosenInTheLoginDialog() throws Exception {
		TestPki.init();
		File data = new File(TestPki.DIR, "dialog.txt");
		Files.write(data.toPath(), "Pencereden imza".getBytes());
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread signing = new Thread(() -> {
			try {
				CSSign.process(CSSign.parse(new String[] { "-sign", "-datafile", data.getPath() }));
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		signing.start();

		C_CardLogin login = find(waitFor("Kart Giris").getContentPane(), C_CardLogin.class);
		SwingUtilities.invokeLater(() -> login.btnCreate.doClick());
		C_CardDefine define = (C_CardDefine) waitFor("Kart Tanimlama");
		SwingUtilities.invokeAndWait(() -> {
			define.txtLibrary.setText(new File(TestPki.DIR, "signer.pfx").getPath());
			define.txtName.setText("pfxkart");
			define.btnCardAdd.doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			login.cmbCards.setSelectedItem("pfxkart");
			login.passwordField.setText(TestPki.PASSWORD);
			login.btnLogInOut.doClick();
		});
		assertEquals("signer", login.cmbCerts.getSelectedItem());
		SwingUtilities.invokeAndWait(() -> C_KeyStore.signWithCert.doClick());
		signing.join(60000);
		assertFalse(signing.isAlive());
		assertEquals(null, failure.get());

		C_Verifier.verify(data.getPath() + ".cms", data.getPath() + ".out");
		assertArrayEquals(Files.readAllBytes(data.toPath()), Files.readAllBytes(new File(data.getPath() + ".out").toPath()));
	}
}
