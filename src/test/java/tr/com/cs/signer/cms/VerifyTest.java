/*
 * Checks C_Verifier and the CSSign -readcms command on CMS files made by TestPki.signOutside. A
 * good signature writes back the content, and a changed byte or a signature by the stranger key
 * fails with the same message. DER, Base64 and BER input are each read without error.
 */
package tr.com.cs.signer.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tr.com.cs.signer.TestPki;
import tr.com.cs.signer.util.CSSign;

class VerifyTest {

	static final byte[] DATA = "Merhaba d\u00fcnya".getBytes();

	@BeforeAll
	static void pki() throws Exception {
		TestPki.init();
	}

	@Test
	void verifierChecksSignatureAndWritesContent() throws Exception {
		File cms = TestPki.write("signed.p7s", TestPki.signOutside(DATA, TestPki.signer, TestPki.signerKeys.getPrivate(), false));
		File out = new File(TestPki.DIR, "signed.out");
		C_Verifier.verify(cms.getPath(), out.getPath());
		assertArrayEquals(DATA, Files.readAllBytes(out.toPath()));

		byte[] changed = Files.readAllBytes(cms.toPath());
		// ISO-8859-1 maps each byte to one char, so the string index is the byte offset of the
		// embedded content.
		int at = new String(changed, "ISO-8859-1").indexOf("Merhaba");
		changed[at] = 'N';
		File bad = TestPki.write("changed.p7s", changed);
		Exception e = assertThrows(Exception.class, () -> C_Verifier.verify(bad.getPath(), out.getPath() + "2"));
		assertEquals("\u0130mza do\u011frulanamad\u0131 : " + bad.getPath(), e.getMessage());

		// A signature by the stranger certificate fails with the same message as a broken one.
		File untrusted = TestPki.write("stranger.p7s", TestPki.signOutside(DATA, TestPki.stranger, TestPki.strangerKeys.getPrivate(), false));
		e = assertThrows(Exception.class, () -> C_Verifier.verify(untrusted.getPath(), out.getPath() + "3"));
		assertEquals("\u0130mza do\u011frulanamad\u0131 : " + untrusted.getPath(), e.getMessage());
	}

	@Test
	void readCmsTakesDerBase64AndBer() throws Exception {
		byte[] der = TestPki.signOutside(DATA, TestPki.signer, TestPki.signerKeys.getPrivate(), false);
		byte[] ber = TestPki.signOutside(DATA, TestPki.signer, TestPki.signerKeys.getPrivate(), true);
		// A length byte of 0x80 right after the outer tag marks BER indefinite length.
		assertEquals((byte) 0x80, ber[1]);
		for (File file : new File[] { TestPki.write("read.p7s", der), TestPki.write("read.b64", Base64.getMimeEncoder().encode(der)), TestPki.write("read.ber", ber) })
			CSSign.process(CSSign.parse(new String[] { "-readcms", "-cmsfile", file.getPath() }));
	}

	@Test
	void missingCmsFileValueStops() {
		// -cmsfile without a value must stop with this message.
		Exception e = assertThrows(Exception.class, () -> CSSign.process(CSSign.parse(new String[] { "-readcms", "-cmsfile" })));
		assertEquals("<CMSFILE> SHOULD be given.", e.getMessage());
	}
}
