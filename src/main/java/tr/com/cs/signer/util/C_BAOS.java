/*
 * ByteArrayOutputStream subclass that adds nothing to the base stream.
 */
package tr.com.cs.signer.util;

import java.io.ByteArrayOutputStream;

public class C_BAOS extends ByteArrayOutputStream {
}
