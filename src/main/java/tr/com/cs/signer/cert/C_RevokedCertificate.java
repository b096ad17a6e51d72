/*
 * Represents one revoked-certificate entry of a CRL: a serial number, a revocation time and
 * optional entry extensions. It is parsed from a decoded DER SEQUENCE, encoded back in the same
 * field order, and rendered as XML.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_TIME;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/*
 *	       revokedCertificate ::= SEQUENCE {
            userCertificate         CertificateSerialNumber,
            revocationDate          ChoiceOfTime,
            crlEntryExtensions      Extensions OPTIONAL
                                     -- if present, must be v2
       }
 *
 */
public class C_RevokedCertificate extends C_DEREncodable {

    /**
     * Null when the entry has only the serial and date children.
     */
    C_Extensions crlEntryExtensions;
    T_TIME revocationDate;
    T_INTEGER userCertificate;

    /**
     * Both assertions run before parsing, so a non-SEQUENCE or one with fewer than two children
     * fails early. The first two children are cast to INTEGER and TIME values. A third child is
     * parsed as extensions and any later children are ignored.
     */
    public C_RevokedCertificate(C_DERObject derObject) throws Exception {
        C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
        C_Logger.doAssert(derObject.getChildren().size() >= 2);
        Iterator<C_DERObject> it = derObject.getChildrenIt();
        this.userCertificate = (T_INTEGER) it.next().getValue();
        this.revocationDate = (T_TIME) it.next().getValue();
        if (it.hasNext()) {
            this.crlEntryExtensions = new C_Extensions(it.next());
        }
    }

    /**
     * Fields are written in parse order, with extensions only when present, so a parsed entry
     * encodes to the same child sequence.
     */
    @Override
    public byte[] encodeDER() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(userCertificate.encodeDER());
        baos.write(revocationDate.encodeDER());
        if (crlEntryExtensions != null) {
            baos.write(crlEntryExtensions.encodeDER());
        }
        return TagWithSEQUENCE(baos.toByteArray());
    }

    /**
     * Serial and date become text children, and the extensions add their own XML only when
     * present.
     */
    @Override
    public void toXML(Node parentXML) {
        Element thisXML = createThisXML(parentXML);
        C_Util.createChild(thisXML, "UserCertificate").setTextContent(this.userCertificate.toString());
        C_Util.createChild(thisXML, "RevocationDate").setTextContent(this.revocationDate.toString());
        if (this.crlEntryExtensions != null) {
            this.crlEntryExtensions.toXML(thisXML);
        }
    }
}
