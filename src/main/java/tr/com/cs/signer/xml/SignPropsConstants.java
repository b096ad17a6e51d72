package tr.com.cs.signer.xml;

/**
 * XML imzalama işlemi sırasında kullanılan enum ve String sabitlerin tutulduğu sınıf. Hem imzalama hem validasyon işlemi sırasında kullanılıyor.
 * 
 *
 */
public class SignPropsConstants {

	/**
	 * The class only holds constants and nested enums and is never instantiated.
	 */
	private SignPropsConstants() {
	}

	//Java vendor al
	public final static String JAVA_VENDOR = System.getProperty("java.vendor").toUpperCase();
	
	/**
	 * XML imza tiplerini barındıran enum
	 *
	 */
	public enum XMLSignType {
		/**
		 * Reordering these constants changes their ordinal() values, so keep the order if anything
		 * compares or stores ordinals.
		 */
		XMLDsig,
		XAdES_BES,
		XADES_EPES,
		XAdES_T,
		XAdES_C,
		XAdES_X, 
		XAdES_XL,
		XAdES_A
	};
	
	/**
	 * UNKNOWN is the starting status in C_XMLValidateInfo and is kept apart from INVALID, so "not
	 * checked" is not reported as "failed".
	 */
	public enum XMLSignValidationType {
		VALID,
		INVALID, 
		UNKNOWN 
	};

	/**
	 * 
	 * Xades versiyonu
	 */
	public final static String XADES_VERSION = "version";

	/**
	 * 
	 * XadES 132
	 */
	public final static String XADES_132	= "XADES_132";
	
	/**
	 * 
	 *  XadES141
	 */
	public final static String XADES_141	= "XADES_141";

	/**
	 *Properties dosyasındaki Xades namespace prefixinin tutulduğu değer
	 */
	public final static String XADES_PREFIX	= "XaDESPrefix";
	
	
	/**
	 * Properties key for the XAdES 1.4.1 namespace prefix, the counterpart of XADES_PREFIX.
	 */
	public final  static String XADES141_PREFIX	= "XaDES141Prefix";
	/**
	 * 
	 * XML imzalama işlemi sırasında ds: namespace prefixini için kullanılan .
	 * 
	 */
	public final static String DS_PREFIX	= "dsPrefix";

	/**
	 * 
	 * XML imzalama işlemi sırasında sign edilmiş propertie'lerin id si.
	 */
	public final static String SIGNEDPROPID	= "signedPropID";

	/**
	 * 
	 * 
	 * XML imzalama işlemi sırasında taraflar arasındaki sözleşmede yer alan rol
	 *
	 */
	public final static String CLAIMEDROLE = "claimedRole";
		
	/**
	 * 
	 * XML imzalama işlemi sırasında sertifika digest tipini tutan.
	 * 
	 */
	public final static String CERTDIGESTMETHOD = "certDigestMethod";
	
	/**
	 * 
	 * XML imzalama işlemi sırasında time stamp sertifika digest tipini tutan.
	 */
	public final static String CERTTPDIGESTMETHOD = "certTPDigestMethod";
	
	/**
	 * 
	 * XML imzalama işlemi sırasında reference'ların digest tipini tutan.
	 */
	public final static String REFERENCEDIGESTMETHOD = "referenceDigestMethod";
	
	/**
	 * 
	 * XML imzalama işlemi sırasında uygulanan canonicalization tipi
	 */
	public final static String CANONICALIZATIONMETHOD = "canonicalizationMethod";
	
	/**
	 * 
	 * XML imzalama işlemi sırasında TSS'in canonicalization tipi
	 */
	public final static String TSCANONICALIZATIONMETHOD = "tsCanonicalizationMethod";
	
	/**
	 * 
	 *  XML imzalama işlemi sırasında reference uri'sini tutan.
	 */
	public final static String URI = "uri";
	
	/**
	 * 
	 * XML imzalama interface'e imzalama işlemi security olarak YOK şeklinde belirtilmişse 
	 */
	public final static String SIGNING_SOAP	= "signingSOAP";

	/**
	 * 
	 * XML imzalama işlemi sırasında security token referans key info uri'si
	 *
	 */
	public final static String SECURITY_TOKEN_REFERANS_URI = "securityTokenReferenceURI";
	
	/**
	 * 
	 * XML imzalama işlemi sırasında imzayı tekilleştirmek için atfedilen id verisini tutan
	 */
	public final static String SIGNATUREID = "signatureID";
	
	/**
	 * 
	 * XML imzalama işlemi sırasında signing method
	 *
	 */
	public final static String SIGNATUREMETHOD = "signatureMethod";
	
	/**
	 * 
	 * XML imzalama işlemi sırasında counter signature value Id
	 *
	 */
	public final static String COUNTERSIGNVALUEID = "counterSignValueId";
	
	/**
	 * 
	 * XML imzalama işlemi sırasında signature value Id
	 *
	 */
	public final static String SIGNATUREVALUEID = "signatureValueId";
	
		
	/**
	 * 
	 * XML imzalama işlemi sırasında signed properties reference Id
	 *
	 */
	public final static String SIGNEDPROPSREFID = "signedPropertiesReferenceID";
	/**
	 *
	 * XML imzalama işlemi sırasında SignedInfo nesnelerinin id si.
	 */
	public final static String SIGNEDINFOID	= "signedInfoID";
	
	/**
	 * 
	 * XML imzalama işlemi sırasında validasyon yaparken Sertifika revoke validasyonu yapılsın mı? durumu
	 * 
	 */
	public final static String VALID_FOR_SIGN_CONTROL = "validForSignControl";
}
