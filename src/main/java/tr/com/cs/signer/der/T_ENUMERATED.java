/*
 * Holds an ENUMERATED value as a BigInteger and writes it as tag, length and two's-complement
 * content.
 */
package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class T_ENUMERATED extends T_PRIMITIVE
{
	BigInteger value;

	/**
	 * Enumerated with Java like data values...
	 * 
	 * @param value
	 */
	public T_ENUMERATED(int value)
	{
		this.value = BigInteger.valueOf(value);
	}

	/**
	 * Enumerated with bytes...
	 * 
	 * @param value
	 */
	public T_ENUMERATED(byte[] value)
	{
		this.value = new BigInteger(value);
	}

	@Override
	public byte[] encodeDER() throws Exception
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(ENUMERATED);
		// toByteArray gives minimal two's-complement bytes, e.g. 200 becomes 0x00 0xC8, so the
		// length is 2.
		final byte[] buffer = value.toByteArray();
		baos.write(C_DERUtil.encodeLength(buffer.length));
		baos.write(buffer);
		return baos.toByteArray();
	}

	public int intValue()
	{
		// Values wider than 32 bits keep only their low 32 bits.
		return value.intValue();
	}

	@Override
	public String toString()
	{
		return String.valueOf(intValue());
	}
}
