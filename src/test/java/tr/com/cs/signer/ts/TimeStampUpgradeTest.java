/*
 * Tests the signer's time-stamp paths against a local time-stamp server that is started once for
 * the class. The paths covered are signing with a signature time stamp through the command-line
 * dialog, a signing failure when the server can't be reached, archiving through CSSign, and
 * upgrading one SignerInfo step by step from ES-T to ES-A. The last test checks that TSTInfo
 * extensions survive a round trip. The server URL lives in the JVM-wide tsa.url system property,
 * so any test that changes it must restore it before the next test runs.
 */
package tr.com.cs.signer.ts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.nio.file.Files;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.cert.CardLoginSignTest;
import tr.com.cs.signer.cms.C_SignedData;
import tr.com.cs.signer.cms.C_SignedDataContentInfo;
import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.cms.C_Verifier;
import tr.com.cs.signer.crl.C_CrlOcspRef;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.CSSign;
import tsaserver.TimeStampServer;

class TimeStampUpgradeTest {

	/**
	 * Encoded with the platform default charset; the same bytes are written and verified in every
	 * test, so the results hold within one run.
	 */
	static final byte[] DATA = "Zaman damgal\u0131 i\u00e7erik".getBytes();
	static HttpServer tsa;
	static String tsaUrl;

	@BeforeAll
	static void servers() throws Exception {
		TestPki.init();
		// Port 0 lets the server bind any free port; the port it actually got is read back to
		// build the URL.
		tsa = TimeStampServer.start(0, TestPki.tsaKeys.getPrivate(), TestPki.tsa);
		tsaUrl = "http://127.0.0.1:" + tsa.getAddress().getPort() + "/";
		// The signing code picks up the time-stamp server from this property, which is why
		// pointing it elsewhere later makes signing fail to connect.
		System.setProperty("tsa.url", tsaUrl);
	}

	@AfterAll
	static void stop() {
		// A delay of 0 stops the server at once, without waiting for open exchanges to finish.
		tsa.stop(0);
		System.clearProperty("tsa.url");
	}

	/**
	 * Looks only among the unsigned attributes, so a signed attribute with the same OID does not
	 * count.
	 */
	static boolean has(C_SignerInfo signerInfo, String oid) {
		return signerInfo.getAttribute(oid, C_SignerInfo.ATTR_UNSIGNED) != null;
	}

	/** Saves the signed data as the program does and verifies the saved file. */
	static C_SignedData saveAndVerify(C_SignedData signedData, String name) throws Exception {
		File file = new File(TestPki.DIR, name);
		FileOutputStream os = new FileOutputStream(file);
		// Wraps the SignedData in a ContentInfo before encoding, so the saved file has the shape
		// of a .p7s the program writes.
		new C_SignedDataContentInfo(signedData).writeDEREncoded(os);
		os.close();
		// Returns the SignedData parsed back from disk, so callers assert on what survived
		// encoding rather than on the in-memory object.
		return C_Verifier.verify(file.getPath(), file.getPath() + ".out");
	}

	@Test
	void cssignAddsASignatureTimeStamp() throws Exception {
		File data = TestPki.write("ts.txt", DATA);
		// A null Throwable means the dialog run finished without error; the signature is written
		// next to the data file with a .cms suffix.
		assertNull(CardLoginSignTest.cssignThroughDialog("-sign", "-datafile", data.getPath(), "-addtimestamp"));
		C_SignedData signedData = C_Verifier.verify(data.getPath() + ".cms", data.getPath() + ".out");
		assertEquals(1, signedData.getSignerInfos().iterator().next().getTimeStampTokens().size());
	}

	@Test
	void unreachableTsaStopsSigningAndWritesNothing() throws Exception {
		File data = TestPki.write("nots.txt", DATA);
		// The test expects this address to refuse connections; the finally block restores the real
		// URL so later tests still reach the server.
		System.setProperty("tsa.url", "http://127.0.0.1:9/");
		try {
			Throwable failure = CardLoginSignTest.cssignThroughDialog("-sign", "-datafile", data.getPath(), "-addtimestamp");
			assertTrue(failure instanceof ConnectException, String.valueOf(failure));
		} finally {
			System.setProperty("tsa.url", tsaUrl);
		}
		// The failed time stamp must stop signing before any output file exists.
		assertFalse(new File(data.getPath() + ".cms").exists());
	}

	@Test
	void cssignArchivesEverySignerAndTheArchiveVerifies() throws Exception {
		File cms = TestPki.write("arc.p7s", TestPki.signOutside(DATA, TestPki.signer, TestPki.signerKeys.getPrivate(), false));
		File arc = new File(TestPki.DIR, "arc.arc.p7s");
		// Archives every signer of the input into the file given by -arcfile, then verifies that
		// archive through the same command-line entry point.
		CSSign.process(CSSign.parse(new String[] { "-archive", "-cmsfile", cms.getPath(), "-arcfile", arc.getPath() }));
		CSSign.process(CSSign.parse(new String[] { "-verify", "-cmsfile", arc.getPath(), "-datafile", arc.getPath() + ".out" }));
		assertTrue(has(C_Verifier.readCMS(arc.getPath()).getSignerInfos().iterator().next(), T_Attribute.ETSArchiveTimestampV2));

		// Without -arcfile the archive command must fail with exactly this message.
		Exception e = assertThrows(Exception.class, () -> CSSign.process(CSSign.parse(new String[] { "-archive", "-cmsfile", cms.getPath() })));
		assertEquals("<ARCFILE> SHOULD be given.", e.getMessage());
	}

	@Test
	void eachUpgradeAddsItsLevel() throws Exception {
		// The OCSP responder has to be running before convert_ESC, which collects revocation
		// references for a certificate issued under it.
		TestPki.startOcsp();
		File cms = TestPki.write("levels.p7s", TestPki.signOutside(DATA, TestPki.ocspSigner, TestPki.ocspSignerKeys.getPrivate(), false));
		C_SignedData signedData = C_Verifier.readCMS(cms.getPath());
		C_SignerInfo signerInfo = signedData.getSignerInfos().iterator().next();

		// Each convert step adds one unsigned attribute to this SignerInfo, and the steps build on
		// each other in this order.
		signerInfo.convert_EST();
		assertTrue(has(saveAndVerify(signedData, "levels-t.p7s").getSignerInfos().iterator().next(), T_Attribute.ETSSignatureTimeStampToken));

		// references without values: the program verifies them only once ES-XLong adds the values
		signerInfo.convert_ESC();
		assertTrue(has(signerInfo, T_Attribute.ETSCertificateRefs) && has(signerInfo, T_Attribute.ETSRevocationRefs));
		boolean ocspRef = false, crlRef = false;
		for (C_CrlOcspRef ref : signerInfo.getRevocationRefs()) {
			// Both an OCSP reference and a CRL reference must be present among the revocation
			// refs.
			ocspRef |= ref.getOcspids() != null;
			crlRef |= ref.getCrlids() != null;
		}
		assertTrue(ocspRef && crlRef);
		// The two ES-X types are checked in memory only; they are saved and verified together with
		// the ES-XLong values.
		signerInfo.convert_ESX_Type_1();
		assertTrue(has(signerInfo, T_Attribute.ETSEscTimeStamp));
		signerInfo.convert_ESX_Type_2();
		assertTrue(has(signerInfo, T_Attribute.ETSCertCRLTimestamp));

		signerInfo.convert_ESXLong();
		C_SignerInfo saved = saveAndVerify(signedData, "levels-xl.p7s").getSignerInfos().iterator().next();
		assertTrue(has(saved, T_Attribute.ETSCertificateValues) && has(saved, T_Attribute.ETSRevocationValues));

		// The archive step takes the whole SignedData rather than only this SignerInfo.
		signerInfo.convert_Archive(signedData);
		assertTrue(has(saveAndVerify(signedData, "levels-a.p7s").getSignerInfos().iterator().next(), T_Attribute.ETSArchiveTimestampV2));
	}

	@Test
	void tokenInfoKeepsItsExtensions() throws Exception {
		// Only the extensions are filled among the optional fields; the 32 zero bytes match the
		// SHA-256 digest length the imprint names.
		TSTInfo info = new TSTInfo(new ASN1ObjectIdentifier("1.2.3.4"), new MessageImprint(new AlgorithmIdentifier(
				NISTObjectIdentifiers.id_sha256), new byte[32]), new ASN1Integer(7), new ASN1GeneralizedTime("20240101120000Z"),
				null, null, null, null, new Extensions(new Extension(new ASN1ObjectIdentifier("1.2.3.5"), false, new ASN1Integer(1).getEncoded())));
		C_TSTInfo parsed = new C_TSTInfo(new C_DERObject(info.getEncoded()));
		assertNotNull(parsed.getExtensions());
		// Byte-for-byte equality shows that the extension and the field order survive parsing and
		// re-encoding.
		assertArrayEquals(info.getEncoded(), parsed.encodeDER());
	}

	@Test
	void tubitakClientTimeStampsThroughTheStandIn() throws Exception {
		// Switches signing to the alternate time-stamp client with credentials; the same local
		// server answers, and the finally block clears the properties so other tests use the
		// default client.
		System.setProperty("tsa.use.tubitak.api", "true");
		System.setProperty("tsa.username", "42");
		System.setProperty("tsa.password", "gizli");
		try {
			File data = TestPki.write("tubitak.txt", DATA);
			assertNull(CardLoginSignTest.cssignThroughDialog("-sign", "-datafile", data.getPath(), "-addtimestamp"));
			C_SignedData signedData = C_Verifier.verify(data.getPath() + ".cms", data.getPath() + ".out");
			assertEquals(1, signedData.getSignerInfos().iterator().next().getTimeStampTokens().size());
		} finally {
			System.clearProperty("tsa.use.tubitak.api");
			System.clearProperty("tsa.username");
			System.clearProperty("tsa.password");
		}
	}
}
