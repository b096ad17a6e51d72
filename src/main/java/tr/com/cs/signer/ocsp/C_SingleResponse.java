/*
 * Models one entry of an OCSP response for a single certificate: the certificate identifier, its
 * status, the thisUpdate time, and an optional nextUpdate and extensions under context tags 0 and
 * 1. The constructor reads the three required children in order, then scans the remaining
 * context-class children by tag number. encodeDER writes the fields back in the same order inside
 * a SEQUENCE. getProperties and getStatusAsString turn the entry into readable text, and testDate
 * checks a given date against the window from thisUpdate to nextUpdate.
 */
package tr.com.cs.signer.ocsp;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_CertID;
import tr.com.cs.signer.cert.C_Extensions;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_GENERALIZED_TIME;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;

public class C_SingleResponse extends C_DEREncodable implements I_Properties {
  C_CertID certID;
  C_CertStatus certStatus;
  T_GENERALIZED_TIME nextUpdate;
  C_Extensions singleExtensions;
  T_GENERALIZED_TIME thisUpdate;

  public C_SingleResponse(C_DERObject derObject) throws Exception {
    C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
    // The count check covers the three required children, which are then read in this fixed order:
    // certID, status, thisUpdate.
    C_Logger.doAssert(derObject.getChildren().size() >= 3);

    Iterator<C_DERObject> it = derObject.getChildrenIt();

    certID = new C_CertID(it.next());
    certStatus = new C_CertStatus(it.next());
    thisUpdate = (T_GENERALIZED_TIME) it.next().getValue();

    // Trailing elements may come in any order. Tag 0 sets nextUpdate and tag 1 sets the
    // extensions; other tags are passed over, and a repeated tag overwrites the earlier value.
    while (it.hasNext()) {
      C_DERObject nextObj = it.next();
      C_Logger.doAssert(nextObj.getTClass() == CONTEXT);

      if (nextObj.getTagno() == 0) {
        // In the explicit form, the time is tag 0's single child; otherwise the tagged element's
        // own value is taken as the time.
        if (nextObj.getChildren().size() == 1) {
          nextUpdate =
            (T_GENERALIZED_TIME) nextObj.getChildren().iterator().next().getValue();
        } else {
          nextUpdate = (T_GENERALIZED_TIME) nextObj.getValue();
        }
      }
      if (nextObj.getTagno() == 1) {
        singleExtensions = new C_Extensions(nextObj.getChild(0));
      }
    }
  }

  @Override
  public byte[] encodeDER() throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    baos.write(certID.encodeDER());
    baos.write(certStatus.encodeDER());
    baos.write(thisUpdate.encodeDER());
    if (nextUpdate != null) {
      // nextUpdate is always written in the explicit form with one child, even if it was read from
      // the form without a child.
      baos.write(C_DERUtil.encode(CONTEXT,
        CONSTRUCTED, 0, nextUpdate.encodeDER()));
    }
    if (singleExtensions != null) {
      baos.write(C_DERUtil.encode(CONTEXT,
        CONSTRUCTED, 1, singleExtensions.encodeDER()));
    }
    return TagWithSEQUENCE(baos.toByteArray());
  }

  public C_CertID getCertID() {
    return certID;
  }

  public void setCertID(C_CertID certID) {
    this.certID = certID;
  }

  public C_CertStatus getCertStatus() {
    return certStatus;
  }

  public T_GENERALIZED_TIME getNextUpdate() {
    return nextUpdate;
  }

  @Override
  public Collection<C_Pair<String, String>> getProperties() {
    Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
    properties.add(new C_Pair<String, String>("Sorgulanan Sertifika Belirteci",
      certID.toString()));
    properties.add(new C_Pair<String, String>("Sorgulanan Sertifika Statüsü",
      getStatusAsString()));
    properties.add(new C_Pair<String, String>("Güncelleme Zamanı(thisUpdate)",
      thisUpdate.toString()));
    if (nextUpdate != null) {
      properties.add(new C_Pair<String, String>("Sonraki Güncelleme Zamanı(nextUpdate)",
        nextUpdate.toString()));
    }
    if (singleExtensions != null) {
      properties.add(new C_Pair<String, String>("Uzantilar", singleExtensions.toString()));
    }
    return properties;
  }

  public C_Extensions getSingleExtensions() {
    return singleExtensions;
  }

  /**
   * The status is tested as good first, then as revoked, and anything else is reported as unknown.
   * For good and unknown, thisUpdate is shown as the query time.
   */
  public String getStatusAsString() {
    if (certStatus.isGood()) {
      return "Geçerli [Sorgu Zamani : " + thisUpdate.toString() + "]";
    } else if (certStatus.isRevoked()) {
      return "İptal - "
        + certStatus.getRevoked().toString();
    } else {
      return "Bilinmiyor [Sorgu Zamani : " + thisUpdate.toString() + "]";
    }
  }

  public T_GENERALIZED_TIME getThisUpdate() {
    return thisUpdate;
  }

  /**
   * Parametre ile verilen tarih değerinin bu güncellenemede yer alan thisUpdate
   * ve nextUpdate parametreleri ile uygun olup olmadığını belirler.
   */
  public void testDate(Date forThisDate) throws Exception {
    C_Logger.debug("OCSP GÖncelleme Zamanı < "
      + C_Util.getDateFormat().format(forThisDate) + " Olmalı");
    C_Logger.debug(C_Util.getDateFormat().format(thisUpdate.getValue())
      + " <? " + C_Util.getDateFormat().format(forThisDate));
    // A thisUpdate strictly after the given date throws, while equal times pass. With no
    // nextUpdate the check ends there; otherwise a nextUpdate strictly before the date throws.
    // Example: with thisUpdate 10:00 and nextUpdate 12:00, the dates 11:00 and 12:00 pass, but
    // 12:01 throws.
    if (thisUpdate.getValue().after(forThisDate)) {
      throw new Exception("Sistem Zamanindan Daha Sonra Olamaz.");
    }

    if (nextUpdate == null) {
      C_Logger.debug("OCSP İçerisinde Sonraki GÖncelleme(nextUpdate) Değeri Mevcut Değil.");
      return;
    }
    C_Logger.debug("nextUpdate Degeri : " + nextUpdate.getValue());
    if (nextUpdate.getValue().before(forThisDate)) {
      throw new Exception("Sistem Zamanından Daha Önce Olamaz.");
    }
    C_Logger.debug("Sistem Zamanından Daha Sonra...Ok");
  }

  @Override
  public void toXML(Node parentXML) {
    Element thisXML = createThisXML(parentXML);
    certID.toXML(thisXML);
    certStatus.toXML(thisXML);
    C_Util.createChild(thisXML, "BuGuncelleme").setTextContent(thisUpdate.toString());
    if (nextUpdate != null) {
      C_Util.createChild(thisXML, "SonrakiGuncelleme").setTextContent(nextUpdate.toString());
    }
    if (singleExtensions != null) {
      singleExtensions.toXML(thisXML);
    }
  }
}
