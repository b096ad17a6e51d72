/*
 * Wraps a CMS SignedData in a ContentInfo: it parses one from a DER tree or a stream, or wraps an
 * in-memory SignedData, and writes it back out. The length methods size the outer SEQUENCE and the
 * [0] explicit wrapper without encoding the body, so writeDEREncoded can emit the headers before
 * streaming the SignedData. Each constructor ends by marking the certificates that are neither CA
 * nor root as signer certificates. This marking is skipped when the encapsulated content is a
 * timestamp token.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_SignedDataContentInfo extends C_ContentInfo
{
	C_SignedData content;

	public C_SignedDataContentInfo(C_DERObject contentInfoDER) throws Exception
	{
		super(contentInfoDER);
		content = new C_SignedData(contentDER);
		setSignerCertFlag();
	}
	public C_SignedDataContentInfo(InputStream is) throws Exception 
	{
		super(is);
		C_Logger.doAssert(contentType.toString().equals(signedDataOID),"contentType should be 1.2.840.113549.1.7.2");
		// Only the [0] header is consumed here. The SignedData body stays on the stream for the
		// C_SignedData stream constructor that follows.
		C_DERObject contentDER = new C_DERObject(is,true);
		C_Logger.doAssert(contentDER.getTClass() == CONTEXT,"ContentInfo should start with CONTEXT tag");
		C_Logger.doAssert(contentDER.getTagno() == 0);
		content = new C_SignedData(is);
		setSignerCertFlag();

	}
	public C_SignedDataContentInfo(C_SignedData content) throws Exception 
	{
		super(signedDataOID);
		this.content = content;
		setSignerCertFlag();
	}
	public C_SignedData getContent() {return content;}
	public T_OBJECTIDENTIFIER getContentType()	{return contentType;}
	public void setContentType(T_OBJECTIDENTIFIER contentType){this.contentType = contentType;}
	public long getDERContentLength() throws Exception
	{
		// Content length is the encoded contentType OID plus, when content exists, the [0] tag,
		// its length field and the SignedData itself. For example, a 1000-byte SignedData needs
		// three length bytes in DER long form (0x82 0x03 0xE8).
		long length = contentType.encodeDER().length;
		if (content != null)
		{
			long contentDERLen = content.getDEREncodedLength();
			length += TAGLENGTH + C_DERUtil.lengthOfEncodeLength(contentDERLen) + contentDERLen;
		}
		return length;
	}
	public long getDEREncodedLength() throws Exception
	{
		long length = getDERContentLength();
		// The outer SEQUENCE adds its own tag and length field around the content length, in the
		// same way the [0] wrapper does above.
		return TAGLENGTH + C_DERUtil.lengthOfEncodeLength(length) + length;
	}
	/**
	 * The same bytes that writeDEREncoded writes, so a SignedData built or changed in memory is
	 * encoded as it is now.
	 */
	@Override
	public byte[] encodeDER() throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeDEREncoded(baos);
		return baos.toByteArray();
	}
	public String getName() {return "signedData";}
	/**
	 * Runs on every construction, so wrapping the same SignedData again sets the flag on the same
	 * certificates again.
	 */
	public void setSignerCertFlag()
	{
		// Timestamp tokens (id-ct-TSTInfo) carry no signer certificates to flag
		if (!timeStampTokenOID.equals(getContent().getEncapContentInfo().getContentType().toString()))
			for (C_Certificate cert : getContent().getCertificates())
				if (!(cert.isCA() || cert.isRoot()))
					cert.setSignerCert(true);
	}
	public void toXML(Node parentXML)
	{
		Element thisXML = createThisXML(parentXML);
		C_Util.createChild(thisXML,"ContentType").setTextContent(getName());
		if (content != null)
			content.toXML(thisXML);
	}
	public void writeDEREncoded(OutputStream os) throws Exception 
	{
		// The bytes must follow the order summed in getDERContentLength, or the SEQUENCE length
		// written here will not match the bytes that follow.
		os.write(SEQUENCE_TAG);
		os.write(C_DERUtil.encodeLength(getDERContentLength()));
		os.write(contentType.encodeDER());
		if (content != null)
		{
			// 0xa0 is the context-specific, constructed tag [0] that holds the explicitly tagged
			// SignedData.
			os.write(0xa0);
			os.write(C_DERUtil.encodeLength(content.getDEREncodedLength()));
			content.writeDEREncoded(os);
		}
	}
}
