package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents a BOOLEAN tag. DER requires BOOLEANs to be representeated with 1
 * octet
 * 
 * 
 */
public class T_BOOLEAN extends T_PRIMITIVE
{

	boolean value;

	/**
	 * Initialized T_BOOLEAN with raw bytes; if the first byte is non-zero the
	 * value is TRUE.
	 */
	public T_BOOLEAN(byte[] value)
	{
		// Only the first byte is read, and any non-zero byte means true. An empty array throws
		// ArrayIndexOutOfBoundsException.
		this.value = value[0] != 0;
	}

	/**
	 * Initializes T_BOOLEAN with a primitive boolean.
	 */
	public T_BOOLEAN(boolean value)
	{
		this.value = value;
	}

	/**
	 * writes data as a byte[].
	 */
	@Override
	public byte[] encodeDER() throws IOException
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(BOOLEAN); // tag
		baos.write(C_DERUtil.encodeLength(1));
		// DER requires TRUE to be 0xFF, so a decoded 0x01 re-encodes as 01 01 FF.
		baos.write(value ? 255 : 0);
		return baos.toByteArray();
	}

	/**
	 * Returns true if value is TRUE.
	 */
	public boolean isValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}

}
