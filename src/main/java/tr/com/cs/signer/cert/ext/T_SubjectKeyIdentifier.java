/*
 * Subject key identifier extension: keeps the inner OCTET STRING from extnValue and shows it as
 * text and as a KeyIdentifier XML element.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_BOOLEAN;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Util;

public class T_SubjectKeyIdentifier extends T_Extension
{
	T_OCTETSTRING keyIdentifier;

	public T_SubjectKeyIdentifier(C_DERObject derObject) throws Exception
	{	super(derObject);
	}
	
	/**
	 * Uses a BOOLEAN false critical flag, which encodeDER writes out because it is non-null. The
	 * given bytes end up wrapped twice: an inner OCTET STRING inside the extnValue OCTET STRING.
	 */
	public T_SubjectKeyIdentifier(byte[] sha1OfPublicKey) throws Exception
	{	super(new T_OBJECTIDENTIFIER(T_Extension.CESubjectKeyIdentifier), new T_BOOLEAN(false));
		setExtnValue(this.encodeValue(sha1OfPublicKey));
	}

	@Override
	public void decodeValue(C_DERObject derObject)
	{	this.keyIdentifier = (T_OCTETSTRING)derObject.getValue();
	}

	public byte[] encodeValue(byte[] sha1OfPublicKey) throws Exception
	{	return new T_OCTETSTRING(sha1OfPublicKey).encodeDER();
	}

	public T_OCTETSTRING getKeyIdentifier()
	{
		return keyIdentifier;
	}

	@Override
	public Collection<String> getValues()
	{
		Collection<String> values = new LinkedList<String>();
		values.add(this.keyIdentifier.toString());
		return values;
	}

	@Override
	public void valueToXML(Node parentXML)
	{	Node thisXML = C_Util.createChild(parentXML, "KeyIdentifier");
		thisXML.setTextContent(keyIdentifier.toString());
	}

}
