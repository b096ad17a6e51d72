/*
 * Converts between raw bytes and DER objects. decode splits a stream into consecutive top-level
 * C_DERObject values, while encode and the encodeLength overloads build the identifier, length and
 * content octets used by the T_ types. lengthOfEncodeLength predicts how many bytes
 * encodeLength(long) returns, so sizes can be computed before anything is written. readDERStream
 * and main decode a stream and log each object.
 */
package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import tr.com.cs.signer.util.C_Logger;

/**
 * Decodes binary data in Distinguished Encoding Rules.
 * 
 * 
 */
public class C_DERUtil implements I_DER_Tags {
	/**
     * Decodes the given InputStream, assumes all data is DER formatted.
     * 
     * @param is
     * @return
     * @throws Exception
     */
    public static Collection<C_DERObject> decode(InputStream is)
                                                        throws Exception {
        Collection<C_DERObject> retList = new LinkedList<C_DERObject>();

        //
        // Assume we are given:
        //
        // [ [toDecode0] [toDecode1] ... [toDecodeN] ]
        //
        while (is.available() > 0) {
            // Each iteration depends on the C_DERObject constructor reading from is. The loop ends
            // once available() reports zero, so an empty stream yields an empty list.
            C_DERObject c_DERObject = new C_DERObject(is);
            retList.add(c_DERObject);
        }
        return retList;
    }

    public static byte[] encode(int tClass, int struct, int tag, byte[] data) throws IOException {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// Class, constructed flag and tag are OR-ed into one identifier byte, e.g. UNIVERSAL 0x00
    	// | CONSTRUCTED 0x20 | SEQUENCE 0x10 gives 0x30.
    	baos.write(tClass | struct | tag);
    	baos.write(encodeLength(data.length));
    	baos.write(data);
    	return baos.toByteArray();	
    }

    
    public static byte[] encodeLength(int len) {
    	// Lengths below 128 use the one-byte short form. Larger lengths use 0x80 plus the byte
    	// count, followed by big-endian length bytes, e.g. 300 gives 0x82 0x01 0x2C.
    	if (len<128) {
    		return new byte[]{(byte) len};
    	}
    	if (len < 256) {
    		return new byte[]{(byte)0x81 ,(byte) len};
    	}
    	if (len < 256 * 256) {
    		return new byte[]{(byte)0x82 ,(byte) (len>>8), (byte) len};
    	}
    	 if (len < 256 * 256 * 256) {
    		return new byte[]{(byte)0x83,(byte) (len>>16),(byte) (len>>8), (byte) len};
    	}
    	return new byte[]{(byte)0x84,(byte) (len>>24),(byte) (len>>16),(byte) (len>>8), (byte) len};
    }
    
    public static byte[] encodeLength(long len) {
    	// Same layout as the int overload, plus a five-byte 0x84 form below 33554432 and a
    	// six-byte 0x85 form otherwise.
    	if (len<128) {
    		return new byte[]{(byte) len};
    	}
    	if (len < 256) {
    		return new byte[]{(byte)0x81 ,(byte) len};
    	}
    	if (len < 256 * 256) {
    		return new byte[]{(byte)0x82 ,(byte) (len>>8), (byte) len};
    	}
    	 if (len < 256L * 256L * 256L) {
    		return new byte[]{(byte)0x83,(byte) (len>>16),(byte) (len>>8), (byte) len};
    	}
    	 if (len < 33554432L) {
     		return new byte[]{(byte)0x84,(byte) (len>>24),(byte) (len>>16),(byte) (len>>8), (byte) len};
     	}	
    	return new byte[]{(byte)0x85,(byte)(len >> 32),(byte) (len>>24),(byte) (len>>16),(byte) (len>>8), (byte) len};
    }

    public static Collection<C_DERObject> getDERObjects(InputStream is)
    throws Exception {
	return decode(is);
    }

    /**
	 * @param length
	 * @return
	 */
	public static int lengthOfEncodeLength(long length) {
		// Thresholds match encodeLength(long), so the result equals the length of that array, e.g.
		// 300 gives 3.
		if (length<128) {
			return 1;
		}
		if (length<256) {
			return 2;
		}				
		if (length<256 * 256) {
			return 3;
		}
		if (length<256 * 256 * 256) {
			return 4;
		}
		if (length<33554432L) {
			return 5;
		}
		return 6;
	}

	public static void main(String[] args) {
		try {
			readDERStream(new FileInputStream("c:/test1.cer"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static void readDERStream(InputStream is)
        throws Exception {
        // Every top-level object is logged through C_Logger at debug level.
        Collection<C_DERObject> list = decode(is);
        Iterator<C_DERObject> iterator = list.iterator();

        while (iterator.hasNext()) {
        	C_DERObject derObject = iterator.next();
            C_Logger.debug(derObject.toString(""));
        }
    }

  }
