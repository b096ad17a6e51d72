/*
 * Signs one file: the constructor wraps the file as plain data content, detached or not, inside a
 * C_SignedData handed to C_Signer. The caller then runs sign() and then save() to write the CMS to
 * a file. main shows that sequence with fixed paths.
 */
package tr.com.cs.signer.cms;

import java.io.File;
import java.io.FileOutputStream;

import tr.com.cs.signer.util.C_Logger;

public class C_FileSigner extends C_Signer {

	public static void main(String[] args) throws Exception {
		C_FileSigner c_FileSigner = new C_FileSigner("C:/dene.txt", true);
		c_FileSigner.sign();
		c_FileSigner.save("C:/dene.ayrik.imz");
	}
	
	public C_FileSigner(String tbsFile) throws Exception {
		this(tbsFile, false);
	}
	
	public C_FileSigner(String tbsFile, boolean external) throws Exception {
		super(new C_SignedData(new C_EncapsulatedContentInfo(new File(tbsFile), external)));
	}
	
	/**
	 * The output stream is closed even if writeCMS throws.
	 */
	public void save(String cmsFile) throws Exception {
		FileOutputStream os = new FileOutputStream(cmsFile);
		try {
			writeCMS(os);
		} finally {
			os.close();
		}

		C_Logger.debug("CMS Yaz\u0131ld\u0131... Dosya - " + new File(cmsFile).getAbsolutePath());
	}
}
