/*
 * ByteArrayInputStream subclass that reads from the given byte array.
 */
package tr.com.cs.signer.util;

import java.io.ByteArrayInputStream;

public class C_BAIS extends ByteArrayInputStream {

	public C_BAIS(byte[] buf) {
		super(buf);
	}
}
