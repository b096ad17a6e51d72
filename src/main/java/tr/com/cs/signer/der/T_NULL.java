package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;

/**
 * Represents a NULL tag. DER encodes NULLs with no content octets.
 * 
 * 
 */

public class T_NULL extends T_PRIMITIVE
{

	/**
	 * Initializes an empty T_NULL.
	 */
	public T_NULL() throws Exception
	{
	}

	/**
	 * writes data as a byte[].
	 */
	@Override
	public byte[] encodeDER() throws Exception
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(NULL); // tag
		// Always 05 00, since NULL carries no content octets.
		baos.write(C_DERUtil.encodeLength(0));

		return baos.toByteArray();
	}

	

	@Override
	public String toString()
	{
		// Empty, so any text built from toString shows nothing for NULL.
		return "";
	}
}
