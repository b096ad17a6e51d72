/*
 * Checks that C_CRLStore hands back a stored CRL whose next update has passed. The request comes
 * from a certificate without a CRL address and asks for a date inside the list's validity.
 */
package tr.com.cs.signer.crl;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.der.C_DERObject;

class CrlStoreTest {

	static final long DAY = 86400000L;

	@Test
	void storedListPastItsNextUpdateIsUsedWhenTheCertificateNamesNoCrlAddress() throws Exception {
		TestPki.init();
		KeyPair keys = TestPki.keys();
		// The CA certificate has the same name and key that sign the CRL.
		X509Certificate ca = TestPki.cert("CN=Stale CRL CA,O=Test,C=TR", keys, null, null, true, null);
		long now = System.currentTimeMillis();
		// thisUpdate is three days ago and nextUpdate one day ago; the lookup date of two days ago
		// lies between them, while now is past nextUpdate.
		X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=Stale CRL CA,O=Test,C=TR"), new Date(now - 3 * DAY));
		builder.setNextUpdate(new Date(now - DAY));
		builder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.ONE));
		C_CertificateList list = new C_CertificateList(new C_DERObject(builder.build(
				new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded()));
		C_CRLStore.getInstance().addToCRLList(list, false);
		// The stored list itself must come back.
		assertSame(list, C_CRLStore.getInstance().getCRLFor(new C_Certificate(new C_DERObject(ca.getEncoded())), new Date(now - 2 * DAY), false));
	}
}
