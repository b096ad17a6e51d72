/*
 * Wraps the response-bytes part of an OCSP response: an object identifier naming the response
 * type, followed by an octet string that carries the encoded response. The constructor reads
 * exactly these two children of a SEQUENCE in that order, and encodeDER writes them back in the
 * same order inside a new SEQUENCE.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;

public class C_ResponseBytes extends C_DEREncodable {

  T_OCTETSTRING response;
  T_OBJECTIDENTIFIER responseType;

  public C_ResponseBytes(C_DERObject derObject) throws Exception {
    C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
    Iterator<C_DERObject> it = derObject.getChildrenIt();

    responseType = (T_OBJECTIDENTIFIER) it.next().getValue();
    response = (T_OCTETSTRING) it.next().getValue();

    // Exactly two children are accepted, so nothing beyond the two stored fields can be present
    // when the object is re-encoded.
    C_Logger.doAssert(it.hasNext() == false);
  }

  @Override
  public byte[] encodeDER() throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    baos.write(responseType.encodeDER());
    baos.write(response.encodeDER());
    return TagWithSEQUENCE(baos.toByteArray());
  }

  public T_OCTETSTRING getResponse() {
    return response;
  }

  public T_OBJECTIDENTIFIER getResponseType() {
    return responseType;
  }

  @Override
  public void toXML(Node parentXML) {
    Element thisXML = createThisXML(parentXML);
    thisXML.setAttribute("responseType", responseType.toString());
    thisXML.setTextContent(response.toString());
  }
}
