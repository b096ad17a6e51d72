/*
 * Holds a hash algorithm and the hash value computed with it. The pair is decoded from or encoded
 * to a two-element DER SEQUENCE and rendered as XML. It can be built from parsed DER or directly
 * from the two parts.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/*
 * OtherHashAlgAndValue ::= SEQUENCE {
 *   hashAlgorithm AlgorithmIdentifier,
 *   hashValue OCTET STRING }
 */
public class C_OtherHashAlgAndValue extends C_DEREncodable {

    public C_AlgorithmIdentifier hashAlgorithm;
    public T_OCTETSTRING hashValue;

    /**
     * Expects the algorithm first and the value second. A missing element makes it.next() throw,
     * and a second element that is not an OCTET STRING fails the cast.
     */
    public C_OtherHashAlgAndValue(C_DERObject derObject) throws Exception {
        C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
        Iterator<C_DERObject> it = derObject.getChildrenIt();
        hashAlgorithm = new C_AlgorithmIdentifier(it.next());
        hashValue = (T_OCTETSTRING) it.next().getValue();
    }

    public C_OtherHashAlgAndValue(C_AlgorithmIdentifier hashAlgorithm, T_OCTETSTRING hashValue) {
        this.hashAlgorithm = hashAlgorithm;
        this.hashValue = hashValue;
    }

    @Override
    public byte[] encodeDER() throws Exception {
        // Writes the fields in the order the constructor reads them, so a decoded object
        // re-encodes to the same layout.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(hashAlgorithm.encodeDER());
        baos.write(hashValue.encodeDER());
        return TagWithSEQUENCE(baos.toByteArray());
    }

    @Override
    public void toXML(Node parentXML) {
        Element thisXML = createThisXML(parentXML);
        hashAlgorithm.toXML(thisXML);
        C_Util.createChild(thisXML, "HashValue").setTextContent(hashValue.toString());
    }
}
