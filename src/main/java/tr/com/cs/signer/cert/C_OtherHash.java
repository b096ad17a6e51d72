/*
 * Holds an OtherHash in one of two forms: a bare OCTET STRING, labelled SHA-1 here, or an
 * algorithm identifier paired with a hash value. Only the DER constructor can produce the bare
 * form; both other constructors fill the algorithm-and-value form. Each method tests sha1Hash
 * first and treats null as meaning the pair form is in use.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Util;

/*
 * OtherHash ::= OCTET STRING or SEQUENCE
 * {
 * hashAlgorithm AlgorithmIdentifier,
 * hashValue OCT
 * }
 *
 */
public class C_OtherHash extends C_DEREncodable {

    /**
     * Set when the input was not a bare octet string, or by either non-DER constructor.
     */
    public C_OtherHashAlgAndValue otherHash;
    /**
     * Non-null only for the bare form, and its presence is what selects that form in every branch
     * below.
     */
    public T_OCTETSTRING sha1Hash;

    /**
     * Only the tag decides the form. OCTET_STRING keeps the value as is, and any other tag is
     * handed whole to C_OtherHashAlgAndValue for parsing.
     */
    public C_OtherHash(C_DERObject derObject) throws Exception {
        if (derObject.getTagno() == OCTET_STRING) {
            sha1Hash = (T_OCTETSTRING) derObject.getValue();
        } else {
            otherHash = new C_OtherHashAlgAndValue(derObject);
        }
    }

    public C_OtherHash(C_AlgorithmIdentifier hashAlgorithm, T_OCTETSTRING hashValue) {
        otherHash = new C_OtherHashAlgAndValue(hashAlgorithm, hashValue);
    }

    public C_OtherHash(C_OtherHashAlgAndValue otherHash) {
        this.otherHash = otherHash;
    }

    /**
     * Only the hash values from getHashValue are compared, so the algorithm takes no part. A bare
     * SHA-1 hash and a pair holding the same bytes line up by value alone.
     */
    @Override
    public int compareTo(C_DEREncodable o) {
        C_OtherHash other = (C_OtherHash) o;
        return this.getHashValue().compareTo(other.getHashValue());
    }

    /**
     * The bare form re-encodes just the octet string. The pair form writes the algorithm and then
     * the value inside a SEQUENCE, so each form encodes back in the shape it was parsed from.
     */
    @Override
    public byte[] encodeDER() throws Exception {
        if (sha1Hash != null) {
            return sha1Hash.encodeDER();
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(otherHash.hashAlgorithm.encodeDER());
            baos.write(otherHash.hashValue.encodeDER());
            return TagWithSEQUENCE(baos.toByteArray());
        }
    }

    /**
     * Gives callers one accessor for the hash bytes whichever form is held.
     */
    public T_OCTETSTRING getHashValue() {
        return sha1Hash != null ? sha1Hash : otherHash.hashValue;
    }

    public C_OtherHashAlgAndValue getOtherHash() {
        return otherHash;
    }

    public T_OCTETSTRING getSha1Hash() {
        return sha1Hash;
    }

    /**
     * Both branches show the value twice: once through the octet string's own toString (marked Hex
     * in the pair branch) and once as Base64 of its raw bytes.
     */
    @Override
    public String toString() {
        if (sha1Hash != null) {
            return "SHA1 - " + sha1Hash.toString() + "-" + C_Util.getBase64encoder().encode(sha1Hash.getValue());
        } else {
            return otherHash.hashAlgorithm.getName() + " (Hex) " + otherHash.hashValue.toString() + " (b64) " + C_Util.getBase64encoder().encode(otherHash.hashValue.getValue());
        }
    }

    /**
     * The bare form becomes a single text node. The pair form nests the algorithm's XML and a
     * HashValue node under an OtherHashAlgAndValue element.
     */
    @Override
    public void toXML(Node parentXML) {
        Element thisXML = createThisXML(parentXML);
        if (sha1Hash != null) {
            C_Util.createChild(thisXML, "OtherHashValue").setTextContent("SHA1 - " + sha1Hash.toString() + "-" + C_Util.getBase64encoder().encode(sha1Hash.getValue()));
        } else {
            Node otherHashAlgAndValueXML = C_Util.createChild(thisXML, "OtherHashAlgAndValue");
            otherHash.hashAlgorithm.toXML(otherHashAlgAndValueXML);
            C_Util.createChild(otherHashAlgAndValueXML, "HashValue").setTextContent(otherHash.hashValue.toString() + "-" + C_Util.getBase64encoder().encode(otherHash.hashValue.getValue()));
        }
    }
}
