package tr.com.cs.signer.attr.type;

import java.util.Collection;
import java.util.Iterator;

import tr.com.cs.signer.attr.value.C_ESSSigningCertificate;
import tr.com.cs.signer.cert.C_ESSCertID;
import tr.com.cs.signer.der.C_DERObject;

/**
 * 1.2.840.113549.1.9.16.2.12 id-aa-signingCertificate("SigningCertificate")
 * <ul>
 * <li>SigningCertificate ::= SEQUENCE {</li>
 * <li>&nbsp;&nbsp;certs        SEQUENCE OF ESSCertID,</li>
 * <li>&nbsp;&nbsp;policies    SEQUENCE OF PolicyInformation OPTIONAL }</li>
 * </ul>
 */
public class T_SigningCertificate extends T_Attribute {

	/**
	 * Imzalayan sertifikayi gosteren (id-aa-signingCertificate) niteligini
	 * olusturur.
	 * 
	 * @param attrSEQ_
	 *            Nitelik degerini iceren ASN.1 nesnesi.
	 * @throws Exception
	 */
	public T_SigningCertificate(C_DERObject attrSEQ_) throws Exception {
		super(T_Attribute.ATSigningCertificate, attrSEQ_);
	}

	/**
	 * Verilen imzalayan sertifika bilgisini niteligin degeri olarak kullanan bir
	 * nesne olusturur.
	 * 
	 * @param signCert_
	 *            Imzalayan sertifika bilgisi.
	 */
	public T_SigningCertificate(C_ESSSigningCertificate signCert_) {
		super(T_Attribute.ATSigningCertificate);
		// The whole SigningCertificate structure is one attribute value.
		this.addAttrValue(signCert_);
	}

	/**
	 * Bu nitelik icin SET elemani olarak beklenen degerin turunu dondurur.
	 */
	@Override
	public C_ESSSigningCertificate decodeValue(C_DERObject valueDER_) throws Exception {
		// Each SET element decodes to a C_ESSSigningCertificate holding the certs and optional
		// policies.
		return new C_ESSSigningCertificate(valueDER_);
	}

	/**
	 * Imzalayan sertifika bilgisini dondurur.
	 * 
	 * @return Imzalayan sertifika bilgisi.
	 * @throws Exception
	 */
	public C_ESSSigningCertificate getSigningCert() throws Exception {
		return (C_ESSSigningCertificate) getSingleAttrValue();
	}

	/**
	 * Shows only the hash of the first ESSCertID. An empty certs list or any exception falls back
	 * to the superclass text.
	 */
	@Override
	public String toString() {
		try {
			C_ESSSigningCertificate signingCert_ = getSigningCert();
			Collection<C_ESSCertID> certs_ = signingCert_.getCerts();
			Iterator<C_ESSCertID> itCert_ = certs_.iterator();
			if (itCert_.hasNext()) {
				C_ESSCertID cert_ = itCert_.next();
				return "\u0130mzalayan Sertifika Ozet Degeri : " + cert_.getCertHash().toString();
			}
		} catch (Exception e) {
			// hata durumunda varsayilan gosterime dusulur
		}
		return super.toString();
	}
}
