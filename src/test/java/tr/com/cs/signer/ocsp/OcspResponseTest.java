/*
 * Checks three parts of the OCSP handling against responses built with Bouncy Castle. A basic
 * response whose responder was certified by an authority other than the test root must yield no
 * signing certificate. C_Signature must re-encode a DER Signature that carries certificates byte
 * for byte. C_OCSPStore must save into the "ocsps" folder under TestPki.HOME when no location is
 * configured. The static response helper builds the signed, successful responses that the first
 * and third tests wrap in C_OCSPResponse.
 */
package tr.com.cs.signer.ocsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.Signature;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.jcajce.JcaCertificateID;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.der.C_DERObject;

class OcspResponseTest {

	/**
	 * Runs once before any test, because response() and every test read TestPki's certificates and
	 * keys.
	 */
	@BeforeAll
	static void pki() throws Exception {
		TestPki.init();
	}

	/** An OCSP response of the responder, "good" for the serial of a certificate of the test root. */
	static C_OCSPResponse response(X509Certificate responder, PrivateKey key, BigInteger serial) throws Exception {
		// One SHA-1 calculator serves both the responder key-hash ID and the certificate ID
		// hashes.
		DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);
		BasicOCSPRespBuilder builder = new JcaBasicOCSPRespBuilder(responder.getPublicKey(), sha1);
		// The issuer in the ID is TestPki.root, so the serial is matched as one of the root's
		// certificates; the single entry is marked GOOD.
		builder.addResponse(new JcaCertificateID(sha1, TestPki.root, serial), CertificateStatus.GOOD);
		// Signed with the given key, with only the responder's certificate embedded and the
		// current time as production time.
		BasicOCSPResp basic = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key),
				new X509CertificateHolder[] { new JcaX509CertificateHolder(responder) }, new Date());
		// The basic response is wrapped in an OCSPResponse with status SUCCESSFUL, and its DER
		// bytes are handed to C_OCSPResponse.
		return new C_OCSPResponse(new C_DERObject(new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded()));
	}

	@Test
	void responderCertifiedByAnotherAuthorityIsRefused() throws Exception {
		KeyPair otherKeys = TestPki.keys(), responderKeys = TestPki.keys();
		// A self-issued CA (null issuer) that is not the test root.
		X509Certificate other = TestPki.cert("CN=Other CA,O=Test,C=TR", otherKeys, null, null, true, null);
		// The responder carries the "ocsp" usage but chains to "Other CA", so it must not be
		// accepted as the response's signer.
		X509Certificate responder = TestPki.cert("CN=Other OCSP,O=Test,C=TR", responderKeys, other, otherKeys.getPrivate(), false, "ocsp");
		C_BasicOCSPResponse basic = C_Ocsp.getBasicOCSPResponse(response(responder, responderKeys.getPrivate(), TestPki.signer.getSerialNumber()));
		// getSigningCert must throw, and its message is the one compared below.
		Exception e = assertThrows(Exception.class, basic::getSigningCert);
		assertEquals("OCSP Cevabi \u0130\u00e7erisinde OCSP Imzalama Yetkisine Sahip \u0130mzalayan Sertifika Bilgisi BULUNAMADI.", e.getMessage());
	}

	@Test
	void signatureWithCertificatesEncodesAsItParses() throws Exception {
		// A Signature with sha256WithRSA and NULL parameters, a three-byte signature value and a
		// one-element certificate sequence holding the test root.
		byte[] der = new Signature(new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE),
				new DERBitString(new byte[] { 1, 2, 3 }), new DERSequence(Certificate.getInstance(TestPki.root.getEncoded()))).getEncoded();
		// Equal bytes after parsing and re-encoding show that the optional certificates field is
		// kept and written back in place.
		assertArrayEquals(der, new C_Signature(new C_DERObject(der)).encodeDER());
	}

	@Test
	void responseIsSavedWhereTheStoreLoadsFrom() throws Exception {
		C_OCSPResponse response = response(TestPki.ocsp, TestPki.ocspKeys.getPrivate(), BigInteger.ONE);
		File folder = new File(TestPki.HOME, "ocsps");
		// The folder must exist before the save; mkdirs returns false, without an error, if it is
		// already there.
		folder.mkdirs();
		C_Properties.setProperties(new Properties()); // no ocsps.location
		try {
			C_OCSPStore.getInstance().save(response, "kayit.ocsp");
		} finally {
			// Reloads the real settings in finally, so later tests see them even when save throws.
			C_Properties.load();
		}
		// delete returns true only if the file was written at exactly this path, which is the
		// assertion; it also removes the file.
		assertTrue(new File(folder, "kayit.ocsp").delete());
	}
}
