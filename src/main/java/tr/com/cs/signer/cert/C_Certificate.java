/*
 * Models an X.509 certificate parsed from a DER SEQUENCE of three children: the to-be-signed part,
 * the signature algorithm and the signature bit string. Given a date, it decides whether the
 * certificate can be used for signing or for verification. validForSign and validateForVerify walk
 * the chain the same way: they check the validity window, find the issuer (store first, else
 * online through the authority information access URL), verify the signature with the issuer's
 * key, check revocation, then recurse to the issuer until a trusted root. Revocation checks use a
 * signature's embedded references and values when given, else the shared OCSP and CRL stores. The
 * class also supplies property, XML and Swing dialog views.
 */
package tr.com.cs.signer.cert;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.attr.value.C_CertificateValues;
import tr.com.cs.signer.attr.value.C_CompleteCertificateRefs;
import tr.com.cs.signer.attr.value.C_CompleteRevocationRefs;
import tr.com.cs.signer.attr.value.C_RevocationValues;
import tr.com.cs.signer.cert.ext.C_AccessDescription;
import tr.com.cs.signer.cert.ext.C_DistributionPoint;
import tr.com.cs.signer.cert.ext.C_DistributionPointName;
import tr.com.cs.signer.cert.ext.C_PolicyInformation;
import tr.com.cs.signer.cert.ext.C_PolicyQualifierInfo;
import tr.com.cs.signer.cert.ext.C_QCStatement;
import tr.com.cs.signer.cert.ext.C_UserNotice;
import tr.com.cs.signer.cert.ext.T_AuthorityInformationAccess;
import tr.com.cs.signer.cert.ext.T_BasicConstraints;
import tr.com.cs.signer.cert.ext.T_CRLDistributionPoints;
import tr.com.cs.signer.cert.ext.T_CertificatePolicies;
import tr.com.cs.signer.cert.ext.T_ExtKeyUsage;
import tr.com.cs.signer.cert.ext.T_Extension;
import tr.com.cs.signer.cert.ext.T_KeyUsage;
import tr.com.cs.signer.cert.ext.T_QCProfile;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_GeneralName;
import tr.com.cs.signer.cms.C_GeneralNames;
import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.cms.C_RelativeDistinguishedName;
import tr.com.cs.signer.crl.C_CRLListID;
import tr.com.cs.signer.crl.C_CRLStore;
import tr.com.cs.signer.crl.C_CrlOcspRef;
import tr.com.cs.signer.crl.C_CrlValidatedID;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.der.T_GENERALIZED_TIME;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.ocsp.C_BasicOCSPResponse;
import tr.com.cs.signer.ocsp.C_OCSPStore;
import tr.com.cs.signer.ocsp.C_Ocsp;
import tr.com.cs.signer.ocsp.C_OcspIdentifier;
import tr.com.cs.signer.ocsp.C_OcspListID;
import tr.com.cs.signer.ocsp.C_OcspResponsesID;
import tr.com.cs.signer.ocsp.C_ResponderID;
import tr.com.cs.signer.ocsp.C_SingleResponse;
import tr.com.cs.signer.swing.C_LogPanel;
import tr.com.cs.signer.swing.C_PnlProperties;
import tr.com.cs.signer.swing.I_Screen;
import tr.com.cs.signer.swing.comps.C_Button;
import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;

public class C_Certificate extends C_DEREncodable implements I_Properties, I_Screen {

  public static String          BYPASS_CERTIFICATE_TEST  = "BYPASS_CERTIFICATE_TEST";
  /**
   * Property key read by validForSign: when its value is "true" (case-insensitive), the leaf
   * certificate gets an online OCSP query even after a successful CRL check.
   */
  public static String          OCSP_ALWAYS              = "OCSP_ALWAYS";
  /**
   * Property key read by controlOCSPStore; its default is "true", so a missing store entry falls
   * through to an online OCSP query unless the property is set otherwise.
   */
  public static String          controlOCSPStatusOnline  = "control.ocsp.status.online";

  /**
   * Opens the connection through C_Util and parses the response body with C_CertUtil.readFromIS;
   * getIssuerCertificateOnline calls it with the CA issuers URL.
   */
  public static C_Certificate downloadCertViaHttp(String httpAddress) throws Exception {
    URLConnection connection = C_Util.getURLConnection(httpAddress);
    InputStream httpIS = connection.getInputStream();
    return C_CertUtil.readFromIS(httpIS);
  }//downloadCertViaHttp

  C_AlgorithmIdentifier signatureAlgorithm;
  T_BITSTRING           signatureValue;
  /**
   * Plain flag set and read only through setSignerCert and isSignerCert; no check in this class
   * depends on it.
   */
  boolean signerCert = false;

  /**
   * Holds issuer, subject, serial number, validity and extensions; most getters below delegate to
   * it.
   */
  C_TBSCertificate tbsCertificate;

  /**
   * The asserts require a SEQUENCE with exactly three children, consumed in certificate order; the
   * cast requires the third child's value to be a bit string.
   */
  public C_Certificate(C_DERObject derObject) throws Exception {
    C_Logger.doAssert((derObject.getTagno() == SEQUENCE));
    C_Logger.doAssert(derObject.getChildren().size() == 3);
    Iterator<C_DERObject> it = derObject.getChildrenIt();
    this.tbsCertificate = new C_TBSCertificate(it.next());
    this.signatureAlgorithm = new C_AlgorithmIdentifier(it.next());
    this.signatureValue = (T_BITSTRING) it.next().getValue();
  }//C_Certificate(C_DERObject)

  /**
   * Leaves signatureAlgorithm and signatureValue null, so the setters must run before encodeDER,
   * getHash or any signature check.
   */
  public C_Certificate()    {
    this.tbsCertificate = new C_TBSCertificate();
  }//C_Certificate

  /**
   * Returns true only when the CRL lists this serial with a revocation date before forThisDate.
   * Every pass through the loop body returns or throws, so only the first validated ID is examined
   * and the final throw is reached only for an empty collection.
   */
  public boolean controlCRLRef(C_CRLListID crlids, C_RevocationValues revValues,
                               C_CertificateValues certValues, Date forThisDate)
                        throws Exception {
    //Simdilik Ilk bulundugu CRL icerisine bakmak yeterli.
    Collection<C_CrlValidatedID> crlValidatedIDs = crlids.getCrlValidatedIDs();
    C_CertificateList certificateList;
    for(C_CrlValidatedID crlValidatedID : crlValidatedIDs) {
      if (revValues != null) {
        //Verilen crl'i bul.
        C_Logger.info("Sertifika Iptal Bilgilerini Bulmak Icin 'Iptal Degerleri' Kullanilacak.");
        // The CRL found for the reference must have this certificate's issuer; otherwise every CRL
        // in the revocation values is scanned for one whose issuer matches, and the method throws
        // if none does.
        certificateList = revValues.getRevocationCRL(crlValidatedID);
        if (certificateList.getIssuer().compareTo(this.getIssuer()) != 0) {
          //Her seyin icinden bul!..
          boolean bulundu = false;
          for (C_CertificateList crl : revValues.getCrlVals()) {
            if (crl.getIssuer().compareTo(this.getIssuer()) == 0) {
              certificateList = crl;
              bulundu = true;
              break;
            }//if
          }//for
          if (!bulundu) {
            C_Logger.error("'Iptal Degerleri' içerisindeki SİL " + getSubjectName() +
                           " sertifikasına ait değil");
            throw new Exception("HATA!... 'Iptal Degerleri' içerisindeki SİL " +
                                getSubjectName() + " sertifikasına ait değil");
          }//if
        }//if
        //CRL ait oldugu kesin.
        //Imza-Zamanind'a bir next publish date olmasi gerekiyor.
        if (certificateList.getNextPublishDate().getValue().before(forThisDate)) {
          C_Logger.error("'Iptal Degerleri' içerisindeki SİL in 'Sonraki Yayın Zamanı' imza zamanından Önce");
          throw new Exception("HATA!... 'Iptal Degerleri' içerisindeki SİL in 'Sonraki Yayın Zamanı' imza zamanından Önce");
        }//if
      }//if
      else {
        C_Logger.error("Sertifika Iptal Bilgilerini Bulmak Icin 'Iptal Degerleri' Yok.");
        C_Logger.debug("Sistemde Yuklu Iptaller Icerisinde Aranacak.");
        // Without embedded revocation values, the CRL is looked up in the shared store by the
        // reference's CRL identifier.
        certificateList = C_CRLStore.getInstance().getCRLFor(crlValidatedID.getCrlIdentifier());
      }//else
      C_Logger.doAssert(certificateList != null);
      C_Logger.debug(certificateList.toString());
      // The CRL's own signature is checked against the supplied certificate values before its
      // entries are used; an exception from that check propagates to the caller.
      certificateList.isSignatureValid(certValues);
      C_Logger.debug("Sertifika Iptal Listesinde Mevcut mu?.");
      C_RevokedCertificate revoked = certificateList.isRevoked(getSerialNumber());
      if (revoked == null) {
        C_Logger.debug("Sertifika Iptal Listesinde Mevcut DEGIL.");
        return false;
      }//if
      //Listede bulunmus, Iptal tarihi imza zamanindan once mi sonra mi kontrolu
      if (revoked.revocationDate.getValue().before(forThisDate)) {
        C_Logger.info(getSubjectName() + "\tIptal Sertifika : " + getSubjectName() + ", Seri No - " + revoked.userCertificate.intValue() + ", Iptal Tarihi - " + revoked.revocationDate.toString());
        return true;
      }//if
      C_Logger.info("Sertifika SİL İçinde Mevcut Ancak Aranan Tarihten Sonra " +
                    "(İmza Zamanı : " + forThisDate.toString() + " < " +
                    "İptal Tarihi : " + revoked.revocationDate.toString() + ")");
      return false;
    }
    throw new Exception("Bu Noktaya Gelinmemesi Gerekir.");
  }//controlCRLRef

  /**
   * Returns true when an OCSP reference shows the certificate usable at forThisDate and false on a
   * digest mismatch, a bad response signature, a stale response or a non-good status. isInCRL
   * negates the result. References whose response does not cover this certificate are skipped; if
   * none covers it, the method throws, and isInCRL catches that and falls back to the CRL
   * references.
   */
  public boolean controlOCSPRef(C_OcspListID ocspids, Date forThisDate,
                                C_CompleteCertificateRefs certRefs,
                                C_CompleteRevocationRefs revRefs,
                                C_CertificateValues certValues,
                                C_RevocationValues revValues) throws Exception {

    C_BasicOCSPResponse basicOCSPResponse = null;
    try {
    incTabSpace();
    final Collection<C_OcspResponsesID> ocspResponses = ocspids.getOcspResponses();
    C_Logger.debug("'OCSP Iptal Referansi' Mevcut...Response Sayisi : " + ocspResponses.size() + " Adet");
    for(final C_OcspResponsesID ocspResponse : ocspResponses) {
      C_Logger.debug(ocspResponse.toString() + " Kontrol Ediliyor.");
      final C_OcspIdentifier ocspIdentifier = ocspResponse.getOcspIdentifier();
      final C_ResponderID ocspResponderID = ocspIdentifier.getOcspResponderID();
      final T_GENERALIZED_TIME ocspProducedAt = ocspIdentifier.getProducedAt();
      if (revValues != null) {
        //Verilen basicOCSPResponse'i bul.
        C_Logger.debug("Sertifika OCSP Bilgilerini Bulmak Icin 'Iptal Degerleri/Revocation Values' Kullanilacak.");
        // The response is matched by responder ID, producedAt time and the reference's hash,
        // either among the embedded revocation values or in the shared OCSP store.
        basicOCSPResponse = revValues.getRevocationOCSP(ocspResponderID,
                                                        ocspProducedAt,
                                                        ocspResponse.getOcspRepHash());
      }//if
      else {
        C_Logger.error("Sertifika Iptal Bilgilerini Bulmak Icin 'Iptal Degerleri' Yok.");
        C_Logger.debug("Sistemde Yuklu Iptaller Icerisinde Aranacak.");
        basicOCSPResponse = C_OCSPStore.getInstance().
            findOCSP(ocspResponderID, ocspProducedAt, ocspResponse.getOcspRepHash());
      }//else
      C_Logger.doAssert(basicOCSPResponse != null, " Aranan OCSP Degeri Bulunamadi.");
      C_Logger.debug("Bulunan basicOCSPResponse : " + basicOCSPResponse.toString());
      // The identifier rebuilt from the found response must compare equal to the one in the
      // reference, or the assert fails.
      C_Logger.doAssert(ocspIdentifier.compareTo(new C_OcspIdentifier(basicOCSPResponse)) == 0,
                        " Bulunan OCSPResponse Ile OCSPIdentifier Eslesti.");
      // The response's DER encoding is digested with SHA-1 unless the reference's hash names
      // another algorithm; a digest that differs from the stored one rejects the reference.
      if (ocspResponse.getOcspRepHash() != null) {
        C_AlgorithmIdentifier digestAlgoritm = new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA1);
        if (ocspResponse.getOcspRepHash().getOtherHash() != null)
          digestAlgoritm = ocspResponse.getOcspRepHash().getOtherHash().hashAlgorithm;
        final C_OtherHash otherHash = new C_OtherHash(digestAlgoritm,
                                                      new T_OCTETSTRING(C_Util.computeDigest(
            digestAlgoritm.getName(),
            basicOCSPResponse.encodeDER())));
        if (ocspResponse.getOcspRepHash().compareTo(otherHash) != 0) {
          C_Logger.error("HATA!... 'OCSP Referansı' ile 'OCSP Değeri' nin Özetleri EŞİT DEĞİL.");
          return false;
        }//if
      }//if
      C_Logger.debug("Bulunan OCSP nin Imzasi Kontrol Ediliyor.");
      try {
        // The response signature is verified as of its own producedAt time; any exception is
        // logged and turns into false instead of propagating.
        basicOCSPResponse.isSignatureValid(basicOCSPResponse.getTbsResponseData().getProducedAt().getValue(), null, null, null, null);
      }//try
      catch(Exception e) {
        C_Logger.error(e.getMessage());
        return false;
      }//catch
      C_Logger.debug("OCSP Cevabinda Sertifika Mevcut mu?.");
      final C_SingleResponse response = basicOCSPResponse.containsThisCert(this);
      if (response == null)
        continue;
      C_Logger.debug("OCSP Cevabinda Sertifika Bulundu.");
      // A revocation time after forThisDate still means the certificate was usable at that moment,
      // so this branch returns true.
      if (response.getCertStatus().isRevoked() && response.getCertStatus().getRevoked().getRevocationTime().getValue().after(forThisDate)) {
        C_Logger.debug("OCSP Cevabinda Sertifika Durumu (Good?): " + response.getCertStatus().isGood());
        C_Logger.info("OCSP Cevabinda sertifika İptal Edilmiş Ancak Aranan Tarihten Sonra " +
                      "(İmza Zamanı : " + forThisDate.toString() + " < " +
                      "İptal Zamanı : " + response.getCertStatus().getRevoked().getRevocationTime().getValue().toString() + ")");
        return true;
      }//if
      else if (response.getCertStatus().isGood() && (forThisDate.getTime() - basicOCSPResponse.getTbsResponseData().getProducedAt().getValue().getTime()) > 10000L) {
        C_Logger.debug("OCSP Cevabinda Sertifika Durumu (Good?): " + response.getCertStatus().isGood());
        C_Logger.error("OCSP Cevabının 'ProducedAt' Zamanı İmza Zamanından Önce " +
                       "(İmza Zamanı : " + forThisDate.toString() + " > " +
                       "ProducedAt Zamanı : " + basicOCSPResponse.getTbsResponseData().getProducedAt().getValue().toString() + ")");
        return false;
      }//else if
      else if (response.getNextUpdate() != null && response.getNextUpdate().getValue().before(forThisDate)) {
        C_Logger.error("OCSP Cevabının 'NextUpdate' Zamanı İmza Zamanından Önce " +
                       "(İmza Zamanı : " + forThisDate.toString() + " > " +
                       "NextUpdate Zamanı : " + response.getNextUpdate().getValue().toString() + ")");
        return false;
      }//else if
      else if (!response.getCertStatus().isGood()) {
        C_Logger.error("OCSP Cevabinda Sertifika Durumu (Good?): " + response.getCertStatus().isGood());
        return false;
      }//else if
      C_Logger.debug("OCSP Cevabinda Sertifika Durumu (Good?): " + response.getCertStatus().isGood());
      return true;
    }
    throw new Exception("OCSP Cevablarinda Sertifika BulunaMAdi.");
    }//try
    finally {
      decTabSpace();
    }//finally
  }//controlOCSPRef

  /**
   * Returns true for a good stored status or a revocation after forThisDate, and false otherwise.
   * With no stored response, a non-root certificate that has the OCSP-signing extended key usage
   * is queried online when the controlOCSPStatusOnline property allows it. In every other case it
   * throws, which isInCRL treats as a signal to use the CRL store.
   */
  public boolean controlOCSPStore(Date forThisDate) throws Exception {
    C_Logger.debug("SIL Kontrolu Icin 'OCSP Store' Kontrol ediliyor.");
    incTabSpace();
    final C_SingleResponse response = C_OCSPStore.getInstance().
        findOCSP(this, forThisDate);
    if (response != null) {
      C_Logger.debug("OCSP Cevabinda Sertifika Bulundu.");
      C_Logger.debug("OCSP Cevabinda Sertifika Durumu (Good?): " +
                     response.getCertStatus().isGood());
      if (response.getCertStatus().isRevoked() &&
          (response.getCertStatus().getRevoked().getRevocationTime().getValue().
           after(forThisDate))) {
        C_Logger.info("OCSP Cevabinda sertifika İptal Edilmiş Ancak Aranan Tarihten Sonra " +
                      "(İmza Zamanı : " + forThisDate.toString() + " < " +
                      "İptal Zamanı : " + response.getCertStatus().getRevoked().getRevocationTime().getValue().toString() + ")");
        decTabSpace();
        return true;
      }//if
      decTabSpace();
      return response.getCertStatus().isGood();
    }//if
    else if ( (!isRoot()) && hasOCSPSignExtension() && 
              (Boolean.parseBoolean(C_Properties.getProperty(controlOCSPStatusOnline, "true")))
            ) {
      C_Logger.warn("OCSP Deposunda uygun OCSP Bulunamadı.");
      C_Logger.debug("OCSP online sorgulanıyor.");
      // The indentation is undone before the online query because both return paths below leave
      // the method directly.
      decTabSpace();
      try {
        return isOCSPGood(forThisDate);
        }//try
        catch(Exception e){
          // An exception with exactly this message returns false; any other exception is logged
          // and replaced by a generic failure that isInCRL can catch.
          if(e.getMessage().equals("OCSP İmzası DOĞRULANAMADI.")){
            return false;
          }//if
          else {
           C_Logger.error("OCSP kontrolü sırasında hata oluştu : " +e.getMessage()); 
           throw new Exception("OCSP Kontrolü YapılAMAdı.");  
          }//else
        }//catch
    }//else if
    decTabSpace();
    C_Logger.warn("OCSP Kontrolü YapılAMAdı.");
    throw new Exception("OCSP Kontrolü YapılAMAdı.");
  }//controOCSPStore

  //C_DERObject.
  public byte[] encodeDER() throws Exception {
    // The three parts are written in certificate order and wrapped in a SEQUENCE tag, so getHash
    // and getOtherHash digest the complete certificate, not only the to-be-signed part.
    final ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
    baos.write(tbsCertificate.encodeDER());
    baos.write(signatureAlgorithm.encodeDER());
    baos.write(signatureValue.encodeDER());
    return TagWithSEQUENCE(baos.toByteArray());
  }//encodeDER

  /**
   * Compares the given certificate's OtherCertID (SHA-256 hash plus issuer and serial) with each
   * reference and returns its zero-based position, or -1 when no reference matches. For example, a
   * match on the third reference returns 2.
   */
  public int findReferenceIndexFor(C_Certificate cert, C_CompleteCertificateRefs certRefs) {
    int index = 0;
    final C_OtherCertID otherCertID = cert.getOtherCertID();
    for(final C_OtherCertID certRef : certRefs.getCertificateRefs()) {
      if(certRef.compareTo(otherCertID) == 0) {
        //Sertifikasinin Referansi bulundu.
        C_Logger.debug(otherCertID.toString() + " Sertifika Referanslari Icerisinde Bulundu.");
        return index;
      }//
      index++;
    }
    //Sertifikasinin Referansi Bulunamadi.
    C_Logger.debug(cert.getSubjectName() + " Sertifikasina Ait Referans Bulunamadi.");
    return -1;
  }//findReferenceIndexFor

  /**
   * Returns the first access location whose method string equals what and whose URI starts with
   * byProtocolString. A prefix of "http" also matches "https" locations. It throws when the
   * extension is absent or nothing matches.
   */
  public String getCACertAccess_URL(String byProtocolString,String what) throws Exception {
    T_AuthorityInformationAccess infoAccessPoint =
        (T_AuthorityInformationAccess) getExtension(T_Extension.PEAuthorityInfoAccess);
    if (infoAccessPoint != null) {
      Collection<C_AccessDescription> infoAccess = infoAccessPoint.getInfoAccess();
      for (C_AccessDescription accessDescription : infoAccess) {
        if (accessDescription.getAccessMethod().toString().equals(what)) {
          C_GeneralName accessLocation = accessDescription.getAccessLocation();
          String uriString = accessLocation.getNameString();
          if (uriString.startsWith(byProtocolString))
            return uriString;
        }//if
      }//for
    }//if
    else
      throw new Exception("Sertifika Otoritesine Erisim Icin Gerekli Olan " +
                          T_Extension.PEAuthorityInfoAccess +
                          " eklentisi MEVCUT Değil.");
    throw new Exception(byProtocolString + " Protokolu Ile Tanimlanmis Erisim Noktasi YOK.");
  }//getCACertAccess_URL

  /**
   * Unlike the access-URL lookups, a missing distribution point extension returns null instead of
   * throwing. Points without a name are skipped, and a full name yields its first general name
   * with the wanted prefix.
   */
  public String getCRL_URL(String byProtocolString) throws Exception {
    T_CRLDistributionPoints crlDistPoint = (T_CRLDistributionPoints) getExtension(T_Extension.CECRLDistributionPoints);
    if (crlDistPoint != null) {
      Collection<C_DistributionPoint> allDistpoints = crlDistPoint.getDistpoints();
      for (C_DistributionPoint dp : allDistpoints) {
        C_DistributionPointName distributionPointName = dp.getDistributionPoint();
        if (distributionPointName == null)
          continue;
        if (distributionPointName.getFullName() != null) {
          Collection<C_GeneralName> genNames = distributionPointName.getFullName().getGenNames();
          for (C_GeneralName generalName : genNames) {
            String uriString = generalName.getNameString();
            if (uriString.startsWith(byProtocolString))
              return uriString;
          }//for
        }//if
        else {
          // A name relative to the CRL issuer is appended to the CA issuers HTTP URL and returned
          // at once, so later distribution points are not examined.
          C_RelativeDistinguishedName nameRelativeToCRLIssuer = distributionPointName.getNameRelativeToCRLIssuer();
          String caAccessURL = getCACertAccess_URL("http",C_Ocsp.CAIssuers);
          return caAccessURL + nameRelativeToCRLIssuer.toString();
        }// else
      }//for
    }//if
    else {
      C_Logger.warn("SİL Dağıtım Noktası Uzantısı [" + T_Extension.CECRLDistributionPoints
                    + "] Mevcut DEĞİL.");
      return null;
    }//else
    // This is reached when the extension exists but no distribution point produced a matching
    // address.
    throw new Exception(byProtocolString + " protokolüne uygun SİL Dağıtım adresi bulunamadı.");
  }//getCRL_URL

  /**
   * Appends this certificate and then each issuer, so the list runs from leaf to root. Each step
   * may fetch an issuer online, and any lookup failure propagates with the list partly filled.
   */
  public void getCertPath(List<C_Certificate> certPathList) throws Exception {
    C_Logger.doAssert(certPathList!=null);
    certPathList.add(this);
    if (isRoot())
      return;
    getIssuerCert().getCertPath(certPathList);
  }//getCertPath

  /**
   * Returns null both when the certificate has no extensions and when the given ID is absent.
   */
  public T_Extension getExtension(String extnID) {
    if (tbsCertificate.extensions != null)
      return tbsCertificate.extensions.get(extnID);
    return null;
  }//getExtension

  public C_Extensions getExtensions() {
    return tbsCertificate.extensions;
  }//getExtensions

  public Date getFinishDate() {
    return tbsCertificate.validity.getNotAfter();
  }//getFinishDate

  /**
   * Digests the full DER encoding with the named algorithm. On any failure it prints the stack
   * trace and returns an empty array, so callers receive a zero-length hash instead of an
   * exception.
   */
  public byte[] getHash(String algorithmId) {
    try {
      return C_Util.computeDigest(algorithmId, encodeDER());
    }//try
    catch(Exception e) {
      e.printStackTrace();
    }//catch
    return new byte[0];
  }//getHash

  public C_Name getIssuer() {
    return tbsCertificate.issuer;
  }//getIssuer

  /**
   * The store is tried first. An issuer fetched online is also saved and added to the store by
   * getIssuerCertificateOnline, so a later call finds it there. Online failures propagate.
   */
  public C_Certificate getIssuerCert() throws Exception {
    //1- Store'dan al.
    C_Certificate issuerCertificate = C_CertStore.getInstance().getIssuerCertFromStore(this);
    if (issuerCertificate == null) {
      //2- Online sertifikayi elde edelim.
      try {
        incTabSpace();
        C_Logger.warn("Sertifika Otoritesinin [" + getIssuer().commonName() + "] Sertifikası Sistemde Yüklü Değil!...Online Alinacak");
        issuerCertificate = getIssuerCertificateOnline();
        C_Logger.debug("Sertifika Otoritesinin [" + getIssuer().commonName() + "] Sertifikası Alindi");
      }//try
      finally {
        decTabSpace();
      }//finally
    }//if
    return issuerCertificate;
  }//getIssuerCert()

  /**
   * When the signature carries certificate values, the issuer is taken only from them; the store
   * and the online fetch are not tried in that case.
   */
  public C_Certificate getIssuerCert(C_CertificateValues certValues) throws Exception {
    if (certValues==null) {
      C_Logger.debug("Sertifika Otoritesini Bulmak Icin 'Sertifika Referans' Olmadigi Icin Normal Procedure Uygulanacak.");
      return getIssuerCert();
    }//if
    C_Logger.debug("Imza Icerisinde 'Sertifika Degerleri' Oldugu Icin Buradan Bakilacak.");
    return certValues.getIssuerCertFor(this);
  }//getIssuerCert

  /**
   * Fetches the issuer from the CA issuers HTTP URL, then saves it to a file named after that URI
   * and adds it to the store before returning. Download or save failures are logged and rethrown
   * unchanged.
   */
  public C_Certificate getIssuerCertificateOnline() throws Exception {
    try {
      incTabSpace();
      final String uri;
      C_Logger.debug("Sertifika Otoritesinin Sertifikasını Çevrimiçi Olarak Al.");
      uri = getCACertAccess_URL("http",C_Ocsp.CAIssuers);
      try {
        final C_Certificate caCert = downloadCertViaHttp(uri);
        C_CertStore.getInstance().saveCertToFile(uri, caCert);
        C_CertStore.getInstance().addCert(caCert);
        return caCert;
      }//try
      catch(Exception e) {
        C_Logger.error("Sertifika Otoritesinin Sertifikasına Erişimde Problem Oluştu.");
        throw e;
      }//catch
    }//try
    finally {
      decTabSpace();
    }//finally
  }//getIssuerCertificateOnline

  //IssuerSerial alani icin.
  public C_IssuerSerial getIssuerSerial() {
    // Tag 4 selects the directoryName choice of the GeneralName type, which carries the issuer's
    // distinguished name.
    C_GeneralName generalName = new C_GeneralName(4, getIssuer());
    return new C_IssuerSerial(new C_GeneralNames(generalName), getSerialNumber());
  }//getIssuerSerial

  /**
   * Works like getCACertAccess_URL with the access method fixed to the OCSP identifier, and throws
   * in the same two cases.
   */
  public String getOCSP_URL(String byProtocolString) throws Exception {
    T_AuthorityInformationAccess authorityInformationAccess =
        (T_AuthorityInformationAccess) getExtension(T_Extension.PEAuthorityInfoAccess);
    if (authorityInformationAccess != null) {
      Collection<C_AccessDescription> infoAccess = authorityInformationAccess.getInfoAccess();
      for (C_AccessDescription accessDescription : infoAccess) {
        if (accessDescription.getAccessMethod().toString().equals(C_Ocsp.OCSP)) {
          C_GeneralName accessLocation = accessDescription.getAccessLocation();
          String uriString = accessLocation.getNameString();
          if (uriString.startsWith(byProtocolString))
            return uriString;
        }//if
      }//for
    }//if
    else
      throw new Exception("Sertifika Otoritesine Erisim Icin Gerekli Olan " +
                          T_Extension.PEAuthorityInfoAccess + " eklentisi MEVCUT Değil.");
    throw new Exception(byProtocolString + " OCSP Erişim Noktası Tanımlı Değil.");
  }//getOCSP_URL

  public C_OtherCertID getOtherCertID() {
    return new C_OtherCertID(getOtherHash(), getIssuerSerial());
  }//getOtherCertID

  public C_OtherHash getOtherHash() {
    // If getHash fails, this hash value is an empty octet string, so any reference comparison
    // built on it will not match.
    C_OtherHashAlgAndValue otherHashAlgAndValue = new C_OtherHashAlgAndValue(new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA256),
                                                                             new T_OCTETSTRING(getHash("SHA-256")));
    return new C_OtherHash(otherHashAlgAndValue);
  }//getOtherHash

  /**
   * Collects the to-be-signed properties plus the root flag, a base64 SHA-256 fingerprint, the
   * signature, the algorithm name and the XML form; show() displays this list in its property
   * panel.
   */
  public Collection<C_Pair<String, String>> getProperties() {
    Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
    properties.addAll(tbsCertificate.getProperties());
    properties.add(new C_Pair<String, String>("Kok (Root)", isRoot() ? "Evet" : "Hayır"));
    properties.add(new C_Pair<String, String>(
        "Sertifika Özet (b64)", "SHA256 - [" +
        C_Util.getBase64encoder().encode(getHash("SHA-256")) + "]"));
    properties.add(new C_Pair<String, String>("İmza Değeri", "[" +
                                              C_Util.getBase64encoder().encode(this.signatureValue.toByteArray()) + "]"));
    properties.add(new C_Pair<String, String>("İmza Algoritması", signatureAlgorithm.getName()));
    properties.add(new C_Pair<String, String>("XML Gosterim", xmlRep()));
    return properties;
  }//getProperties

  public PublicKey getPublicKey() throws Exception {
    return this.tbsCertificate.getSubjectPublicKey();
  }//getPublicKey

  public T_INTEGER getSerialNumber() {
    return tbsCertificate.serialNumber;
  }//getSerialNumber

  public C_AlgorithmIdentifier getSignatureAlgorithm() {
    return signatureAlgorithm;
  }//getSignatureAlgorithm

  public void setSignatureAlgorithm(C_AlgorithmIdentifier signatureAlgorithm) {
    this.signatureAlgorithm = signatureAlgorithm;
  }//setSignatureAlgorithm

  public T_BITSTRING getSignatureValue() {
    return signatureValue;
  }//getSignatureValue

  public void setSignatureValue(T_BITSTRING signatureVal) {
    this.signatureValue = signatureVal;
  }//setSignatureVal

  public Date getStartDate() {
    return tbsCertificate.validity.getNotBefore();
  }//getStartDate

  public C_Name getSubject() {
    return tbsCertificate.subject;
  }//getSubject

  public String getSubjectName() {
    // Falls back to the full distinguished name when the common name is blank after trimming; for
    // example, a common name of "  " yields the full name.
    if (tbsCertificate.subject.commonName().trim().equals(""))
      return tbsCertificate.subject.getFullName();
    return tbsCertificate.subject.commonName();
  }//getSubject

  public byte[] getSubjectPublicKeyDigest() throws NoSuchAlgorithmException {
    return this.tbsCertificate.getSubjectPublicKeyDigest();
  }//getSubjectPublicKeyDigest

  public C_TBSCertificate getTbsCertificate() {
    return tbsCertificate;
  }//getTbsCertificate

  public void setTbsCertificate(C_TBSCertificate tbsCertificate) {
    this.tbsCertificate = tbsCertificate;
  }//setTbsCertificate

  /**
   * Returns a user notice found among the certificate policy qualifiers, or null when the policies
   * extension is absent or no qualifier carries one.
   */
  public C_UserNotice getUserNotice() {
    T_CertificatePolicies certPolicies =
        (T_CertificatePolicies) getExtension(T_Extension.CECertificatePolicies);
    C_PolicyInformation inf;
    Collection<C_PolicyQualifierInfo> polyQualifiers;
    C_UserNotice userNotice = null;
    if (certPolicies == null)
      return userNotice;
    for (Iterator<C_PolicyInformation> infIt = certPolicies.getPolicyInfos().iterator();
         infIt.hasNext(); ) {
      inf = infIt.next();
      polyQualifiers = inf.getPolicyQualifiers();
      for (Iterator<C_PolicyQualifierInfo> polyQualifiersIt = polyQualifiers.iterator();
           polyQualifiersIt.hasNext(); ) {
        C_PolicyQualifierInfo policyQualifierInfo = polyQualifiersIt.next();
        if (policyQualifierInfo.getQualifier().getUserNotice() != null) {
          userNotice = policyQualifierInfo.getQualifier().getUserNotice();
          break;
        }//if
        if (userNotice != null)
          break;
      }//for
    }//for
    return userNotice;
  }//getUserNotice

  public T_INTEGER getVersion() {
    return tbsCertificate.getVersion();
  }//getVersion

  /**
   * Throws unless the QC profile extension exists and contains a statement with the KAMUSM_NSI
   * identifier.
   */
  public void has5070Extension() throws Exception {
    T_QCProfile qcProfile = (T_QCProfile) getExtension(T_Extension.PEQCProfile);
    if (qcProfile != null) {
      C_QCStatement statement = qcProfile.getQCStatement(T_Extension.KAMUSM_NSI);
      if (statement == null)
        throw new Exception("5070 Sayili Kanun Geregi Olan [2.16.792.1.61.0.1.5070.1.1] Uzantisi Mevcut DEGIL!...\n");
      C_Logger.info("5070 Sayili Kanun Geregi Olan [2.16.792.1.61.0.1.5070.1.1] Uzantisi Mevcut.");
    }//if
    else
      throw new Exception("5070 Sayili Kanun Geregi Olan [2.16.792.1.61.0.1.5070.1.1] Uzantisi Mevcut DEGIL!...\n");
  }//has5070Extension

  public void has5070UserNotice() throws Exception {
    // When C_Properties.isTestCertsValid is set, the notice text check is skipped entirely.
    if (C_Properties.isTestCertsValid) {
      return;
    }//if
    T_QCProfile qcProfile = (T_QCProfile) getExtension(T_Extension.PEQCProfile);
    C_QCStatement statement = qcProfile.getQCStatement(T_Extension.KAMUSM_NSI);
    if ((statement == null) && (getUserNotice() == null)) {
      throw new Exception("5070 Sayili Kanun Geregi Olan [Bu sertifika, 5070 sayılı Elektronik İmza Kanununa göre nitelikli elektronik sertifikadır.]" +
                          "  Mevcut DEGIL!...\n");
    }//if
    //Kullanici bildirimi olmayabilir; o durumda yalnizca QC beyanina bakilir.
    C_UserNotice userNotice = getUserNotice();
    // Texts are compared after lower-casing in the English locale and removing every character
    // outside [a-zA-Z0-9_]. Java's \w is ASCII-only here, so non-ASCII letters are dropped too;
    // for example, "A-b c!" becomes "abc". A missing user notice compares as "".
    String userNoticeText = (userNotice == null) ? "" :
        userNotice.getAsString().toLowerCase(Locale.ENGLISH).replaceAll("[^\\w]","");
    String notice5070 = statement.getAsString();
    // Drops everything from the last " - " onward; the statement text must contain that separator,
    // otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
    int index = notice5070.lastIndexOf(" - ");
    notice5070 = notice5070.substring(0, index);
    try {
      String expected1 =
          T_Extension.SERTIFIKA_ILKESI_1.toLowerCase(Locale.ENGLISH).replaceAll("[^\\w]","");
      String expected2 =
          T_Extension.SERTIFIKA_ILKESI_2.toLowerCase(Locale.ENGLISH).replaceAll("[^\\w]","");
      String qcText = notice5070.toLowerCase(Locale.ENGLISH).replaceAll("[^\\w]","");
      C_Logger.info("With encoding: " + Charset.defaultCharset().displayName() + "\n\t      1: '" + expected1 + "'\n\t      2: '" + expected2 +
                    "'\n\t Actual: '" + qcText + "''\n\t Actual: '" + userNoticeText + "'");
      // The check passes when either expected wording matches either the QC statement text or the
      // user notice text.
      if (expected1.equals(qcText) || expected1.equals(userNoticeText)) {
        C_Logger.debug("5070 Sayili Kanun Geregi Olan [Bu sertifika, 5070 sayılı Elektronik İmza Kanununa göre nitelikli elektronik sertifikadır.]" + " Mevcut.");
      }//if
      else if (expected2.equals(qcText) || expected2.equals(userNoticeText)) {
        C_Logger.debug("5070 Sayili Kanun Geregi Olan [Bu sertifika, 5070 sayili Elektronik Imza Kanununa göre olusturulmus " +
                       "nitelikli elektronik sertifikadir.]" + " Mevcut.");
      }//else if
      else {
        throw new Exception("5070 Sayili Kanun Geregi Olan [Bu sertifika, 5070 sayılı Elektronik İmza Kanununa göre nitelikli elektronik sertifikadır.]" +
                            "  Mevcut DEGIL!...\n");
      }//else
    }//try
    catch(Exception e) {
      throw new Exception("5070 Sayili Kanun Geregi Olan [Bu sertifika, 5070 sayılı Elektronik İmza" +
                          " Kanununa göre nitelikli elektronik sertifikadır.]" + "  Mevcut DEGIL!...\n", e);
    }//catch
  }//has5070UserNotice

  /**
   * Returns false when there is no extended key usage extension; otherwise it tests for the
   * KAMUSM_MUS purpose.
   */
  public boolean hasEStampExtension() throws Exception {
    T_ExtKeyUsage extKeyUsage =
        (T_ExtKeyUsage) getExtension(T_Extension.CEExtKeyUsage);
    if (extKeyUsage == null) {
      return false;
    }
    return extKeyUsage.contains(T_ExtKeyUsage.KAMUSM_MUS);
  }//hasEStampExtension

  /**
   * Mirrors has5070Extension but requires the ETSI QC compliance statement instead.
   */
  public void hasETSIComplianceExtension() throws Exception {
    T_QCProfile qcProfile = (T_QCProfile) getExtension(T_Extension.PEQCProfile);
    if (qcProfile != null) {
      C_QCStatement statement = qcProfile.getQCStatement(T_Extension.IDEtsiQcs_QcCompliance);
      if (statement == null)
        throw new Exception("ETSI Uyumluluk Geregi Olan [" + T_Extension.IDEtsiQcs_QcCompliance +
                            "] Uzantisi Mevcut DEGIL!...\n");
      C_Logger.debug("ETSI Uyumluluk Geregi Olan [" + T_Extension.IDEtsiQcs_QcCompliance + "] Uzantisi Mevcut.");
    }//if
    else
      throw new Exception("ETSI Uyumluluk Geregi Olan [" + T_Extension.IDEtsiQcs_QcCompliance +
                          "] Uzantisi Mevcut DEGIL!...\n");
  }//hasETSIComplianceExtension

  /**
   * Returns as soon as one policy identifier equals KAMUSMMMilke_1 and throws when none does.
   */
  public void hasKAMUSMMMilke1() throws Exception {
    T_CertificatePolicies certPolicies =
        (T_CertificatePolicies) getExtension(T_Extension.CECertificatePolicies);
    C_PolicyInformation inf;
    for (Iterator<C_PolicyInformation> infIt = certPolicies.getPolicyInfos().iterator();
         infIt.hasNext(); ) {
      inf = infIt.next();
      if (inf.getPolicyIdentifier().isEqual(T_Extension.KAMUSMMMilke_1)) {
        C_Logger.debug("E-Mühürün Geregi Olan [" + T_Extension.KAMUSMMMilke_1 + "] Politikasi Mevcut.");
        return;
      }//if
    }//for
    throw new Exception("E-Mühürün Geregi Olan [" + T_Extension.KAMUSMMMilke_1 + "] Politikasi Mevcut DEGIL!...\n");
  }//hasKAMUSMMMilke1

  /**
   * Only the extension's presence matters; its content is not read.
   */
  public boolean hasNoCheckOCSPExtension() {
    T_Extension ext = getExtension(T_Extension.CENoCheckOCSP);
    return (ext != null);
  }//hasNoCheckOCSPExtension

  public void hasNonRepudiation() throws Exception {
    T_KeyUsage keyUsage = (T_KeyUsage)this.getExtension(T_Extension.CEKeyUsage);
    // Index 1 of the key usage bits is nonRepudiation. An array shorter than 2, or a false bit,
    // throws; a null array passes the check.
    boolean[] usageValues = keyUsage.usageValues();
    if (usageValues != null && (usageValues.length < 2 || !usageValues[1]))
      throw new Exception(getSubjectName() + "\nSertifikanin Sayisal Imza Degerinin Inkar Edilemezlik Eklentisi YOK.");
    C_Logger.debug("Sayisal Imza  Degerinin Inkar Edilemezlik Eklentisi var.");
  }//hasNonRepudiation

  public boolean hasOCSPSignExtension() {
    T_ExtKeyUsage extKeyUsage =
        (T_ExtKeyUsage) getExtension(T_Extension.CEExtKeyUsage);
    if (extKeyUsage != null)
      return extKeyUsage.contains(T_ExtKeyUsage.OCSPSigning);
    return false;
  }//hasOCSPSignExtension

  public void hasSignExtension() throws Exception {
    T_KeyUsage keyUsage = (T_KeyUsage) this.getExtension(T_Extension.CEKeyUsage);
    // Index 0 of the key usage bits is digitalSignature; a null array passes the check without
    // error.
    boolean[] usageValues = keyUsage.usageValues();
    if (usageValues != null && !usageValues[0])
      throw new Exception(getSubjectName() + "\nSertifikanin Sayisal Imza Yetkisi YOK.");
    C_Logger.debug("Sayisal Imza Yetkisine Sahip.");
  }//hasSignExtension
  
  /**
   * Non-throwing form of the digitalSignature test: it returns false when the extension or its
   * bits are missing.
   */
  public boolean hasSignExtensionInfo() {
    T_KeyUsage keyUsage = (T_KeyUsage) this.getExtension(T_Extension.CEKeyUsage);
    boolean[] usageValues = (keyUsage==null) ? null : keyUsage.usageValues();
    return usageValues != null && usageValues[0];
    }

  public boolean hasTimeStampingExtension() {
    T_ExtKeyUsage keyUsage = (T_ExtKeyUsage) getExtension(T_Extension.CEExtKeyUsage);
    if ( (keyUsage != null) && keyUsage.contains(T_ExtKeyUsage.TimeStamping))
      return true;
    return false;
  }//hastimeStampingExtension

  /**
   * True only when a basic constraints extension exists and its CA flag is set.
   */
  public boolean isCA() {
    T_BasicConstraints bc = (T_BasicConstraints) this.getExtension(T_Extension.CEBasicConstraints);
    return ( (bc != null) && bc.getCA().isValue());
  }//isCA

  /**
   * Returns true when the certificate counts as revoked at forThisDate. Without revocation
   * references, roots and OCSP responders marked no-check are never revoked, and the
   * "bypass.CRL.check" property can skip the check. Otherwise the OCSP store is tried first
   * (negated), and any exception falls back to the CRL store with isForVerify set.
   */
  public boolean isInCRL(Date forThisDate,
                         C_CompleteCertificateRefs certRefs,
                         C_CompleteRevocationRefs   revRefs,
                         C_CertificateValues       certValues,
                         C_RevocationValues        revValues) throws Exception {
    if (revRefs == null) {
      if (isRoot())
        return false;
      if (hasOCSPSignExtension() && hasNoCheckOCSPExtension())
        return false;
      //Tum local merkezlere bakalim...
      String bypassCRLCheck = C_Properties.getProperty("bypass.CRL.check", "false");
      if ("true".equals(bypassCRLCheck)) {
        C_Logger.warn("SIL Kontrolu yapılmayacak (bypass.CRL.check == true).");
        return false;
      }//if
      
      C_Logger.debug("SIL Kontrolu Icin 'Iptal Referans' Olmadigi Icin Normal Procedure Uygulanacak.");
      try {
        return !controlOCSPStore(forThisDate);
      }//
      catch(Exception e) {
       return isInCRLStore(forThisDate, true);
      }//catch
    }//if
    else {
    //Iptal referanslari varsa once OCSP referanslarina, sonuc alinamazsa CRL referanslarina bakilir.
    try {
      C_Logger.info("[<<--SİL Kontrolü Yapılıyor.");
      incTabSpace();
      C_Logger.debug("Sertifika Iptal Kontrolu Icin 'Iptal Referanslari' Kullanilacak.");
      // The revocation reference is chosen by the certificate's position in the certificate
      // references. With three references, position 0 uses revocation ref 1 and position 2 (the
      // last) uses ref 2. A certificate not found gets -1 and so uses ref 0.
      final int certRefIndex = findReferenceIndexFor(this, certRefs);
      if (revRefs.size() < certRefIndex + 1) {
        C_Logger.error("'Complete Revocation Refs' EKSİK ya da HATALI.");
        throw new Exception("'Complete Revocation Refs' EKSİK ya da HATALI.");
      }//if
      final C_CrlOcspRef crlOcspRef = revRefs.getCrlOcspRef(certRefIndex ==
          (revRefs.size() - 1) ? certRefIndex : certRefIndex + 1);
      // OCSP references are preferred; an exception from controlOCSPRef is only logged, so the
      // code continues to the CRL references.
      if ( (crlOcspRef.getOcspids() != null) &&
          (crlOcspRef.getOcspids().getOcspResponses().size() > 0)) {
        try {
        return (! (controlOCSPRef(crlOcspRef.getOcspids(), forThisDate, certRefs,
                                  revRefs, certValues, revValues)));
        }//try
        catch(Exception e) {
          //Bu sertifikaya ait bir OCSP bulunamamis demektir. Bu yuzden CRL'e bakalim...
          C_Logger.error(e.getMessage());
        }//catch
      }//if
      if (crlOcspRef.getCrlids() != null) {
        return controlCRLRef(crlOcspRef.getCrlids(), revValues, certValues,
                             forThisDate);
      }//if
      C_Logger.debug("Bu Sertifika Icin Iptal Referansi Mevcut Degil...(CA?) :" + isCA());
      // With neither OCSP nor CRL references for this certificate, it is treated as not revoked.
      return false;
    }//try
    catch(final Exception e) {
      C_Logger.error(C_Logger.getMessage(e));
      decTabSpace();
      C_Logger.error("]>>--SİL Kontrolü YapılAMAdı.");
      throw e;
    }//catch
    finally {
      decTabSpace();
      C_Logger.info("]>>--SİL Kontrolü Yapıldı.");
    }//finally
    }//else
  }//isInCRL

  /**
   * Returns true when the store's CRL lists this serial with a revocation date before forThisDate.
   * The store lookup receives isForVerify, which also gates the follow-up check below. Any
   * exception is logged, the indentation undone and the exception rethrown.
   */
  public boolean isInCRLStore(Date forThisDate, boolean isForVerify) throws Exception {
    C_Logger.info("[<<--SİL Kontrolü Yapılıyor.");
    incTabSpace();
    try {
      C_CertificateList crl = C_CRLStore.getInstance().getCRLFor(
          this, forThisDate, isForVerify);
      C_RevokedCertificate revokedCertificate = crl.isRevoked(getSerialNumber());
      boolean retCode;
      if (revokedCertificate != null) {
        if (revokedCertificate.revocationDate.getValue().before(forThisDate)) {
          C_Logger.debug(getSubjectName() + "\tIptal Sertifika : " + getSubjectName() + ", Seri No - " + revokedCertificate.userCertificate.intValue() +
                          ", Iptal Tarihi - " +
                          revokedCertificate.revocationDate.toString());
          retCode = true;
        }//if
        else {
          C_Logger.debug("SİL İçerisinde Mevcut Ancak Aranan Tarihten Sonra.");
          retCode =  false;
        }//else
      }//if
      else {
        C_Logger.debug("SİL İçerisinde Mevcut Değil.");
        retCode =  false;
        // The next-CRL check runs only when "next.crl.validation.active" is "true", isForVerify is
        // set, the current time is more than one day after forThisDate, and the certificate is an
        // end-entity (no time stamping, not a CA, no OCSP signing). For example, with signing time
        // T and now at T plus 30 hours, the check runs.
        if ("true".equals(C_Properties.getProperty("next.crl.validation.active", "false"))) {
          Calendar cal = Calendar.getInstance();
          cal.setTime(forThisDate);
          cal.add(Calendar.DATE, 1);
          if ((new Date().after(cal.getTime())) && isForVerify) {
            if (!this.hasTimeStampingExtension() && !this.isCA() && !this.hasOCSPSignExtension()) {
              C_Logger.debug("[<<--Doğrulama için bir sonraki SİL Kontolü Yapılıyor.");
              incTabSpace();
              // A later CRL can list a revocation dated before forThisDate that the first CRL did
              // not yet contain; a null result leaves retCode false.
              C_CertificateList nextCRL = C_CRLStore.getInstance().getNextCRLFor(this, forThisDate);
              if (nextCRL != null) { 
                C_RevokedCertificate revokedCertificateNext = nextCRL.isRevoked(getSerialNumber());
                if (revokedCertificateNext != null) {
                  if (revokedCertificateNext.revocationDate.getValue().before(forThisDate)) {
                    C_Logger.debug(getSubjectName() + "\tIptal Sertifika : " + getSubjectName() + ", Seri No - " + revokedCertificateNext.userCertificate.intValue() +
                                    ", Iptal Tarihi - " +
                                    revokedCertificateNext.revocationDate.toString());
                    retCode = true;
                  }//if
                  else {
                    C_Logger.debug("SİL İçerisinde Mevcut Ancak Aranan Tarihten Sonra.");
                    retCode =  false;
                  }//else
                }//if
                else {
                  C_Logger.debug("SİL İçerisinde Mevcut Değil.");
                  retCode =  false;
                }//else
              }//if
              decTabSpace();
            }//if
          }//if
        }//if
      }//else
      decTabSpace();
      C_Logger.info("]>>--SİL Kontrolü Yapıldı.");    
      return retCode;
    }//try
    catch(final Exception e) {
      C_Logger.error(C_Logger.getMessage(e));
      decTabSpace();
      C_Logger.error("]>>--SİL Kontrolü YapılAMAdı.");
      throw e;
    }//catch
  }//isInCRLStore

  /**
   * E-stamp certificates need only the KAMUSMMMilke_1 policy. All others need the QC statement,
   * the ETSI compliance statement and the notice text, checked in that order. Each check throws on
   * failure.
   */
  public void isLegal() throws Exception {
    if (hasEStampExtension()) {
      C_Logger.debug("Bu sertifikada Genisletilmis Kullanim Alaninda " + T_ExtKeyUsage.KAMUSM_MUS +
                     " numaralı E-mühür adını verdiğimiz kullanım amacı mevcut.");
      hasKAMUSMMMilke1();
    }//if
    else {
      C_Logger.debug("Bu sertifikada Genisletilmis Kullanim Alaninda " + T_ExtKeyUsage.KAMUSM_MUS +
                     " numaralı E-mühür adını verdiğimiz kullanım amacı mevcut DEĞİL.");
      C_Logger.debug("5070 Sayili Kanun Geregi Olan ["+ T_Extension.KAMUSM_NSI +"] Uzantını Kontrol Ediyoruz.");
      this.has5070Extension();
      this.hasETSIComplianceExtension();
      this.has5070UserNotice();
    }//else
  }//isLegal

  /**
   * Queries the responder online through C_Ocsp.getOCSP. A revocation after forThisDate counts as
   * good, an unknown status throws, and a revocation on or before forThisDate returns false.
   */
  public boolean isOCSPGood(Date forThisDate) throws Exception {
    C_Logger.info("[<<--OCSP Kontrolu Yapiliyor.");
    incTabSpace();
    try {
      C_SingleResponse singleResponse = C_Ocsp.getOCSP(this, forThisDate);
      C_Logger.debug("OCSP Sonucu        : " + singleResponse.getStatusAsString());
      if (singleResponse.getCertStatus().isRevoked()
              && singleResponse.getCertStatus().getRevoked().getRevocationTime().getValue().after(forThisDate)) {
          C_Logger.info("OCSP Cevabinda sertifika İptal Edilmiş Ancak Aranan Tarihten Sonra "
                  + "(İmza Zamanı : " + forThisDate.toString() + " < " + "İptal Zamanı : "
                  + singleResponse.getCertStatus().getRevoked().getRevocationTime().getValue().toString() + ")");
          return true;
        }//if
      else if (singleResponse.getCertStatus().isUnknown())
          throw new Exception("OCSP Sonucu 'Bilinmiyor'");
      return singleResponse.getCertStatus().isGood();
      }//try
    finally {
      decTabSpace();
      C_Logger.info("]>>--OCSP Kontrolu Yapildi.");
      }//finally
      }//isOCSPGood

  public boolean isRoot() {
    // Self-issued test relying on C_Name equality; no signature or trust check happens here.
    return getSubject().equals(getIssuer());
  }//isRoot

  /**
   * Requires the outer signature algorithm to equal the signature field of the to-be-signed part.
   * It then verifies the to-be-signed DER encoding with a JCA Signature named by the algorithm's
   * OID string. It returns normally on success and throws on mismatch; for a root, the caller
   * passes the certificate itself.
   */
  public void isSignatureValid(C_Certificate issuerCert) throws Exception {
    C_Logger.debug("Sertifikanin İmzası Kontrol Ediliyor.");
    if (this.signatureAlgorithm.compareTo(this.tbsCertificate.signature) != 0)
      throw new Exception("Certificate SignAlg = IssuerSignAlg)");
    byte[] tbsCertificateDER = tbsCertificate.encodeDER();
    C_Logger.debug("\tVerify Algorithm    : " + signatureAlgorithm.getName());
    Signature signature = Signature.getInstance(signatureAlgorithm.getIdentifier().
        toString());
    signature.initVerify(issuerCert.getPublicKey());
    signature.update(tbsCertificateDER);
    boolean vResult = signature.verify(signatureValue.toByteArray());
    if (!vResult)
      throw new Exception("Sertifikanin Üzerindeki İmza HATALI.");
    C_Logger.info("Sertifikanin Üzerindeki İmza GEÇERLİ.");
  }//isSignatureValid

  public boolean isSignerCert() {
    return signerCert;
  }//isSignerCert

  public void setSignerCert(boolean signerCert) {
    this.signerCert = signerCert;
  }//setSignerCert

  /**
   * The period string is built only for the log messages; C_Validity.isDateInvalid makes the
   * decision.
   */
  public boolean isValidAt(Date date) {
    C_Validity valid = this.tbsCertificate.getValidity();
    String validityPeriod =
        "[" + C_Util.getDateFormat().format(valid.getNotBefore()) + " - " +
        C_Util.getDateFormat().format(valid.getNotAfter()) + "]";
    if (valid.isDateInvalid(date)) {
      C_Logger.error(C_Util.getDateFormat().format(date) + " Tarihinde GEÇERSİZ. " + validityPeriod);
      return false;
    }//if
    C_Logger.info(C_Util.getDateFormat().format(date) + " Tarihinde GEÇERLİ. " + validityPeriod);
    return true;
  }//isValidAt

  /**
   * Returns "" when the dialog is cancelled and returns a message instead of throwing, an error
   * text on failure. The stream is closed even when the write fails.
   */
  public String saveToFile() {
    try {
      File file = C_Util.fileDialog(false);
      if (file == null)
        return "";
      OutputStream fos;
      fos = new FileOutputStream(file);
      try {
        fos.write(encodeDER());
      }//try
      finally {
        fos.close();
      }//finally
      return getSubjectName() + "\n Sertifikası \n" + file.getAbsolutePath() +
          " Dosyaya Yazıldı.";
    }//try
    catch(Exception e) {
      return C_Logger.getMessage(e);
    }//catch
  }//saveToFile

  /**
   * Modal dialog sized to half the screen width and 70% of its height, so setVisible at the end
   * blocks until it is closed. Each check button swaps in a fresh log panel for its run and then
   * restores the previous one.
   */
  public void show() {
    C_Button validate = new C_Button("Geçerli?");
    C_Button ocsp = new C_Button("OCSP");
    C_Button exit = new C_Button("Çıkış");
    final JDialog dlgCert = new JDialog();
    dlgCert.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dlgCert.setLayout(new BorderLayout());
    dlgCert.setModal(true);
    dlgCert.setSize(new Dimension( (int) (screenSize.width * 0.50),
                                  (int) (screenSize.height * 0.70)));
    final C_PnlProperties certProperties = new C_PnlProperties(
        "Sertifika Sahibi : " + getSubjectName(), getProperties());
    final JScrollPane propScrollPane = new JScrollPane(certProperties);
    propScrollPane.getViewport().setViewPosition(new Point(0, 0));
    dlgCert.add(propScrollPane);
    C_Panel spanel = new C_Panel(new FlowLayout(FlowLayout.CENTER));
    spanel.add(validate);
    spanel.add(ocsp);
    spanel.add(exit);
    dlgCert.add(spanel, BorderLayout.SOUTH);
    C_KeyStore.placeToCenter(dlgCert);
    dlgCert.setTitle("Sertifika Görüntüleme");
    exit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dlgCert.dispose();
      }//actionPerformed

    });
    validate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        C_LogPanel logPanel = C_Logger.getLogPanel();
        C_Logger.setLogPanel(new C_LogPanel());
        // A new empty path makes this certificate the leaf, so leaf-only checks such as key usage
        // and the legal checks apply to it.
        boolean validForSign = C_Certificate.this.validForSign(new Date(), new LinkedList());
        C_Logger.showInfo("Sertifika Durumu : " + (validForSign ? "Geçerli" : "Geçersiz"));
        C_Logger.showLogPanel(null, "Sertifika Gecerlilik Log");
        C_Logger.setLogPanel(logPanel);
      }//actionPerformend
    });
    ocsp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        C_LogPanel logPanel = C_Logger.getLogPanel();
        try {
          C_Logger.setLogPanel(new C_LogPanel());
          boolean ocspr = C_Certificate.this.isOCSPGood(new Date());
          C_Logger.showInfo("Sertifika Durumu : " + ocspr);
          C_Logger.showLogPanel(null, "Sertifika OCSP Log");
          C_Logger.setLogPanel(logPanel);
        }//try
        catch(Exception e1) {
          // The window's log tab gets the log again after a failed query.
          C_Logger.setLogPanel(logPanel);
          C_Logger.showInfo(C_Logger.getMessage(e1));
        }//catch
      }//actionPerformend
    });
    dlgCert.setVisible(true);
  }//show

  /**
   * Checks only whether the subject is among the store's trusted roots; callers use it only when
   * isRoot is true.
   */
  public boolean testIfTrusted() {
    C_Logger.debug(getSubjectName() + " -> KÖK Sertifikadır.");
    if (C_CertStore.getInstance().isInTrustedRoots(getSubject())) {
      C_Logger.debug(getSubjectName() + " -> Güvenilir KÖK Sertifikalar İÇERİSİNDEDIR.");
      return true;
    }//if
    C_Logger.error(new Exception(getSubjectName() +
                                 " -> Güvenilir KÖK Sertifikalar İÇERİSİNDE DEĞIL!..." +
                                 "\nSertifika Geçerli DEĞİLDİR!..." +
                                 "İşlem Yapılamaz."));
    return false;
  }//testIfTrusted

  //Debender Icin.
  public String toString() {
    // Logs the computed key identifiers as a side effect; for a non-root this looks up the issuer
    // and may fetch it online. Exceptions are printed, and the inherited string is returned in any
    // case.
    try {
      if (!isRoot()) {
        C_Logger.debug("Authority Key Identifier computed : " +
                       C_Util.getBase64encoder().encode(getIssuerCert().getSubjectPublicKeyDigest()));
      }
      C_Logger.debug("Subject   Key Identifier computed : " +
                     C_Util.getBase64encoder().encode(getSubjectPublicKeyDigest()));
    }//try
    catch(Exception e) {
      e.printStackTrace();
    }
    return super.toString();
  }//toString

  /**
   * Child order is the root flag, the to-be-signed part, the algorithm and then the signature
   * value.
   */
  public void toXML(Node parentXML) {
    Element thisXML = createThisXML(parentXML);
    C_Util.createChild(thisXML, "Root").setTextContent(String.valueOf(isRoot()));
    this.tbsCertificate.toXML(thisXML, "TBSCertificate");
    this.signatureAlgorithm.toXML(thisXML);
    C_Util.createChild(thisXML, "İmzaDeğeri").setTextContent(this.signatureValue.toString());
  }//toXML

  public boolean validForSign(Date atDate) {
    // A fresh path list makes this certificate the leaf of the walk.
    return validForSign(atDate, new LinkedList());
  }//validForSign

  private boolean validForSign(Date atDate, List<C_Certificate> certPath) {
    // With the system property HSM_IMZA_TEST set to "true", every check is skipped and the
    // certificate is reported valid.
    if (System.getProperty("HSM_IMZA_TEST", "false").equals("true")){
      System.err.println("env variable HSM_IMZA_TEST = true, TEST ortami.");
      return true;
    } else {    
    C_Logger.debug(this.toString());
    // The path grows by one per level, so a size of 1 below identifies the leaf, the certificate
    // the walk started from.
    certPath.add(this);
    C_Logger.info("[<<--Sertifika : '" + getSubjectName() + "' Kontrol Ediliyor.");
    incTabSpace();
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    String atDateString = simpleDateFormat.format(atDate);    
    try {
      if (!isValidAt(atDate)) {
        C_Logger.error("Sertifika " + atDateString + "'de geçerli değil.");
        return false;
      }//if
      final C_Certificate issuerCert;
      if (isRoot()) {
        if (!testIfTrusted()) {
          C_Logger.error("Köke güvenilmiyor: " + getSubjectName());
          return false;
        }//if
        issuerCert = this;
      }//if
      else {
        try {
          issuerCert = getIssuerCert();
          C_Logger.debug("Sertifikanın Otoritesi [" + issuerCert.getSubjectName() +
                         "].");
        } catch (Throwable e) {
          C_Logger.error(getSubjectName() + " - "
                         + C_Logger.getMessage(e), e);
          return false;
        }//catch
      }//else
      // Records whether the CRL check could not be done; the OCSP decisions below depend on it.
      boolean badCRL;  
      try {
        this.isSignatureValid(issuerCert);
        badCRL=false;
      }catch (Throwable e) {
        C_Logger.error(getSubjectName() + " - " +
                       C_Logger.getMessage(e), e);
        return false;
      }//catch
        try {
          // isForVerify is false here, so the next-CRL follow-up in isInCRLStore never runs during
          // signing checks. A failed lookup sets badCRL instead of rejecting the certificate.
          if (this.isInCRLStore(atDate, false)) {
            C_Logger.error("Sertifika SİL İçerisinde Olduğu için Geçerli DEĞİLDİR.");
            return false;
          }//if
        }
        catch (Throwable e) {
          C_Logger.error(e);
          badCRL = true;
          C_Logger.error("Sertifika SİL Kontrolu Yapilamadi.");
        }//catch
      
        // Only the leaf, when it is neither root nor CA, must have digitalSignature, pass isLegal,
        // and have nonRepudiation unless it is an e-stamp certificate.
        if (certPath.size() == 1) {//Only test child cert
          if (!isRoot() && !isCA()) {
            try {
              this.hasSignExtension();
              this.isLegal();
              if (!hasEStampExtension()) {
                this.hasNonRepudiation();
              }
            }
            catch(Throwable e) {
              C_Logger.error(e);
              return false;
            }
          }//if
          // The leaf needs an online OCSP answer when its CRL check failed or OCSP_ALWAYS is
          // "true"; otherwise the CRL result stands.
          if ( !badCRL&& !(C_Properties.getProperty(OCSP_ALWAYS,"false").equalsIgnoreCase("true")) ){
            C_Logger.debug(getSubjectName() + " Sertifikasi icin OCSP istenmiyor(cssign.properties(ocsp_always)).");
            C_Logger.info(getSubjectName() + " SİL Sonucu Başarılı.");
          }//if
          else{
            try {
              if (!this.isOCSPGood(atDate)) {
                C_Logger.error(getSubjectName() +
                               " Sertifikanin Online Statu Sorgusu Olumsuz - "
                               + "Imzalama Yapilamaz.");
                return false;
              }
            }//try
            catch (Throwable e) {
              C_Logger.error(getSubjectName() + " Sertifikasi icin OCSP Sonucu Alinamadi. "
                             + C_Logger.getMessage(e), e); 
              return false;
            }//catch            
          }
        }//if
        else {
          // Issuer certificates are queried online only when their CRL check failed; a negative or
          // failed query rejects the chain.
          if(badCRL ){
            try {
              if (!isOCSPGood(atDate)){
                throw new Exception(getSubjectName() +
                                    " Sertifikanin Online Statu Sorgusu Olumsuz.\n "
                                    + "Imzalama Yapilamaz.");
              }
              C_Logger.info("OCSP Sonucu Olumlu.");
            }//try
            catch (Throwable e) {
              C_Logger.error(getSubjectName() + " Sertifikasi icin OCSP Sonucu Alinamadi. "
                             + C_Logger.getMessage(e), e);
              C_Logger.info(getSubjectName() + " Sertifikasi SİL Testi Başarısız.");
              C_Logger.error(getSubjectName() + " Sertifikasi GEÇERLİ DEĞİL.");
              return false;
            }//catch
          }//if
        }
      if (isRoot())
        return true;
      C_Logger.debug(getSubjectName() + " Sertifikasinin Üst Sertifika Kontrolü.");
      // Recurses upward with the same path list; the root case above ends the recursion.
      return issuerCert.validForSign(atDate, certPath);
    }//try
    catch(Throwable t) {
      C_Logger.error(t);
      throw new RuntimeException(t);
    }//catch
    finally {
      decTabSpace();
      C_Logger.info("]>>--Sertifika : '" + getSubjectName() + "' Kontrol Edildi.");
    }//finally
  }//else
  }//validForSign

  public I_DER_Tags.VALIDITY validateForVerify(Date atDate) throws Exception {
    // With all references null, revocation is checked against the shared OCSP and CRL stores.
    return validateForVerify(atDate, null, null, null, null);
  }//validForVerify

  /**
   * Returns INVALID for a date outside the validity window, an untrusted root, a bad signature or
   * a revoked certificate. It returns UNKNOWN when the issuer cannot be found or revocation cannot
   * be checked. Otherwise it returns the issuer's result. UNKNOWN and INVALID stop the walk, so
   * higher certificates are not checked.
   */
  public I_DER_Tags.VALIDITY validateForVerify(Date atDate,
                                    C_CompleteCertificateRefs certRefs,
                                    C_CompleteRevocationRefs   revRefs,
                                    C_CertificateValues       certValues,
                                    C_RevocationValues        revValues) {
    C_Logger.debug(this.toString());
    C_Logger.info("[<<--Sertifika : '" + getSubjectName() + "' Kontrol Ediliyor.");
    incTabSpace();
    try {
      if (!isValidAt(atDate))
        return INVALID;
      final C_Certificate issuerCert;
      if (isRoot()) {
        if (!testIfTrusted())
          return INVALID;
        issuerCert = this;
      }//if
      else {
        try {
          // The issuer comes from the embedded certificate values when they are given, else from
          // the store or online.
          issuerCert = getIssuerCert(certValues);
          C_Logger.debug("Sertifikanın Otoritesi [" + issuerCert.getSubjectName() +
                         "].");
        }//try
        catch(Exception e) {
          C_Logger.error(getSubjectName() + " - "
                         + C_Logger.getMessage(e));
          C_Logger.error(getSubjectName() + " - Durumu BILINMIYOR Olarak Devam Ediyoruz.");
          return UNKNOWN;
        }//catch
      }//else
      try {
        this.isSignatureValid(issuerCert);
      }//try
      catch(Exception e) {
        C_Logger.error(getSubjectName() + " - " +
                       C_Logger.getMessage(e));
        return INVALID;
      }//catch
      try {
        // Revocation uses the embedded references and values when present; any exception turns the
        // result into UNKNOWN instead of INVALID.
        if (this.isInCRL(atDate, certRefs, revRefs, certValues, revValues)) {
          C_Logger.error("Sertifika: '" + getSubjectName() + 
              "', İptal Kontrolü Başarılı Olmadığı için Geçerli DEĞİLDİR.");
          return INVALID;
        }//if
      }//try
      catch(Exception e) {
        C_Logger.error(C_Logger.getMessage(e));
        C_Logger.error("Sertifika SİL Kontrolu Yapilamadi.");
        C_Logger.error(getSubjectName() + " - Durumu BILINMIYOR Olarak Devam Ediyoruz.");
            return UNKNOWN;
      }//catch
      if (isRoot())
        return VALID;
      C_Logger.debug(getSubjectName() + " Sertifikasinin Üst Sertifika Kontrolü.");
      return issuerCert.validateForVerify(atDate, certRefs, revRefs, certValues,
                                          revValues);
    }//try
    finally {
      decTabSpace();
      C_Logger.info("]>>--Sertifika : '" + getSubjectName() + "' Kontrol Edildi.");
    }//finally
  }//validateForVerify
}//class
