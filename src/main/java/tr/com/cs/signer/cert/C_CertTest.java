/*
 * Manual checks of certificate parsing. main parses a fixed file and prints the test object, and
 * readWriteCertificate round-trips a file through parsing and DER re-encoding into a copy. Each
 * constructor logs the certificate text and calls validForSign with the current time.
 */
package tr.com.cs.signer.cert;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_CertTest {

	public static void main(final String[] args) {
		try {
			final C_CertTest certTest = new C_CertTest("c:\\test.cer");
			System.out.println(certTest.toString());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static void readWriteCertificate(final String certFile) throws Exception {

		final InputStream fis = new FileInputStream(certFile);
		OutputStream fos = null;
		try {
			// The copy is named after the input with ".bak" added and is created before parsing,
			// so it exists even when parsing fails.
			fos = new FileOutputStream(certFile + ".bak");
			final C_Certificate testCert = C_CertUtil.readFromIS(fis);
			fos.write(testCert.encodeDER());
		} catch (final Exception e) {
			throw e;
		} finally {
			C_Util.close(fis);
			C_Util.close(fos);
		}
	}

	public C_CertTest(final C_Certificate cert) {
		C_Logger.debug("-----------BEGIN TEST CERTIFICATE----------");
		C_Logger.debug(cert.toString());
		C_Logger.debug("-----------END TEST CERTIFICATE------------");
		// The result of validForSign is discarded.
		cert.validForSign(new Date());
	}

	public C_CertTest(final String fileName) {
		InputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			final C_Certificate cert = C_CertUtil.readFromIS(fis);
			C_Logger.debug("-----------BEGIN TEST CERTIFICATE----------");
			C_Logger.debug(cert.toString());
			C_Logger.debug("-----------END TEST CERTIFICATE------------");
			cert.validForSign(new Date());
		} catch (final Exception e) {
			// Errors are printed and not rethrown, so a bad file does not make construction fail.
			e.printStackTrace();
		} finally {
			C_Util.close(fis);
		}
	}

}
