/*
 * Drives SignFileCAdES.main against a SoftHSM2 token that makeToken builds fresh from TestPki's
 * signer key and certificate, using the softhsm2-util and pkcs11-tool commands. One test covers,
 * in order, a wrong PIN, an alias that is not on the token, and a successful signature. C_Verifier
 * then opens that signature and the recovered content is compared with the original file.
 */
package tr.com.cs.signer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyStoreException;

import org.junit.jupiter.api.Test;

import tr.com.cs.signer.cms.C_Verifier;

/**
 * Signs with a SoftHSM2 token (a real PKCS#11 module) that holds the test signer's key and
 * certificate under id 01; the pom points SOFTHSM2_CONF at target/softhsm.
 */
class SignFileCAdESTest {

	/**
	 * The PKCS#11 module that both pkcs11-tool and the program under test load.
	 */
	static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";

	/**
	 * Shares the test's console and fails, with the command line as its message, on any non-zero
	 * exit.
	 */
	static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).inheritIO().start();
		if (process.waitFor() != 0)
			throw new IllegalStateException(String.join(" ", command));
	}

	static void makeToken() throws Exception {
		// SOFTHSM2_CONF must be set. Its folder holds the config, the token store and the exported
		// key and certificate files.
		File conf = new File(System.getenv("SOFTHSM2_CONF"));
		File tokens = new File(conf.getParentFile(), "tokens");
		tokens.mkdirs();
		Files.write(conf.toPath(), ("directories.tokendir = " + tokens.getAbsolutePath() + "\nobjectstore.backend = file\n").getBytes());
		// Clears tokens of a previous run, so only the token initialised below remains.
		for (File old : tokens.listFiles())
			run("rm", "-rf", old.getPath());
		run("softhsm2-util", "--init-token", "--free", "--label", "card", "--pin", "1234", "--so-pin", "5678");
		File key = new File(conf.getParentFile(), "signer.key.der");
		File cert = new File(conf.getParentFile(), "signer.crt");
		Files.write(key.toPath(), TestPki.signerKeys.getPrivate().getEncoded());
		Files.write(cert.toPath(), TestPki.signer.getEncoded());
		// The key and the certificate get the same id 01, which pairs them as one entry on the
		// token.
		run("pkcs11-tool", "--module", LIBRARY, "--login", "--pin", "1234", "--write-object", key.getPath(), "--type", "privkey", "--id", "01", "--label", "signer");
		run("pkcs11-tool", "--module", LIBRARY, "--login", "--pin", "1234", "--write-object", cert.getPath(), "--type", "cert", "--id", "01", "--label", "signer");
	}

	@Test
	void signsWithTheCardFindsAliasesAndRefusesAWrongPin() throws Exception {
		TestPki.init();
		makeToken();
		File file = new File(TestPki.DIR, "card.txt");
		Files.write(file.toPath(), "Kart ile imza".getBytes());
		File cms = new File(file.getPath() + ".p7s");

		// PIN 9999 does not match the token's 1234, so main is expected to throw
		// KeyStoreException.
		assertThrows(KeyStoreException.class, () -> SignFileCAdES.main(new String[] { "card1", LIBRARY, "0", "9999", "signer", file.getPath() }));

		// An unknown alias is expected on stderr rather than as an exception. The finally block
		// restores stderr for later tests.
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try {
			SignFileCAdES.main(new String[] { "card2", LIBRARY, "0", "1234", "nobody", file.getPath() });
		} finally {
			System.setErr(err);
		}
		assertTrue(errors.toString().contains("Alias not found in keystore: nobody"));
		assertFalse(cms.exists());

		// The alias in upper case is expected to find the key labelled signer.
		SignFileCAdES.main(new String[] { "card3", LIBRARY, "0", "1234", "SIGNER", file.getPath() });
		C_Verifier.verify(cms.getPath(), file.getPath() + ".out");
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(file.getPath() + ".out").toPath()));
	}
}
