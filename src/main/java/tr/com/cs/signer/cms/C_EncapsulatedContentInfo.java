/*
 * Holds the encapsulated content of a CMS SignedData, either in memory as an octet string or as a
 * file, and writes it back out as DER. The content can come from an already parsed DER tree, from
 * DER read straight off a stream into a temporary file, or from caller bytes, an octet string or a
 * file. The external flag marks a detached signature and makes the encoders leave out the [0]
 * content field. The length methods build on one another (getEContentDEREncodedLength, then
 * getDERContentLength, then getDEREncodedLength), so writeDEREncoded can emit its length octets
 * before it streams the body.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_GarbageCollector;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_EncapsulatedContentInfo extends C_ContentInfo {

	/**
	 * Prefix of the temporary files that the stream constructor creates.
	 */
	public static final String contentFileNamePrefix = "eContent";
	
	/**
	 * Source of the content when eContent is null; it may be a caller's file or the temporary copy
	 * made while reading a stream.
	 */
	private File contentFile;
	private File tempFile;						//programin yazdigi gecici eContent kopyasi
	/**
	 * When true, writeDEREncoded leaves out the [0] eContent field and getDERContentLength counts
	 * only the content type.
	 */
	private boolean external = false;			//detached signature durumu... 
	private T_OCTETSTRING eContent;				//eContent

 	/**
 	 * Takes the contentDER that the superclass parsed. A constructed value is treated as chunks
 	 * whose octet strings are joined into one eContent; a primitive value must be an OCTET STRING.
 	 * When contentDER is null, both eContent and contentFile stay null.
 	 */
 	public C_EncapsulatedContentInfo(C_DERObject derContentInfo) throws Exception {
		super(derContentInfo);
		
		if (contentDER != null) {                                          // icerik EXPLICTITLY tagged
			if (contentDER.isStruct()) {
				C_Logger.doAssert(contentDER.getChildren().size() > 0);

				// Each child must hold an octet string, and its bytes are appended in order, so
				// chunks of 3 and 5 bytes give an 8-byte eContent.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				Iterator<C_DERObject> children = contentDER.getChildren().iterator();
				while (children.hasNext())
					C_Util.fromIStoOS(((T_OCTETSTRING)children.next().getValue()).getInputStream(), bos, true);
				
				eContent = new T_OCTETSTRING(bos.toByteArray());
			}
			else {		
				C_Logger.doAssert(contentDER.getTagno() == OCTET_STRING);
				eContent = (T_OCTETSTRING)contentDER.getValue();
			}
		}
	}
	
 	/**
 	 * Stream'den okur; icerik gecici dosyaya yazilir.
 	 * Icerik yoksa ayrik imza kabul edilir.
 	 */
 	public C_EncapsulatedContentInfo(InputStream is) throws Exception {
 		super(false);
		// Every later field is read from the same stream in DER order: the SEQUENCE header, then
		// the content type OID, then the optional [0] content.
		C_DERObject derEContentInfo = new C_DERObject(is, true);		//sequence
		C_Logger.doAssert(derEContentInfo.getTagno() == SEQUENCE);

		C_DERObject derContentType = new C_DERObject(is, true);			//oid
		contentType = (T_OBJECTIDENTIFIER)derContentType.getValue();
		
		// If the sequence length is larger than the encoded OID, something follows the OID and is
		// taken as the [0] content; if the two are equal, there is no content and the signature is
		// treated as detached.
		if (derEContentInfo.getLength() > derContentType.getDerEncodedLength()) {								//explicitly tag var...
			// The copy is placed under user.home, or under the working directory if that property
			// is unset, and is also marked for deletion on exit.
			File tmpFile = File.createTempFile(contentFileNamePrefix, "txt", new File(System.getProperty("user.home", ".")));
			tmpFile.deleteOnExit();
			
	    	C_DERObject derEContent = new C_DERObject(is, true);		//explicitly tagged
			C_Logger.doAssert(derEContent.getTagno() == 0);
			
			// The inner tag byte is read by hand so that its constructed bit (0x20) can choose
			// between chunked content and a single octet string.
			int formByte = is.read();
			C_Logger.doAssert(formByte != -1, "EOF");  
    		boolean formBit = (formByte & 0x20) == 0x20;           		    //struct mi ? (yani icerik constructed tagged mi?)

			int contentTagNumber = C_DERObject.createTagNumber(formByte, is);
			long contentLength = C_DERObject.createLength(is);

			if (formBit) {
				C_Logger.debug("Content Structure");
				C_Logger.debug("Total Content Length : " + contentLength);
				
				FileOutputStream fos = new FileOutputStream(tmpFile);
				try {
					// Chunks are read until their total encoded size reaches the declared content
					// length, and each chunk's octets are appended to the temporary file.
					for (long length = 0; length < contentLength;) {
						C_DERObject childDER = new C_DERObject(is, true);
						C_Util.fromIStoOS(((T_OCTETSTRING)childDER.getValue()).getInputStream(), fos, true);
						length += childDER.getDerEncodedLength();
					}
					contentFile = tempFile = tmpFile;
				} finally {
					C_Util.close(fos);
				}
			}
			else {	
				C_Logger.doAssert(contentTagNumber == OCTET_STRING);

				FileOutputStream fos = new FileOutputStream(tmpFile);
				try {
					// Copies exactly contentLength bytes, which leaves the stream positioned right
					// after the content.
					C_Util.nBytesFromIStoOS(is, contentLength, fos);
					
					contentFile = tempFile = tmpFile;
				} finally {
					C_Util.close(fos);
				}
			}
			
			// The temporary copy is also passed to C_GarbageCollector by its path.
			if (contentFile != null)
				C_GarbageCollector.putToTrash(contentFile.getAbsolutePath());
		}
		else {
			C_Logger.warn("eContent YOK. Ayrik Imza.");
			external = true;
		}
 	}
 	
 	/**
 	 * Wraps raw bytes as plain data content that is not detached.
 	 */
 	public C_EncapsulatedContentInfo(byte[] content) {
 		super(plainDataOID);
 		eContent = new T_OCTETSTRING(content);
 	}

 	public C_EncapsulatedContentInfo(byte[] content, boolean external) {
 		super(plainDataOID);
 		eContent = new T_OCTETSTRING(content);
 		this.external = external;
 	}
 	
 	public C_EncapsulatedContentInfo(File file) {
		this(file, false);
	}

 	/**
 	 * Keeps only a reference to the file. Its bytes are read later, when digesting or encoding, so
 	 * the file must still exist and keep its length until then.
 	 */
 	public C_EncapsulatedContentInfo(File file, boolean external) {
		super(plainDataOID);
		this.external = external;
		this.contentFile = file;
	}
 	
 	public C_EncapsulatedContentInfo(T_OCTETSTRING content) {
 		super(plainDataOID);
 		eContent = content;
 	}
 	
 	/**
 	 * Hashes eContent if it is present and otherwise the file. A detached instance still gets its
 	 * digest from the content.
 	 */
 	public byte[] eContentDigest(C_AlgorithmIdentifier digestAlgorithm) throws Exception {
		if (eContent != null)
			return C_Util.computeDigest(digestAlgorithm.getName(), eContent.getValue());
		else if (contentFile != null)
			return C_Util.computeDigest(digestAlgorithm.getName(), contentFile);
		else
			throw new Exception("anormal durum!...eContent = null, contentFile = null");
 	}

	/**
	 * Deletes only the temporary eContent copy this object wrote itself, never a file handed in
	 * through the File constructors or setContentFile.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		if (tempFile != null && tempFile.exists())
			tempFile.delete();
	}

	public File getContentFile() {
		return contentFile;
	}

	public void setContentFile(File contentFile) {
		this.contentFile = contentFile;
	}

	/**
	 * Returns a new stream on each call; a stream over the file has to be closed by the caller.
	 */
	public InputStream getContentIS() throws Exception {
		if (eContent != null)
			return eContent.getInputStream();
		else if (contentFile != null)
			return new FileInputStream(contentFile);
		else
			throw new Exception("anormal durum!...eContent = null, contentFile = null");
	}
	
	/**
	 * Length of the SEQUENCE body: the encoded content type plus, unless detached, TAGLENGTH, the
	 * length octets of the eContent TLV size and that size itself.
	 */
	public long getDERContentLength() throws Exception {
		long datalength = contentType.encodeDER().length;

		if (!external) {
			long EC_DER_OLUSUM_TL =  getEContentDEREncodedLength();			//eContent DER TL olusumu icin explicit tagged ta uzunluk
			datalength += TAGLENGTH + C_DERUtil.lengthOfEncodeLength(EC_DER_OLUSUM_TL) + EC_DER_OLUSUM_TL;
		}
		
		return datalength;
	}
	
 	/**
 	 * Full TLV size of this structure, built on the body length from getDERContentLength.
 	 */
 	public long getDEREncodedLength() throws Exception {
		long datalength = getDERContentLength();
		return TAGLENGTH + C_DERUtil.lengthOfEncodeLength(datalength) + datalength;
	}
 	
 	public byte[] getEContentBytes() throws Exception {
 		if (eContent != null)
 			return eContent.getValue();
 		else
 			throw new Exception("eContent is null... Bu noktaya gelmiyor olmamiz lazim.");
 	}
 	
	/**
	 * Size of the eContent OCTET STRING TLV inside the [0] wrapper. For a file it is one tag byte,
	 * the length octets and the file size, which is what writeDEREncoded streams. For example, a
	 * 300-byte file with three DER long-form length octets gives 1 + 3 + 300 = 304.
	 */
	public long getEContentDEREncodedLength() throws Exception {
		//eContent DER TLV olusumu icin explicit tagged ta uzunluk hesabi onemli...
		long EC_DER_OLUSUM_TL = 0;
		// eContent is checked before external, so content held in memory is counted even when the
		// signature is detached.
		if (eContent != null)
			EC_DER_OLUSUM_TL = eContent.getDEREncodedLength();
		else if (external)
			EC_DER_OLUSUM_TL = 0;
		else if (contentFile != null) {
			long fileLen = contentFile.length();
			EC_DER_OLUSUM_TL = 1 + C_DERUtil.encodeLength(fileLen).length + fileLen;
		}
		else
			throw new Exception("anormal durum!...eContent = null, contentFile = null");

		return EC_DER_OLUSUM_TL;
	}
	
	public String getName() {
		return "data";
	}

	public boolean isExternal() {
		return external;
	}

	/**
	 * Changing this after construction changes the lengths and the bytes that every encoder
	 * produces.
	 */
	public void setExternal(boolean external) {
		this.external = external;
	}

	/**
	 * Prefers the file path over eContent, which is the reverse of the order used by the digest
	 * and stream methods.
	 */
	public String toString() {
		if (contentFile != null)
			return contentFile.getAbsolutePath();
		else if (eContent != null)
			return eContent.toString();
		else
			return "anormal durum!...eContent = null, contentFile = null";
	}

	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);

		Element contentTypeXML = C_Util.createChild(thisXML, "ContentType");
		contentTypeXML.setTextContent(getName());

		Element contentXML = C_Util.createChild(thisXML, "Content");
		if (eContent != null)
			contentXML.setTextContent(eContent.toString());
		else if (contentFile != null)
			contentXML.setTextContent(contentFile.getAbsolutePath());
		else
			contentXML.setTextContent("anormal durum!...eContent = null, contentFile = null");
	}
	
	/**
	 * Writes the SEQUENCE header, the content type and, unless detached, the [0] eContent. The
	 * length octets come from the length methods, so they must match the bytes that are streamed.
	 * File content is copied from disk rather than loaded into memory.
	 */
	public void writeDEREncoded(OutputStream os) throws Exception {
		os.write(SEQUENCE_TAG);
		os.write(C_DERUtil.encodeLength(getDERContentLength()));
		os.write(contentType.encodeDER());
		
		if (external)
			C_Logger.info("Ayrik Imza (eContent eklenmeyecek).");
		else if (eContent != null) {
			os.write(0xa0);													//context_specific_constructed...		
			os.write(C_DERUtil.encodeLength(getEContentDEREncodedLength()));

			os.write(eContent.encodeDER());									//eContent
		}
		else if (contentFile != null) {
			os.write(0xa0);													//context_specific_constructed...		
			os.write(C_DERUtil.encodeLength(getEContentDEREncodedLength()));
			
			os.write(OCTET_STRING);
			long fileLen = contentFile.length();
			os.write(C_DERUtil.encodeLength(fileLen));						//contentFile uzunlugu

			// The file is read at write time, so its length must equal the value used when the
			// length octets above were computed.
			FileInputStream fis = new FileInputStream(contentFile);			//eContent
			C_Util.fromIStoOS(fis, os, true);
		}
		else
			throw new Exception("anormal durum!...eContent = null, contentFile = null");
	}

	/**
	 * Differs from writeDEREncoded only for detached content: the raw content bytes are then
	 * appended after the content type with no [0] or OCTET STRING header in front of them.
	 */
	public void writeDEREncodedWithContent(OutputStream os) throws Exception {
		os.write(SEQUENCE_TAG);
		os.write(C_DERUtil.encodeLength(getDERContentLength()));
		os.write(contentType.encodeDER());

		if (eContent != null) {
			if (!external) {
				os.write(0xa0);													//context_specific_constructed...		
				os.write(C_DERUtil.encodeLength(getEContentDEREncodedLength()));
				
				os.write(eContent.encodeDER());									//eContent...
			}
			else
				C_Util.fromIStoOS(eContent.getInputStream(), os, true);
		}
		else if (contentFile != null) {
			if (!external) {
				os.write(0xa0);													//context_specific_constructed...		
				os.write(C_DERUtil.encodeLength(getEContentDEREncodedLength()));
				
				os.write(OCTET_STRING);
				long fileLen = contentFile.length();
				os.write(C_DERUtil.encodeLength(fileLen));						//contentFile uzunlugu
			}
			
			// Runs in both cases: after the headers when the content is not detached, or on its
			// own when it is.
			C_Util.fromIStoOS(new FileInputStream(contentFile), os, true);
		}
		else
			throw new Exception("anormal durum!...eContent = null, contentFile = null");
	}
}
