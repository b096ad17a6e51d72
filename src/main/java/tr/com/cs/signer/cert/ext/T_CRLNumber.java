/*
 * Holds a CRL number extension whose value is a single DER INTEGER, taken directly from the value
 * object with no tag check. getValue, getValues and valueToXML all read that stored integer.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_INTEGER;

public class T_CRLNumber extends T_Extension {

	
	 
	T_INTEGER crlNumber;
	
	
	public T_CRLNumber(C_DERObject derObject) throws Exception {
		super(derObject);
	}
	
	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#decodeValue(tr.com.cs.signer.der.C_DERObject)
	 */
	@Override
	public void decodeValue(C_DERObject derValue) throws Exception {

		// A value that is not a T_INTEGER throws ClassCastException here.
		crlNumber = (T_INTEGER)derValue.getValue(); 
		
	}

	/**
	 * Reads crlNumber through intValue, so decodeValue must have run first.
	 */
	public int getValue() {
		return crlNumber.intValue();
	}

	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#getValues()
	 */
	@Override
	public Collection<String> getValues() {
		Collection<String> values = new LinkedList<String>();
		values.add(crlNumber.toString());
		return values;
	}
	
	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#valueToXML(org.w3c.dom.Node)
	 */
	@Override
	public void valueToXML(Node parentXML) {
		// The number becomes the parent's text content, and setTextContent removes any child nodes
		// the parent already had.
		parentXML.setTextContent(crlNumber.toString());

	}
}
