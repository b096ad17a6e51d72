/*
 * Represents the public key part of a certificate: an algorithm identifier plus the key as a BIT
 * STRING. It is built from parts or parsed from a decoded DER SEQUENCE, encoded back in the same
 * order, and shown as a display name or XML.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/*
 * SubjectPublicKeyInfo ::= SEQUENCE  {
 * algorithm AlgorithmIdentifier,
 * subjectPublicKey BIT STRING
 * }
 *
 */
public class C_SubjectPublicKeyInfo extends C_DEREncodable {

    /**
     * Identifies the key's algorithm. getForDisplay looks up its human-readable name by
     * identifier.
     */
    C_AlgorithmIdentifier algorithm;
    /**
     * Holds the raw key bits exactly as read or passed in.
     */
    T_BITSTRING subjectPublicKey;

    public C_SubjectPublicKeyInfo(C_AlgorithmIdentifier algorithm, T_BITSTRING subjectPublicKey) {
        this.algorithm = algorithm;
        this.subjectPublicKey = subjectPublicKey;
    }

    /**
     * The first child is parsed as the algorithm identifier and the second is cast to a BIT
     * STRING. Children after the second are ignored.
     */
    public C_SubjectPublicKeyInfo(C_DERObject derObject) throws Exception {
        C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
        C_Logger.doAssert(derObject.getChildren().size() >= 1);
        Iterator<C_DERObject> it = derObject.getChildrenIt();
        algorithm = new C_AlgorithmIdentifier(it.next());
        subjectPublicKey = (T_BITSTRING) it.next().getValue();
        if (algorithm.getIdentifier().isEqual(C_AlgorithmIdentifier.idRSAEncryption)) {
        }
    }

    /**
     * Writes the algorithm before the key, matching the parse order, and wraps both in a SEQUENCE
     * tag.
     */
    @Override
    public byte[] encodeDER() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(algorithm.encodeDER());
        baos.write(subjectPublicKey.encodeDER());
        return TagWithSEQUENCE(baos.toByteArray());
    }

    public C_AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }

    /**
     * Converts the identifier to its string form and returns whatever namesByIDGet maps it to.
     */
    public String getForDisplay() {
        String algorithmID = algorithm.getIdentifier().toString();
        return C_AlgorithmIdentifier.namesByIDGet(algorithmID);
    }

    public T_BITSTRING getSubjectPublicKey() {
        return subjectPublicKey;
    }

    /**
     * The algorithm adds its own XML first, then the key's string form becomes a SubjectPublicKey
     * text node.
     */
    @Override
    public void toXML(Node parentXML) {
        Element thisXML = createThisXML(parentXML);
        algorithm.toXML(thisXML);
        C_Util.createChild(thisXML, "SubjectPublicKey").setTextContent(subjectPublicKey.toString());
    }
}
