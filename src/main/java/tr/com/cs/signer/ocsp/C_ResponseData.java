/*
 * Reads the data block of an OCSP response from a DER SEQUENCE in a fixed order: an optional
 * version under context tag 0, the responder identifier, the production time, a SEQUENCE of single
 * responses, and optional extensions under a context tag. encodeDER writes these parts back in the
 * same order. Each nested part is handed to its own class (C_ResponderID, C_SingleResponse,
 * C_Extensions), which parses and encodes its own element. getProperties, toString and toXML
 * present the same fields as label/value pairs, as a one-line summary and as an XML subtree.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_Extensions;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_GENERALIZED_TIME;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;

public class C_ResponseData extends C_DEREncodable implements I_Properties {
  private T_GENERALIZED_TIME producedAt;
  private C_ResponderID responderID;
  private C_Extensions responseExtensions;
  /**
   * Keeps the responses in the order they appear in the DER, and encodeDER and toXML preserve that
   * order; the list stays empty, not null, when the SEQUENCE has no children.
   */
  private Collection<C_SingleResponse> responses = new LinkedList<C_SingleResponse>();
  private T_INTEGER version;

  /**
   * Cevap Verisi miktarındaki veriyi yorumlama ve ayrıştırma.
   */
  public C_ResponseData(C_DERObject derObject) throws Exception {
    C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
    Iterator<C_DERObject> it = derObject.getChildrenIt();
    C_DERObject o = it.next();
    // The first child counts as the version only when it is context-class with tag 0. Otherwise
    // the same element is passed on as the responder ID, so an input without a version still
    // parses.
    if (o.getTClass() == CONTEXT) {
      if (o.getTagno() == 0) { // Versiyon.
        version = readVersion(o);
        o = it.next();
      }
    }
    responderID = new C_ResponderID(o); // Responder Id.

    producedAt = (T_GENERALIZED_TIME) it.next().getValue(); // ProducedAT.

    // Cevaplar için.
    C_DERObject seqSingRespDER = it.next();
    C_Logger.doAssert(seqSingRespDER.getTagno() == SEQUENCE);
    Iterator<C_DERObject> it2 = seqSingRespDER.getChildrenIt();
    while (it2.hasNext()) {
      responses.add(new C_SingleResponse(it2.next()));
    }

    // Cevap Uzantıları:,Responce Extensions.
    if (it.hasNext()) {
      C_DERObject nextObj = it.next();
      C_Logger.doAssert(nextObj.getTClass() == CONTEXT);
      C_Logger.doAssert(nextObj.getChildren().size() == 1);
      responseExtensions =
        new C_Extensions(nextObj.getChildrenIt().next());
    }
  }

  /**
   * ResponseData is encoded with DER.
   */
  @Override
  public byte[] encodeDER() throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    if (version != null) {

      // The version is written under explicit context tag 0, mirroring readVersion, and is left
      // out when it was absent, so an input without a version re-encodes without one.
      baos.write(C_DERUtil.encode(CONTEXT,
        CONSTRUCTED, 0, version.encodeDER()));
    }

    baos.write(responderID.encodeDER());
    baos.write(producedAt.encodeDER());

    ByteArrayOutputStream tmp = new ByteArrayOutputStream();
    for (C_SingleResponse sr : responses) {
      tmp.write(sr.encodeDER());
    }
    // The list is always wrapped in a SEQUENCE, which gives an empty SEQUENCE when there are no
    // responses.
    baos.write(TagWithSEQUENCE(tmp.toByteArray()));

    if (responseExtensions != null) {
      baos.write(C_DERUtil.encode(CONTEXT,
        CONSTRUCTED, 1, responseExtensions.encodeDER()));
    }

    return TagWithSEQUENCE(baos.toByteArray());
  }

  public T_GENERALIZED_TIME getProducedAt() {
    return producedAt;
  }

  @Override
  public Collection<C_Pair<String, String>> getProperties() {
    Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
    if (version != null) {
      properties.add(new C_Pair<String, String>("Versiyon",
        version.toString()));
    }
    properties.add(new C_Pair<String, String>("OCSP Üretici Belirteci",
      responderID.toString()));
    properties.add(new C_Pair<String, String>("OCSP Üretim Zamanı",
      producedAt.toString()));
    // The count line appears only for two or more responses; with one or none, only the
    // per-response pairs follow.
    if (responses.size() > 1) {
      properties.add(new C_Pair<String, String>("Cevap Sayısı", String.valueOf(responses
        .size())));
    }
    for (C_SingleResponse response : responses) {
      properties.addAll(response.getProperties());
    }
    return properties;
  }

  public C_ResponderID getResponderID() {
    return responderID;
  }

  public C_Extensions getResponseExtensions() {
    return responseExtensions;
  }

  public Collection<C_SingleResponse> getResponses() {
    return responses;
  }

  public T_INTEGER getVersion() {
    return version;
  }

  T_INTEGER readVersion(C_DERObject derObject) throws Exception {
    C_Logger.doAssert(derObject.getTClass() == CONTEXT);
    C_Logger.doAssert(derObject.getTagno() == 0);
    // Checks the class, the tag and that a child exists, then returns the INTEGER held by the
    // wrapper's first child.
    Iterator<C_DERObject> it = derObject.getChildrenIt();
    C_Logger.doAssert(it.hasNext());

    return (T_INTEGER) derObject.getChildrenIt().next().getValue();
  }

  @Override
  public String toString() {
    return "OCSP -> Üreten : " + responderID.toString() + " - Üretim Zamanı : "
      + producedAt.toString();
  }

  @Override
  public void toXML(Node parentXML) {
    Element thisXML = createThisXML(parentXML);
    if (version != null) {
      C_Util.createChild(thisXML, "Version").setTextContent(version.toString());
    }
    responderID.toXML(thisXML);
    C_Util.createChild(thisXML, "ProducedAt").setTextContent(producedAt.toString());

    Element responsesXML = C_Util.createChild(thisXML, "Responses");
    for (C_SingleResponse sp : responses) {
      sp.toXML(responsesXML);
    }

    if (responseExtensions != null) {
      responseExtensions.toXML(thisXML);
    }
  }
}
