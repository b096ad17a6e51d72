/*
 * Upgrades a signature step by step through the tree's menu, and each step is reported in the
 * status bar. The signer's certificate names an OCSP responder, and a local time-stamp server is
 * started once for all tests; its URL is set as the tsa.url system property. After the last step
 * the expected unsigned attributes must be present and the signature must still verify. From an
 * ES-XLong signer, the stored OCSP response, CRL and root certificate are saved to disk and read
 * back.
 */
package tr.com.cs.signer.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tr.com.cs.signer.swing.Ui.await;
import static tr.com.cs.signer.swing.Ui.child;
import static tr.com.cs.signer.swing.Ui.choose;
import static tr.com.cs.signer.swing.Ui.menu;
import static tr.com.cs.signer.swing.Ui.status;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cms.C_Verifier;
import tr.com.cs.signer.ocsp.C_OCSPStore;
import tr.com.cs.signer.swing.tree.C_Node;

/**
 * The six upgrades on a signer whose certificate names an OCSP responder (the real one, openssl
 * ocsp) and a time-stamp server (the stand-in), then "OCSP Sakla", "SIL Diske Sakla" and
 * "Sertifikayı Sakla" on the values the upgrades added.
 */
class SignDialogUpgradeTest {

	static final byte[] DATA = "Ar\u015fivlenecek i\u00e7erik".getBytes();
	/**
	 * Started once before all tests and stopped after them, together with clearing tsa.url.
	 */
	static HttpServer tsa;
	C_SignDialog window;

	@BeforeAll
	static void servers() throws Exception {
		TestPki.init();
		TestPki.startOcsp();
		// Port 0 picks a free port; the chosen port is then put into tsa.url.
		tsa = tsaserver.TimeStampServer.start(0, TestPki.tsaKeys.getPrivate(), TestPki.tsa);
		System.setProperty("tsa.url", "http://127.0.0.1:" + tsa.getAddress().getPort() + "/");
	}

	@AfterAll
	static void stop() {
		System.clearProperty("tsa.url");
		tsa.stop(0);
	}

	/** Opens a file signed by the OCSP signer; returns its signer node. */
	C_Node open(String name) throws Exception {
		File file = new File(TestPki.DIR, name);
		Files.write(file.toPath(), TestPki.signOutside(DATA, TestPki.ocspSigner, TestPki.ocspSignerKeys.getPrivate(), false));
		// Each call builds a new window, which the calling test disposes in its finally block.
		window = new C_SignDialog();
		window.setFile(file);
		return signer();
	}

	/** An upgrade replaces the signer node with a new one at the end. */
	C_Node signer() {
		return (C_Node) window.CMSNode.getSignersNode().getLastChild();
	}

	@Test
	void upgradesTheSignerStepByStepAndItStillVerifies() throws Exception {
		open("upgrade.p7s");
		try {
			// signer() is read again for every step, because each upgrade replaces the node that
			// the previous step used.
			for (String step : new String[] { "ES-T'ye", "ES-C'ye", "ES-X-Type-1'e", "ES-X-Type-2'ye", "ES-XLong'a", "Ar\u015fiv'e" }) {
				await(menu(window.cmsPanel, signer(), "\u0130mzay\u0131 " + step + " \u00e7evir"));
				assertEquals("\u0130mza " + step + " \u00e7evrildi/Kontrol Edildi.", status());
			}
			C_Node unsigned = child(signer(), "\u0130mzas\u0131z Nitelikler");
			// Attributes the six upgrades add; child throws an AssertionError if any is missing.
			for (String name : new String[] { "SignatureTimeStampToken", "ESCTimeStamp", "CertCRLTimestamp", "ArchiveTimestampV2",
					"Sertifika Referanslar\u0131", "Sertifika De\u011ferleri", "\u0130ptal Referanslar\u0131", "\u0130ptal De\u011ferleri" })
				child(unsigned, name);
			await(menu(window.cmsPanel, signer(), "\u0130mzay\u0131 Do\u011frula"));
			assertEquals("\u0130mza Durumu : GECERLI", status());

			File cms = new File(TestPki.DIR, "archive.p7s");
			window.CMSNode.saveCMS(cms.getPath());
			C_Verifier.verify(cms.getPath(), cms.getPath() + ".out");
			assertArrayEquals(DATA, Files.readAllBytes(new File(cms.getPath() + ".out").toPath()));
		} finally {
			window.dispose();
		}
	}

	@Test
	void savesTheOcspCrlAndCertificateValuesOfAnXLongSigner() throws Exception {
		open("values.p7s");
		try {
			// Goes straight to ES-XLong without the earlier steps; the revocation and certificate
			// values are then read from the new signer.
			await(menu(window.cmsPanel, signer(), "\u0130mzay\u0131 ES-XLong'a \u00e7evir"));
			C_Node unsigned = child(signer(), "\u0130mzas\u0131z Nitelikler");
			C_Node values = child(unsigned, "\u0130ptal De\u011ferleri");

			File saved = new File(TestPki.DIR, "value.ocsp");
			AtomicBoolean done = menu(window.cmsPanel, child(values, "OCSP Value"), "OCSP Sakla");
			choose(saved);
			await(done);
			assertEquals("Saved File Name : " + saved.getPath(), status());
			// OCSP response status 0 means "successful".
			assertEquals(0, C_OCSPStore.readFromIS(new FileInputStream(saved)).getResponseStatus());

			await(menu(window.cmsPanel, child(values, "CRL Value"), "SIL Diske Sakla"));
			assertTrue(status().startsWith("SIL ") && status().endsWith(" Dosyaya Yaz\u0131ld\u0131."), status());
			// The status has the form "SIL <path> Dosyaya Yazıldı."; substring(4) drops "SIL " and
			// the end index cuts off the suffix, leaving the path the application chose.
			File crl = new File(status().substring(4, status().length() - " Dosyaya Yaz\u0131ld\u0131.".length()));
			assertArrayEquals(Files.readAllBytes(new File(TestPki.DIR, "root.crl").toPath()), Files.readAllBytes(crl.toPath()));
			// The application picked this path itself, so the test deletes the file afterwards.
			crl.delete();

			C_Node certs = child(unsigned, "Sertifika De\u011ferleri");
			File root = new File(TestPki.DIR, "value.crt");
			done = menu(window.cmsPanel, child(certs, "Test Root"), "Sertifikay\u0131 Sakla");
			choose(root);
			await(done);
			// The saved certificate must read back with "Test Root" as its subject name.
			assertEquals("Test Root", C_CertUtil.readFromIS(new FileInputStream(root)).getSubjectName());
		} finally {
			window.dispose();
		}
	}
}
