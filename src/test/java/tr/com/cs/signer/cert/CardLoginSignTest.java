package tr.com.cs.signer.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.DefaultComboBoxModel;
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
public class CardLoginSignTest {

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

	/**
	 * Runs CSSign with the given arguments on its own thread and answers the card login dialog
	 * with the test PFX (defined through "Tanimla" when it is not yet defined); returns what the
	 * signing thread threw, or null.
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

		C_CardLogin login = find(waitFor("Kart Giris").getContentPane(), C_CardLogin.class);
		DefaultComboBoxModel<?> cards = (DefaultComboBoxModel<?>) login.cmbCards.getModel();
		if (cards.getIndexOf("pfxkart") < 0) {
			SwingUtilities.invokeLater(() -> login.btnCreate.doClick());
			C_CardDefine define = (C_CardDefine) waitFor("Kart Tanimlama");
			SwingUtilities.invokeAndWait(() -> {
				define.txtLibrary.setText(new File(TestPki.DIR, "signer.pfx").getPath());
				define.txtName.setText("pfxkart");
				define.btnCardAdd.doClick();
			});
			// the card list is reloaded once the modal define dialog has returned
			for (int i = 0; i < 100 && cards.getIndexOf("pfxkart") < 0; i++)
				Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {
			login.cmbCards.setSelectedItem("pfxkart");
			login.passwordField.setText(TestPki.PASSWORD);
			login.btnLogInOut.doClick();
		});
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
}
