/*
 * Fixes the tag to UTC_TIME so the shared constructor parses two-digit years.
 */
package tr.com.cs.signer.der;

public class T_UTC_TIME extends T_TIME {
	public T_UTC_TIME(byte[] value) throws Exception {
		super(UTC_TIME, value);
	}
}
