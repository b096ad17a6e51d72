/*
 * Reads the signature part of an OCSP response: a signature algorithm identifier, the signature
 * bit string and, when present, a certificate list held under context tag 0 that wraps a SEQUENCE.
 * encodeDER writes the same parts back in that order inside a SEQUENCE, and toXML mirrors them as
 * child elements.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_Signature extends C_DEREncodable {

  /**
   * This is null when no certificate block was read, and empty when the block held an empty
   * SEQUENCE. encodeDER and toXML skip the block only in the null case.
   */
  Collection<C_Certificate> certs;
  T_BITSTRING signature;
  C_AlgorithmIdentifier signatureAlgorithm;

  public C_Signature(C_DERObject derObject) throws Exception {
    C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
    Iterator<C_DERObject> it = derObject.getChildrenIt();

    signatureAlgorithm = new C_AlgorithmIdentifier(it.next());
    signature = (T_BITSTRING) it.next().getValue();

    if (it.hasNext()) {
      certs = new LinkedList<C_Certificate>();
      C_DERObject next = it.next();
      C_Logger.doAssert(next.getTClass() == CONTEXT
        && next.getTagno() == 0);

      // Only the first child of the tag-0 wrapper is used. It must be a SEQUENCE, and each of its
      // children is parsed as a certificate, in order.
      next = next.getChildrenIt().next();
      C_Logger.doAssert(next.getTagno() == SEQUENCE);

      Iterator<C_DERObject> childrenIt = next.getChildrenIt();
      while (childrenIt.hasNext()) {
        certs.add(new C_Certificate(childrenIt.next()));
      }
    }
  }

  @Override
  public byte[] encodeDER() throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    baos.write(signatureAlgorithm.encodeDER());
    baos.write(signature.encodeDER());

    if (certs != null) {
      ByteArrayOutputStream tmp = new ByteArrayOutputStream();
      for (C_Certificate cert : certs) {
        tmp.write(cert.encodeDER());
      }
      // The certificates are wrapped in a SEQUENCE and then in context tag 0, the same two layers
      // the constructor unwraps.
      baos.write(C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, TagWithSEQUENCE(tmp.toByteArray())));
    }

    return TagWithSEQUENCE(baos.toByteArray());
  }

  @Override
  public void toXML(Node parentXML) {
    Element thisXML = createThisXML(parentXML);
    signatureAlgorithm.toXML(thisXML);
    C_Util.createChild(thisXML, "signature").setTextContent(signature.toString());
    if (certs != null) {
      Element certsXML = C_Util.createChild(thisXML, "Certificates");
      for (C_Certificate cert : certs) {
        cert.toXML(certsXML);
      }
    }
  }
}
