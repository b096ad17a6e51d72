/*
 * Builds a signed OCSP response with Bouncy Castle and reads it back as C_BasicOCSPResponse. It
 * then checks that three keys find that response again: the responder ID, the production time and
 * a bare SHA-1 OtherHash of its DER. The lookup must work both in a C_RevocationValues and through
 * C_RevocationValues.findOCSP over a list of full responses.
 */
package tr.com.cs.signer.attr.value;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cert.C_OtherHash;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.ocsp.C_BasicOCSPResponse;
import tr.com.cs.signer.ocsp.C_OCSPResponse;
import tr.com.cs.signer.ocsp.C_Ocsp;
import tr.com.cs.signer.ocsp.C_ResponseData;

class RevocationValuesTest {

	@Test
	void bareOcspReferenceHashIsSha1() throws Exception {
		TestPki.init();
		// The responder is identified by name, so the ID read back from tbs.getResponderID() is
		// this name.
		BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(new X500Name("CN=Test OCSP,O=Test,C=TR")));
		// One GOOD status for the signer certificate's serial, with a certificate ID hashed with
		// SHA-1 and the root as issuer.
		builder.addResponse(new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				new JcaX509CertificateHolder(TestPki.root), TestPki.signer.getSerialNumber()), CertificateStatus.GOOD);
		// Signed with the OCSP test key; null adds no certificate chain, and the current time
		// becomes producedAt.
		BasicOCSPResp basic = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(TestPki.ocspKeys.getPrivate()), null, new Date());
		C_OCSPResponse response = new C_OCSPResponse(new C_DERObject(new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded()));
		C_BasicOCSPResponse value = C_Ocsp.getBasicOCSPResponse(response);
		// the OtherHash form without an algorithm: a bare OCTET STRING holding the SHA-1 digest
		C_OtherHash bare = new C_OtherHash(new C_DERObject(new DEROctetString(MessageDigest.getInstance("SHA-1").digest(value.encodeDER())).getEncoded()));
		C_ResponseData tbs = value.getTbsResponseData();

		C_RevocationValues values = new C_RevocationValues();
		values.add(value);
		// The stored object itself must come back, not an equal copy.
		assertSame(value, values.getRevocationOCSP(tbs.getResponderID(), tbs.getProducedAt(), bare));
		// findOCSP works on full response wrappers, so its result is compared by DER encoding.
		assertArrayEquals(value.encodeDER(), C_RevocationValues.findOCSP(tbs.getResponderID(), tbs.getProducedAt(), bare,
				Collections.singletonList(response)).encodeDER());
	}
}
