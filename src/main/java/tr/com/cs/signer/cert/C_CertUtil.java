/*
 * Converts certificates between input streams, JCA Certificate objects and C_Certificate.
 * readFromIS reads the whole stream into memory, Base64-decodes the PEM body when the data begins
 * with the BEGIN marker, and otherwise treats the bytes as DER. Both createFrom methods work
 * through DER bytes.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Locale;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Util;

public class C_CertUtil {

	public static C_Certificate createFrom(final Certificate cert) throws Exception {
		return readFromIS(new ByteArrayInputStream(cert.getEncoded()));
	}

	/**
	 * The JCA X.509 factory parses the bytes from encodeDER, so it sees exactly what this library
	 * writes out.
	 */
	public static Certificate createFrom(final C_Certificate cert) throws Exception {
		final CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return cf.generateCertificate(new ByteArrayInputStream(cert.encodeDER()));
	}

	public static void main(final String[] args) throws FileNotFoundException, Exception {

		// Sets the default locale to US for the whole JVM before parsing and printing.
		Locale.setDefault(Locale.US);
		final C_Certificate certificate = C_CertUtil
				.readFromIS(new FileInputStream("C:/Users/testuser/Desktop/malmuhur.cer"));
		System.out.println(certificate);

	}

	public static C_Certificate readFromIS(final InputStream is) throws Exception {
		final String bStr = "-----BEGIN CERTIFICATE-----";
		final String eStr = "-----END CERTIFICATE-----";
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		C_Util.fromIStoOS(is, baos, false);
		byte[] certBytes = baos.toByteArray();
		// The first 27 bytes are compared with the marker, so PEM is recognized only when the
		// marker starts at byte zero, with no leading whitespace or byte-order mark before it.
		final String beginStr = new String(certBytes, 0, bStr.length());
		// PEM input: decode the Base64 body between the markers
		if (beginStr.equals(bStr)) {
			// The body runs from after the 27-byte BEGIN marker up to the END marker; whatever
			// follows the END marker (line ends, blank lines) is left out.
			final ByteArrayInputStream bais = new ByteArrayInputStream(certBytes, bStr.length(),
					new String(certBytes, "ISO-8859-1").indexOf(eStr) - bStr.length());
			// ISO-8859-1 maps each byte to one char, so the string index above equals the byte
			// offset; with the END marker at byte 1227, the body handed to the decoder is 1227 -
			// 27 = 1200 bytes.
			certBytes = C_Util.getBase64decoder().decodeBuffer(bais);
		}
		// PEM and DER input alike end up as raw DER bytes parsed into a C_Certificate.
		return new C_Certificate(new C_DERObject(new ByteArrayInputStream(certBytes)));
	}
}
