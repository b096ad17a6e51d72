/*
 * Subject directory attributes extension: decodeValue checks that extnValue holds a SEQUENCE of
 * two-part Attribute SEQUENCEs. It keeps each one as a T_GenericAttr built from its OID string.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Node;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.type.T_GenericAttr;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;

public class T_SubjectDirectoryAttributes extends T_Extension
{
	private Collection<T_Attribute> attributes;
	
	public T_SubjectDirectoryAttributes(C_DERObject derObject) throws Exception
	{	
		super(derObject);
	}

	@Override
	public void decodeValue(C_DERObject derObject) throws Exception
	{	this.attributes = new LinkedList<T_Attribute>();

		// SEQUENCE of Attribute ::= SEQUENCE { type OID, values SET }
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		// Each attribute must hold exactly an OID followed by a SET. The SET is only checked, and
		// the whole attribute SEQUENCE is handed to T_GenericAttr.
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		while (it.hasNext())
		{ 	C_DERObject der = it.next();
			C_Logger.doAssert(der.getTagno() == SEQUENCE);
		  C_Logger.doAssert(der.getChildren().size() == 2);
		  Iterator<C_DERObject> childIt = der.getChildrenIt();
		  T_OBJECTIDENTIFIER oID = (T_OBJECTIDENTIFIER)childIt.next().getValue();
		  C_DERObject values = childIt.next();
		  C_Logger.doAssert(values.getTagno() == SET);
		  this.attributes.add(new T_GenericAttr(oID.toString(), der));
		}
	}
	
	/**
	 * Passes the call on unchanged, so the output comes from the stored extnValue and not from
	 * attributes.
	 */
	@Override
	public byte[] encodeDER() throws Exception
	{
		return super.encodeDER();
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
