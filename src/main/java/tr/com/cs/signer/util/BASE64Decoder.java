package tr.com.cs.signer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.logging.Level;

/**
 * Decodes Base64 text from a string or a stream with the JDK MIME decoder, which skips line breaks
 * and other characters outside the Base64 alphabet.
 */
public class BASE64Decoder {
	public byte[] decodeBuffer(String inputString) {
		return Base64.getMimeDecoder().decode(inputString);
	}

	public byte[] decodeBuffer(InputStream is) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			int n;
			// The whole stream is buffered before decoding because the decoder works on a complete
			// array; reading stops once read returns -1.
			do {
				n = is.read(buf);
				if (n > 0) {
					baos.write(buf, 0, n);
				}
			} while (n > 0);
			baos.close();
			return Base64.getMimeDecoder().decode(baos.toByteArray());
		} catch (IOException ex) {
			// On a read error the failure is logged and an empty array comes back, so callers
			// cannot tell it from empty input.
			java.util.logging.Logger.getLogger(BASE64Decoder.class.getName()).log(Level.SEVERE, null, ex);
			return new byte[0];
		}
	}

	public void decodeBuffer(InputStream is, OutputStream os) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			int n;
			do {
				n = is.read(buf);
				if (n > 0) {
					baos.write(buf, 0, n);
				}
			} while (n > 0);
			baos.close();
			os.write(Base64.getMimeDecoder().decode(baos.toByteArray()));
		} catch (IOException ex) {
			java.util.logging.Logger.getLogger(BASE64Decoder.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
