package tr.com.cs.signer.der;

import org.w3c.dom.Node;

public abstract class T_PRIMITIVE extends C_DEREncodable {

    /**
     * The Primitive Is so simple there is no real way to represent it.
     * 
     * @param parentXML
     */
    @Override
    public void toXML(Node parentXML) {
	//
	// Should never be called.
	//
	System.err.println("SHOULD NOT BE CALLED.");
	// The node text comes from the subclass toString. For example, T_OCTETSTRING gives Base64 and
	// T_NULL gives empty text.
	parentXML.setTextContent(toString());
    }
}
