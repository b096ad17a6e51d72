/*
 * Decodes a CRL distribution points value into a list of distribution points, one per child of a
 * DER SEQUENCE, in order. getValues builds one summary string per point from its name, reasons and
 * issuer. valueToXML groups all points under a single element created for this extension.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;

public class T_CRLDistributionPoints extends T_Extension {

	 Collection<C_DistributionPoint> distpoints;


	public T_CRLDistributionPoints(C_DERObject derObject) throws Exception {
		super(derObject);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tr.com.cs.signer.cert.ext.T_Extension#decodeValue(tr.com.cs.signer.der.C_DERObject
	 *      )
	 */
	@Override
	public void decodeValue(C_DERObject derValue) throws Exception {

		// A new list on each decode replaces any earlier points.
		this.distpoints = new LinkedList<C_DistributionPoint>();

		Iterator<C_DERObject> it = derValue.getChildrenIt();
		// The iterator is taken first, but the SEQUENCE check still runs before any child is
		// parsed.
		C_Logger.doAssert(derValue.getTagno() == SEQUENCE);
		C_DistributionPoint dp;

		while (it.hasNext()
			 ) {

			dp = new C_DistributionPoint(it.next());

			
			this.distpoints.add(dp);
		}

	}

	public Collection<C_DistributionPoint> getDistpoints() {
		return distpoints;
	}

	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#getValues()
	 */
	@Override
	public Collection<String> getValues() {

		Collection<String> values = new LinkedList<String>();
		for (C_DistributionPoint dp : distpoints) {
			
			// Parts are joined in a fixed order: a point with only a cRLIssuer gives " CRLIssuer -
			// " plus the names, with a leading space, and a point with none of the three parts
			// adds an empty string.
			String value="";
			if (dp.distributionPoint != null)
				value+= dp.distributionPoint.getFullName().getNamesString();
			if(dp.reasons!=null)
				value+="Reasons - " + dp.reasons.toString();
			if(dp.cRLIssuer!=null)
				value+=" CRLIssuer - "  + dp.cRLIssuer.getNamesString();

			values.add(value);
		}
		return values;
	}

	/* (non-Javadoc)
	 * @see tr.com.cs.signer.cert.ext.T_Extension#valueToXML(org.w3c.dom.Node)
	 */
	@Override
	public void valueToXML(Node parentXML) {
		// The wrapper element is created even when the list is empty, giving an element with no
		// children.
		Element thisXML = createThisXML(parentXML);
		
		for (C_DistributionPoint dp : distpoints) {
			dp.toXML(thisXML);
		}
		
	}

}
