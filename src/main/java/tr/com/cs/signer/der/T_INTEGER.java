package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * Represents an Integer type in the DER format.
 * 
 * 
 */
public class T_INTEGER extends T_PRIMITIVE {
    private BigInteger value;


    public static void main(String[] args) throws Exception{
      T_INTEGER t_INTEGER = new T_INTEGER(new BigInteger("4147154734"));
      System.out.println(new C_DERObject(t_INTEGER.encodeDER()));
    }

    /**
     * Represents data as a BigInteger. to use its raw data call value.toByteArray()
     */
    public T_INTEGER(BigInteger value) {
    	this.value = value;
    }
    
    /**
     * For data thats with in Java ranges
     */
    public T_INTEGER(int value) {
    	this.value = BigInteger.valueOf(value);
    }

    /**
     * Represents an INTEGER from raw bytes. This handles sign bits.
     */
    public T_INTEGER(byte[] value) {
    	// Bytes are read as two's complement: 80 gives -128 and 00 80 gives 128. An empty array
    	// throws NumberFormatException.
    	this.value = new BigInteger(value);
    }


    @Override
    public byte[] encodeDER() throws Exception {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(INTEGER);
        // toByteArray adds a sign byte when the top bit would be set. So 4147154734, which exceeds
        // 2^31, needs five content bytes.
        final byte[] buffer = value.toByteArray();
        baos.write(C_DERUtil.encodeLength(buffer.length));
        baos.write(buffer);
        return baos.toByteArray();
    }
	
    public BigInteger getValue() {
    	return value;
    }
    
    /**
     * intValue and longValue keep only the low 32 or 64 bits of larger values.
     */
    public int intValue() {
    	return value.intValue();
    }
    
    public long longValue() {
    	return value.longValue();
    }
 
    
    @Override
	public String toString() {
	        return value.toString();
	    }
    
}
