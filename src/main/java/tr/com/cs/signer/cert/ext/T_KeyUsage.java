/*
 * Key usage extension that keeps the BIT STRING from extnValue. Its text and XML output list the
 * labels of the set bits, in bit order.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.der.T_BOOLEAN;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;

public class T_KeyUsage extends T_Extension
{	T_BITSTRING keyUsage;
	/**
	 * valuesT is indexed by bit position and covers positions 0 to 8.
	 */
	static String[] valuesE = { "Digital Signature", "Non-Repudiation", "Key Encipherment", "Data Encipherment", "Key Agreement", "Key Cert Sign", "CRL Sign", "Encipher Only", "Decipher Only" };
	static String[] valuesT = { "Say\u0131sal \u0130mza", "\u0130nkar Edilemezlik", "Anahtar \u015eifreleme", "Veri \u015eifreleme", "Anahtar De\u011fi\u015fimi", "Sertifika \u0130mzalama", "S\u0130L \u0130mzalama", "Sadece \u015eifreleme", "Sadece \u015eifre \u00c7\u00f6zme" };

	public T_KeyUsage(C_DERObject derObject) throws Exception
	{	super(derObject);
	}

	/**
	 * Builds a new critical extension from raw bit bytes. encodeValue produces the BIT STRING DER,
	 * and setExtnValue wraps it and decodes it, which fills keyUsage.
	 */
	public T_KeyUsage(byte[] keyUsage) throws Exception
	{	super(new T_OBJECTIDENTIFIER(T_Extension.CEKeyUsage), new T_BOOLEAN(true));
		setExtnValue(this.encodeValue(keyUsage));
	}


	@Override
	public void decodeValue(C_DERObject derObject)
	{	this.keyUsage = (T_BITSTRING)derObject.getValue();
	}
	
	public byte[] encodeValue(byte[] keyUsage) throws Exception
	{	return new T_BITSTRING(keyUsage).encodeDER();
	}

	@Override
	public Collection<String> getValues()
	{
		Collection<String> values = new LinkedList<String>();
		values.add(toString());
		return values;
	}

	/**
	 * Joins the labels of set bits with a comma and a space. For example, bits 0 and 2 set give
	 * valuesT[0] and valuesT[2] joined; no set bits give an empty string.
	 */
	@Override
	public String toString()
	{
		String s = "";
		boolean[] set = keyUsage.toBooleanArray();
		for(int t = 0; t < set.length; t++)
		{
			if(set[t])
				if(s.equals(""))
					s = valuesT[t];
				else
					s = s + ", " + valuesT[t];
		}

		return s;
	}
	public boolean[] usageValues()
	{
		return keyUsage.toBooleanArray();
	}
	/**
	 * setTextContent replaces the element's children with the text, while the critical attribute
	 * added by toXML stays.
	 */
	@Override
	public void valueToXML(Node parentXML)
	{	parentXML.setTextContent(toString());
	}

}
