/*
 * Holds a version 1 ESS certificate identifier: a SHA-1 hash of a whole certificate plus an
 * optional issuer/serial pair. It is built either by parsing a DER SEQUENCE or from a certificate,
 * hashing that certificate's full DER encoding and naming its issuer as a single directory-name
 * general name. encodeDER writes the hash and then, when present, the issuer/serial, the same
 * order the parser reads.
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
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_ESSCertID extends C_ESSCertIDBase {

    public C_ESSCertID(C_DERObject derObject) throws Exception {
        C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
        C_Logger.doAssert(derObject.getChildren().size() > 0);
        Iterator<C_DERObject> it = derObject.getChildrenIt();
        certHash = (T_OCTETSTRING) it.next().getValue();
        // The issuer/serial element is optional; when absent the field stays null and encoding,
        // toString and toXML skip it.
        if (it.hasNext()) {
            issuerSerial = new C_IssuerSerial(it.next());
        }
    }

    public C_ESSCertID(C_Certificate cert) throws Exception {
        // getHashAlgorithm reads no fields, so it can be called here before any field is set.
        certHash = new T_OCTETSTRING(C_Util.computeDigest(getHashAlgorithm().getName(), cert.encodeDER()));
        // General name choice 4 is directoryName, so the issuer DN becomes the only entry of the
        // GeneralNames.
        C_GeneralName gn = new C_GeneralName(4, cert.getIssuer());
        issuerSerial = new C_IssuerSerial(new C_GeneralNames(gn), cert.getSerialNumber());
    }


    @Override
    public byte[] encodeDER() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(certHash.encodeDER());
        if (issuerSerial != null) {
            baos.write(issuerSerial.encodeDER());
        }
        return TagWithSEQUENCE(baos.toByteArray());
    }

    @Override
    public C_AlgorithmIdentifier getHashAlgorithm() {
        return new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA1);
    }

    @Override
    public String toString() {
        String str = "[Özet Değeri : SHA1 - " + certHash.toString() + "]";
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
