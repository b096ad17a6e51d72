/*
 * Parses the PKCS#10 CertificationRequestInfo SEQUENCE into version, subject, subject public key
 * info and attributes, read strictly in that order.
 */
package tr.com.cs.signer.cert;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Node;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.util.C_Logger;

/**
 * PKCS#10
 */
public class C_CertificationRequestInfo extends C_DEREncodable {

    Collection<T_Attribute> attributes;
    C_Name subject;
    C_SubjectPublicKeyInfo subjectPKInfo;
    T_INTEGER version;

    public C_CertificationRequestInfo(C_DERObject derObject) throws Exception {
        C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
        Iterator<C_DERObject> it = derObject.getChildrenIt();
        version = (T_INTEGER) it.next().getValue();
        subject = new C_Name(it.next());
        subjectPKInfo = new C_SubjectPublicKeyInfo(it.next());
        // The fourth child is required; without it it.next() throws NoSuchElementException.
        attributes = T_Attribute.readAttributes(it.next(), false);
    }

    @Override
    public byte[] encodeDER() throws Exception {
        return null;
    }

    @Override
    public void toXML(Node parentXML) {
    }
}
