/*
 * Fallback from decodeExtension for OIDs it does not recognise. Nothing is decoded, so only the
 * raw extnValue is kept and encodeDER writes it back unchanged.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;

public class T_UnhandledExtension extends T_Extension
{
	public T_UnhandledExtension(C_DERObject derObject) throws Exception
	{	super(derObject);
	}
	
	@Override
	public void decodeValue(C_DERObject derObject)
	{
	}
	
	@Override
	public Collection<String> getValues()
	{
		Collection<String> values = new LinkedList<String>();
		values.add("Unhandled Extension - ");
		return values;
	}

	@Override
	public void valueToXML(Node parentXML)
	{	
	}

}
