package tr.com.cs.signer.util;

import java.io.File;
import java.io.OutputStream;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.type.T_ContentType;
import tr.com.cs.signer.attr.type.T_MessageDigest;
import tr.com.cs.signer.attr.type.T_SigningCertificate;
import tr.com.cs.signer.attr.type.T_SigningTime;
import tr.com.cs.signer.attr.value.C_ESSSigningCertificate;
import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cert.C_ESSCertID;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_EncapsulatedContentInfo;
import tr.com.cs.signer.cms.C_SignedData;
import tr.com.cs.signer.cms.C_SignedDataContentInfo;
import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.der.T_OCTETSTRING;

/**
 * C_RemoteSigner, herhangi bir sertifika saklama cihazına yönlendirilmeyen
 * imzalayıcı sınıftır. İmzalanacak veriyi dışarı verir, dışarıda üretilen
 * imza değerini alıp CMS yapısına ekler.
 */
public class C_RemoteSigner implements I_DER_Tags {
    private Map<C_AlgorithmIdentifier, byte[]> messageDigests;
    private Map<Integer, byte[]> signedBytes = new TreeMap<Integer, byte[]>();
    private C_SignedData signedData;
    private Map<Integer, C_Certificate> signerCerts = new TreeMap<Integer, C_Certificate>();
    private Map<Integer, C_SignerInfo> signerInfos = new TreeMap<Integer, C_SignerInfo>();
    private Integer signerNo = new Integer(0);

    /**
     * Verilen dosyanın içeriğini imzalanacak veri olarak kullanan bir
     * SignedData oluşturur.
     *
     * @param tbsFile imzalanmasını istediğiniz verinin(TBS) dosya olarak adını alır
     */
    public C_RemoteSigner(String tbsFile) {
        signedData = new C_SignedData(new C_EncapsulatedContentInfo(new File(tbsFile)));
    }
  
    /**
     * Verilen byte dizisini imzalanacak veri olarak kullanan bir SignedData
     * oluşturur.
     * @param tbsBytes imza işlemi yapılacak olan verinin byte cinsinden değerlerini
     * içeren byte dizisini alıyor.
     */
    public C_RemoteSigner(byte[] tbsBytes) {
        signedData = new C_SignedData(new C_EncapsulatedContentInfo(tbsBytes));
    }
  
    /**
     * Verilen CRL'i SignedData'ya ekler.
     *
     * @param certList tanıtmak istediğiniz CRL listesini C_CertificateList cinsinden alıyor
     */
    public void addCRL(C_CertificateList certList) {
        signedData.addCrls(certList);
    }
  
    /**
     * Verilen sertifikayı SignedData'ya ekler.
     * @param cert eklenecek sertifika
     * @throws java.lang.Exception
     */
    public void addCert(C_Certificate cert) throws Exception {
        signedData.addCertificate(cert, new Date());
    }

    public byte[] getCMS() throws Exception {
        C_SignedDataContentInfo contentInfo = new C_SignedDataContentInfo(signedData);
        return contentInfo.encodeDER();
    }

    /**
     * İmzalanacak verinin verilen algoritma ile hesaplanmış özetini döner.
     * Algoritma SignedData'da yoksa eklenir ve özetler yeniden hesaplanır.
     * @param algorithmOID özet algoritmasının OID'i
     * @return verinin özeti
     * @throws Exception
     */
    public byte[] getDigestForAlgorithm(String algorithmOID) throws Exception {
        C_AlgorithmIdentifier algorithmIdentifier =
                new C_AlgorithmIdentifier(algorithmOID);
        if (signedData.isDigestAlgorithmExist(algorithmOID)) {
            if (messageDigests == null) {
                messageDigests = signedData.computeMessageDigests();
            }
        } else {
            signedData.addDigestAlgorithm(algorithmIdentifier);
            messageDigests = signedData.computeMessageDigests();
        }
        return messageDigests.get(algorithmIdentifier);
    }

    private byte[] getSHA1Digest() throws Exception {
        return getDigestForAlgorithm(C_AlgorithmIdentifier.idSHA1);
    }

    /**
     * İmzalama işlemini doğrudan yapmak yerine imza atılacak veriyi döner.
     * İmzalama işlemi dışarıdan yapılabilen uygulamalarda kullanılır.
     * @param jCert imzalayacak sertifika
     * @return imzalayıcı numarası ve imzalanacak veri
     * @throws Exception
     * @see tr.com.cs.signer.cert.C_Certificate
     */
    public C_Pair<Integer, byte[]> getTbsData(X509Certificate jCert) throws Exception {
        C_Certificate cert = C_CertUtil.readFromIS(new C_BAIS(jCert.getEncoded()));
        return getTbsData(cert);
    }
  
    /**
     * Ek imzalı attribute olmadan imza atılacak veriyi hazırlar.
     * @param cert imza atılacağı belirlenecek olan sertifika
     * @return imzalayıcı numarası ve imzalanacak veri
     * @throws java.lang.Exception
     */
    public C_Pair<Integer, byte[]> getTbsData(C_Certificate cert) throws Exception {
        return getTbsData(cert, null);
    }
  
    
    /**
     * Verilen sertifika için bir SignerInfo oluşturur, imzalı attribute'ları
     * (ve seçimsel olarak gönderilen attribute'ları) ekler ve imzalanacak
     * DER kodlu veriyi kaydedip döner.
     * @param cert bu metottada gönderilen sertifika imza işlemi yapılacak olan sertifikadır.
     * @param attributes seçimsel olarak eklenecek imzalı attribute'lar, null olabilir.
     * @return imzalayıcı numarası ve imzalanacak veri
     * @throws java.lang.Exception
     */
    public C_Pair<Integer, byte[]> getTbsData(C_Certificate cert,
            Collection<T_Attribute> attributes) throws Exception {
        C_SignerInfo signerInfo = new C_SignerInfo(cert);
        signerInfo.setDigestAlgorithm(C_AlgorithmIdentifier.createAlgorithm(C_Properties.hashAlgoritm));
        C_Logger.debug("Set Digest Algorithm   : " + C_Properties.hashAlgoritm);
        T_ContentType ctAttr = new T_ContentType(signedData.getEncapContentInfo().getContentType());
        signerInfo.addAttribute(ctAttr, C_SignerInfo.ATTR_SIGNED);
        if ("true".equals(C_Properties.getProperty("addSigningTime", "true"))) {
            T_SigningTime stAttr = new T_SigningTime();
            signerInfo.addAttribute(stAttr, C_SignerInfo.ATTR_SIGNED);
        }
        T_MessageDigest mdAttr = new T_MessageDigest(
                getDigestForAlgorithm(signerInfo.getDigestAlgorithm().getIdentifier().toString()));
        signerInfo.addAttribute(mdAttr, C_SignerInfo.ATTR_SIGNED);
        C_ESSSigningCertificate essSignCert = new C_ESSSigningCertificate(new C_ESSCertID(cert));
        T_SigningCertificate scAttr = new T_SigningCertificate(essSignCert);
        signerInfo.addAttribute(scAttr, C_SignerInfo.ATTR_SIGNED);
        
        if (attributes != null) {
            for (T_Attribute attr : attributes) {
                signerInfo.addAttribute(attr);
            }
        }
        signerInfo.setSignatureAlgorithm(new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idRSAEncryption));
        C_Logger.debug("Set Signature Algorithm: RSA 1.2.840.113549.1.1.1");
        C_Logger.debug("Sign Using             : signedAttributes");
        // encode contents
        C_BAOS tmp = new C_BAOS();
        for (T_Attribute attribute : signerInfo.getSignedAttrs()) {
            tmp.write(attribute.encodeDER());
        }
        
        // universal, constructed SET
        byte[] tbsDerBytes = C_DERUtil.encode(UNIVERSAL, CONSTRUCTED,
                SET, tmp.toByteArray());
        // register signer info
        signerNo = new Integer(signerNo.intValue() + 1);
        signerInfos.put(signerNo, signerInfo);
        // register certificate
        signerCerts.put(signerNo, cert);
        // register signedBytes
        signedBytes.put(signerNo, tbsDerBytes);

        return new C_Pair<Integer, byte[]>(signerNo, tbsDerBytes);
    }

    public void saveCMS(OutputStream os) throws Exception {
        C_SignedDataContentInfo contentInfo = new C_SignedDataContentInfo(signedData);
        contentInfo.writeDEREncoded(os);
    }
    public void setSignatureValue(int signerNo, byte[] signatureValue ) throws Exception {
         // load certificate
        C_Certificate certificate=signerCerts.get(new Integer(signerNo));
        // load signer info
        C_SignerInfo signerInfo = signerInfos.get(new Integer(signerNo));
        // load signedBytes
        byte[] tbsDerBytes = signedBytes.get(new Integer(signerNo));
        if((certificate==null) && (signerInfo==null) && (tbsDerBytes==null)){
            C_Logger.error("Certificate : "+ certificate);
            C_Logger.error("SignerInfo  : "+signerInfo);
            C_Logger.error("SignedBytes : "+tbsDerBytes);
            throw new Exception("Bu numara ile kayitli bilgilerde eksiklik var!...(id no : "+signerNo+")");
        } 
        Signature signature = Signature.getInstance(
                signerInfo.getSignatureAlgorithm().getName(signerInfo.getDigestAlgorithm()));
        signature.initVerify(certificate.getPublicKey());
        signature.update(tbsDerBytes);
        boolean b = signature.verify(signatureValue);
        if(!b){
            throw new Exception("Signature NOT verified.");
        }
        
        signerInfo.setSignature(new T_OCTETSTRING(signatureValue));
        C_Logger.debug("Set SignatureValue     : " + signerInfo.getSignature().toString());
        // add certificate into signed data
        signedData.addCertificate(certificate, new Date());
        // add signer info into signed data
        signedData.addSignerInfo(signerInfo);
    }
}
