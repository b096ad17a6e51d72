/*
 * Issuer alternative name extension: decodeValue parses the extnValue contents as GeneralNames.
 * Both the single text value and the XML output are taken from that object, and T_SubjectAltName
 * reuses all of it.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_GeneralNames;
import tr.com.cs.signer.der.C_DERObject;

public class T_IssuerAltName extends T_Extension
{	C_GeneralNames altName;
	
	public T_IssuerAltName(C_DERObject derObject) throws Exception
	{	super(derObject);
	}

	@Override
	public void decodeValue(C_DERObject derObject) throws Exception
	{	this.altName = new C_GeneralNames(derObject);
	}

	@Override
	public Collection<String> getValues()
	{	Collection<String> values = new LinkedList<String>();
		values.add(this.altName.getNamesString());
		return values;
	}

	@Override
	public void valueToXML(Node parentXML)
	{	this.altName.toXML(parentXML);
	}

}
