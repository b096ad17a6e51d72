package tr.com.cs.signer.cms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.type.T_ContentType;
import tr.com.cs.signer.attr.type.T_MessageDigest;
import tr.com.cs.signer.attr.type.T_SignaturePolicyIdentifier;
import tr.com.cs.signer.attr.type.T_SigningCertificateV2;
import tr.com.cs.signer.attr.type.T_SigningTime;
import tr.com.cs.signer.attr.value.C_CounterSignature;
import tr.com.cs.signer.attr.value.C_ESSSigningCertificateV2;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cert.C_ESSCertIDV2;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.C_DerIndefLenConverter;
import tr.com.cs.signer.der.I_PreEncoding;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;
import tr.com.cs.signer.util.Serializer;

/* Represents a CMS signed-data object.

   <p>SignedData ::= SEQUENCE { <br>     version CMSVersion, <br>
   digestAlgorithms DigestAlgorithmIdentifiers, <br>
   encapContentInfo EncapsulatedContentInfo, <br>
   certificates [0] IMPLICIT CertificateSet OPTIONAL, <br>
   crls [1] IMPLICIT CertificateRevocationLists OPTIONAL, <br>
   signerInfos SignerInfos<br>}</p>
 */
public class C_SignedData extends C_DEREncodable implements I_PreEncoding, I_Properties 
{
  private static final int  SIGNEDDATAVERSION = 3;
  
  /* An optional Collection of {@link C_Certificate} objects putting the
     necessary chain of trust for a signature verification process to succeed.
   */
  Collection<C_Certificate>      certificates;
  // An optional Collection of C_CertificateList objects.
  Collection<C_CertificateList>  crls;
  
  
  /**
   * 
   * 
   * @param is
   * @return
   * @throws Exception
   */
  public static C_SignedData getSignedData(InputStream is) 
  	throws Exception
  {
    C_SignedDataContentInfo   sdContentInfo;
    
    //  Delegation to C_SignedDataContentInfo to extract the C_SignedData
    //  ASN.1 data object.
    sdContentInfo = new C_SignedDataContentInfo(is);
    return (sdContentInfo.getContent());
  }
  
  
  /**
   * 
   * 
   * @param is
   * @param indefLen
   * @return
   * @throws Exception
   */
  public static C_SignedData getSignedData(InputStream is, boolean indefLen) 
  		throws Exception
  {
    byte[]                    signedInDefLenData;
    C_DerIndefLenConverter    derIndefLenConverter;

    if (indefLen)
    {
      // The whole stream is read into memory and passed through C_DerIndefLenConverter before
      // parsing. With indefLen false the stream is parsed directly.
      signedInDefLenData = C_Util.fromIStoBytes(is);
      derIndefLenConverter = new C_DerIndefLenConverter();
      // Then take this byte array and call getSignedData function with this array.
      return (getSignedData(new ByteArrayInputStream(
          derIndefLenConverter.convert(signedInDefLenData))));

    }
    else
      return (getSignedData(is));
  }
  
  
  /**
   * 
   * 
   * @param is
   * @return
   * @throws Exception
   */
  public static Element getSignedDataInXML(InputStream is)
  	throws Exception 
  {
    C_SignedData     signedData;
    Element          returnValue;
    
    signedData = getSignedData(is);
    // The result is the root element of a new document named "SignedData". toXML adds this object
    // beneath it.
    returnValue = C_Util.createNewDocument("SignedData");
    signedData.toXML(returnValue);
    
    return (returnValue);
  }
  
  
  // An Collection of C_AlgorithmIdentifier objects.
  Collection<C_AlgorithmIdentifier>  digestAlgorithms = new LinkedHashSet<>();
    
  // A mandatory {@link C_EncapsulatedContentInfo} object.
  C_EncapsulatedContentInfo         encapContentInfo;
  
  // An Collection of C_SignerInfo objects.
  Collection<C_SignerInfo>           signerInfos = new LinkedList<>();
  
  // A mandatory T_INTEGER.
  T_INTEGER                     version;
  
  
  /**
   * Creates a new C_SignedData from an InputStream object.
   *  
   * @param is An InputStream containing a DER encoded C_SignedData data object.
   * @exception IOException If it occurs while reading the supplied
   *    InputStream.
   */
  public C_SignedData(InputStream is)
      throws Exception
  {
    C_DERObject         signedDataDER;
    C_DERObject         nextObject;
    
    C_DERObject         algDER;
    
    C_AlgorithmIdentifier  digestAlgorithm;
    C_Certificate          certificate;
    C_CertificateList      certificateList;
    C_SignerInfo           signerInfo;
    
    Iterator<C_DERObject>  childrenIt;
    
    int                   s = 0;
    String                signingCert;
    
    C_Logger.debug("[<<--Imzali Veri Okunuyor.");
    
    // --Read SignedData SEQUENCE object
    signedDataDER = new C_DERObject(is, true);
    // PostCond(s)
    C_Logger.doAssert(signedDataDER.getTagno() == SEQUENCE, 
    				"C_SignedData should start with SEQUENCE.");
    
    // --Read C_SignedData CMSVersion
    version = (T_INTEGER) new C_DERObject(is, true).getValue();
    
    // --Read DigestAlgorithms SET object
    algDER = new C_DERObject(is);
    // Tag 17 is the universal SET tag. The outer object above must be tag 16, SEQUENCE.
    C_Logger.doAssert(algDER.getTagno() == SET);
    
    for (C_DERObject digestAlgorithmSEQ : algDER.getChildren())
    {
      digestAlgorithm = new C_AlgorithmIdentifier(digestAlgorithmSEQ);
      digestAlgorithms.add(digestAlgorithm);
    }
    
    // --Read EncapsulatedContentInfo SEQUENCE.
    C_Logger.debug("İmzalanan İçerik Okunuyor.");
    encapContentInfo = new C_EncapsulatedContentInfo(is);
    
    // Read the next object: certificates [0], crls [1] or signerInfos.
    nextObject = new C_DERObject(is);
    
    // Read certificates if there are.
    C_Logger.debug("[<<--Sertifikalar Okunuyor.");
    // Class 128 is context-specific, so [0] here is the optional certificates field and [1] below
    // is the optional crls field. After an optional field is consumed the next object is read, so
    // nextObject always holds the first element not yet used.
    if ((nextObject.getTClass() == CONTEXT) && (nextObject.getTagno() == 0))
    {
      // A present [0] field must hold at least one certificate.
      C_Logger.doAssert(nextObject.getChildrenIt().hasNext());
      
      certificates = new LinkedHashSet<>();
      
      childrenIt = nextObject.getChildrenIt();
      while (childrenIt.hasNext())
      {
        certificate = new C_Certificate(childrenIt.next());
        certificates.add(certificate);
        C_Logger.debug("İmzacı Sertifikası : " +
            certificate.getSubjectName());
      }
      C_Logger.debug("]>>--Sertifika Sayısı : " +
          certificates.size());
      nextObject = new C_DERObject(is);
    }
    else
      C_Logger.error("]>>--Sertifika Sayısı : 0");
    // Read crls if there are
    if ((nextObject.getTClass() == CONTEXT) && (nextObject.getTagno() == 1))
    {
      C_Logger.debug("[<<--SİL'ler Okunuyor.");
      crls = new LinkedHashSet<>();
      
      childrenIt = nextObject.getChildrenIt();
      while (childrenIt.hasNext())
      {
        // A CRL that fails to parse is logged and dropped. The remaining CRLs and signers are
        // still read.
        try
        {
          certificateList = new C_CertificateList(childrenIt.next());
          C_Logger.debug("\tSIL : " +
              certificateList.toString());
          crls.add(certificateList);
        }
        catch (Exception e)
        {
          C_Logger.error(C_Logger.getMessage(e));
          C_Logger.error("SIL Dikkate Alinmayacak.");
        }
      }
      C_Logger.debug("]>>--SİL Sayısı : " +
          crls.size());
      nextObject = new C_DERObject(is);
    }
    else
      C_Logger.debug("İmzada Bulunan SİL Sayısı : 0");
    
    // Read SignerInfos
    C_Logger.debug("[<<--İmzalar Okunuyor.");
    // Whatever follows the optional fields must be the signerInfos SET.
    C_Logger.doAssert(nextObject.getTagno() == SET);
    
    int maxSigner = 0;

    // "0" or a missing property means no limit. A non-numeric value throws NumberFormatException.
    if (!C_Properties.getProperty(
        "maxNumberOfSigner", "0").equals("0"))
    	maxSigner = Integer.parseInt(C_Properties.getProperty(
        "maxNumberOfSigner", "0"));
    
    for (C_DERObject signerDER : nextObject.getChildren())
    {
      s++;
      try 
      {
        incTabSpace();
        
        // With a limit of 2, the third signer throws here and the whole constructor fails. Only
        // this stream constructor applies the limit.
        if (maxSigner > 0 && s > maxSigner)
        	throw new Exception("MAKSİMUM imza sayısı aşıldı. " +
                "(" + maxSigner + ")");

        C_Logger.debug("[<<--" + s + ". İmza Okunuyor.");
        
        signerInfo = new C_SignerInfo(signerDER);
        // certificates is null when the [0] field was absent.
        signerInfo.setSigningCert(certificates);
        signingCert = (signerInfo.getSigningCert() != null ? 
                signerInfo.getSigningCert().getSubjectName() : "");
        if (signerInfo.getSigningCert() != null)
          C_Logger.debug("\t" + s + ". İmza - İmzalayan Sertifika : " +
                    signingCert);
        signerInfos.add(signerInfo);
      } finally {
        C_Logger.debug("]>>--" +
        		s + ". Imza Okundu.");
        // Runs even when parsing a signer throws, so log indentation stays balanced.
        decTabSpace();
      }
    }
    C_Logger.debug("]>>--İmzalar Okundu. Sayısı : " +
                signerInfos.size());
  }
  
  /**
   * 
   * 
   * @param derObject
   * @throws Exception
   */
  public C_SignedData(C_DERObject derObject)
      throws Exception
  {
    Iterator<C_DERObject>   it;
    C_DERObject             nextObject;
    int                     s = 0;
    
    C_DERObject             digestAlgorithmSEQ;
    C_DERObject             algDER;
    
    C_DERObject             signerDER;
    
    C_AlgorithmIdentifier   digestAlgorithm;
    C_Certificate           certificate;
    C_CertificateList       certificateList;
    C_SignerInfo            signerInfo;
    
    Iterator<C_DERObject>  childrenIt;
    String                signingCert;
    
    C_Logger.doAssert(derObject.getTagno() == SEQUENCE,
    				"C_SignedData should start with SEQUENCE.");
    
    try
    {
      C_Logger.debug("[<<--İmzalı Veri Okunuyor.");
      incTabSpace();
      
      // Children are read strictly in field order. A missing mandatory element makes it.next()
      // throw NoSuchElementException.
      it = derObject.getChildrenIt();
      // --Read C_SignedData CMSVersion
      version = (T_INTEGER) it.next().getValue();

      // --Read DigestAlgorithms SET object
      algDER = it.next();
      C_Logger.doAssert(algDER.getTagno() == SET);

      for (C_DERObject obj : algDER.getChildren())
      {
        digestAlgorithmSEQ = obj;
        digestAlgorithm = new C_AlgorithmIdentifier(digestAlgorithmSEQ);
        digestAlgorithms.add(digestAlgorithm);
      }

      // --Read EncapsulatedContentInfo SEQUENCE.
      C_Logger.debug("İmzalanan İçerik Okunuyor.");
      encapContentInfo = new C_EncapsulatedContentInfo(it.next());

      // Read the next object: certificates [0], crls [1] or signerInfos.
      nextObject = it.next();

      // Read certificates if there are.
      C_Logger.debug("[<<--Sertifikalar Okunuyor.");
      // Optional fields are handled as in the stream constructor, but no maxNumberOfSigner limit
      // is applied here.
      if ((nextObject.getTClass() == CONTEXT) && (nextObject.getTagno() == 0))
      {
        C_Logger.doAssert(nextObject.getChildrenIt().hasNext());

        certificates = new LinkedHashSet<>();

        childrenIt = nextObject.getChildrenIt();
        while (childrenIt.hasNext())
        {
          certificate = new C_Certificate(childrenIt.next());
          certificates.add(certificate);
          C_Logger.debug("\tSertifika : " +
              certificate.getSubjectName());
        }
        C_Logger.debug("]>>--Sertifika Sayısı : " +
              certificates.size());
      	nextObject = it.next();
      }
      else
        C_Logger.error("]>>--Sertifika Sayısı : 0");
      
      // Read crls if there are
      if ((nextObject.getTClass() == CONTEXT) && (nextObject.getTagno() == 1))
      {
        C_Logger.debug("[<<--SİL'ler Okunuyor.");
        crls = new LinkedHashSet<>();
        
        childrenIt = nextObject.getChildrenIt();
        while (childrenIt.hasNext())
        {
          try
          {
            certificateList = new C_CertificateList(childrenIt.next());
            C_Logger.debug("\tSIL : " +
                certificateList.toString());
            crls.add(certificateList);
          }
          catch (Exception e)
          {
            C_Logger.error(C_Logger.getMessage(e));
            C_Logger.error("SIL Dikkate Alinmayacak.");
          }
        }
        C_Logger.debug("]>>--SİL Sayısı : " +
            crls.size());
        nextObject = it.next();
      }
      else
        C_Logger.debug("İmzada Bulunan SİL Sayısı : 0");

      // Read SignerInfos
      C_Logger.debug("[<<--İmzalar Okunuyor.");
      C_Logger.doAssert(nextObject.getTagno() == SET);

      for (C_DERObject obj : nextObject.getChildren())
      {
        signerDER = obj;

        s++;

        try 
        {
          incTabSpace();
          C_Logger.debug("[<<--" + s + ". İmza Okunuyor.");

          signerInfo = new C_SignerInfo(signerDER);
          signerInfo.setSigningCert(certificates);
          signingCert = (signerInfo.getSigningCert() != null ? 
                  signerInfo.getSigningCert().getSubjectName() : "");
          if (signerInfo.getSigningCert() != null)
            C_Logger.debug("\t" + s + ". İmza - İmzalayan Sertifika : " +
                      signingCert);
          signerInfos.add(signerInfo);
        } finally {
          C_Logger.debug("]>>--" +
          		s + ". Imza Okundu.");
          decTabSpace();
        }
      }
      C_Logger.debug("]>>--İmzalar Okundu. Sayısı : " +
          signerInfos.size());
    } finally {
      // Pairs with the incTabSpace above, also when parsing fails.
      decTabSpace();
      C_Logger.debug("]>>--İmzalı Veri Okundu.");
    }
  }
  
  /**
   * 
   * 
   * @param encapInfo
   */
  public C_SignedData(C_EncapsulatedContentInfo encapInfo)
  {
    // Newly built objects get version 3. Parsed objects keep the version read from input.
    version = new T_INTEGER(SIGNEDDATAVERSION);
    encapContentInfo = encapInfo;
    
    try 
    {
	    // A failure here is only printed, and the object then starts with no digest algorithm.
	    addDigestAlgorithm(C_AlgorithmIdentifier.createAlgorithm(C_Properties.hashAlgoritm));
    } 
    catch (Exception e)
    {
    	e.printStackTrace();
    }
  }
  
  /**
   * 
   * @param certificate
   * @param signingTime
   * @return
   */
  public boolean addCertificate(C_Certificate certificate, Date signingTime)
  		throws Exception
  {
    if (certificates == null)
      certificates = new TreeSet<>();
      
    for (C_Certificate cert : certificates)
    {
      try
      {
      	// Equality means compareTo, not equals. A comparison that throws counts as "not equal" and
      	// the scan goes on.
      	if (cert.compareTo(certificate) == 0)
        {
      		C_Logger.info("Sertifika Listede Mevcut.");
          return (false);
        }
      }
      catch (Exception e)
      {
      	// Comparison failures are ignored.
        continue;
      }
    }
    
    // Checked only for certificates not already present. A failed check throws before the set
    // changes.
    C_Logger.doAssert(certificate.validForSign(signingTime));
    certificates.add(certificate);
    return (true);
  }
  
  /**
   * 
   * 
   * @param certList
   */
  public void addCrls(C_CertificateList certList)
  {
    if (crls == null)
      crls = new LinkedHashSet<>();
    
    crls.add(certList);
  }
  
  /**
   * 
   * 
   * @param digestAlgorithm
   */
  public void addDigestAlgorithm(C_AlgorithmIdentifier digestAlgorithm)
  {
    digestAlgorithms.add(digestAlgorithm);
  }
  
  /**
   * 
   * @param signerInfo
   * @return
   */
  public boolean addSignerInfo(C_SignerInfo signerInfo)
  {
    // signerInfos is a LinkedList, so duplicates are kept and add always returns true.
    return (signerInfos.add(signerInfo));
  }
  
  /**
   * 
   * 
   * @return
   * @throws Exception
   */
  public Map<C_AlgorithmIdentifier, byte[]> computeMessageDigests()
  		throws Exception
  {
    // TreeMap keys need C_AlgorithmIdentifier to be comparable. Algorithms that compare equal
    // collapse into one entry.
    Map<C_AlgorithmIdentifier, byte[]>         digestsMap = new TreeMap<>();
    Map<C_AlgorithmIdentifier, MessageDigest>  mdProcs = new TreeMap<>();
    MessageDigest                              mdProc;
    Set<Map.Entry<C_AlgorithmIdentifier, MessageDigest>>   procSet;
    
    for (C_AlgorithmIdentifier digestAlg : digestAlgorithms)
    {
      // getInstance throws NoSuchAlgorithmException for a name the platform does not know, before
      // any digest is computed. The digest values come from eContentDigest.
      mdProc = MessageDigest.getInstance(digestAlg.getName());
      mdProcs.put(digestAlg, mdProc);
    }
    
    procSet = mdProcs.entrySet();
    for (Map.Entry<C_AlgorithmIdentifier, MessageDigest> entry : procSet) 
    	digestsMap.put(entry.getKey(), encapContentInfo.eContentDigest(entry.getKey()));
    
    return (digestsMap);
  }
  
  /**
   * 
   * 
   * @param provider
   * @param privateKey
   * @param signerInfo
   * @throws Exception
   */
  private void doSignLocal(Provider provider, PrivateKey privateKey, 
  		C_SignerInfo signerInfo)
      throws Exception
  {
    Signature               signature;
    byte[]                  signatureValue;
    ByteArrayOutputStream   tmp;
    byte[]                  derBytes;
    
    // Only exact "SHA1" and "SHA-256" select those variants. Any other configured value, including
    // null, falls through to SHA512WithRSA. The key must be an RSA key.
    if ("SHA1".equals(C_Properties.hashAlgoritm))
    {
      C_Logger.debug("İmza Algoritma         : " +
                "SHA1WithRSA 1.2.840.113549.1.1.5");
      try 
      {
        // When the given provider lacks the algorithm, the default provider list is used. A null
        // provider makes getInstance throw IllegalArgumentException, which is not caught here.
        signature = Signature.getInstance("SHA1WithRSA", provider);
      } 
        catch (NoSuchAlgorithmException ex) 
      {
        C_Logger.debug("Mevcut Provider : " + provider.getInfo() + ", " + 
            "SHA1WithRSA" + " algoritmasını desteklemiyor. Provider seçimi sisteme bırakıldı.");
        signature = Signature.getInstance("SHA1WithRSA");
      }
    }
    else if ("SHA-256".equals(C_Properties.hashAlgoritm))
    {
      C_Logger.debug("İmza Algoritma         : " +
                "SHA256WithRSA 1.2.840.113549.1.1.11");
      try {
        signature = Signature.getInstance("SHA256WithRSA", provider);
      } catch (NoSuchAlgorithmException ex) {
        C_Logger.debug("Mevcut Provider : " + provider.getInfo() + ", " + 
            "SHA256WithRSA" + " algoritmasını desteklemiyor. Provider seçimi sisteme bırakıldı.");
        signature = Signature.getInstance("SHA256WithRSA");
      }
    }
    else 
    {
            C_Logger.debug("İmza Algoritma         : " +
                "SHA512WithRSA 1.2.840.113549.1.1.13");
      try {
        signature = Signature.getInstance("SHA512WithRSA", provider);
      } catch (NoSuchAlgorithmException ex) {
        C_Logger.debug("Mevcut Provider : " + provider.getInfo() + ", " + 
            "SHA512WithRSA" + " algoritmasını desteklemiyor. Provider seçimi sisteme bırakıldı.");
        signature = Signature.getInstance("SHA512WithRSA");
      }
    }
    
    C_Logger.debug("İmza Sağlayıcı         : " +
                                signature.getProvider());
    // initSign must come before update and sign. A key unsuited to the chosen algorithm makes it
    // throw InvalidKeyException.
    signature.initSign(privateKey);

    C_Logger.debug("### Java RT Signature (Before signature) " + signature.getClass().getTypeName() + " # " + signature.toString() +
            " # " + Serializer.serializeToXml(signature));
    
    if (signerInfo.getSignedAttrs() != null)
    {
      C_Logger.debug("İmzalı Özellikleri(Signed Attributes) Kullanarak İmzala");

      // Encode all signed attrs as SET OF.
      tmp = new ByteArrayOutputStream();
      for (T_Attribute attribute : signerInfo.getSignedAttrs())
        tmp.write(attribute.encodeDER());
      
      // The signature covers the signed attributes wrapped in a SET tag, so a verifier must
      // rebuild these exact bytes. Attributes are written in the order getSignedAttrs returns
      // them, and a different order gives different signed bytes.
      derBytes = TagWithSET(tmp.toByteArray());
      
      C_Logger.debug("### Java RT Signature - " + derBytes.length + " signature bytes to digest " + signature.getAlgorithm() + 
              ":" + Base64.getMimeEncoder(-1, new byte[0]).encodeToString(derBytes));
      
      signature.update(derBytes, 0, derBytes.length);
    }
    
    signatureValue = signature.sign();
    C_Logger.debug(" ### Java RT Signature (After signature) " + signature.getClass().getTypeName() + " # " + signature.toString() +
            " # " + Serializer.serializeToXml(signature));
    
    signerInfo.setSignature(new T_OCTETSTRING(signatureValue));
    C_Logger.info("İmza Değeri            : " +
                    signerInfo.getSignature().toString());   
  }    
  
  /**
   * 
   * 
   * @param signServer
   * @param signerInfo
   * @throws Exception
   */
  private void doSignRemote(URL signServer, C_SignerInfo signerInfo)
      throws Exception
  {
    byte[]                  signatureVal;
    byte[]                  derBytes;
    InputStream             is;
    OutputStream            os;
    ByteArrayOutputStream   tmp;
    URLConnection           connToServer;
    
    C_Logger.debug("İmzalı Özellikleri(Signed Attributes) Kullanarak İmzala");
    
    // Encode all signed attrs as SET OF.
    tmp = new ByteArrayOutputStream();
    // getSignedAttrs must not be null here. signCommon always adds the content-type and
    // message-digest attributes before calling this.
    for (T_Attribute attribute : signerInfo.getSignedAttrs())
    	tmp.write(attribute.encodeDER());
    
    // Class 0 (universal), 32 (constructed bit) and tag 17 wrap the concatenated attributes in a
    // SET, as doSignLocal does before signing.
    derBytes = C_DERUtil.encode(UNIVERSAL, CONSTRUCTED, SET, tmp.toByteArray());
    
    // The encoded signed attributes are sent to the server, which
    // returns the signature value. It is set into signerInfo.
    connToServer = signServer.openConnection();
          
    connToServer.setDoInput(true);
    connToServer.setDoOutput(true);
          
    os = connToServer.getOutputStream();
    C_Util.fromIStoOS(new ByteArrayInputStream(derBytes), os, true);
    // The request body is complete before getInputStream is called. The whole response body is
    // taken as the raw signature value.
    os.close();
    
    is = connToServer.getInputStream();
    signatureVal = C_Util.fromIStoBytes(is);
    is.close();
    
    signerInfo.setSignature(new T_OCTETSTRING(signatureVal));    
    C_Logger.info("İmza Değeri            : " +
                    signerInfo.getSignature().toString());    
  }
  
  /**
   * 
   * 
   * @return
   * @throws Exception
   */
  private byte[] encodeAlgorithms()
  		throws Exception
  {
    byte[]                   encoded;
    ByteArrayOutputStream    tmpStream;
    
    
    // Encode algorithms set.
    tmpStream = new ByteArrayOutputStream();
    for (C_AlgorithmIdentifier algorithm : digestAlgorithms)
    	tmpStream.write(algorithm.encodeDER());
    encoded = TagWithSET(tmpStream.toByteArray());

    return (encoded);
  }
  
  /**
   * 
   * 
   * @return
   * @throws Exception
   */
  public byte[] encodeCRLs()
      throws Exception
  {
    byte[]                   encoded;
    ByteArrayOutputStream    tmpStream;
    
    if (crls != null)
    {
      // Write crls if there are.
      tmpStream = new ByteArrayOutputStream();
      for (C_CertificateList crl : crls) 
      	tmpStream.write(crl.encodeDER());
      // 128 (context-specific), 32 (constructed) and tag 1 give the [1] IMPLICIT crls field. A
      // null list yields an empty array, so the field is left out. A non-null empty list still
      // yields an empty [1].
      encoded = C_DERUtil.encode(CONTEXT, CONSTRUCTED, 1, tmpStream.toByteArray());
    }
    else
      encoded = new byte[0];
    
    return (encoded);
  }
  
  /**
   * 
   * 
   * @return
   * @throws Exception
   */
  public byte[] encodeCertificates()
  		throws Exception
  {
    byte[]                   encoded;
    ByteArrayOutputStream    tmpStream;
    
    if (certificates == null)
      return (new byte[0]);
    
    // Write certificates if there are.
    tmpStream = new ByteArrayOutputStream();
    for (C_Certificate certificate : certificates) 
    	tmpStream.write(certificate.encodeDER());
    
    // The same scheme with tag 0 gives the certificates field. A null collection yields an empty
    // array.
    encoded = C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0, tmpStream.toByteArray());

    return (encoded);
  }
  
  /**
   * 
   * 
   * @throws Exception
   * @return
   */
  @Override
  public byte[] encodeDER()
      throws Exception
  {
    ByteArrayOutputStream  signedDataStream;
    
    signedDataStream = new ByteArrayOutputStream();
    
    // Write version INTEGER
    signedDataStream.write(version.encodeDER());
    System.err.println(Base64.getMimeEncoder(-1, new byte[0]).encodeToString(signedDataStream.toByteArray()));
    
    // Write algorithms SET
    signedDataStream.write(encodeAlgorithms());
    System.err.println(Base64.getMimeEncoder(-1, new byte[0]).encodeToString(signedDataStream.toByteArray()));
    
    // Write EncapsulatedContentInfo SEQUENCE
    signedDataStream.write(encapContentInfo.encodeDER());
    
    System.err.println(Base64.getMimeEncoder(-1, new byte[0]).encodeToString(signedDataStream.toByteArray()));
    
    // Write certificates if there are.
    signedDataStream.write(encodeCertificates());
    System.err.println(Base64.getMimeEncoder(-1, new byte[0]).encodeToString(signedDataStream.toByteArray()));
    
    // Write crls if there are.
    signedDataStream.write(encodeCRLs());
    System.err.println(Base64.getMimeEncoder(-1, new byte[0]).encodeToString(signedDataStream.toByteArray()));
    
    // Encode signerInfos
    signedDataStream.write(encodeSignerInfos());
    System.err.println(Base64.getMimeEncoder(-1, new byte[0]).encodeToString(signedDataStream.toByteArray()));

    return (TagWithSEQUENCE(signedDataStream.toByteArray()));
  }
  
  /**
   * 
   * 
   * @return
   * @throws Exception
   */
  private byte[] encodeSignerInfos() throws Exception
  {
    ByteArrayOutputStream   baos;
    
    baos = new ByteArrayOutputStream();
    for (C_SignerInfo si : signerInfos)
    	baos.write(si.encodeDER());
    return (TagWithSET(baos.toByteArray()));
  }
  
  /**
   * Accessor for the certificates.
   *
   * @return A Collection of {@link C_Certificate} objects. 
   **/
  public Collection<C_Certificate> getCertificates()
  {
    return (certificates);
  }
  
  /**
   * 
   * 
   * @return
   * @throws Exception
   */
  public InputStream getContentIS()
  		throws Exception
  {
    return (encapContentInfo.getContentIS());
  }
  
  /**
   * Accessor for the CRLs.
   *
   * @return A Collection of {@link C_CertificateList} objects. 
   **/
  public Collection<C_CertificateList> getCrls()
  {
    return (crls);
  }
  
  /**
   * 
   * @return encoded content length.
   * @throws Exception
   */
  @Override
  public long getDERContentLength()
  		throws Exception
  {
    // Each term mirrors one write in writeDEREncoded. The optional parts add 0 when
    // encodeCertificates or encodeCRLs return an empty array.
    long           sdLength;
    
    sdLength = version.encodeDER().length;
    sdLength += encodeAlgorithms().length;
    sdLength += encapContentInfo.getDEREncodedLength();
    sdLength += encodeCertificates().length;
    sdLength += encodeCRLs().length;
    sdLength += encodeSignerInfos().length;

    return (sdLength);
  }
  
  /**
   * Accessor for this C_SignedData encoded DER representation length.
   * 
   * @return the DER encoded length.
   */
  @Override
  public long getDEREncodedLength()
  		throws Exception
  {
    long   dataLen;
    
    dataLen = getDERContentLength();
    // The full size is tag, length field and content. Under DER length rules a 300-byte content
    // needs a three-byte length field (0x82 0x01 0x2C), giving TAGLENGTH + 3 + 300.
    return (TAGLENGTH + C_DERUtil.lengthOfEncodeLength(dataLen) + dataLen);
  }
  
  /**
   * Accessor for digestAlgorithms.
   * 
   * @return A Collection of {@link C_AlgorithmIdentifier} objects. 
   **/
  public Collection<C_AlgorithmIdentifier> getDigestAlgorithms()
  {
    return (digestAlgorithms);
  }
  
  /**
   * 
   * 
   * @return
   */
  public C_EncapsulatedContentInfo getEncapContentInfo()
  {
    return (encapContentInfo);
  }

  @Override
  public Collection<C_Pair<String, String>> getProperties() {
    return null;

  }
  
  /**
   * Returns the C_SignedData's C_SignerInfos. 
   *
   * @return Returns the C_SignedData's C_SignerInfos.
   **/
  public Collection<C_SignerInfo> getSignerInfos()
  {
    return (signerInfos);
  }
  
  /**
   * Accessor for the version of this C_SignedData. 
   *
   * @return Returns the version of this C_SignedData.
   **/
  public T_INTEGER getVersion()
  {
    return (version);
  }
  
  /**
   * 
   * @param algorithmOID
   * @return
   */
  public boolean isDigestAlgorithmExist(String algorithmOID)
  {
    for (C_AlgorithmIdentifier algOID : digestAlgorithms)
    {
      // Matches either the algorithm name or the dotted OID string.
      if (algOID.getName().equals(algorithmOID))
        return (true);
      if (algOID.getIdentifier().isEqual(algorithmOID))
        return (true);
    }
    return (false);
  }
  
  /**
   * 
   * 
   * @param cert
   * @return
   * @throws Exception
   */
  public boolean isSignedWithThisCert(C_Certificate cert)
      throws Exception
  {
    for (C_SignerInfo signerInfo : signerInfos)
    {
      boolean usesCert = isSignerUsesCert(signerInfo, cert);

      if (usesCert)
        return true;
    }
    return false;
  }
  
  /**
   * Checks whether the signer or one of its counter signers used the
   * given certificate.
   */
   public boolean isSignerUsesCert(C_SignerInfo signerInfo, C_Certificate cert)
   {
    // The signer itself is checked first, then each counter signature recursively, so a
    // certificate used at any nesting depth counts.
    if (cert.compareTo(signerInfo.getSigningCert()) == 0)
      return true;
    
    Collection<C_CounterSignature> counterSignatures = signerInfo.getCounterSignatures();
    for (C_CounterSignature counterSignature : counterSignatures)
    {
      boolean rvalue = isSignerUsesCert(counterSignature, cert);
      if (rvalue)
        return true;
    }
    
    return false;
  }
  
  /** 
   * Signs this C_SignedData on the given signature server.
   * 
   * @param cert
   * @param signServer
   * @param attributes
   * @return 
   * @throws Exception
   */
  public C_Pair<Boolean, C_SignerInfo> sign(C_Certificate cert, URL signServer, 
      Collection<T_Attribute> attributes)
      throws Exception
  {
    return signRemote(cert, signServer, attributes);
  }
  
  /**
   * Signs this C_SignedData using the given private <tt>key</tt>, and the
   * specified <tt>cert</tt> as the related C_SignerInfo data.
   * 
   * @param provider The provider that will be used.
   * @param cert The certificate related to the key to use for signing.
   * @param privateKey The private key to use for signing.
   * @param attributes The attributes that will be signed with the request.
   */
  public C_Pair<Boolean, C_SignerInfo> sign(Provider provider,
  		C_Certificate cert, PrivateKey privateKey, 
  		Collection<T_Attribute> attributes)
      throws Exception
  {
    return signLocal(provider, cert, privateKey, attributes);
  }
  
  /**
   * 
   * 
   * @param cert
   * @param signServer
   * @param privateKey
   * @param provider
   * @param attributes
   * @return
   * @throws Exception
   */
  private C_Pair<Boolean, C_SignerInfo> signCommon(C_Certificate cert, 
  		URL signServer, PrivateKey privateKey, Provider provider,
  		Collection<T_Attribute> attributes)
      throws Exception
  {
    C_ESSSigningCertificateV2    essSignCert;
    T_ContentType                ctAttr;
    C_SignerInfo                 signerInfo;
    T_MessageDigest              mdAttr;
    T_SigningCertificateV2       scAttr;
    T_SigningTime                stAttr;
    boolean                      addSignatureTimeStamp;

  	if (getSignerInfos() != null)
  	{
      if (!C_Properties.getProperty(
          "maxNumberOfSigner", "0").equals("0"))
      {
    		int maxSigner = Integer.parseInt(C_Properties.getProperty(
          "maxNumberOfSigner", "0"));

    		// Only existing signers are counted. With maxNumberOfSigner 2 and two signers present,
    		// a third is refused. "0" or an absent property means no limit. A non-numeric value
    		// throws NumberFormatException.
    		if (maxSigner > 0 && getSignerInfos().size() >= maxSigner)
    			throw new Exception("Bir veriye en fazla " + maxSigner + " adet elektronik imza atılabilir");
      }

  	  // Enabled by default. Every existing SignerInfo is verified against this SignedData, and any
  	  // result other than VALID stops the new signature. This costs one full verification per
  	  // existing signer.
  	  if (C_Properties.getProperty("validate.before.sign", 
      		"true").equalsIgnoreCase("true"))
      {
    		// Before signing data first check other signatures
    		for (C_SignerInfo signerInfo1 : getSignerInfos())
    		{
    			// Check currently added validate verification
    			if (C_Properties.getProperty("validate.before.sign", 
              "true").equalsIgnoreCase("true") && signerInfo1.verify(this).compareTo(VALID) != 0)
          {
    				// Found one at least signature, don't allow signing
    				throw new Exception("İmzalı dosyada EN AZ bir adet geçersiz"
    							+ " imza olduğundan İMZALANAMAZ");
          }
        }
      } 
    }
    
    C_Logger.debug("C_Signer sign started");
    
    // Add the signer certificate; its validity for signing is checked.
    addCertificate(cert, new Date());
    
    C_Logger.debug("C_Signer addCertificate finished");
    
    
    // Get the needed parameters to build new C_SignerInfo.
    cert.setSignerCert(true);
    // Build the signer info object to add.
    signerInfo = new C_SignerInfo(cert);

    signerInfo.setDigestAlgorithm(C_AlgorithmIdentifier.createAlgorithm(C_Properties.hashAlgoritm));
    C_Logger.debug("Özet Algoritma    : " +
                C_Properties.hashAlgoritm);
    
    // Add MANDATORY signed attributes for CMS.
    ctAttr = new T_ContentType(encapContentInfo.getContentType());
          
    signerInfo.addAttribute(ctAttr, C_SignerInfo.ATTR_SIGNED);
    
    // Add signing-time attribute unless disabled by configuration.
    C_Logger.info("'addSigningTime' Parametresinin Değeri : " +
    		C_Properties.getProperty("addSigningTime", "true"));
    // This is an exact, case-sensitive match. Any value other than "true", including "TRUE",
    // leaves out signing-time.
    if ("true".equals(C_Properties.getProperty("addSigningTime", "true")))
    {
      stAttr = new T_SigningTime();
      signerInfo.addAttribute(stAttr, C_SignerInfo.ATTR_SIGNED);
    }
    
    // Digest is calculated on the eContent.
    mdAttr = new T_MessageDigest(encapContentInfo.eContentDigest(signerInfo.digestAlgorithm));
    signerInfo.addAttribute(mdAttr, C_SignerInfo.ATTR_SIGNED);    
    
    // Add OPTIONAL signed attributes needed.
    if ("true".equals(System.getProperty("addPolicyForEPES", "true")))
    {
      // EPES: the signature policy is added.
      C_Logger.info("EPES imza.");
      // The two branches differ only in the relative order of the policy and signing-certificate
      // attributes, and that order is part of the signed bytes. Both switches are System
      // properties, not C_Properties.
      if ("true".equals(System.getProperty("addPolicyAfterSigningCertificate", "false")))
      {
      	essSignCert = new C_ESSSigningCertificateV2(new C_ESSCertIDV2(cert, 
      			new T_OBJECTIDENTIFIER(C_AlgorithmIdentifier.idSHA256)));
        scAttr = new T_SigningCertificateV2(essSignCert);
        
        signerInfo.addAttribute(scAttr, C_SignerInfo.ATTR_SIGNED);
        
        signerInfo.addAttribute(T_SignaturePolicyIdentifier.createKamuSMP4(), C_SignerInfo.ATTR_SIGNED);
      }
      else
      {
        // The default KamuSM policy is added.
        signerInfo.addAttribute(T_SignaturePolicyIdentifier.createKamuSMP4(), C_SignerInfo.ATTR_SIGNED);
        
        // Certificate is added after policy, just below.
        essSignCert = new C_ESSSigningCertificateV2(new C_ESSCertIDV2(cert, 
        		new T_OBJECTIDENTIFIER(C_AlgorithmIdentifier.idSHA256)));
        scAttr = new T_SigningCertificateV2(essSignCert);
        signerInfo.addAttribute(scAttr, C_SignerInfo.ATTR_SIGNED);
      }
    }
    else
    {
      C_Logger.info("BES imza.");
      // Add certificate only.
	    essSignCert = new C_ESSSigningCertificateV2(new C_ESSCertIDV2(cert, 
	    		new T_OBJECTIDENTIFIER(C_AlgorithmIdentifier.idSHA256)));
			scAttr = new T_SigningCertificateV2(essSignCert);
			signerInfo.addAttribute(scAttr, C_SignerInfo.ATTR_SIGNED);
    }
      
    addSignatureTimeStamp = false;
      
    // Add all supplied attributes; the signature timestamp is deferred.
    if (attributes != null)
    {
      for (T_Attribute attr : attributes)
      {
        // This is the signature time-stamp attribute type. Its token covers the signature value,
        // which exists only after signing, so it is held back and added through addTimeStamp once
        // the signature is set.
        if (attr.getAttrType().toString().equals(
        		T_Attribute.ETSSignatureTimeStampToken))
        {
          C_Logger.debug(attr.getName() + 
          			" WILL be added after signature value calculated.");
          addSignatureTimeStamp = true;
        }
        else
          signerInfo.addAttribute(attr);
      }
    }
    
    // Sign locally with the private key, otherwise request the signature
    // from signServer.
    if (privateKey != null)
    	doSignLocal(provider, privateKey, signerInfo);
    else if (signServer != null)
    {
      // Reached only when privateKey is null. A private key always takes precedence over
      // signServer.
      C_Logger.debug("İmza, imza sunucusunda oluşturulacaktir.");
      doSignRemote(signServer, signerInfo);
    }
    else
      throw (new Exception("PrivateKey ya da signServer parametrelerinin " +
      		"ikisi de null OLAMAZ."));
    
    // The signature timestamp is added once the signature value is known.
    if (addSignatureTimeStamp)
      signerInfo.addTimeStamp(T_Attribute.ETSSignatureTimeStampToken, 
                      signerInfo.getSignature().getValue(), null);
      
    if (addSignerInfo(signerInfo))
    {
      C_Logger.debug("İmza, İmzalar Listesine Eklendi.");
      return (new C_Pair<>(Boolean.TRUE, signerInfo));
    }
    else
    {
      C_Logger.error("İmza, İmzalar Listesine EklenEMEdi.");
      return (new C_Pair<>(Boolean.FALSE, signerInfo));
    }
  }
  
  /**
   * 
   * 
   * @param provider
   * @param cert
   * @param privateKey
   * @param attributes
   * @return
   * @throws Exception
   */
  private C_Pair<Boolean, C_SignerInfo> signLocal(Provider provider,
  		C_Certificate cert, PrivateKey privateKey, 
  		Collection<T_Attribute> attributes)
      throws Exception
  {
    // A null signServer means privateKey must be non-null, or signCommon throws.
    return (signCommon(cert, null, privateKey, provider, attributes));
  }
  
  /**
   * 
   * 
   * @param cert
   * @param signServer
   * @param attributes
   * @return
   * @throws Exception
   */
  private C_Pair<Boolean, C_SignerInfo> signRemote(C_Certificate cert, URL signServer, 
                                Collection<T_Attribute> attributes)
      throws Exception
  {
    // A null privateKey selects the remote path in signCommon.
    return (signCommon(cert, signServer, null, null, attributes));
  }
  
  /**
   * Adds this C_SignedData as a child node to the specified parent XML Node.
   *
   * @param parentXML The XML Node which will be used as a parent node of
   * 		this C_SignedData.
   */
  @Override
  public void toXML(Node parentXML)
  {
    Element                   thisXML;
    Element                   algorithmsXML;
    Element                   certsXML;
    Element                   crlsXML;
    Element                   signerInfosXML;
    
    
    // Add this C_SignedData as a child node.
    thisXML = createThisXML(parentXML);
    
    // Add the version integer
    C_Util.createChild(thisXML, "CMSVersion").
      									setTextContent(version.toString());
    
    // Add all the digests children
    algorithmsXML = C_Util.createChild(thisXML, "DigestAlgorithmIdentifiers");
    for (C_AlgorithmIdentifier algorithm : digestAlgorithms) 
    	algorithm.toXML(algorithmsXML);
    
    // Add the encapsulated content info.
    encapContentInfo.toXML(thisXML);
    
    // Look eventually for certificates.
    if (certificates != null)
    {
    	// Optional sections appear in the XML only when their collection is non-null.
    	certsXML = C_Util.createChild(thisXML, "Certificates");
    	for (C_Certificate cert : certificates)
    		cert.toXML(certsXML);
    }
    
    // Look possibly for crls.
    if (crls != null)
    {
    	crlsXML = C_Util.createChild(thisXML, "CRLs");
    	for (C_CertificateList crl : crls)
    		crl.toXML(crlsXML);
    }
    
    // Finally, add signer infos.
    signerInfosXML = C_Util.createChild(thisXML, "SignerInfos");
    for (C_SignerInfo signerinfo : signerInfos) 
    	signerinfo.toXML(signerInfosXML);
  }
  
  /**
   * 
   * 
   * @return
   * @throws Exception
   */
  public boolean verify()
  		throws Exception
  {
  	boolean           retValue;
  	
    try
    {
      // Initialize the return result per default to VALID.
	    retValue = true;
  	
	    C_Logger.info("[<<--İmza(lar) Kontrol Ediliyor.");
	    
	    C_Logger.info("Versiyonu            : " +
                    version.toString());
	    C_Logger.info("İçerik Türü          : " +
                    encapContentInfo.getContentType().toString());
	    C_Logger.info("İçerik               : " +
                    encapContentInfo.getEContentDEREncodedLength() + " bytes");
	    C_Logger.info("Sertifika Sayısı     : " +
                    (certificates == null ? 0 : certificates.size()));
	    C_Logger.info("İmza Sayısı          : " +
                    signerInfos.size());
	    
	    // Verification for each SignerInfo object is sequential.
	    int s = 0;
	    for (C_SignerInfo signerInfo : signerInfos)
			{
	    	try
	    	{
	    		s++;
	  
	    		incTabSpace();
	    		C_Logger.info("[<<--" + s + ". İmza Kontrol Ediliyor.");
	  
	    		try 
	    		{
	    			incTabSpace();
	    			// Results are ANDed, so one signer that is not VALID makes the whole result
	    			// false while the remaining signers are still checked.
	    			retValue &= (signerInfo.verify(this) == VALID);
	       	} 
	    		finally 
	    		{
	    			decTabSpace();
	    		}
	    	} 
	      catch (Exception e) 
	    	{
	      	// An exception from one signer counts as invalid and does not stop the loop.
	      	retValue = false;
	      	
	        C_Logger.showInfo(e.getMessage());

	      	C_Logger.error(s + ". İmza DOĞRULANAMADI.");
	    	} 
	      finally
	      {
	        C_Logger.info("]>>--" +
	        		s + ". İmza Kontrol Edildi.");
	      	// Balances the incTabSpace at the start of this iteration, also when verification
	      	// throws.
	      	decTabSpace();
	      }
			}
    
      if(retValue)
    		C_Logger.info("Butun Imzalar DOĞRU.");
      else
    		C_Logger.error("Butun Imzalar DOĞRULANAMADI.");
  	
      return (retValue);
    } finally {
    	C_Logger.info("]>>--İmzalar Kontrol Edildi.");
    }
  }
  
  /**
   * Writes this C_SignedData DER encoded representation to the specified
   * OutputStream object.
   * 
   * @param os The OutputStream object where this C_SignedData data object
   *        should write its DER encoded representation.
   * @exception Exception If it occurs while writing data to the stream.
   */
  @Override
  public void writeDEREncoded(OutputStream os)
  		throws Exception
  {
    // The content length is written before any content, so getDERContentLength must count exactly
    // the parts written below. Adding, dropping or reordering a field here means changing
    // getDERContentLength and encodeDER the same way.
    os.write(SEQUENCE_TAG);
    os.write(C_DERUtil.encodeLength(getDERContentLength()));
    // version
    os.write(version.encodeDER());
    // digestAlgorithms SET
    os.write(encodeAlgorithms());
    // encapsulated content info SEQUENCE
    encapContentInfo.writeDEREncoded(os);
    // Certificates
    if (certificates != null)
    	os.write(encodeCertificates());
    
    // CRLs are OPTIONAL.
    if (crls != null)
    	os.write(encodeCRLs());
    // The SignerInfos.
    os.write(encodeSignerInfos());
  }
}
