package tr.com.cs.signer.xml;

/**
 * XADES imzalama işlemi sırasında sıkça kulanılan stringlerin tutulduğu sınıftır.
 *
 */
public class XadesConstants {

  /**
   * Constants only; the class is never instantiated.
   */
  private XadesConstants() {
  }

  /**
   * TAG- Archive Timemestamp
   */
  public static final String _TAG_ARCHIVETIMESTAMP = "ArchiveTimeStamp";

  /**
   * TAG- ByKey
   */
  public static final String _TAG_BYKEY = "ByKey";

  /**
   * TAG- ByName
   */
  public static final String _TAG_BYNAME = "ByName";
  
  /**
   * TAG-Cert
   */
  public static final String _TAG_CERT = "Cert";
  
  /**
   * TAG-CertDigest
   */
  public static final String _TAG_CERTDIGEST = "CertDigest";

  /**
   * TAG-CertRefs
   */
  public static final String _TAG_CERTREFS = "CertRefs";

  /**
   * TAG-CertificateValues
   */
  public static final String _TAG_CERTVALUES = "CertificateValues";
  /**
   * TAG-ClaimedRole
   */
  public static final String _TAG_CLAIMEDROLE = "ClaimedRole";

  /**
   * TAG-ClaimedRoles
   */
  public static final String _TAG_CLAIMEDROLES = "ClaimedRoles";

  /**
   * TAG-CompleteCertificateRefs
   */
  public static final String _TAG_COMPLETECERTREFS = "CompleteCertificateRefs";

  /**
   * TAG-Complete Revocation Referencess
   */
  public static final String _TAG_COMPLETEREVREFS = "CompleteRevocationRefs";
  
  /**
   * TAG-Countersignature
   */
  public static final String _TAG_COUNTERSIGNATURE = "CounterSignature";

  /**
   * TAG-CRLIdentifier
   */
  public static final String _TAG_CRLIDENTIFIER = "CRLIdentifier";

  /**
   * TAG-CRLRef
   */
  public static final String _TAG_CRLREF = "CRLRef";

  /**
   * TAG-CRLRefs
   */
  public static final String _TAG_CRLREFS = "CRLRefs";
  /**
   * TAG- CRL Deger
   */
  public static final String _TAG_CRLVALUES = "CRLValues";

  /**
   * TAG-Digest Algorithm Value
   */
  public static final String _TAG_DIGESTALG_VALUE = "DigestAlgAndValue";

  /**
   * TAG-Incapsulated CRL Value
   */
  public static final String _TAG_ENCAPSULATEDCRLVALUE = "EncapsulatedCRLValue";

  /**
   * TAG-Incapsulated OCSP Value
   */
  public static final String _TAG_ENCAPSULATEDOCSPVALUE = "EncapsulatedOCSPValue";
	
  /**
   * TAG-Encapsulated Time Mestamp
   */
  public static final String _TAG_ENCAPSULATEDTIMESTAMP = "EncapsulatedTimeStamp";

  /**
   * TAG-Encapsulated X509CErt
   */
  public static final String _TAG_ENCAPSULATEDX509CERT = "EncapsulatedX509Certificate";

  /**
   * TAG-Issuer
   */
  public static final String _TAG_ISSUER = "Issuer";
  
  /**
   * TAG-Issue Serial
   */
  public static final String _TAG_ISSUERSERIAL = "IssuerSerial";

  /**
   * TAG-Issue Time
   */
  public static final String _TAG_ISSUETIME = "IssueTime";

  /**
   * TAG-Number
   */
  public static final String _TAG_NUMBER = "Number";

  /**
   * TAG-OCSP Identifier
   */
  public static final String _TAG_OCSPIDENTIFIER = "OCSPIdentifier";

  /**
   * TAG-OCSP Ref
   */
  public static final String _TAG_OCSPREF = "OCSPRef";

  /**
   * TAG- OCSPREfs
   */
  public static final String _TAG_OCSPREFS = "OCSPRefs";

  /**
   * TAG- OCSP Values
   */
  public static final String _TAG_OCSPVALUES = "OCSPValues";

  /**
   * TAG-ProducedAt
   */
  public static final String _TAG_PRODUCEDAT = "ProducedAt";

  /**
   * TAG- QualifyingProperties
   */
  public static final String _TAG_QUALIFYINGPROPS = "QualifyingProperties";

  /**
   * TAG-ResponderID
   */
  public static final String _TAG_RESPONDERID = "ResponderID";

  /**
   * TAG- Revocation Values
   */
  public static final String _TAG_REVOCATIONVALUES = "RevocationValues";

  /**
   * TAG- SignaturePolicyId
   */
  public static final String _TAG_SIGNATUREPOLICYID = "SignaturePolicyId";

  /**
   * TAG- Signature Policy Identifier
   */
  public static final String _TAG_SIGNATUREPOLICYIDENTIFIER = "SignaturePolicyIdentifier";

  /**
   * TAG- Signature Policy Implied
   */
  public static final String _TAG_SIGNATUREPOLICYIMPLIED = "SignaturePolicyImplied";

  /**
   * TAG-SignatureTimeStamp
   */
  public static final String _TAG_SIGNATURETIMESTAMP = "SignatureTimeStamp";

  /**
   * TAG-SignedProperties
   */
  public static final String _TAG_SIGNEDPROPS = "SignedProperties";

  /**
   * TAG-SIgned Signature Properties
   */
  public static final String _TAG_SIGNEDSIGNATUREPROPS = "SignedSignatureProperties";

  /**
   * TAG-SignerRole
   */
  public static final String _TAG_SIGNERROLE = "SignerRole";

  /**
   * TAG-Signing Certificate
   */
  public static final String _TAG_SIGNINGCERT = "SigningCertificate";

  /**
   * TAG-SIgning Time
   */
  public static final String _TAG_SIGNINGTIME = "SigningTime";

  /**
   * TAG-SigningPolicyHash
   */
  public static final String _TAG_SIGPOLICYHASH = "SigPolicyHash";

  /**
   * TAG- SigPolicyId
   */
  public static final String _TAG_SIGPOLICYID = "SigPolicyId";

  /**
   * TAG- SigPolicyQualifier
   */ 
  public static final String _TAG_SIGPOLICYQUALIFIER = "SigPolicyQualifier";

  /**
   * TAG- SigPolicyQualifiers
   */
  public static final String _TAG_SIGPOLICYQUALIFIERS = "SigPolicyQualifiers";

  /**
   * TAG- SigAndRefsTimeStamp
   */
  public static final String _TAG_SIGREFSTIMESTAMP = "SigAndRefsTimeStamp";

  /**
   * TAG-TimeStampValidationData
   */
  public static final String _TAG_TIMESTAMPVALIDATIONDATA = "TimeStampValidationData";
  /**
   * TAG-UnsignedProperties
   */
  public static final String _TAG_UNSIGNEDPROPS = "UnsignedProperties";

  /**
   * TAG- Unsigned SignaturePRopertties
   */
  public static final String _TAG_UNSIGNEDSIGPROPS = "UnsignedSignatureProperties";

  /**
   * XADES v1.3.2 NAMESPACE
   */
  public static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#";

  /**
   * XADES v1.4.1 NAMESPACE
   */
  public static final String XADES141_NS = "http://uri.etsi.org/01903/v1.4.1#";
  
  /**
   * XADES DER NAMESPACE
   */
  public final static String XADES_DER_NS = "http://uri.etsi.org/01903/v1.2.2#DER";

  /**
   * XADES COUNTERSIG TYPE
   */		
  public final static String XADES_TYPE_COUNTERSIG = "http://uri.etsi.org/01903#CountersignedSignature";

  /**
   * XADES BASE TYPE
   */
  public final static String XADES_TYPE_BASE = "http://uri.etsi.org/01903";

  /**
   * SimpleDateFormat pattern: SSS always gives three millisecond digits, and Z gives the offset as
   * four digits with no colon, e.g. +0300.
   */
  public static final String ISO_8601_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  
	/**
	 * SOAP Secure-namespace uri
	 */
	public static final String SOAP_SEC_NS = "http://schemas.xmlsoap.org/soap/security/2000-12";
	
	   /**
     *  WSSE-namespace uri
     */
    public static final String WSSE_NS	= "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	
}
