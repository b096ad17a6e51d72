/*
 * Extension type whose decodeValue and valueToXML only log an error and keep nothing, and whose
 * getValues reports one fixed text. The raw extnValue stays in T_Extension, so encodeDER still
 * writes the input back.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;

public class T_NameConstraints extends T_Extension
{
	public T_NameConstraints(C_DERObject derObject) throws Exception
	{	super(derObject);
	}

	@Override
	public void decodeValue(C_DERObject derObject)
	{	C_Logger.error("T_NameConstraints NOT IMPLEMENTED");
	}

	@Override
	public Collection<String> getValues()
	{
		Collection<String> values = new LinkedList<String>();
		values.add("NameConstraints - T_NameConstraints NOT IMPLEMENTED");
		return values;
	}

	@Override
	public void valueToXML(Node parentXML)
	{	C_Logger.error("T_NameConstraints NOT IMPLEMENTED");
		
	}

}
