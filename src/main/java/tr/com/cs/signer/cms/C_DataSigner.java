/*
 * Signs a byte array by wrapping it as encapsulated content in a SignedData and handing that to
 * C_Signer; main signs a sample string and writes the resulting CMS bytes to a file.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import tr.com.cs.signer.util.C_Util;

public class C_DataSigner extends C_Signer {

	public static void main(String[] args) throws Exception{
		C_DataSigner c_DataSigner = new C_DataSigner("sampledata".getBytes());
		c_DataSigner.sign();
		C_Util.fromIStoOS(new ByteArrayInputStream(c_DataSigner.getCMS()), new FileOutputStream("c:/dene.imz"), true);
	}

	public C_DataSigner(byte[] tbsData) throws NoSuchAlgorithmException,
			IOException {
		super(new C_SignedData(new C_EncapsulatedContentInfo(tbsData)));
	}
	
	@Override
	public byte[] getCMS() throws Exception {
		return super.getCMS();
	}
}
