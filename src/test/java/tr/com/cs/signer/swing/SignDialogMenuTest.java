/*
 * Exercises the "Ayarlar", "Programlar" and log menus of C_SignDialog. Settings for the time-stamp
 * server and proxy are saved to cssign.properties and taken into use. Trusted roots, a certificate
 * and a CRL are shown and validated, with their log dialogs. The log is saved and cleared. Two
 * mistakes only produce a message: signing with no file open, and showing a file that is not a
 * certificate. Modal dialogs are found by title and closed from the test thread while the queued
 * click waits to return.
 */
package tr.com.cs.signer.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tr.com.cs.signer.swing.Ui.all;
import static tr.com.cs.signer.swing.Ui.await;
import static tr.com.cs.signer.swing.Ui.button;
import static tr.com.cs.signer.swing.Ui.choose;
import static tr.com.cs.signer.swing.Ui.click;
import static tr.com.cs.signer.swing.Ui.menu;
import static tr.com.cs.signer.swing.Ui.now;
import static tr.com.cs.signer.swing.Ui.status;
import static tr.com.cs.signer.swing.Ui.waitFor;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.swing.comps.C_Tree;
import tr.com.cs.signer.swing.tree.C_Node;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/** Ayarlar, Programlar and Log işlemleri menus, and the two harmless mistakes. */
class SignDialogMenuTest {

	/**
	 * A fresh window per test, built after TestPki.init and disposed after each test.
	 */
	C_SignDialog window;

	@BeforeEach
	void open() throws Exception {
		TestPki.init();
		window = new C_SignDialog();
	}

	@AfterEach
	void close() {
		window.dispose();
	}

	/** Clicks a button of a modal dialog and closes the log dialog the button opens. */
	static String closeLog(JDialog dialog, String button, String logTitle) throws Exception {
		// The button opens a modal log dialog, so it is clicked through the event queue and its
		// action returns only once that dialog is disposed; the text is read before disposal and
		// the flag is awaited after it.
		AtomicBoolean done = click(button(dialog.getContentPane(), button));
		JDialog log = waitFor(logTitle);
		String text = ((C_LogPanel) log.getContentPane()).getLogText();
		now(log::dispose);
		await(done);
		return text;
	}

	@Test
	void settingsReloadStoresAndSaveTimeStampAndProxySettings() throws Exception {
		// Raw bytes of cssign.properties before the test, written back in finally.
		byte[] before = Ui.settings();
		// Port 0 lets the system choose a free port; the handler records the requested URI and
		// answers any path with the five bytes of "vekil".
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		AtomicReference<String> asked = new AtomicReference<String>();
		proxy.createContext("/", exchange -> {
			asked.set(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("vekil".getBytes());
			exchange.close();
		});
		proxy.start();
		try {
			// Loading the stores writes the log line checked on the next line.
			await(click(window.iLoadStores));
			assertTrue(window.logPanel.getLogText().contains("S\u0130L Listeleri Y\u00fcklendi."));

			AtomicBoolean done = click(window.iTimeStamp);
			C_DlgTimeStamp timeStamp = (C_DlgTimeStamp) waitFor("Zaman Damgasi");
			now(() -> {
				// The URL is only stored and compared here; no time-stamp request is made in this
				// test.
				timeStamp.txtTsaUrl.setText("http://127.0.0.1:1/zd");
				timeStamp.btnOK.doClick();
			});
			await(done);
			assertEquals("http://127.0.0.1:1/zd", C_Properties.getProperty("tsa.url"));
			// The XML entry in the file shows that OK both set the property and stored it to disk.
			assertTrue(new String(Ui.settings(), "UTF-8").contains("<entry key=\"tsa.url\">http://127.0.0.1:1/zd</entry>"));

			done = click(window.iSetProxy);
			C_DlgProxy proxyDialog = (C_DlgProxy) waitFor("Proxy Ayarlar\u0131");
			now(() -> {
				proxyDialog.txtProxyHost.setText("127.0.0.1");
				proxyDialog.txtProxyPort.setText(String.valueOf(proxy.getAddress().getPort()));
				proxyDialog.btnOK.doClick();
			});
			await(done);
			// The ".invalid" domain is reserved and never resolves, so the body can only come from
			// the local proxy; a request sent through a proxy carries the full URL, which is why
			// the recorded URI equals it.
			assertEquals("vekil", new String(C_Util.getURLConnection("http://sunucu.invalid/root.crl").getInputStream().readAllBytes()));
			assertEquals("http://sunucu.invalid/root.crl", asked.get());
		} finally {
			proxy.stop(0);
			// Runs even when an assertion fails, so later tests start with the earlier settings.
			Ui.restoreSettings(before);
		}
	}

	@Test
	void programsShowTrustedRootsACertificateAndACrl() throws Exception {
		AtomicBoolean done = click(window.iTrustedRoots);
		JDialog roots = waitFor("G\u00fcvenilir K\u00d6K Sertifikalar");
		C_Tree tree = all(roots.getContentPane(), C_Tree.class).get(0);
		// Reloads the roots and then reads the first child of the tree's root node.
		now(() -> button(roots.getContentPane(), "Yeniden Y\u00fckle >>").doClick());
		assertEquals("Test Root", tree.getModel().getChild(tree.getModel().getRoot(), 0).toString());
		now(roots::dispose);
		await(done);

		File cert = new File(TestPki.DIR, "signer.crt");
		// The DER encoding of the signer certificate, for the chooser opened by "Sertifika
		// Göster".
		Files.write(cert.toPath(), TestPki.signer.getEncoded());
		done = click(window.iShowCert);
		choose(cert);
		JDialog show = waitFor("Sertifika G\u00f6r\u00fcnt\u00fcleme");
		assertTrue(closeLog(show, "Ge\u00e7erli?", "Sertifika Gecerlilik Log").contains("'Test Signer' Kontrol Edildi."));
		// This certificate names no OCSP responder: the query fails and the log goes back to the window.
		await(click(button(show.getContentPane(), "OCSP")));
		assertSame(window.logPanel, C_Logger.getLogPanel());
		now(() -> button(show.getContentPane(), "\u00c7\u0131k\u0131\u015f").doClick());
		await(done);

		done = click(window.iShowCRL);
		// A root.crl in TestPki.DIR is expected here, and again in the upgrade test.
		choose(new File(TestPki.DIR, "root.crl"));
		JDialog crl = waitFor("S\u0130L G\u00f6r\u00fcnt\u00fcleme");
		assertTrue(closeLog(crl, "Ge\u00e7erli?", "SIL Gecerlilik Log").contains("S\u0130L \u0130mzas\u0131 DO\u011eRU."));
		now(() -> button(crl.getContentPane(), "\u00c7\u0131k\u0131\u015f").doClick());
		await(done);
	}

	@Test
	void trustedRootsListKeepsTwoRootsWithTheSameCommonName() throws Exception {
		// Same common name and key pair as the test root, with a different organisation.
		X509Certificate renewed = TestPki.cert("CN=Test Root,O=Yeni,C=TR", TestPki.rootKeys, null, null, true, null);
		List<C_Certificate> roots = List.of(new C_Certificate(new C_DERObject(TestPki.root.getEncoded())),
				new C_Certificate(new C_DERObject(renewed.getEncoded())));
		C_Tree tree = new C_Tree(new C_Node("K\u00d6K Sertifikalar"));
		now(() -> C_TrustedRoots.load(roots, tree));
		// Both are listed, so the list is not keyed by common name alone.
		assertEquals(2, tree.getModel().getChildCount(tree.getModel().getRoot()));
	}

	@Test
	void logIsSavedAndCleared() throws Exception {
		// Loading the stores first puts a "Yüklendi" line into the log, so the saved file has
		// known text to find.
		await(click(window.iLoadStores));
		File log = new File(TestPki.DIR, "log.txt");
		AtomicBoolean done = click(window.iSaveLog);
		choose(log);
		await(done);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Y\u00fcklendi"));
		await(click(window.iClearLog));
		assertEquals("", window.logPanel.getLogText());
	}

	@Test
	void harmlessMistakesAreAnsweredWithAMessage() throws Exception {
		// "İmzala" on the signers node before any file is open only sets the status message
		// checked below.
		await(menu(window.cmsPanel, window.CMSNode.getSignersNode(), "\u0130mzala"));
		assertTrue(status().startsWith("\u00d6ncelikle \u0130mzal\u0131 veya \u0130mzalanacak Dosya A\u00e7mal\u0131s\u0131n\u0131z."), status());

		// "Sertifika Göster" answers only in a message box, so message boxes are on for this click.
		File notACert = new File(TestPki.DIR, "not-a-cert.txt");
		Files.write(notACert.toPath(), "sertifika degil".getBytes());
		C_Logger.setShowDialog(true);
		try {
			AtomicBoolean done = click(window.iShowCert);
			choose(notACert);
			// The message box is a JOptionPane inside a dialog titled "Onay".
			JOptionPane message = all(waitFor("Onay").getContentPane(), JOptionPane.class).get(0);
			assertTrue(message.getMessage().toString().startsWith("Sertifika Dosyasi Yuklemede Hata."), message.getMessage().toString());
			// Setting the value closes the option pane's dialog, which lets the queued click
			// return.
			now(() -> message.setValue(JOptionPane.OK_OPTION));
			await(done);
		} finally {
			// Switched off again in finally, so later message boxes cannot block a test.
			C_Logger.setShowDialog(false);
		}
	}
}
