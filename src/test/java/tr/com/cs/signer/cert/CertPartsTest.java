/*
 * Round-trips certificate structures between DER and the C_* classes and checks a few readers
 * around them. The inputs are a certificate built by Bouncy Castle with optional QC statements or
 * unique IDs, PEM with trailing blank lines, the settings file location, CRL reason names,
 * ESSCertIDV2 hash algorithms, extension lookup and certificate templates. Most cases compare the
 * re-encoded DER byte for byte with the input.
 */
package tr.com.cs.signer.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cert.ext.T_CRLReason;
import tr.com.cs.signer.cert.ext.T_Extension;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;

/**
 * Certificate parts read from and written back to DER, the PEM reader, the legal check and the
 * settings file.
 */
public class CertPartsTest {

	/**
	 * A certificate for the test signer's key from the test root, with no certificate policies; qc
	 * adds the 5070 and ETSI QC statements, uniqueIds the issuer and subject unique IDs.
	 */
	private static C_Certificate cert(boolean qc, boolean uniqueIds) throws Exception {
		TestPki.init();
		// Serial 10, valid from now for one day (86400000 ms), issued by the test root to a fixed
		// subject for the signer's public key.
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(TestPki.root, BigInteger.TEN, new Date(),
				new Date(System.currentTimeMillis() + 86400000L), new X500Principal("CN=Parts,O=Test,C=TR"), TestPki.signerKeys.getPublic());
		if (qc)
			builder.addExtension(Extension.qCStatements, false, new DERSequence(new ASN1Encodable[] {
					new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("2.16.792.1.61.0.1.5070.1.1"), new DERUTF8String(TestPki.QC_TEXT) }),
					new DERSequence(new ASN1ObjectIdentifier("0.4.0.1862.1.1")) }));
		// Three bits and two bits, so both IDs are bit strings with unused bits that the encoder
		// has to carry back unchanged.
		if (uniqueIds)
			builder.setIssuerUniqueID(new boolean[] { true, false, true }).setSubjectUniqueID(new boolean[] { false, true });
		byte[] der = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(TestPki.rootKeys.getPrivate())).getEncoded();
		return new C_Certificate(new C_DERObject(der));
	}

	@Test
	void legalCheckReadsTheQcStatementOfACertificateWithoutPolicies() throws Exception {
		// There is no assertion: the test passes as long as isLegal throws nothing on a
		// certificate that has QC statements but no policies extension.
		cert(true, false).isLegal();
	}

	@Test
	void certificateWithUniqueIdsEncodesAsRead() throws Exception {
		byte[] der = cert(false, true).encodeDER();
		assertArrayEquals(der, new C_Certificate(new C_DERObject(der)).encodeDER());
	}

	@Test
	void pemWithBlankLinesAfterTheEndMarkerIsRead() throws Exception {
		TestPki.init();
		// The MIME encoder breaks the Base64 body into CRLF-ended lines, and three CRLFs follow
		// the end marker.
		String pem = "-----BEGIN CERTIFICATE-----\r\n" + Base64.getMimeEncoder().encodeToString(TestPki.signer.getEncoded())
				+ "\r\n-----END CERTIFICATE-----\r\n\r\n\r\n";
		assertArrayEquals(TestPki.signer.getEncoded(), C_CertUtil.readFromIS(new ByteArrayInputStream(pem.getBytes())).encodeDER());
	}

	@Test
	void settingsAreStoredInTheFolderTheyWereLoadedFrom() throws Exception {
		TestPki.init();
		File dir = new File(TestPki.HOME, "settings");
		dir.mkdirs();
		File file = new File(dir, C_Properties.getPropFileName());
		Files.write(file.toPath(), "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties/>".getBytes());
		// Points loading at this folder; setProperty must then write back to the same file.
		System.setProperty("cssign.prop.path", dir.getPath());
		try {
			C_Properties.load();
			C_Properties.setProperty("parts.test", "kayit");
			// setProperty alone must have written the key to the file that was loaded.
			assertTrue(new String(Files.readAllBytes(file.toPath())).contains("parts.test"));
		} finally {
			// Restores the shared static state for other tests: no folder override, the property
			// file back in the test home, empty properties, then a fresh load.
			System.clearProperty("cssign.prop.path");
			C_Properties.setPropFile(new File(TestPki.HOME, C_Properties.getPropFileName()).getPath());
			C_Properties.setProperties(new Properties());
			C_Properties.load();
		}
	}

	@Test
	void crlReasonTenHasItsName() throws Exception {
		// The bytes are an ENUMERATED tag (10), length 1 and value 10, which must print by name
		// with its number.
		assertEquals("aACompromise(10)", new T_CRLReason(new C_DERObject(new byte[] { 10, 1, 10 })).toString());
	}

	@Test
	void essCertIdV2KeepsAHashAlgorithmOtherThanSha256() throws Exception {
		TestPki.init();
		// Builds the ID with a hash OID that is not SHA-256 and reads it back from DER; the same
		// OID must come out.
		C_ESSCertIDV2 id = new C_ESSCertIDV2(new C_Certificate(new C_DERObject(TestPki.signer.getEncoded())), new T_OBJECTIDENTIFIER("2.16.840.1.101.3.4.2.3"));
		assertEquals("2.16.840.1.101.3.4.2.3", new C_ESSCertIDV2(new C_DERObject(id.encodeDER())).getHashAlgorithm().getIdentifier().toString());
	}

	@Test
	void addedExtensionIsFoundById() throws Exception {
		TestPki.init();
		T_Extension keyUsage = new C_Certificate(new C_DERObject(TestPki.signer.getEncoded())).getExtension("2.5.29.15");
		C_Extensions extensions = new C_Extensions();
		extensions.add(keyUsage);
		assertSame(keyUsage, extensions.get("2.5.29.15"));
	}

	@Test
	void publicKeyIsShownByItsAlgorithmName() throws Exception {
		TestPki.init();
		C_Certificate cert = new C_Certificate(new C_DERObject(TestPki.signer.getEncoded()));
		assertEquals("RSAEncryption", cert.getTbsCertificate().subjectPublicKeyInfo.getForDisplay());
	}

	@Test
	void templateWithoutOptionalFieldsEncodes() throws Exception {
		// Only an explicitly tagged [0] INTEGER 2 is present; all other optional fields are
		// absent.
		byte[] der = new DERSequence(new DERTaggedObject(true, 0, new ASN1Integer(2))).getEncoded();
		assertArrayEquals(der, new C_CertTemplate(new C_DERObject(der)).encodeDER());
	}

	@Test
	void templateWritesUniqueIdAndExtensionsUnderTheirTags() throws Exception {
		Extensions extensions = new Extensions(new Extension(Extension.basicConstraints, true, new BasicConstraints(false).getEncoded()));
		// [7] is an implicitly tagged BIT STRING and [9] an explicitly tagged Extensions sequence
		// with one critical basic constraints entry; the tags and their order must survive
		// re-encoding.
		byte[] der = new DERSequence(new ASN1Encodable[] { new DERTaggedObject(true, 0, new ASN1Integer(2)),
				new DERTaggedObject(false, 7, new DERBitString(new byte[] { 5 })), new DERTaggedObject(true, 9, extensions) }).getEncoded();
		assertArrayEquals(der, new C_CertTemplate(new C_DERObject(der)).encodeDER());
	}
}
