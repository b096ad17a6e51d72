/*
 * Contract for objects that report their DER sizes and write their encoding.
 */
package tr.com.cs.signer.der;

import java.io.OutputStream;

public interface I_PreEncoding {

	long getDERContentLength() throws Exception;
	
	long getDEREncodedLength() throws Exception;

	void writeDEREncoded(OutputStream os) throws Exception;
}
