/*
 * Holds a version 2 ESS certificate identifier, whose hash algorithm is an optional leading field
 * with SHA-256 as its default. Parsing tells that field apart from the hash by tag. Building from
 * a certificate hashes its full DER and stores an algorithm identifier only when it differs from
 * SHA-256, so encodeDER leaves the default out. getHashAlgorithm restores SHA-256 whenever the
 * field is null.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_GeneralName;
import tr.com.cs.signer.cms.C_GeneralNames;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_ESSCertIDV2 extends C_ESSCertIDBase {

    /**
     * Optional.
     */
    C_AlgorithmIdentifier hashAlgorithm;

    public C_ESSCertIDV2(C_DERObject derObject) throws Exception {
        C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
        C_Logger.doAssert(derObject.getChildren().size() > 0);
        Iterator<C_DERObject> it = derObject.getChildrenIt();
        C_DERObject nextObj = it.next();
        // A leading SEQUENCE can only be an algorithm identifier; an OCTET STRING first means the
        // default algorithm and the hash comes at once. For example, [OCTET STRING, SEQUENCE]
        // yields no algorithm, the hash and an issuer/serial.
        if (nextObj.getTagno() == SEQUENCE) {
            hashAlgorithm = new C_AlgorithmIdentifier(nextObj);
            certHash = (T_OCTETSTRING) it.next().getValue();
        } else {
            certHash = (T_OCTETSTRING) nextObj.getValue();
        }
        if (it.hasNext()) {
            issuerSerial = new C_IssuerSerial(it.next());
        }
    }

    public C_ESSCertIDV2(C_Certificate cert, T_OBJECTIDENTIFIER hashAlgorithmIdentifier) throws Exception {
        // The OID is mapped to a digest name because C_Util.computeDigest takes an algorithm name.
        String algorithmName = C_AlgorithmIdentifier.namesByIDGet(hashAlgorithmIdentifier.toString());
        certHash = new T_OCTETSTRING(C_Util.computeDigest(algorithmName, cert.encodeDER()));
        // SHA-256 is the DEFAULT and stays unwritten; any other algorithm is written.
        if (!hashAlgorithmIdentifier.isEqual(C_AlgorithmIdentifier.idSHA256)) {
            hashAlgorithm = new C_AlgorithmIdentifier(hashAlgorithmIdentifier);
        }
        C_GeneralName gn = new C_GeneralName(4, cert.getIssuer());
        issuerSerial = new C_IssuerSerial(new C_GeneralNames(gn), cert.getSerialNumber());
    }

    @Override
    public byte[] encodeDER() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (hashAlgorithm != null) {
            baos.write(hashAlgorithm.encodeDER());
        }
        baos.write(certHash.encodeDER());
        if (issuerSerial != null) {
            baos.write(issuerSerial.encodeDER());
        }
        return TagWithSEQUENCE(baos.toByteArray());
    }

    @Override
    public C_AlgorithmIdentifier getHashAlgorithm() {
        // A null field means SHA-256, returned as a fresh identifier; if creating it fails, the
        // error is logged and null is returned.
        if (hashAlgorithm == null) {
            try {
                return C_AlgorithmIdentifier.createAlgorithm(C_AlgorithmIdentifier.idSHA256);
            } catch (Exception e) {
                C_Logger.error(e);
            }
        }
        return hashAlgorithm;
    }

    /**
     * Setting null makes encodeDER omit the field and getHashAlgorithm report SHA-256; certHash is
     * not recomputed, so the caller must keep it matching.
     */
    public void setHashAlgorithm(C_AlgorithmIdentifier hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    @Override
    public String toString() {
        String str = "[Özet Değeri : SHA256 - " + getHashAlgorithm() + " - " + certHash.toString() + "]";
        if (issuerSerial != null) {
            str += ", [Otoritesi : " + issuerSerial.getAllName() + "]";
            str += ", [Seri No : " + issuerSerial.getSerialNumber() + "]";
        }

        return str;
    }

    @Override
    public void toXML(Node parentXML) {
        Element thisXML = createThisXML(parentXML);
        C_Util.createChild(thisXML, "CertHash").setTextContent(certHash.toString());
        if (issuerSerial != null) {
            issuerSerial.toXML(thisXML);
        }
    }
}
