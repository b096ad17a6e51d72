/*
 * Decodes an authority information access value into a list of access descriptions, one per child
 * of the DER value, in input order. getValues turns each description into its toString text.
 * valueToXML appends each description's XML directly under the given parent, with no wrapper
 * element. Both walk the list that decodeValue or setInfoAccess last set.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;

public class T_AuthorityInformationAccess extends T_Extension {
	
	 Collection<C_AccessDescription> infoAccess;
	 
	 public T_AuthorityInformationAccess(C_DERObject derObject) throws Exception {
		super(derObject);

	}
	 
	@Override
	public void decodeValue(C_DERObject derValue) throws Exception {
		// A new list on each call makes a repeated decode replace the earlier entries rather than
		// append to them; no tag check is made here.
		infoAccess = new LinkedList<C_AccessDescription>();
		Iterator<C_DERObject> it = derValue.getChildrenIt();
		while (it.hasNext())
		{
			C_AccessDescription inf = new C_AccessDescription(it.next());
			infoAccess.add(inf);
		}
	}
	
public	Collection<C_AccessDescription> getInfoAccess() {
		return infoAccess;
	}
	/**
	 * The given collection is stored as is, and later getValues and valueToXML iterate it.
	 */
	public void setInfoAccess(Collection<C_AccessDescription> infoAccessSyntax) {
		this.infoAccess = infoAccessSyntax;
	}
	
	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#getValues()
	 */
	@Override
	public Collection<String> getValues() {
		Collection<String> values = new LinkedList<String>();
		// infoAccess must already be set, or the loop throws NullPointerException.
		for (C_AccessDescription inf : infoAccess) {
			values.add(inf.toString());
		}
		return values;
	}
	
	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#valueToXML(org.w3c.dom.Node)
	 */
	@Override
	public void valueToXML(Node parentXML) {
		for (C_AccessDescription inf : this.infoAccess) {
			inf.toXML(parentXML);
		}

	}
}
