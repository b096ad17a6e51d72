/*
 * Converts between dotted OID strings and their DER content octets, for absolute identifiers and,
 * when the relative flag is set, for relative ones. Decoding builds the dotted string once in the
 * constructor. encodeDER rebuilds the octets from that string on every call.
 */
package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * OBJECT IDENTIFIER (etiket 6) ve RELATIVE-OID (etiket 13). toString noktali
 * yazimi verir, ornegin "1.2.840.113549.1.9.3".
 */
public class T_OBJECTIDENTIFIER extends T_PRIMITIVE {

	private String oid;

	/**
	 * Stays false for the String constructor, so strings given that way always encode as absolute
	 * OIDs.
	 */
	private boolean relative;

	public T_OBJECTIDENTIFIER(String oid) {
		this.oid = oid;
	}

	/**
	 * DER icerik oktetlerinden (etiket ve uzunluk olmadan) cozer. Mutlak OID'de
	 * ilk alt tanimlayici ilk iki dugumu birlikte tasir (40 * X + Y).
	 */
	public T_OBJECTIDENTIFIER(byte[] value, boolean relative) throws Exception {
		this.relative = relative;
		StringBuilder sb = new StringBuilder();
		BigInteger arc = BigInteger.ZERO;
		boolean first = !relative;
		for (int i = 0; i < value.length; i++) {
			// Each octet adds 7 bits, and a set high bit means the arc continues. For example,
			// 0x86 0x48 gives (6 << 7) | 72 = 840.
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(value[i] & 0x7F));
			if ((value[i] & 0x80) != 0)
				continue;
			if (sb.length() > 0)
				sb.append('.');
			if (first) {
				// A first value of 42 splits into 1.2, and any value of 80 or more belongs to root
				// 2, so 88 gives 2.8.
				int x = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				sb.append(x).append('.').append(arc.subtract(BigInteger.valueOf(40L * x)));
				first = false;
			} else {
				sb.append(arc);
			}
			arc = BigInteger.ZERO;
		}
		// Rejects empty content and content that ends in the middle of an arc.
		if (value.length == 0 || (value[value.length - 1] & 0x80) != 0)
			throw new C_DERException("Illegal OBJECT IDENTIFIER encoding.");
		oid = sb.toString();
	}

	@Override
	public byte[] encodeDER() throws Exception {
		String[] arcs = oid.split("\\.");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		int start = 0;
		if (!relative) {
			writeArc(content, new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])));
			start = 2;
		}
		for (int i = start; i < arcs.length; i++)
			writeArc(content, new BigInteger(arcs[i]));
		return C_DERUtil.encode(UNIVERSAL, PRIMITIVE, relative ? RELATIVE_OID : OBJECT_IDENTIFIER, content.toByteArray());
	}

	private static void writeArc(ByteArrayOutputStream os, BigInteger arc) {
		// Counts the 7-bit groups, with at least one so that arc 0 still writes 0x00. The value
		// 840 has 10 bits, which gives 2 groups: 0x86 0x48.
		int groups = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int i = groups - 1; i >= 0; i--) {
			int b = arc.shiftRight(7 * i).intValue() & 0x7F;
			os.write(i > 0 ? b | 0x80 : b);
		}
	}

	public boolean isEqual(String oid) {
		return this.oid.equals(oid);
	}

	@Override
	public String toString() {
		return oid;
	}
}
