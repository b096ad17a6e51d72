package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_BOOLEAN;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/**
 * The basic constraints extension identifies whether the subject of the
		certificate is a CA and the maximum depth of valid certification paths that
		include this certificate. A cA field with a "true" value indicates that
		the subject may act as a CA. In order to identify a valid certification
		path, conforming implementations of this specification must recognize the
		basic constraints extension and process the cA and pathLenConstraint
		components. A certificate MUST NOT include more than one instance of a
		particular extension. Therefore, a certificate whose contribution to a
		certification path contains multiple basic constraints extensions is
		invalid.
 * 
 * 
 * 
 * SPEC PUBLIC: X509v3
 * 
 */
public class T_BasicConstraints extends T_Extension {
	/**
	 * Basic constraints extension: whether the subject is a CA and its optional path length limit.
	 */
	private static final long serialVersionUID = 8911005006364500407L;
	T_BOOLEAN cA;

	T_INTEGER pathLenConstraint;

	/**
	 * @param derValue
	 * @throws Exception
	 */
	public T_BasicConstraints(C_DERObject derValue) throws Exception {
		super(derValue);

	}

	@Override
	public void decodeValue(C_DERObject derValue) throws Exception {

		// The value must be a SEQUENCE. Children are told apart by universal tag number: 1 is
		// BOOLEAN (cA), 2 is INTEGER (path length).
		C_Logger.doAssert(derValue.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derValue.getChildrenIt();
		while (it.hasNext()) {
			C_DERObject tmp = it.next();
			// Children with other tags are ignored. An omitted cA stays null, and callers must
			// treat that as false.
			if (tmp.getTagno() == BOOLEAN)
				cA = (T_BOOLEAN) tmp.getValue();
			else if(tmp.getTagno() == INTEGER)
				pathLenConstraint=(T_INTEGER) tmp.getValue();

		}
	}

	/**
	 * A missing cA field is reported as false.
	 * 
	 * @return cA from getExtnValue
	 */
	public T_BOOLEAN getCA() {
		// Returns a new false object on each call when cA was absent, so callers never get null.
		return cA == null ? new T_BOOLEAN(false) : cA;
	}

	public T_INTEGER getPathLenConstraint() {
		return pathLenConstraint;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tr.com.cs.signer.cert.ext.T_Extension#getValues()
	 */
	@Override
	public Collection<String> getValues() {
		Collection<String> values = new LinkedList<String>();
		// A missing cA gives the same label as an explicit false; the path length is not part of
		// this list.
		String cAS = cA!=null?(cA.isValue()?"Evet":"Hay\u0131r"):"Hay\u0131r";
		values.add("Sertifika Otoritesi - " + cAS);
		return values;
	}
	
	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#valueToXML(org.w3c.dom.Node)
	 */
	@Override
	public void valueToXML(Node parentXML) {
		// Absent fields produce no XML element at all.
		if (cA != null)
			C_Util.createChild(parentXML,"cA").setTextContent(cA.toString());
		if (pathLenConstraint != null)
			C_Util.createChild(parentXML,"pathLenConstraint").
					setTextContent(pathLenConstraint.toString());

	}
}
