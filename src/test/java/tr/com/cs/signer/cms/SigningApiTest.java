/*
 * Exercises the signing entry points with the test signer's PFX: C_FileSigner with embedded and
 * detached content, and C_DataSigner returning a CMS in memory. It also covers C_RemoteSigner,
 * where the signature is made outside from its to-be-signed bytes. A last case checks that
 * dropping a C_EncapsulatedContentInfo built on a user file leaves that file in place after
 * garbage collection.
 */
package tr.com.cs.signer.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_RemoteSigner;

class SigningApiTest {

	static final byte[] DATA = "\u0130mzalanacak i\u00e7erik".getBytes();
	static KeyStore pfx;
	static C_Certificate cert;
	static PrivateKey key;

	@BeforeAll
	static void pki() throws Exception {
		TestPki.init();
		pfx = KeyStore.getInstance("PKCS12");
		// The PFX and its key share TestPki.PASSWORD, and the entry alias is signer.
		pfx.load(new FileInputStream(new File(TestPki.DIR, "signer.pfx")), TestPki.PASSWORD.toCharArray());
		cert = new C_Certificate(new C_DERObject(pfx.getCertificate("signer").getEncoded()));
		key = (PrivateKey) pfx.getKey("signer", TestPki.PASSWORD.toCharArray());
	}

	@Test
	void fileSignerWritesEmbeddedAndDetachedSignatures() throws Exception {
		File file = TestPki.write("api.txt", DATA);
		C_FileSigner embedded = new C_FileSigner(file.getPath());
		// The key store's own provider is used for the signature.
		embedded.sign(pfx.getProvider(), cert, key, null);
		embedded.save(file.getPath() + ".p7s");
		File out = new File(TestPki.DIR, "api.out");
		C_Verifier.verify(file.getPath() + ".p7s", out.getPath());
		assertArrayEquals(DATA, Files.readAllBytes(out.toPath()));

		C_FileSigner detached = new C_FileSigner(file.getPath(), true);
		detached.sign(pfx.getProvider(), cert, key, null);
		detached.save(file.getPath() + ".detached.p7s");
		// For the detached file the second path is the original data file, and the content info
		// must report external content.
		assertTrue(C_Verifier.verify(file.getPath() + ".detached.p7s", file.getPath()).getEncapContentInfo().isExternal());
	}

	@Test
	void dataSignerGivesTheWholeCms() throws Exception {
		C_DataSigner signer = new C_DataSigner(DATA);
		signer.sign(pfx.getProvider(), cert, key, null);
		byte[] cms = signer.getCMS();
		C_SignedData signedData = C_SignedData.getSignedData(new ByteArrayInputStream(cms));
		assertEquals(1, signedData.getSignerInfos().size());
		// The only signer info must verify against its own SignedData.
		assertEquals(C_SignerInfo.VALID, signedData.getSignerInfos().iterator().next().verify(signedData));
	}

	@Test
	void remoteSignerTakesAnOutsideSignatureWithTheConfiguredSha256() throws Exception {
		File file = TestPki.write("remote.txt", DATA);
		C_RemoteSigner remote = new C_RemoteSigner(file.getPath());
		// first is handed back unchanged to setSignatureValue; second holds the bytes the outside
		// signature covers.
		C_Pair<Integer, byte[]> tbs = remote.getTbsData(TestPki.signer);
		Signature outside = Signature.getInstance("SHA256withRSA");
		outside.initSign(TestPki.signerKeys.getPrivate());
		outside.update(tbs.second);
		byte[] signature = outside.sign();

		byte[] wrong = signature.clone();
		// Flipping one bit of the signature must make setSignatureValue reject it with this
		// message.
		wrong[5] ^= 1;
		Exception e = assertThrows(Exception.class, () -> remote.setSignatureValue(tbs.first, wrong));
		assertEquals("Signature NOT verified.", e.getMessage());

		// The correct value is still accepted under the same tbs.first after the failed attempt.
		remote.setSignatureValue(tbs.first, signature);
		File cms = new File(TestPki.DIR, "remote.p7s");
		Files.write(cms.toPath(), remote.getCMS());
		C_Verifier.verify(cms.getPath(), cms.getPath() + ".out");
		assertArrayEquals(DATA, Files.readAllBytes(new File(cms.getPath() + ".out").toPath()));
	}

	@Test
	void collectedContentInfoLeavesTheUsersFile() throws Exception {
		File file = TestPki.write("kept.txt", DATA);
		new C_EncapsulatedContentInfo(file, false);
		// Three rounds of collection and finalization give any cleanup tied to the unreachable
		// object a chance to run before the check.
		for (int i = 0; i < 3; i++) {
			System.gc();
			System.runFinalization();
		}
		assertTrue(file.exists());
	}
}
