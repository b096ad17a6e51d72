package tr.com.cs.signer.attr.type;

import java.util.Collection;
import java.util.Iterator;

import tr.com.cs.signer.attr.value.C_ESSSigningCertificateV2;
import tr.com.cs.signer.cert.C_ESSCertIDV2;
import tr.com.cs.signer.der.C_DERObject;

/**
 * 1.2.840.113549.1.9.16.2.47 id-aa-signingCertificateV2("SigningCertificateV2")
 */
public class T_SigningCertificateV2 extends T_Attribute {

	/**
	 * Imzalayan sertifikayi gosteren (id-aa-signingCertificateV2) niteligini
	 * olusturur.
	 * 
	 * @param attrSEQ_
	 *            Nitelik degerini iceren ASN.1 nesnesi.
	 * @throws Exception
	 */
	public T_SigningCertificateV2(C_DERObject attrSEQ_) throws Exception {
		// Same layout as SigningCertificate, but decoded with the V2 value and ESSCertIDV2
		// classes.
		super(T_Attribute.ATSigningCertificateV2, attrSEQ_);
	}

	/**
	 * Verilen imzalayan sertifika bilgisini niteligin degeri olarak kullanan bir
	 * nesne olusturur.
	 * 
	 * @param signCert_
	 *            Imzalayan sertifika bilgisi.
	 */
	public T_SigningCertificateV2(C_ESSSigningCertificateV2 signCert_) {
		super(T_Attribute.ATSigningCertificateV2);
		// The whole SigningCertificateV2 structure is stored as one attribute value.
		this.addAttrValue(signCert_);
	}

	/**
	 * Bu nitelik icin SET elemani olarak beklenen degerin turunu dondurur.
	 */
	@Override
	public C_ESSSigningCertificateV2 decodeValue(C_DERObject valueDER_) throws Exception {
		return new C_ESSSigningCertificateV2(valueDER_);
	}

	/**
	 * Imzalayan sertifika bilgisini dondurur.
	 * 
	 * @return Imzalayan sertifika bilgisi.
	 * @throws Exception
	 */
	public C_ESSSigningCertificateV2 getSigningCert() throws Exception {
		return (C_ESSSigningCertificateV2) getSingleAttrValue();
	}

	/**
	 * Shows only the hash of the first ESSCertIDV2. With no entries, or if the lookup throws, the
	 * exception is swallowed and the superclass text is used.
	 */
	@Override
	public String toString() {
		try {
			C_ESSSigningCertificateV2 signingCert_ = getSigningCert();
			Collection<C_ESSCertIDV2> certs_ = signingCert_.getCerts();
			Iterator<C_ESSCertIDV2> itCert_ = certs_.iterator();
			if (itCert_.hasNext()) {
				C_ESSCertIDV2 cert_ = itCert_.next();
				return "\u0130mzalayan Sertifika Ozet Degeri : " + cert_.getCertHash().toString();
			}
		} catch (Exception e) {
			// hata durumunda varsayilan gosterime dusulur
		}
		return super.toString();
	}
}
