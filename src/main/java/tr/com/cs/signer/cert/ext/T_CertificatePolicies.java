/*
 * Decodes a certificate policies value, a DER SEQUENCE, into a list with one policy information
 * object per child, in order. getValues joins every policy's own strings into one flat list.
 * valueToXML nests each policy's XML under one element created for this extension.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;

/**
 * A list of C_PolicyInformation.
 */
public class T_CertificatePolicies extends T_Extension {

	Collection<C_PolicyInformation> policyInfos;
	
	public T_CertificatePolicies(C_DERObject derObject) throws Exception {
		super(derObject);
	}
	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#decodeValue(tr.com.cs.signer.der.C_DERObject)
	 */
	@Override
	public void decodeValue(C_DERObject derValue) throws Exception {
		// A new list on each decode replaces any earlier policies.
		policyInfos = new LinkedList<C_PolicyInformation>();
		// The value must be a SEQUENCE, and this is checked before the iterator is taken.
		C_Logger.doAssert(derValue.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derValue.getChildrenIt();
		while (it.hasNext()) {

			policyInfos.add(new C_PolicyInformation(it.next()));
		}

	}

	public Collection<C_PolicyInformation> getPolicyInfos() {
		return policyInfos;
	}

	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#getValues()
	 */
	@Override
	public Collection<String> getValues() {
		
		Collection<String> values = new LinkedList<String>();
		for (C_PolicyInformation pi : policyInfos) {
			// addAll flattens the results: two policies that give 2 and 1 strings yield a list of
			// 3, in policy order.
			values.addAll(pi.getValues());
		}
		return values;
	}
	
	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#valueToXML(org.w3c.dom.Node)
	 */	
	@Override
	public void valueToXML(Node parentXML) {
		// The wrapper element is created even when there are no policies.
		Element thisXML = createThisXML(parentXML);
		for (C_PolicyInformation pi : policyInfos) {
			pi.toXML(thisXML);
		}
	}
}
