/*
 * Shows one CMS signer in the tree and runs the commands a user picks for it. The constructor
 * builds a subtree from the C_SignerInfo: a signed and an unsigned attributes node, with counter
 * signatures, timestamp tokens, certificate data and revocation data placed under the unsigned
 * one. addPopupItems chooses the menu from where the node sits in the tree. process then acts on
 * the same C_SignerInfo and the signed data of cmsNode, and after a conversion it replaces this
 * node with a freshly built one.
 */
package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import tr.com.cs.signer.attr.value.C_CounterSignature;
import tr.com.cs.signer.attr.value.C_RevocationValues;
import tr.com.cs.signer.attr.value.C_TimeStampToken;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cert.C_KeyStore;
import tr.com.cs.signer.cert.C_OtherCertID;
import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.crl.C_CrlOcspRef;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.ocsp.C_BasicOCSPResponse;
import tr.com.cs.signer.swing.comps.C_MenuItem;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;

public class C_SignerNode extends C_Node {

   /**
    * CMS node whose signed data is passed to verify, to counter-signing and to archive conversion;
    * counter signer children built in the constructor are given the same node.
    */
   private C_CmsNode cmsNode;

   private C_AttributesNode signedAttrsNode;

   private C_SignerInfo signerInfo;

   /**
    * Holds every item built from unsigned attributes in the constructor, and the counter signers
    * that process adds later.
    */
   private C_AttributesNode unsignedAttrsNode;

   public C_SignerNode(C_SignerInfo signerInfo, C_CmsNode cmsNode) {

      // The tree label is the subject name of the signing certificate, so the signer info must
      // have a signing certificate.
      super(signerInfo.getSigningCert().getSubjectName());

      this.signerInfo = signerInfo;
      this.cmsNode = cmsNode;

      signedAttrsNode = new C_AttributesNode(signerInfo, true);
      unsignedAttrsNode = new C_AttributesNode(signerInfo, false);

      // These two are this node's only children; everything else built below goes inside
      // unsignedAttrsNode.
      add(signedAttrsNode);
      add(unsignedAttrsNode);

      // counter signatures
      Collection<C_CounterSignature> counterSignatures = this.signerInfo.getCounterSignatures();
      Iterator<C_CounterSignature> iterator = counterSignatures.iterator();
      while (iterator.hasNext()) {
         unsignedAttrsNode.add(new C_CounterSignerNode(iterator.next(),this.cmsNode));
      }
      
      // SignatureTimeStamp varsa
      Collection<C_TimeStampToken> signatureTSTokens = this.signerInfo.getTimeStampTokens();
      for (C_TimeStampToken signatureTSToken : signatureTSTokens) {
         // Each timestamp token becomes a CMS subtree of its own, so the signers inside it get the
         // restricted timestamp menu in addPopupItems.
         unsignedAttrsNode.add(new C_TSCmsNode(signatureTSToken));
      }
      
      // certificate references
      Collection<C_OtherCertID> certificateRefs = this.signerInfo.getCertificateRefs();
      // This group and the ones below are created only when their list is non-empty, so a missing
      // attribute leaves no empty heading.
      if(certificateRefs.size() > 0) {
         C_Node certRefsNode = new C_Node("Sertifika Referansları");
         for (C_OtherCertID certificateRef : certificateRefs) {
            certRefsNode.add(new C_CertRefNode(certificateRef));
         }
         
         unsignedAttrsNode.add(certRefsNode);
      }
      
      // certificate values
      Collection<C_Certificate> certificateValues = this.signerInfo.getCertificateValues();
      if(certificateValues.size() > 0) {
         C_Node certValuesNode = new C_Node("Sertifika Değerleri");
         for (C_Certificate cert : certificateValues) {
            certValuesNode.add(new C_CertValueNode(cert));
         }
         
         unsignedAttrsNode.add(certValuesNode);
      }
      
      // certificate revocation references
      if(this.signerInfo.getRevocationRefs().size() > 0) {
         C_Node revRefsNode = new C_Node("İptal Referansları");
         unsignedAttrsNode.add(revRefsNode);
         
         // Each reference adds one child for each part present: a reference with both CRL and OCSP
         // ids gives two children, and one with only other revocation info gives one.
         for (C_CrlOcspRef crlOcspRef : this.signerInfo.getRevocationRefs()) {
            boolean added = false;
            if(crlOcspRef.getCrlids() != null) {
               revRefsNode.add(new C_CRLRefNode(crlOcspRef.getCrlids()));
               added = true;
            }
            if(crlOcspRef.getOcspids() != null) {
               revRefsNode.add(new C_OCSPRefNode(crlOcspRef.getOcspids()));
               added = true;
            }
            if(crlOcspRef.getOtherRev() != null) {
               revRefsNode.add(new C_Node(crlOcspRef.getOtherRev().toString()));
               added = true;
            }
            // A reference with none of the three parts gets a "-" placeholder, so each reference
            // shows at least one row.
            if(!added) revRefsNode.add(new C_Node("-"));
         }
      }
      
      // certificate revocation values
      if(this.signerInfo.getRevocationValues().size() > 0) {
         C_Node revValuesNode = new C_Node("İptal Değerleri");
         unsignedAttrsNode.add(revValuesNode);
         
         // Values get no placeholder: a null CRL or OCSP list is skipped, and each CRL and each
         // OCSP response gets its own child, so an entry with two CRLs and one OCSP response adds
         // three.
         for (C_RevocationValues crlOcspVal : this.signerInfo.getRevocationValues()) {
            if(crlOcspVal.getCrlVals() != null) {
               for (C_CertificateList crlVal : crlOcspVal.getCrlVals()) { 
                  revValuesNode.add(new C_CRLValueNode(crlVal));
               }
            }
            if(crlOcspVal.getOcspVals() != null) {
               for (C_BasicOCSPResponse ocspVal : crlOcspVal.getOcspVals()) {
                  revValuesNode.add(new C_OCSPValueNode(ocspVal));
               }
            }
            if(crlOcspVal.getOtherRevVals() != null) {
               revValuesNode.add(new C_Node(crlOcspVal.getOtherRevVals().toString()));
            }
         }
      }
      
   }

   public void addPopupItems(JPopupMenu popupMenu, ActionListener listener) {

      // ortak işlemler
      
      popupMenu.add(new C_MenuItem("İmzayı Doğrula", I_NodeNames.NODE.VERIFY, listener));

      // The direct parent is only a grouping node, so the grandparent decides the menu; if it
      // matches none of the three types below, only verification is offered.
      C_Node node = (C_Node) getParent().getParent();

      // Timestamp içindeki imzacı üzerinde yapılabilecekler
      if (node instanceof C_TSCmsNode) {
         return;
      }

      // counter signature üzerinde yapılabilecekler
      if (node instanceof C_SignerNode) {

         popupMenu.add(new C_MenuItem("Seri İmza At", I_NodeNames.NODE.SIGNSERIAL, listener));

         return;
      }

      // Normal iÇindeki imzacı üzerinde yapılabilecekler
      if (node instanceof C_CmsNode) {
         // Only signers placed directly under an ordinary CMS node get the conversion commands.
         popupMenu.add(new C_MenuItem("Seri İmza At", I_NodeNames.NODE.SIGNSERIAL, listener));
         
         popupMenu.add(new JSeparator());
         
         popupMenu.add(new C_MenuItem("İmzayı ES-T'ye çevir", I_NodeNames.NODE.TOEST, listener));
         popupMenu.add(new C_MenuItem("İmzayı ES-C'ye çevir", I_NodeNames.NODE.TOESC, listener));
         popupMenu.add(new C_MenuItem("İmzayı ES-X-Type-1'e çevir", I_NodeNames.NODE.TOESXTYPE1, listener));
         popupMenu.add(new C_MenuItem("İmzayı ES-X-Type-2'ye çevir", I_NodeNames.NODE.TOESXTYPE2, listener));
         popupMenu.add(new C_MenuItem("İmzayı ES-XLong'a çevir", I_NodeNames.NODE.TOESXLONG, listener));
         popupMenu.add(new C_MenuItem("İmzayı Arşiv'e çevir", I_NodeNames.NODE.TOARCHIVE, listener));
         
         return;
      }

   }

   public C_CmsNode getCmsNode() {
      return cmsNode;
   }

   public Collection<C_Pair<String, String>> getProperties() {
      return signerInfo.getProperties();
   }

   public C_SignerInfo getSignerInfo() {
      return signerInfo;
   }

   public String process(String command) {
      try {
         if (command.equals(I_NodeNames.NODE.SIGNSERIAL.toString())) {

            C_Pair<C_Certificate, PrivateKey> ckPair = new C_Pair<C_Certificate, PrivateKey>();
            // getCertAndKey fills ckPair with the certificate and private key, and the provider of
            // the key store it returns is used for the signature.
            KeyStore keyStore = C_KeyStore.getCertAndKey(ckPair);

            C_CounterSignature counterSignature = signerInfo.addCounterSignature(
                  keyStore.getProvider(), cmsNode.getSignedData(), ckPair.first, ckPair.second, null);
            // The new counter signer is appended to the existing unsigned attributes node instead
            // of rebuilding this node, and the parent CMS node is refreshed afterwards.
            C_CounterSignerNode counterSignNode = new C_CounterSignerNode(counterSignature,getParentCmsNode());
            unsignedAttrsNode.add(counterSignNode);
            
            getParentCmsNode().refresh();
            
            return "Seri İmza Eklendi.";
         }

         if (command.equals(I_NodeNames.NODE.VERIFY.toString())) {
            I_DER_Tags.VALIDITY verify = signerInfo.verify(cmsNode.getSignedData());
            return "İmza Durumu : " + C_DEREncodable.toStr(verify);
         }
         
         if (command.equals(I_NodeNames.NODE.TOEST.toString())) {
            // Every conversion follows the same steps: it changes the C_SignerInfo in place,
            // removes this node from its parent, and adds a new C_SignerNode built from the same
            // signer info and cmsNode, so the rebuilt subtree shows the new attributes; this node
            // is out of the tree after remove.
            signerInfo.convert_EST();
            C_Node parentNode = (C_Node)this.getParent();
            parentNode.remove(this);
            parentNode.add(new C_SignerNode(this.signerInfo, this.cmsNode));
            return "İmza ES-T'ye çevrildi/Kontrol Edildi.";
         }
         
         if (command.equals(I_NodeNames.NODE.TOESC.toString())) {
            signerInfo.convert_ESC();
            C_Node parentNode = (C_Node)this.getParent();
            parentNode.remove(this);
            parentNode.add(new C_SignerNode(this.signerInfo, this.cmsNode));
            return "İmza ES-C'ye çevrildi/Kontrol Edildi.";
         }

         if (command.equals(I_NodeNames.NODE.TOESXTYPE1.toString())) {
            signerInfo.convert_ESX_Type_1();
            C_Node parentNode = (C_Node)this.getParent();
            parentNode.remove(this);
            parentNode.add(new C_SignerNode(this.signerInfo, this.cmsNode));
            return "İmza ES-X-Type-1'e çevrildi/Kontrol Edildi.";
         }
         
         if (command.equals(I_NodeNames.NODE.TOESXTYPE2.toString())) {
            signerInfo.convert_ESX_Type_2();
            C_Node parentNode = (C_Node)this.getParent();
            parentNode.remove(this);
            parentNode.add(new C_SignerNode(this.signerInfo, this.cmsNode));
            return "İmza ES-X-Type-2'ye çevrildi/Kontrol Edildi.";
         }
         
         if (command.equals(I_NodeNames.NODE.TOESXLONG.toString())) {
            signerInfo.convert_ESXLong();
            C_Node parentNode = (C_Node)this.getParent();
            parentNode.remove(this);
            parentNode.add(new C_SignerNode(this.signerInfo, this.cmsNode));
            return "İmza ES-XLong'a çevrildi/Kontrol Edildi.";
         }
         
         if (command.equals(I_NodeNames.NODE.TOARCHIVE.toString())) {
            // Of the conversions, only the archive one needs the signed data of cmsNode.
            signerInfo.convert_Archive(this.cmsNode.getSignedData());
            C_Node parentNode = (C_Node)this.getParent();
            parentNode.remove(this);
            parentNode.add(new C_SignerNode(this.signerInfo, this.cmsNode));
            return "İmza Arşiv'e çevrildi/Kontrol Edildi.";
         }
         
         // An unrecognised command comes back wrapped in question marks instead of raising an
         // error.
         return "?" + command + "?";
      } catch (Exception e) {
         C_Logger.error(e);

         return C_Logger.getMessage(e);
      }

   }

}
