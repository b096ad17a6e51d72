/*
 * Models an OtherCertID: a hash of a certificate, optionally paired with the issuer name and
 * serial number that identify it. An instance is either parsed from a decoded DER SEQUENCE or
 * built from its two parts. It can then be encoded back to DER, ordered against another
 * OtherCertID, or shown as text, label/value pairs or XML. Every method that uses the issuer
 * serial checks it for null, so the optional element can be absent throughout.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;

/*
 * OtherCertID ::= SEQUENCE
 * {
 * otherCertHash OtherHash
 * ,otherIssuerSerial IssuerSerial OPTIONAL
 * }
 *
 */
public class C_OtherCertID extends C_DEREncodable {

    /**
     * Stays null when the parsed SEQUENCE has only the hash child, or when null is passed to the
     * two-argument constructor.
     */
    private C_IssuerSerial issuerSerial;
    /**
     * Always set by the DER constructor. Every method here dereferences it without a null check.
     */
    private C_OtherHash otherCertHash;

    /**
     * The first child is read as the hash and a second child, if present, as the issuer serial.
     * Any further children are ignored. Both assertions run before the iterator is touched, so an
     * empty or wrongly tagged object fails before parsing starts.
     */
    public C_OtherCertID(C_DERObject derObject) throws Exception {
        C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
        C_Logger.doAssert(derObject.getChildren().size() >= 1);
        Iterator<C_DERObject> it = derObject.getChildrenIt();
        this.otherCertHash = new C_OtherHash(it.next());
        if (it.hasNext()) {
            this.issuerSerial = new C_IssuerSerial(it.next());
        }
    }

    public C_OtherCertID(C_OtherHash otherCertHash, C_IssuerSerial issuerSerial) {
        this.otherCertHash = otherCertHash;
        this.issuerSerial = issuerSerial;
    }

    /**
     * Hashes decide the order. When the hashes are equal, issuer serials are compared only if both
     * sides have one, otherwise the result is 0. An ID without an issuer serial therefore equals
     * any ID with the same hash. A non-OtherCertID argument fails on the cast.
     */
    @Override
    public int compareTo(C_DEREncodable o) {
        C_OtherCertID other = (C_OtherCertID) o;
        if (this.otherCertHash.compareTo(other.otherCertHash) == 0) {
            if ((this.issuerSerial != null) && (other.issuerSerial != null)) {
                return this.issuerSerial.compareTo(other.issuerSerial);
            } else {
                return 0;
            }
        } else {
            return this.otherCertHash.compareTo(other.otherCertHash);
        }
    }

    /**
     * The hash encoding is written first and the issuer serial only when present, matching the
     * parse order. The bytes are then wrapped in a SEQUENCE tag.
     */
    @Override
    public byte[] encodeDER() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(otherCertHash.encodeDER());
        if (this.issuerSerial != null) {
            baos.write(issuerSerial.encodeDER());
        }
        return TagWithSEQUENCE(baos.toByteArray());
    }

    public C_IssuerSerial getIssuerSerial() {
        return issuerSerial;
    }

    /**
     * The issuer's short name is preferred. The bracketed hash text is the fallback when there is
     * no issuer serial.
     */
    public String getName() {
        if (this.issuerSerial != null) {
            return this.issuerSerial.getShortName();
        } else {
            return "[Özet Değeri : " + otherCertHash.toString() + "]";
        }
    }

    public C_OtherHash getOtherCertHash() {
        return otherCertHash;
    }

    /**
     * Rows come out in insertion order: the hash, then the issuer and serial rows only when an
     * issuer serial exists, and always the XML rendering last.
     */
    public Collection<C_Pair<String, String>> getProperties() {
        Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
        properties.add(new C_Pair<String, String>("Sertifika Özet", this.otherCertHash.toString()));
        if (this.issuerSerial != null) {
            properties.add(new C_Pair<String, String>("Otoritesi", this.issuerSerial.getAllName()));
            properties.add(new C_Pair<String, String>("Seri No", this.issuerSerial.getSerialNumber().toString()));
        }
        properties.add(new C_Pair<String, String>("XML Gosterim", xmlRep()));
        return properties;
    }

    @Override
    public String toString() {
        String str = "[Özet Değeri : " + otherCertHash.toString() + "]";
        if (this.issuerSerial != null) {
            str += ", [Otoritesi : " + this.issuerSerial.getAllName() + "]";
            str += ", [Seri No : " + this.issuerSerial.getSerialNumber() + "]";
        }
        return str;
    }

    /**
     * Children are appended in the same order as the DER fields, and the issuer serial is skipped
     * when absent.
     */
    @Override
    public void toXML(Node parentXML) {
        Element thisXML = createThisXML(parentXML);
        otherCertHash.toXML(thisXML);
        if (issuerSerial != null) {
            issuerSerial.toXML(thisXML);
        }
    }
}
