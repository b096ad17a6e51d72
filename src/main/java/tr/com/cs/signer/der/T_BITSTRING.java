package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;

import tr.com.cs.signer.util.C_Util;

/**
 * BIT STRING. Bitler bayt dizisi olarak, son bayttaki kullanilmayan bit
 * sayisi ile birlikte tutulur; kodlama okundugu gibi geri yazilir.
 */
public class T_BITSTRING extends T_PRIMITIVE {

	private byte[] bits;

	private int unusedBits;

	public T_BITSTRING(byte[] bits) {
		this(bits, 0);
	}

	public T_BITSTRING(byte[] bits, int unusedBits) {
		this.bits = bits;
		this.unusedBits = unusedBits;
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(BIT_STRING);
		baos.write(C_DERUtil.encodeLength(bits.length + 1));
		baos.write(unusedBits);
		baos.write(bits);
		return baos.toByteArray();
	}

	/**
	 * Kullanilmayan bit sayisi okteti olmadan bitler.
	 */
	public byte[] toByteArray() {
		return bits;
	}

	/**
	 * Her bit icin bir deger; ilk baytin en anlamli biti ilk sirada.
	 */
	public boolean[] toBooleanArray() {
		boolean[] result = new boolean[bits.length * 8 - unusedBits];
		for (int i = 0; i < result.length; i++)
			result[i] = (bits[i / 8] & (0x80 >> (i % 8))) != 0;
		return result;
	}

	@Override
	public String toString() {
		return C_Util.getBase64encoder().encode(bits);
	}
}
