package tr.com.cs.signer.der;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tr.com.cs.signer.util.C_Util;

/**
 * Represents a Octet String from the Abstract Syntax Notation One/DER Encoding
 * Specifications.
 * 
 * Here is the actual syntax as defined by the specs:
 * 
 * Serialization of an OCTET STRING
 * 
 * OCTET STRING values shall be encoded in following one of the following sets
 * of rules:
 * 
 *   1. As if it were primitive, based on the universal class, string type and
 * tag number for OCTET STRING: these primitive encodings follow the rules in
 * sub-clauses 8.7.2 to 8.7.4 inclusive; or.
 * 
 *   2. As if it were constructed, with the constituents a series of
 * subidentifiers, based on the universal class, string type and tag number for
 * OCTET STRING; these constructed encodings follow the rules in sub-clauses
 * 9.2 to 9.5 but are further restricted as detailed below.
 * 
 * The possible encodings are restricted as follows.
 * 
 * a.  The primitive encoding shall be used whenever an application does not
 * need access to an inner encoding represented by a subidentifier contained in
 * a general string, but can deal only with the complete string represented by
 * the encoding. Hence, a sender will use the primitive encoding whenever an
 * application having such an OCTET STRING value to be encoded will not need to
 * examine some subidentifier or the contents octets of some subidentifier as a
 * separate entity while performing its task.
 * 
 * This class always encodes the primitive form.
 * 
 */
public class T_OCTETSTRING extends T_PRIMITIVE
{
    byte[] value;

    public T_OCTETSTRING(byte[] value)
    {
	// The caller's array is stored, not copied, so later changes to it appear in the encoding and
	// in getInputStream.
	this.value = value;
    }

    @Override
    public byte[] encodeDER() throws Exception
    {
	final ByteArrayOutputStream baos = new ByteArrayOutputStream();
	baos.write(OCTET_STRING);
	// Length is the raw byte count, and a null value throws NullPointerException here.
	baos.write(C_DERUtil.encodeLength(value.length));
	baos.write(value);
	
	return baos.toByteArray();
    }

    /**
     * Content length excludes identifier and length octets. The encoded length adds them: 200
     * bytes gives 1 + 2 + 200 = 203.
     */
    public int getDERContentLength() throws Exception {
        return value.length;
    }

    /**
     * Builds the whole encoding only to measure it, so the cost grows with the value size.
     */
    public int getDEREncodedLength() throws Exception {
        return encodeDER().length;
    }

    /**
     * Each call returns a new stream positioned at the start of the live array.
     */
    public InputStream getInputStream() throws Exception
    {
	return new ByteArrayInputStream(value);
    }

    public byte[] getValue() {
	return value;
    }

    @Override
    public String toString()
    {
	// Shown as Base64 because the content is arbitrary bytes.
	return C_Util.getBase64encoder().encode(value);
    }

    /**
     * Writes the same bytes encodeDER returns, in one call.
     */
    public void writeDEREncoded(OutputStream os) throws Exception {
        os.write(encodeDER());
    }
}
