/*
 * Reads a time stamp token. The superclass parses the CMS signed data, and the constructor decodes
 * its encapsulated content bytes into a TSTInfo holding the serial number, policy and generation
 * time. verify logs those fields and checks each signer info against the signed content, using the
 * token's own generation time as the date for certificate validity. getTimeStampSignerCertificate
 * and toString both expect a single signer.
 */
package tr.com.cs.signer.attr.value;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Date;

import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cms.C_EncapsulatedContentInfo;
import tr.com.cs.signer.cms.C_SignedDataContentInfo;
import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.ts.C_TSTInfo;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public final class C_TimeStampToken extends C_SignedDataContentInfo  {
   private String timeStampID;
   private C_TSTInfo tstInfo;
   
   public C_TimeStampToken(String timeStampId, C_DERObject contentInfoDER) throws Exception {
      super(contentInfoDER);
      timeStampID = timeStampId;
      C_EncapsulatedContentInfo encapInfo = getContent().getEncapContentInfo();
      ByteArrayInputStream bais = new ByteArrayInputStream(encapInfo.getEContentBytes());
      // The encapsulated content must decode to exactly one top-level DER object, the TSTInfo;
      // anything else fails the assertion.
      Collection<C_DERObject> derObjects = C_DERUtil.decode(bais);
      C_Logger.doAssert(derObjects.size() == 1);
      
      tstInfo = new C_TSTInfo(derObjects.iterator().next());
   }
   public T_OBJECTIDENTIFIER getContentType() {
      return contentType;
   }
   
   public String getTimeStampID() {
      return timeStampID;
   }
   
   public C_Certificate getTimeStampSignerCertificate() throws Exception{
      Collection<C_SignerInfo> signerInfos = getContent().getSignerInfos();
      // A token with zero or several signer infos fails this assertion rather than returning an
      // arbitrary certificate.
      C_Logger.doAssert(signerInfos.size() == 1);
      C_SignerInfo signerInfo = signerInfos.iterator().next();
      return signerInfo.getSigningCert();
   }   
   
   public C_TSTInfo getTstInfo() {
      return tstInfo;
   }

   public String toString(){
      // This string leaves out the signer name, and it is what gets returned when there is not
      // exactly one signer or when reading the signer's certificate throws.
      String retStr = "Seri No : " + tstInfo.getSerialNumber() + " - Zaman : " + tstInfo.getGenTime().toString();
      try {
         Collection<C_SignerInfo> signerInfos = getContent().getSignerInfos();
         if (signerInfos.size() == 1){
            C_SignerInfo signerInfo = signerInfos.iterator().next();
            retStr = signerInfo.getSigningCert().getSubjectName()
                     + " - Seri No : " + tstInfo.getSerialNumber()
                     + " - Zaman : " + tstInfo.getGenTime().toString();
         }
      }
      catch(Exception e){
         //imzaci alinamazsa sadece seri no ve zaman gosterilir
      }
      return retStr; 
   }
   
   public void toXML(Node parentXML){
      super.toXML(parentXML);
      // tstInfo is written under the first child of parentXML, after the superclass call has
      // written its own content.
      tstInfo.toXML(parentXML.getFirstChild());
   }
   
   public I_DER_Tags.VALIDITY verify(){
      // Stays UNKNOWN when there are no signer infos. Otherwise each pass overwrites it, so the
      // result is that of the last signer checked, and an exception sets that signer's result to
      // INVALID.
      I_DER_Tags.VALIDITY validity = UNKNOWN;
      C_Logger.info("İçerik Türü      : " + getContent().getEncapContentInfo().getName());
      C_Logger.debug("ZD Politika      : " + tstInfo.getPolicy().toString());
      C_Logger.info("ZD Serino        : " + tstInfo.getSerialNumber());
      C_Logger.info("ZD Uretim Zamani : " + tstInfo.getGenTime().toString());
      if (getContent().getSignerInfos().size() > 1){
         C_Logger.error("ZAMAN DAMGASINDA 1'DEN FAZLA IMZA OLMASI ILGINC.");
      }
      for (C_SignerInfo signerInfo : getContent().getSignerInfos()){
         try {
            incTabSpace();
            // The generation time, not the current time, is passed to signerInfo.verify as the
            // reference date.
            Date tsTime = tstInfo.getGenTime().getValue();
            C_Logger.debug("Zaman Damgasi Tarihi Sertifika Gecerliligi Icin Baz Alinacaktir. " + C_Util.getDateFormat().format(tsTime));
            validity = signerInfo.verify(getContent(), tsTime);
         }
         catch(Exception e){
            C_Logger.error(C_Logger.getMessage(e));
            validity = INVALID;
         }
         finally {
            // Runs even when verification throws, so each incTabSpace is matched by a decTabSpace.
            decTabSpace();
         }
      }
      return validity;
   } 
}
