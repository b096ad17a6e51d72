/*
 * Models one CMS SignerInfo. It either parses one from a DER SEQUENCE or builds an empty skeleton
 * for a signing certificate, keeps the signed and unsigned attribute collections, re-encodes them,
 * and checks or extends the signature. Verification runs through verify: it checks that refs and
 * values agree and that the signer certificate is valid, then checks the mandatory and optional
 * attributes, and checks the signature value last in handleSignature. The convert_ methods climb a
 * ladder of CAdES unsigned attributes (signature time-stamp, then certificate and revocation
 * references, then their values, then an archive time-stamp); each calls the step below it first
 * and skips what is already present. Log indentation is shared state, so every incTabSpace is
 * paired with a decTabSpace, also on exception paths.
 */
package tr.com.cs.signer.cms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.type.T_CertificateValues;
import tr.com.cs.signer.attr.type.T_CommitmentTypeIndication;
import tr.com.cs.signer.attr.type.T_CompleteCertificateRefs;
import tr.com.cs.signer.attr.type.T_CompleteRevocationRefs;
import tr.com.cs.signer.attr.type.T_ContentType;
import tr.com.cs.signer.attr.type.T_CounterSignature;
import tr.com.cs.signer.attr.type.T_MessageDigest;
import tr.com.cs.signer.attr.type.T_RevocationValues;
import tr.com.cs.signer.attr.type.T_SignaturePolicyIdentifier;
import tr.com.cs.signer.attr.type.T_SigningCertificate;
import tr.com.cs.signer.attr.type.T_SigningCertificateV2;
import tr.com.cs.signer.attr.type.T_SigningTime;
import tr.com.cs.signer.attr.type.T_TimeStampToken;
import tr.com.cs.signer.attr.value.C_CertificateValues;
import tr.com.cs.signer.attr.value.C_CommitmentTypeQualifier;
import tr.com.cs.signer.attr.value.C_CompleteCertificateRefs;
import tr.com.cs.signer.attr.value.C_CompleteRevocationRefs;
import tr.com.cs.signer.attr.value.C_CounterSignature;
import tr.com.cs.signer.attr.value.C_ESSSigningCertificate;
import tr.com.cs.signer.attr.value.C_ESSSigningCertificateV2;
import tr.com.cs.signer.attr.value.C_RevocationValues;
import tr.com.cs.signer.attr.value.C_SignaturePolicyIdentifier;
import tr.com.cs.signer.attr.value.C_TimeStampToken;
import tr.com.cs.signer.cert.C_CertStore;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_ESSCertID;
import tr.com.cs.signer.cert.C_ESSCertIDBase;
import tr.com.cs.signer.cert.C_ESSCertIDV2;
import tr.com.cs.signer.cert.C_IssuerSerial;
import tr.com.cs.signer.cert.C_OtherCertID;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.cert.ext.T_Extension;
import tr.com.cs.signer.cert.ext.T_SubjectKeyIdentifier;
import tr.com.cs.signer.crl.C_CrlOcspRef;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.ocsp.C_OcspListID;
import tr.com.cs.signer.ts.C_MessageImprint;
import tr.com.cs.signer.ts.C_TSTInfo;
import tr.com.cs.signer.ts.C_TSUtil;
import tr.com.cs.signer.util.C_GarbageCollector;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;

/**
 * Implements I_Properties so its fields can be listed as name/value pairs by getProperties;
 * compareTo orders signer infos by signer identifier alone.
 */
public class C_SignerInfo extends C_DEREncodable implements I_Properties {
	/**
	 * CMS version: 3 when the signer is named by subject key identifier, 1 when named by issuer
	 * and serial number, as chosen by the certificate constructor.
	 */
	protected T_INTEGER version;

	/**
	 * Holds either a subject key identifier or an issuer-and-serial pair; findSigningCert matches
	 * certificates against whichever one is set.
	 */
	protected C_SignerIdentifier signerIdentifier;

	/**
	 * Digest algorithm used for the MessageDigest attribute and, through getName(digestAlgorithm),
	 * for naming the verification algorithm.
	 */
	protected C_AlgorithmIdentifier digestAlgorithm;

	/**
	 * Signed attributes in iteration order. This order fixes the bytes that are signed and
	 * re-encoded, so it must not change between signing and encoding. Both constructors set it.
	 */
	protected Collection<T_Attribute> signedAttrs;

	/**
	 * Unsigned attributes; stays null until the first unsigned attribute is added, and the methods
	 * here test for null before reading it.
	 */
	public Collection<T_Attribute> unSignedAttrs;

	/**
	 * Signature algorithm as stored in the DER; combined with the digest algorithm to get the JCA
	 * name when verifying.
	 */
	protected C_AlgorithmIdentifier signatureAlgorithm;

	/**
	 * Raw signature value; the certificate constructor leaves it null until setSignature is
	 * called.
	 */
	protected T_OCTETSTRING signature;

	/**
	 * Resolved signer certificate. It is not part of the DER encoding and is set directly or by
	 * findSigningCert.
	 */
	private C_Certificate signingCert;

	/**
	 * Reads the children in fixed SignerInfo order: version, signer identifier, digest algorithm,
	 * the [0] signed attributes, signature algorithm, signature, then an optional [1] unsigned
	 * block. Signed attributes are required here, so a SignerInfo that signs the content directly
	 * is rejected with an exception.
	 */
	public C_SignerInfo(final C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		final Iterator<C_DERObject> itChild = derObject.getChildrenIt();
		version = (T_INTEGER) itChild.next().getValue();
		signerIdentifier = new C_SignerIdentifier(itChild.next());
		C_Logger.debug("İmzacı Belirteci - " + signerIdentifier.toString());
		digestAlgorithm = new C_AlgorithmIdentifier(itChild.next());
		C_DERObject nextObject = itChild.next();
		incTabSpace();
		C_Logger.debug("[<<--İmzalı Nitelikler Okunuyor.");
		// Context tag 0 marks the implicitly tagged signed attribute SET; reading it moves the
		// iterator on, so nextObject then holds the signature algorithm.
		if ((nextObject.getTClass() == CONTEXT) && (nextObject.getTagno() == 0)) {
			incTabSpace();
			signedAttrs = T_Attribute.readAttributes(nextObject, true);
			decTabSpace();
			nextObject = itChild.next();
			C_Logger.debug("]>>--İmzalı Nitelikler Okundu.");
			decTabSpace();
		} else
			throw new Exception("Hiç İmzalı Nitelik BULUNAMADI.");
		signatureAlgorithm = new C_AlgorithmIdentifier(nextObject);
		signature = (T_OCTETSTRING) itChild.next().getValue();
		// Anything after the signature can only be the [1] unsigned attribute block; any other tag
		// fails the assertion below.
		if (itChild.hasNext()) {
			incTabSpace();
			C_Logger.debug("[<<--İmzasız Nitelikler Okunuyor.");
			nextObject = itChild.next();
			C_Logger.doAssert((nextObject.getTClass() == CONTEXT) && (nextObject.getTagno() == 1));
			incTabSpace();
			unSignedAttrs = T_Attribute.readAttributes(nextObject, false);
			decTabSpace();
			C_Logger.debug("]>>--İmzasız Nitelikler Okundu.");
			decTabSpace();
		} else
			C_Logger.debug("\tİmzasız Nitelik Yok.");
		// Trailing children after the unsigned block are not accepted.
		C_Logger.doAssert(!itChild.hasNext());
	}

	/**
	 * Builds an unsigned skeleton for cert: the identifier, version and algorithms are filled in,
	 * the signed set starts empty, unsigned attributes stay null and the signature stays null.
	 */
	public C_SignerInfo(final C_Certificate cert) {
		setSigningCert(cert);
		final T_SubjectKeyIdentifier subjectKeyId = (T_SubjectKeyIdentifier) cert
				.getExtension(T_Extension.CESubjectKeyIdentifier);
		// The subject key identifier is used when the certificate has that extension; otherwise
		// issuer and serial number with version 1, following the CMS version rule.
		if (subjectKeyId != null) {
			version = new T_INTEGER(3);
			signerIdentifier = new C_SignerIdentifier(subjectKeyId.getKeyIdentifier());
		} else {
			version = new T_INTEGER(1);
			final C_IssuerAndSerialNumber issuerAndSerialNumber = new C_IssuerAndSerialNumber(cert.getIssuer(),
					cert.getSerialNumber());
			signerIdentifier = new C_SignerIdentifier(issuerAndSerialNumber);
		}
		try {
			// The signature algorithm follows the configured hash name: "SHA1" gives SHA1WithRSA,
			// "SHA-256" gives SHA256WithRSA, and any other value, for example "SHA-384", gives
			// SHA512WithRSA. The first createAlgorithm result is replaced in every branch.
			setDigestAlgorithm(C_AlgorithmIdentifier.createAlgorithm(C_Properties.hashAlgoritm));
			C_AlgorithmIdentifier algoritm = C_AlgorithmIdentifier.createAlgorithm("SHA256WithRSA");
			if ("SHA1".equals(C_Properties.hashAlgoritm)) {
				algoritm = new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA1WithRSA);
			} else if ("SHA-256".equals(C_Properties.hashAlgoritm)) {
				algoritm = new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA256WithRSA);
			} else {
				algoritm = new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA512WithRSA);
			}
			setSignatureAlgorithm(algoritm);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// LinkedHashSet keeps insertion order, which fixes the order in which attributes are later
		// signed and encoded, and ignores an attribute equal to one already present.
		signedAttrs = new LinkedHashSet<T_Attribute>();
	}

	// Writes the public key, the signed attributes and the signature value to files under d:\abd
	public void PChandleSignature(final PublicKey signerPublicKey, final C_EncapsulatedContentInfo encapContentInfo)
			throws Exception {
		ByteArrayInputStream bais = null;
		bais = new ByteArrayInputStream(signerPublicKey.getEncoded());
		// FileOutputStream truncates an existing file, so each call replaces the earlier dump.
		OutputStream fileOs = new FileOutputStream("d:\\abd\\key.data");
	
		C_Util.fromIStoOS(bais, fileOs, true);
	    fileOs.close();		
		// Set up the same way as in handleSignature, so the algorithm name resolves identically
		// for the dumped data.
		Signature verifier = Signature.getInstance(signatureAlgorithm.getName(digestAlgorithm));
		verifier.initVerify(signerPublicKey);

		if (signedAttrs != null) {
			C_Logger.debug("İmzalı Nitelikleri Kullanarak Doğrula");
			final ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			for (final T_Attribute attribute : signedAttrs) {
				tmp.write(attribute.encodeDER());
			}
			// TagWithSET wraps the concatenated attribute encodings in the universal SET form that
			// CMS signs, not the [0] tag used when the SignerInfo itself is encoded.
			final byte[] derBytes = TagWithSET(tmp.toByteArray());
			bais = new ByteArrayInputStream(derBytes);
			fileOs = new FileOutputStream("d:\\abd\\signedattrs.data");
			C_Util.fromIStoOS(bais, fileOs, true);	
		    fileOs.close();		
		}
        bais = new ByteArrayInputStream(signature.getValue());
        fileOs = new FileOutputStream("d:\\abd\\signature.data");	
		C_Util.fromIStoOS(bais, fileOs, true);	
	    fileOs.close();	
	}
	// Writes the public key, the signed attributes and the signature value to files in the working directory
	public void UXhandleSignature(final PublicKey signerPublicKey, final C_EncapsulatedContentInfo encapContentInfo)
			throws Exception {
		
		// Same steps as PChandleSignature; the relative names resolve against the process working
		// directory.
		ByteArrayInputStream bais = null;
		bais = new ByteArrayInputStream(signerPublicKey.getEncoded());
		OutputStream fileOs = new FileOutputStream("./Xkey.data");
	
		C_Util.fromIStoOS(bais, fileOs, true);
	    fileOs.close();		
		Signature verifier = Signature.getInstance(signatureAlgorithm.getName(digestAlgorithm));
		verifier.initVerify(signerPublicKey);

		if (signedAttrs != null) {
			C_Logger.debug("İmzalı Nitelikleri Kullanarak Doğrula");
			final ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			for (final T_Attribute attribute : signedAttrs) {
				tmp.write(attribute.encodeDER());
			}
			// Same SET-tagged bytes that handleSignature hands to its verifier.
			final byte[] derBytes = TagWithSET(tmp.toByteArray());
			bais = new ByteArrayInputStream(derBytes);
			fileOs = new FileOutputStream("./Xsignedattrs.data");
			C_Util.fromIStoOS(bais, fileOs, true);	
		    fileOs.close();		
		}
        bais = new ByteArrayInputStream(signature.getValue());
        fileOs = new FileOutputStream("./Xsignature.data");	
		C_Util.fromIStoOS(bais, fileOs, true);	
	    fileOs.close();	
	}	
 	
	/**
	 * Writes the fields in SignerInfo order. withTag=false returns the field bytes without the
	 * outer SEQUENCE header, the form concatenated into the archive time-stamp input.
	 * excludeAttributeArchiveTimeStampV2 drops every ETSArchiveTimestampV2 unsigned attribute, so
	 * an archive time-stamp is computed over data that does not contain archive time-stamps.
	 */
	private byte[] _encodeDER(final boolean withTag, final boolean excludeAttributeArchiveTimeStampV2) throws Exception {
		final ByteArrayOutputStream infoStream = new ByteArrayOutputStream();
		infoStream.write(version.encodeDER());
		infoStream.write(signerIdentifier.encodeDER());
		infoStream.write(digestAlgorithm.encodeDER());
		if (signedAttrs != null) {
			final ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
			for (final T_Attribute attribute : signedAttrs)
				tmpStream.write(attribute.encodeDER());
			// Stored signed attributes carry the implicit [0] constructed tag in place of the SET
			// tag; the content bytes are the same ones that are signed under TagWithSET.
			final byte[] setOfAttributesDER = C_DERUtil.encode(CONTEXT, CONSTRUCTED, 0,
					tmpStream.toByteArray());
			infoStream.write(setOfAttributesDER);
		}
		infoStream.write(signatureAlgorithm.encodeDER());
		infoStream.write(signature.encodeDER());
		if (unSignedAttrs != null) {
			final ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
			for (final T_Attribute attribute : unSignedAttrs) {
				if (excludeAttributeArchiveTimeStampV2 && attribute.getAttrType().isEqual(T_Attribute.ETSArchiveTimestampV2))
					continue;
				tmpStream.write(attribute.encodeDER());
			}
			// Unsigned attributes use implicit [1]. If the set is empty, or the exclusion removes
			// every member, an empty [1] block is still written.
			final byte[] setOfAttributesDER = C_DERUtil.encode(CONTEXT, CONSTRUCTED, 1,
					tmpStream.toByteArray());
			infoStream.write(setOfAttributesDER);
		}
		return withTag ? TagWithSEQUENCE(infoStream.toByteArray()) : infoStream.toByteArray();
	}

	// Selectors for the attribute set to search or extend
	public final static int ATTR_SIGNED = -1;
	/**
	 * addAttribute(attr, which) adds nothing for any selector outside these three. getAttribute
	 * and getNumberOfAttribute treat such a value like ATTR_UNSIGNED, because they test only for
	 * ATTR_SIGNED and ATTR_BOTH.
	 */
	public final static int ATTR_UNSIGNED = 1;
	public final static int ATTR_BOTH = 0;

	/**
	 * ATTR_BOTH puts the same instance into both sets. Each set is created on first use. When the
	 * target set is a LinkedHashSet, an attribute equal to one already present leaves it
	 * unchanged.
	 */
	public void addAttribute(final T_Attribute attr, final int which) {
		if ((which == ATTR_SIGNED) || (which == ATTR_BOTH)) {
			if (signedAttrs == null)
				signedAttrs = new LinkedHashSet<T_Attribute>();
			signedAttrs.add(attr);
		}
		if ((which == ATTR_BOTH) || (which == ATTR_UNSIGNED)) {
			if (unSignedAttrs == null)
				unSignedAttrs = new LinkedHashSet<T_Attribute>();
			unSignedAttrs.add(attr);
		}
	}

	/**
	 * Routes by type through T_Attribute's tables. Mandatory types are skipped because the signing
	 * step adds them, signed types go into signedAttrs, and the rest go into the unsigned set,
	 * created on first use. signedAttrs is not null-checked here, so it relies on a constructor
	 * having set it.
	 */
	public void addAttribute(final T_Attribute attr) {
		final String attrID = attr.getAttrType().toString();
		if (T_Attribute.isAttrMandatory(attrID)) {
			C_Logger.debug(attr.getName() + " is MANDATORY. Ignored. Will be added automatically by signing proc");
			return;
		}
		if (T_Attribute.isAttrSigned(attrID))
			signedAttrs.add(attr);
		else {
			if (unSignedAttrs == null)
				unSignedAttrs = new LinkedHashSet<T_Attribute>();
			unSignedAttrs.add(attr);
		}
	}

	/**
	 * Counter-signs this signer's signature value and stores the result as an unsigned attribute.
	 * It registers cert in signedData, builds the counter-signer's signed attributes (optional
	 * signing time, message digest, signing certificate v2), signs their DER SET with privateKey
	 * and wraps the result in a T_CounterSignature. Returns the new counter signature so the
	 * caller can keep or later remove it.
	 */
	public C_CounterSignature addCounterSignature(final Provider provider, final C_SignedData signedData,
			final C_Certificate cert, final PrivateKey privateKey, final Collection<T_Attribute> attributes)
			throws Exception {
		signedData.addCertificate(cert, new Date());
		final C_CounterSignature counterSignature = new C_CounterSignature(cert);
		final C_AlgorithmIdentifier alg = C_AlgorithmIdentifier.createAlgorithm(C_Properties.hashAlgoritm);
		counterSignature.setDigestAlgorithm(alg);
		C_Logger.debug("Özet Algoritma         : " + alg.getName() + " " + alg.toString());
		// Signing time is added unless the addSigningTime property is set to something other than
		// "true"; it defaults to "true".
		if ("true".equals(C_Properties.getProperty("addSigningTime", "true"))) {
			final T_SigningTime stAttr = new T_SigningTime();
			counterSignature.addAttribute(stAttr, ATTR_SIGNED);
		}
		// The message digest covers the octets of this signer's signature value, not the
		// encapsulated content, which ties the counter signature to this one signature.
		final T_MessageDigest mdAttr = new T_MessageDigest(
				C_Util.computeDigest(C_Properties.hashAlgoritm, signature.getValue()));
		counterSignature.addAttribute(mdAttr, ATTR_SIGNED);
		// The signing certificate reference always uses SHA-256, whatever hash is configured.
		final C_ESSSigningCertificateV2 essSignCert = new C_ESSSigningCertificateV2(
				new C_ESSCertIDV2(cert, new T_OBJECTIDENTIFIER(C_AlgorithmIdentifier.idSHA256)));
		final T_SigningCertificateV2 scAttr = new T_SigningCertificateV2(essSignCert);
		counterSignature.addAttribute(scAttr, ATTR_SIGNED);
		// The stored algorithm identifier is plain rsaEncryption; the hash-specific JCA name
		// chosen below is used only to compute the value.
		counterSignature.setSignatureAlgorithm(new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idRSAEncryption));
		C_AlgorithmIdentifier algoritm = C_AlgorithmIdentifier.createAlgorithm("SHA256WithRSA");
		// Same mapping as the certificate constructor: "SHA1" and "SHA-256" pick their own names,
		// and any other configured hash picks SHA512WithRSA.
		if ("SHA1".equals(C_Properties.hashAlgoritm)) {
			algoritm = C_AlgorithmIdentifier.createAlgorithm("SHA1WithRSA");
		} else if ("SHA-256".equals(C_Properties.hashAlgoritm)) {
			algoritm = C_AlgorithmIdentifier.createAlgorithm("SHA256WithRSA");
		} else {
			algoritm = C_AlgorithmIdentifier.createAlgorithm("SHA512WithRSA");
		}
		C_Logger.debug("İmza Algoritma         : " + algoritm);
		Signature signature;
		try {
			signature = Signature.getInstance(algoritm.getName(), provider);
		} catch (final NoSuchAlgorithmException e) {
			// As in C_SignedData.doSignLocal: a key store provider without signatures (PKCS12 is SUN)
			// leaves the choice to the system.
			signature = Signature.getInstance(algoritm.getName());
		}
		signature.initSign(privateKey);
		// The signed attributes are encoded as a universal constructed SET, the form CMS signs, in
		// the order the counter signature holds them.
		if (counterSignature.getSignedAttrs() != null) {
			C_Logger.debug("İmzalı Özellikleri(Signed Attributes) Kullanarak İmzala");
			final ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			for (final T_Attribute attribute : counterSignature.getSignedAttrs())
				tmp.write(attribute.encodeDER());
			final byte[] derBytes = C_DERUtil.encode(UNIVERSAL, CONSTRUCTED,
					SET, tmp.toByteArray());
			signature.update(derBytes);
		}
		final byte[] signatureValue = signature.sign();
		counterSignature.setSignature(new T_OCTETSTRING(signatureValue));
		C_Logger.info("İmza Değeri     : " + counterSignature.getSignature().toString());
		final T_CounterSignature attrCounterSignature = new T_CounterSignature(counterSignature);
		// addAttribute(attr) places the counter-signature attribute according to T_Attribute's
		// classification of its type.
		addAttribute(attrCounterSignature);
		C_Logger.debug("İmzayı İmzalar Listesine Ekle");

		return counterSignature;
	}

	/**
	 * Gets a time-stamp token of attribute type tsType over tbsValue, or over tbsStream when
	 * tbsValue is null, checks the token's own signature, and stores it through addAttribute.
	 * Connection settings come from the tsa.* properties.
	 */
	public C_TimeStampToken addTimeStamp(final String tsType, final byte[] tbsValue, final InputStream tbsStream)
			throws Exception {
		try {
			incTabSpace();
			C_Logger.debug("İmzaya Zaman Damgası Eklenecek.");
			final String url = C_Properties.getProperty("tsa.url", "http://??");
			final String userCode = C_Properties.getProperty("tsa.username", "??");
			final String passWord = C_Properties.getProperty("tsa.password", "??");
			// tsa.use.tubitak.api picks the client path. When the property is absent, its default
			// is "true" exactly when the URL contains the substring tested here; any other URL
			// uses createTSTRequestReturnToken.
			final boolean useTubitakApi = (C_Properties.getProperty("tsa.use.tubitak.api",
					String.valueOf(url.contains("kamusm")))).equalsIgnoreCase("true");
			C_Logger.debug("Zaman Damgası Almak için Kullanılacak Parametreler.");
			C_Logger.debug("Zaman Damgası Sunucusu : " + url);
			C_Logger.debug("Kullanici Kodu         : " + userCode);
			C_Logger.debug("Kullanici Parola       : ********");
			C_Logger.debug("Tubitak ZD-API Kullan  : " + useTubitakApi);
			C_TimeStampToken timeStampToken = null;
			if (useTubitakApi) {
				byte[] timeStampBytes = null;
				if (tbsValue != null) {
					// This path parses tsa.username as an integer, so a non-numeric value throws
					// NumberFormatException.
					timeStampBytes = C_TSUtil.getZDFromTUBITAK(tbsValue, url, Integer.valueOf(userCode), passWord);
				} else {
					timeStampBytes = C_TSUtil.getZDFromTUBITAK(tbsStream, url, Integer.valueOf(userCode), passWord);
				}
				timeStampToken = new C_TimeStampToken(tsType, new C_DERObject(timeStampBytes));
			} else {
				if (tbsValue != null) {
					timeStampToken = C_TSUtil.createTSTRequestReturnToken(tsType, tbsValue, url, userCode, passWord);
				} else {
					timeStampToken = C_TSUtil.createTSTRequestReturnToken(tsType, tbsStream, url, userCode, passWord);
				}
			}
			C_Logger.debug("Zaman Damgasi Imzasi Kontrol Ediliyor.");
			// A token whose signed data does not verify is rejected before it is attached, so
			// nothing is added on failure.
			final C_SignedData tsSignedData = timeStampToken.getContent();
			final boolean verify = tsSignedData.verify();
			if (!verify) {
				C_Logger.error("Zaman Damgasi Imzasi Kontrolunde Sorun Var. Eklenemedi.");
				throw new Exception("Zaman Damgasi Imzasi Kontrolunde Sorun Var.");
			}
			final T_TimeStampToken tstokenAttr = T_TimeStampToken.createFromTSToken(tsType, timeStampToken);
			addAttribute(tstokenAttr);
			return timeStampToken;
		} finally {
			decTabSpace();
		}
	}


	/**
	 * Adds a SignedAttributes or UnsignedAttributes child only when the chosen set is non-null; an
	 * empty set still produces an empty element.
	 */
	public void attributesToXML(final Node parentXML, final boolean signed) {
		if (signed) {
			if (signedAttrs != null) {
				final Element signedAttrsXML = C_Util.createChild(parentXML, "SignedAttributes");
				for (final T_Attribute attribute : signedAttrs)
					attribute.toXML(signedAttrsXML);
			}
		} else {
			if (unSignedAttrs != null) {
				final Element unSignedAttrsXML = C_Util.createChild(parentXML, "UnsignedAttributes");
				for (final T_Attribute attribute : unSignedAttrs)
					attribute.toXML(unSignedAttrsXML);
			}
		}
	}

	/**
	 * Hashes the raw eContent octets with this signer's digest algorithm, the value a
	 * MessageDigest attribute must hold.
	 */
	public byte[] calculateMessageDigest(final T_OCTETSTRING eContent) throws Exception {
		return C_Util.computeDigest(digestAlgorithm.getName(), eContent.getValue());
	}

	/**
	 * Builds the archive time-stamp input in a temporary file under user.home: the encapsulated
	 * content info with its content, then the certificate and CRL sets when present, then the
	 * SignerInfo fields without the outer SEQUENCE header. The caller owns the returned buffered
	 * stream and must close it.
	 */
	public InputStream calculateTBSValueForArchive5126(final C_SignedData signedData,
			final boolean excludeArhciveAttribute) throws Exception {

		final File tmpFile = File.createTempFile("eContent", "arc",
				new File(System.getProperty("user.home", ".")));
		// The file is registered both with C_GarbageCollector and for deletion at JVM exit.
		C_GarbageCollector.putToTrash(tmpFile.getAbsolutePath());
		tmpFile.deleteOnExit();
		final BufferedOutputStream bas = new BufferedOutputStream(new FileOutputStream(tmpFile), 2048);
		signedData.getEncapContentInfo().writeDEREncodedWithContent(bas);
		if (signedData.getCertificates() != null) {
			bas.write(signedData.encodeCertificates());
		}
		if (signedData.getCrls() != null) {
			bas.write(signedData.encodeCRLs());
		}
		// With excludeArhciveAttribute set to true, existing ETSArchiveTimestampV2 attributes are
		// left out, so the input is the same when the time-stamp is made in convert_Archive and
		// when verify checks it later.
		bas.write(_encodeDER(false, excludeArhciveAttribute));
		bas.close();
		return new BufferedInputStream(new FileInputStream(tmpFile), 2048);
	}


	/**
	 * Input for the ETSCertCRLTimestamp: the certificate refs attribute followed by the revocation
	 * refs attribute, each through encodeDERWithNoTag. Both must exist, since getAttribute returns
	 * null for a missing one and the call on it would throw.
	 */
	public byte[] calculateTBSValueForCertCRLTimestamp() throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(getAttribute(T_Attribute.ETSCertificateRefs, ATTR_UNSIGNED)
				.encodeDERWithNoTag());
		baos.write(getAttribute(T_Attribute.ETSRevocationRefs, ATTR_UNSIGNED)
				.encodeDERWithNoTag());
		return baos.toByteArray();
	}

	/**
	 * Input for the ETSEscTimeStamp: the signature value octets, then the signature time-stamp,
	 * certificate refs and revocation refs attributes in that order. All three attributes must be
	 * present.
	 */
	public byte[] calculateTBSValueForESCTimeStamp() throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(getSignature().getValue());
		baos.write(getAttribute(T_Attribute.ETSSignatureTimeStampToken, ATTR_UNSIGNED).encodeDERWithNoTag());
		baos.write(getAttribute(T_Attribute.ETSCertificateRefs, ATTR_UNSIGNED)
				.encodeDERWithNoTag());
		baos.write(getAttribute(T_Attribute.ETSRevocationRefs, ATTR_UNSIGNED)
				.encodeDERWithNoTag());
		return baos.toByteArray();
	}

	/**
	 * o must be a C_SignerInfo, or the cast throws ClassCastException.
	 */
	@Override
	public int compareTo(final C_DEREncodable o) {
		return signerIdentifier.compareTo(((C_SignerInfo) o).signerIdentifier);
	}


	/**
	 * Raises the signature to X-Long first, then adds one ETSArchiveTimestampV2 over the archive
	 * input with earlier archive time-stamps excluded. There is no presence check, so each call
	 * adds another archive time-stamp.
	 */
	public void convert_Archive(final C_SignedData signedData)
			throws Exception {
		C_Logger.info("[<<-- " + getSigningCert().getSubjectName()
				+ " İmzasına Arşiv için Gerekli Nitelikler Kontrol Ediliyor / Ekleniyor.");
		incTabSpace();
		try {
			convert_ESXLong();
			C_Logger.debug("]>>-- İmzada ETSArchiveTimestampV2 mevcut değil...Ekleyelim.");
			final InputStream tbsStream = calculateTBSValueForArchive5126(signedData, true);
			addTimeStamp(T_Attribute.ETSArchiveTimestampV2, null, tbsStream);
			decTabSpace();
			C_Logger.debug("]>>-- " + getSigningCert().getSubjectName()
					+ " İmzasindaki Arşiv için Gerekli Nitelikler Kontrol Edildi / Eklendi.");
		} catch (final Exception e) {
			decTabSpace();
			C_Logger.error(C_Logger.getMessage(e));
			throw e;
		}
	}

	/**
	 * Ensures ES-T, then adds certificate refs and revocation refs together when isESC finds
	 * neither. isESC throws when only one of them exists, so a half-filled pair is reported, not
	 * completed.
	 */
	public void convert_ESC() throws Exception {
		try {
			C_Logger.info("[<<-- " + getSigningCert().getSubjectName()
					+ " İmzasına ES-C için Gerekli Nitelikler Kontrol Ediliyor / Ekleniyor.");
			incTabSpace();
			convert_EST();
			if (!isESC()) {
				C_Logger.debug("[<<--Imzaya " + T_Attribute.getAttrName(T_Attribute.ETSCertificateRefs)
						+ " Niteligi Ekleniyor.");
				incTabSpace();
				// Both reference values are built from this signer info itself, so they reflect
				// its signing certificate and attributes at this moment.
				final C_CompleteCertificateRefs completeCertificateRefs = new C_CompleteCertificateRefs(this);
				C_Logger.debug(completeCertificateRefs.toString());
				addAttribute(new T_CompleteCertificateRefs(completeCertificateRefs), ATTR_UNSIGNED);
				decTabSpace();
				C_Logger.debug("]>>--Imzaya " + T_Attribute.getAttrName(T_Attribute.ETSCertificateRefs)
						+ " Niteligi Eklendi.");
				C_Logger.debug("[<<--Imzaya " + T_Attribute.getAttrName(T_Attribute.ETSRevocationRefs)
						+ " Niteligi Ekleniyor.");
				incTabSpace();
				final C_CompleteRevocationRefs completeRevocationRefs = new C_CompleteRevocationRefs(this);
				C_Logger.debug(completeRevocationRefs.toString());
				addAttribute(new T_CompleteRevocationRefs(completeRevocationRefs), ATTR_UNSIGNED);
				decTabSpace();
				C_Logger.debug("]>>--Imzaya " + T_Attribute.getAttrName(T_Attribute.ETSRevocationRefs)
						+ " Niteligi Eklendi.");
			}
			decTabSpace();
			C_Logger.debug("]>>-- " + getSigningCert().getSubjectName()
					+ " İmzasına ES-C için Gerekli Nitelikler Kontrol Edildi / Eklendi.");
		} catch (final Exception e) {
			decTabSpace();
			C_Logger.error(C_Logger.getMessage(e));
			throw e;
		}
	}

	/**
	 * Adds the signature time-stamp when no ETSSignatureTimeStampToken exists; otherwise it only
	 * logs.
	 */
	public void convert_EST() throws Exception {
		C_Logger.debug("[<<-- " + getSigningCert().getSubjectName()
				+ " İmzasına ES-T için Gerekli Nitelikler Kontrol Ediliyor / Ekleniyor.");
		incTabSpace();
		try {
			if (!isEST()) {
				C_Logger.debug(getSigningCert().getSubjectName() + " İmzasinda 'Imzalama Zaman Damgasi' Mevcut DEGIL..."
						+ "Ekleniyor.");
				// The time-stamped data is the signature value octets; verify later recomputes the
				// imprint from the same bytes.
				addTimeStamp(T_Attribute.ETSSignatureTimeStampToken, getSignature().getValue(), null);
				C_Logger.debug(
						"]>>-- " + getSigningCert().getSubjectName() + " İmzasina ES-T için Gerekli Olan 'Imzalama "
								+ "Zaman Damgasi' Eklendi.");
			}
			decTabSpace();
		} catch (final Exception e) {
			decTabSpace();
			C_Logger.error(C_Logger.getMessage(e));
			throw e;
		}
	}

	/**
	 * Ensures ES-C. Then, when neither values attribute exists, builds certificate values and
	 * revocation values from the existing refs, so each values list follows its refs' order.
	 */
	public void convert_ESXLong() throws Exception {
		C_Logger.debug("[<<-- " + getSigningCert().getSubjectName()
				+ " İmzasına ES-X Long için Gerekli Nitelikler Kontrol Ediliyor / Ekleniyor.");
		incTabSpace();
		try {
			convert_ESC();
			if (!isESXLong()) {
				C_Logger.debug("[<<-- " + getSigningCert().getSubjectName() + " Imzasina "
						+ T_Attribute.getAttrName(T_Attribute.ETSCertificateValues) + " Niteligi "
						+ "Ekleniyor.");
				incTabSpace();
				C_Logger.debug("Imzaya " + T_Attribute.getAttrName(T_Attribute.ETSCertificateRefs)
						+ " Niteliginde Bulunan Sertifikalar Ayni Sirada Eklenecek.");
				final T_CompleteCertificateRefs completeCertificateRefs = (T_CompleteCertificateRefs) getAttribute(
						T_Attribute.ETSCertificateRefs, ATTR_UNSIGNED);
				// convert_ESC above has made sure both refs exist or has thrown; the assertion
				// states that precondition.
				C_Logger.doAssert(completeCertificateRefs != null);
				final C_CompleteCertificateRefs completeCertificateRefsValue = (C_CompleteCertificateRefs) completeCertificateRefs
						.getSingleAttrValue();
				final C_CertificateValues certificateValues = new C_CertificateValues(completeCertificateRefsValue);
				C_Logger.debug(certificateValues.toString());
				addAttribute(new T_CertificateValues(certificateValues), ATTR_UNSIGNED);
				decTabSpace();
				C_Logger.debug("]>>-- " + getSigningCert().getSubjectName() + " Imzasina "
						+ T_Attribute.getAttrName(T_Attribute.ETSCertificateValues) + " Niteligi Eklendi.");
				C_Logger.debug("[<<-- " + getSigningCert().getSubjectName() + " Imzasina "
						+ T_Attribute.getAttrName(T_Attribute.ETSRevocationValues) + " Niteligi Ekleniyor.");
				incTabSpace();
				C_Logger.debug("Imzaya " + T_Attribute.getAttrName(T_Attribute.ETSRevocationRefs)
						+ " Niteliginde Bulunan Iptaller Ayni Sirada Eklenecek.");
				// The revocation refs are read back from the unsigned set, where convert_ESC
				// placed them.
				final T_CompleteRevocationRefs completeRevocationRefs = (T_CompleteRevocationRefs) this
						.getAttribute(T_Attribute.ETSRevocationRefs, ATTR_UNSIGNED);
				C_Logger.doAssert(completeRevocationRefs != null);
				final C_CompleteRevocationRefs completeRevocationRefsValue = (C_CompleteRevocationRefs) completeRevocationRefs
						.getSingleAttrValue();
				final C_RevocationValues revocationValues = new C_RevocationValues(completeRevocationRefsValue);
				C_Logger.debug(revocationValues.toString());
				this.addAttribute(new T_RevocationValues(revocationValues), ATTR_UNSIGNED);			
				decTabSpace();
				C_Logger.debug("]>>-- " + getSigningCert().getSubjectName() + " Imzasina "
						+ T_Attribute.getAttrName(T_Attribute.ETSRevocationValues) + " Niteligi Eklendi.");
				
			}
			decTabSpace();
			C_Logger.debug("]>>-- " + getSigningCert().getSubjectName()
					+ " İmzasına ES-X Long için Gerekli Nitelikler Kontrol Edildi / Eklendi.");
		} catch (final Exception e) {
			decTabSpace();
			C_Logger.error(C_Logger.getMessage(e));
			throw e;
		}
	}

	/**
	 * Requires ES-C, then adds an ETSEscTimeStamp over calculateTBSValueForESCTimeStamp when none
	 * is present. This step does not pass through X-Long.
	 */
	public void convert_ESX_Type_1() throws Exception {
		C_Logger.debug("[<<-- " + getSigningCert().getSubjectName()
				+ " İmzasına ES-X-Type_1 için Gerekli Nitelikler Kontrol Ediliyor / Ekleniyor.");
		incTabSpace();
		try {
			convert_ESC();
			if (!isESX_Type_1()) {
				C_Logger.debug(getSigningCert().getSubjectName() + " İmzasinda 'ETSEscTimeStamp' Mevcut DEGIL..."
						+ "Ekleniyor.");
				addTimeStamp(T_Attribute.ETSEscTimeStamp, calculateTBSValueForESCTimeStamp(), null);
				C_Logger.debug("]>>-- " + getSigningCert().getSubjectName()
						+ " İmzasina ES-X-Type_1 için Gerekli Olan 'ETSEscTimeStamp' Eklendi.");
			}
			decTabSpace();
		} catch (final Exception e) {
			decTabSpace();
			C_Logger.error(C_Logger.getMessage(e));
			throw e;
		}
	}

	/**
	 * Same pattern as type 1, but it time-stamps only the two refs attributes through
	 * calculateTBSValueForCertCRLTimestamp.
	 */
	public void convert_ESX_Type_2() throws Exception {
		C_Logger.debug("[<<-- " + getSigningCert().getSubjectName()
				+ " İmzasına ES-X-Type_2 için Gerekli Nitelikler Kontrol Ediliyor / Ekleniyor.");
		incTabSpace();
		try {
			convert_ESC();
			if (!isESX_Type_2()) {
				C_Logger.debug(getSigningCert().getSubjectName() + " İmzasinda 'ETSCertCRLTimestamp' Mevcut DEGIL..."
						+ "Ekleniyor.");
				addTimeStamp(T_Attribute.ETSCertCRLTimestamp, calculateTBSValueForCertCRLTimestamp(), null);
				C_Logger.debug("]>>-- " + getSigningCert().getSubjectName()
						+ " İmzasina ES-X-Type_2  için Gerekli Olan 'ETSCertCRLTimestamp' Eklendi.");
			}
			decTabSpace();
		} catch (final Exception e) {
			decTabSpace();
			C_Logger.error(C_Logger.getMessage(e));
			throw e;
		}
	}

	/**
	 * Full encoding: outer SEQUENCE, with every unsigned attribute kept.
	 */
	@Override
	public byte[] encodeDER() throws Exception {
		return _encodeDER(true, false);
	}

	/**
	 * Finds the certificate that matches both the signer identifier and the hash in the first ESS
	 * certificate ID. It searches certificates first and then, once, the system certificate store.
	 * It throws when no signing certificate attribute exists, when the identifier carries neither
	 * form, or when nothing matches anywhere.
	 */
	public void findSigningCert(final Collection<C_Certificate> certificates, final boolean certStore)
			throws Exception {
		final C_ESSCertIDBase essCertID = getSigningEssCertID();

		if (signerIdentifier.getSubjectKeyIdentifier() != null)
			C_Logger.debug("Signer-ID(SubjectKeyId)  : " + signerIdentifier.getSubjectKeyIdentifier().toString());
		if (signerIdentifier.getIssuerAndSerialNumber() != null) {
			final C_IssuerAndSerialNumber issuerAndSerialNumber = signerIdentifier.getIssuerAndSerialNumber();
			C_Logger.debug("Signer-ID(Issuer&Serial) : " + issuerAndSerialNumber.getIssuer().getFullName() + " - "
					+ issuerAndSerialNumber.getSerialNumber().intValue());
		}
		// A certificate that matches the identifier but not the ESS hash is skipped rather than
		// accepted, so certificates sharing a key identifier are told apart by hash.
		for (final C_Certificate cert : certificates)
			if (signerIdentifier.getSubjectKeyIdentifier() != null) {
				final T_SubjectKeyIdentifier subjectKeyOfCert = (T_SubjectKeyIdentifier) cert
						.getExtension(T_Extension.CESubjectKeyIdentifier);
				if ((subjectKeyOfCert != null) && (subjectKeyOfCert.getKeyIdentifier()
						.equals(signerIdentifier.getSubjectKeyIdentifier()))) {
					// Here the hash comes from cert.getHash; the issuer/serial branch below hashes
					// cert.encodeDER instead.
					final int isThisOne = C_Util.compare(cert.getHash(essCertID.getHashAlgorithm().getName()),
							essCertID.getCertHash().getValue());
					if (isThisOne != 0)
						continue;
					setSigningCert(cert);
					break;
				}
			} else if (signerIdentifier.getIssuerAndSerialNumber() != null) {
				final C_Name issuer = signerIdentifier.getIssuerAndSerialNumber().getIssuer();
				final T_INTEGER serialNumber = signerIdentifier.getIssuerAndSerialNumber().getSerialNumber();
				if (cert.getIssuer().equals(issuer) && cert.getSerialNumber().equals(serialNumber)) {
					final byte[] calculatedCertHash = C_Util.computeDigest(essCertID.getHashAlgorithm().getName(),
							cert.encodeDER());
					final int isThisOne = C_Util.compare(calculatedCertHash, essCertID.getCertHash().getValue());
					if (isThisOne != 0) {
						continue;
					}
					setSigningCert(cert);
					break;
				}
			} else
				throw new Exception("İmzacı Sertifikayı Bulmak için Gerekli Olan Bilgi Imza İçerisinde "
						+ "Mevcut DEĞİL!...(SignerInfo.signerIdentifier.subjectKeyIdentifier = null, "
						+ "SignerInfo.signerIdentifier.issuerAndSerialNumber = null)");

		// certStore=true marks the recursive call over the store's certificates, so the fallback
		// runs at most once. A signingCert set before the call is kept when nothing matches, and
		// then the fallback is skipped.
		if (getSigningCert() == null) {
			C_Logger.error("İmzalı Yapıdaki Sertifikalar İçerisinde İmzalacı Sertifikası Bulunamadı!...Sistemde "
					+ "Tanımlı Sertifikalar İçerisinde Aranacak.");
			final Collection<C_Certificate> certs = C_CertStore.getInstance().getCerts();
			if (!certStore)
				findSigningCert(certs, true);

			if (getSigningCert() == null)
				throw new Exception("İmzacı Sertifika Hiçbir Yerde Bulunamadı.");
		}
		// Cross-checks the chosen certificate against the ESS hash with the attribute's own hash
		// algorithm.
		C_Logger.doAssert(
				C_Util.compare(getSigningCert().getHash(essCertID.getHashAlgorithm().getName()),
						essCertID.getCertHash().getValue()) == 0,
				"RFC 5126,5.7.3.1 - the certHash from ESSCertID shall match the "
						+ " SHA-1 hash of the certificate. ");
	}

	/**
	 * Returns the first attribute whose type equals attributeID. ATTR_SIGNED searches only
	 * signedAttrs, ATTR_UNSIGNED only the unsigned set, and ATTR_BOTH the signed set first, then
	 * the unsigned one. Returns null when nothing matches or a set is null.
	 */
	public T_Attribute getAttribute(final String attributeID, final int which) {
		T_Attribute attribute;
		if ((which == ATTR_SIGNED) || (which == ATTR_BOTH)) {
			if (signedAttrs != null) {
				for (final Iterator<T_Attribute> it = signedAttrs.iterator(); it.hasNext();) {
					attribute = it.next();
					if (attribute.getAttrType().isEqual(attributeID))
						return attribute;
				}
			}
		}
		if (which == ATTR_SIGNED)
			return null;

		if (unSignedAttrs != null) {
			for (final Iterator<T_Attribute> it = unSignedAttrs.iterator(); it.hasNext();) {
				attribute = it.next();
				if (attribute.getAttrType().isEqual(attributeID))
					return attribute;
			}
		}
		return null;
	}

	/**
	 * Collects each attribute's own property pairs, then one XMLGosterim pair with the XML
	 * rendering of the same set; a null set yields an empty list.
	 */
	public Collection<C_Pair<String, String>> getAttrsProperties(final boolean signed) {
		final Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
		final Collection<T_Attribute> attributes = signed ? signedAttrs : unSignedAttrs;
		if (attributes != null) {
			for (final Iterator<T_Attribute> iter = attributes.iterator(); iter.hasNext();) {
				final T_Attribute attr = iter.next();
				properties.addAll(attr.getProperties());
			}
			final Element xml = C_Util.createNewDocument("XML");
			attributesToXML(xml, signed);
			properties.add(new C_Pair<String, String>("XMLGosterim", C_Util.xmlToString(xml)));
		}
		return properties;
	}

	/**
	 * Value of the certificate refs attribute, or null when it is absent; verify passes this and
	 * the three lookups below into its consistency checks.
	 */
	public C_CompleteCertificateRefs getCertRefs() throws Exception {
		final T_CompleteCertificateRefs attCertRefs = (T_CompleteCertificateRefs) getAttribute(
				T_Attribute.ETSCertificateRefs, ATTR_UNSIGNED);
		final C_CompleteCertificateRefs certRefs = (attCertRefs != null)
				? (C_CompleteCertificateRefs) attCertRefs.getSingleAttrValue() : null;
		return certRefs;
	}

	/**
	 * Value of the certificate values attribute, or null when absent.
	 */
	public C_CertificateValues getCertValues() throws Exception {
		final T_CertificateValues attCertValues = (T_CertificateValues) getAttribute(
				T_Attribute.ETSCertificateValues, ATTR_UNSIGNED);
		final C_CertificateValues certValues = (attCertValues != null)
				? (C_CertificateValues) attCertValues.getSingleAttrValue() : null;
		return certValues;
	}

	/**
	 * Flattens the refs of every unsigned T_CompleteCertificateRefs instance. An attribute whose
	 * value fails to read is logged and skipped, so the result can be partial.
	 */
	public Collection<C_OtherCertID> getCertificateRefs() {
		final Collection<C_OtherCertID> certRefs = new LinkedList<C_OtherCertID>();
		if (unSignedAttrs != null) {
			for (final T_Attribute attribute : unSignedAttrs) {
				if (attribute instanceof T_CompleteCertificateRefs) {
					final T_CompleteCertificateRefs certRef = (T_CompleteCertificateRefs) attribute;
					try {
						final C_CompleteCertificateRefs value = (C_CompleteCertificateRefs) certRef
								.getSingleAttrValue();
						certRefs.addAll(value.getCertificateRefs());
					} catch (final Exception e) {
						C_Logger.error(e);
					}
				}
			}
		}
		return certRefs;
	}


	/**
	 * Flattens the certificates of every T_CertificateValues attribute, skipping, after logging,
	 * any whose value cannot be read.
	 */
	public Collection<C_Certificate> getCertificateValues() {
		final Collection<C_Certificate> certValues = new LinkedList<C_Certificate>();
		if (unSignedAttrs != null) {
			for (final T_Attribute attribute : unSignedAttrs) {
				if (attribute instanceof T_CertificateValues) {
					final T_CertificateValues certVals = (T_CertificateValues) attribute;
					try {
						final C_CertificateValues value = (C_CertificateValues) certVals.getSingleAttrValue();
						certValues.addAll(value.getCertValues());
					} catch (final Exception e) {
						C_Logger.error(e);
					}
				}
			}
		}
		return certValues;
	}

	/**
	 * Flattens every value of every counter-signature attribute; a value that is not a
	 * C_CounterSignature raises ClassCastException.
	 */
	public Collection<C_CounterSignature> getCounterSignatures() {
		final Collection<C_CounterSignature> counterSigns = new LinkedList<C_CounterSignature>();
		if (unSignedAttrs != null) {
			for (final Iterator<T_Attribute> iterator = unSignedAttrs.iterator(); iterator.hasNext();) {
				final T_Attribute attribute = iterator.next();
				if (attribute instanceof T_CounterSignature) {
					final T_CounterSignature cs = (T_CounterSignature) attribute;
					final Collection<C_DEREncodable> attrValues = cs.getAttrValues();
					for (final Iterator<C_DEREncodable> iterator2 = attrValues.iterator(); iterator2.hasNext();) {
						final C_DEREncodable de = iterator2.next();
						counterSigns.add((C_CounterSignature) de);
					}
				}
			}
		}
		return counterSigns;
	}

	public C_AlgorithmIdentifier getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(final C_AlgorithmIdentifier digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * Counts matches with the same selector rules as getAttribute. With ATTR_BOTH, an instance
	 * added to both sets counts twice. isESC and isESXLong use this to require exactly one.
	 */
	public int getNumberOfAttribute(final String attributeID, final int which) {
		int n = 0;
		T_Attribute attribute;
		if ((which == ATTR_SIGNED) || (which == ATTR_BOTH)) {
			if (signedAttrs != null) {
				for (final Iterator<T_Attribute> it = signedAttrs.iterator(); it.hasNext();) {
					attribute = it.next();
					if (attribute.getAttrType().isEqual(attributeID))
						n++;
				}
			}
		}
		if (which == ATTR_SIGNED)
			return n;

		if (unSignedAttrs != null) {
			for (final Iterator<T_Attribute> it = unSignedAttrs.iterator(); it.hasNext();) {
				attribute = it.next();
				if (attribute.getAttrType().isEqual(attributeID))
					n++;
			}
		}
		return n;
	}

	/**
	 * Reads every field, so a skeleton whose signature is still null cannot be listed.
	 */
	@Override
	public Collection<C_Pair<String, String>> getProperties() {
		final Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
		properties.add(new C_Pair<String, String>("Versiyon", version.toString()));
		properties.add(new C_Pair<String, String>("İmzacı Belirteci", signerIdentifier.toString()));
		properties.add(new C_Pair<String, String>("Özet Algoritmasi", digestAlgorithm.getName()));
		properties.add(new C_Pair<String, String>("İmza Algoritmasi", signatureAlgorithm.getName()));
		properties.add(new C_Pair<String, String>("İmza Degeri", signature.toString()));
		properties.add(new C_Pair<String, String>("XMLGosterim", xmlRep()));

		return properties;
	}

	/**
	 * Value of the revocation refs attribute, or null when absent.
	 */
	public C_CompleteRevocationRefs getRevRefs() throws Exception {
		final T_CompleteRevocationRefs attRevRefs = (T_CompleteRevocationRefs) getAttribute(
				T_Attribute.ETSRevocationRefs, ATTR_UNSIGNED);
		final C_CompleteRevocationRefs revRefs = (attRevRefs != null)
				? (C_CompleteRevocationRefs) attRevRefs.getSingleAttrValue() : null;
		return revRefs;
	}

	/**
	 * Value of the revocation values attribute, or null when absent.
	 */
	public C_RevocationValues getRevValues() throws Exception {
		final T_RevocationValues attRevValues = (T_RevocationValues) getAttribute(
				T_Attribute.ETSRevocationValues, ATTR_UNSIGNED);
		final C_RevocationValues revValues = (attRevValues != null)
				? (C_RevocationValues) attRevValues.getSingleAttrValue() : null;
		return revValues;
	}

	/**
	 * Flattens the CRL/OCSP refs of every T_CompleteRevocationRefs attribute, logging and skipping
	 * unreadable ones.
	 */
	public Collection<C_CrlOcspRef> getRevocationRefs() {
		final Collection<C_CrlOcspRef> crlOcspRefs = new LinkedList<C_CrlOcspRef>();
		if (unSignedAttrs != null) {
			for (final T_Attribute attribute : unSignedAttrs) {
				if (attribute instanceof T_CompleteRevocationRefs) {
					final T_CompleteRevocationRefs crlOcspRef = (T_CompleteRevocationRefs) attribute;
					try {
						final C_CompleteRevocationRefs value = (C_CompleteRevocationRefs) crlOcspRef
								.getSingleAttrValue();
						crlOcspRefs.addAll(value.getCrlOcspRefs());
					} catch (final Exception e) {
						C_Logger.error(e);
					}
				}
			}
		}
		return crlOcspRefs;
	}

	/**
	 * Collects one C_RevocationValues per T_RevocationValues attribute, without merging them.
	 */
	public Collection<C_RevocationValues> getRevocationValues() {
		final Collection<C_RevocationValues> revValues = new LinkedList<C_RevocationValues>();
		if (unSignedAttrs != null) {
			for (final T_Attribute attribute : unSignedAttrs) {
				if (attribute instanceof T_RevocationValues) {
					final T_RevocationValues certVals = (T_RevocationValues) attribute;
					try {
						revValues.add((C_RevocationValues) certVals.getSingleAttrValue());
					} catch (final Exception e) {
						C_Logger.error(e);
					}
				}
			}
		}
		return revValues;
	}

	/**
	 * The getter and the setter both log the value at debug level on every access.
	 */
	public T_OCTETSTRING getSignature() {
		C_Logger.debug("Signature value retrieved: " + signature);
		return signature;
	}

	public void setSignature(final T_OCTETSTRING signature) {
		C_Logger.debug("Signature value stored: " + signature);
		this.signature = signature;
	}

	public C_AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(final C_AlgorithmIdentifier signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public Collection<T_Attribute> getSignedAttrs() {
		return signedAttrs;
	}

	public C_SignerIdentifier getSignerIdentifier() {
		return signerIdentifier;
	}

	public C_Certificate getSigningCert() {
		return signingCert;
	}

	/**
	 * Resolves this signer's certificate and then, recursively, each counter signature's
	 * certificate from the same candidates. Failures are logged, not thrown, so afterwards
	 * getSigningCert can still be null.
	 */
	public void setSigningCert(final Collection<C_Certificate> certificates) {
		try {
			findSigningCert(certificates, false);
		} catch (final Exception e) {
			C_Logger.error(e);
		}
		final Collection<C_CounterSignature> counterSignatures = getCounterSignatures();
		for (final Iterator<C_CounterSignature> iterator = counterSignatures.iterator(); iterator.hasNext();) {
			final C_CounterSignature counterSignature = iterator.next();
			try {
				counterSignature.setSigningCert(certificates);
			} catch (final Exception e) {
				C_Logger.error(e);
			}
		}
	}

	public void setSigningCert(final C_Certificate signingCert) {
		this.signingCert = signingCert;
	}

	/**
	 * Prefers the version-1 signing certificate attribute and falls back to version 2. In either
	 * case only the first certificate ID counts, and an empty list throws.
	 */
	public C_ESSCertIDBase getSigningEssCertID() throws Exception {
		final T_SigningCertificate attrSC = (T_SigningCertificate) getAttribute(
				T_Attribute.ATSigningCertificate, ATTR_SIGNED);
		if (attrSC != null) {
			final C_ESSSigningCertificate attrSigningCert = attrSC.getSigningCert();
			final Collection<C_ESSCertID> certs = attrSigningCert.getCerts();
			if (certs.size() == 0)
				throw new Exception("ImzalayanSertifika Niteligi 1 Adet Sertifika Icermeli " + "(RFC 2634)");
			return certs.iterator().next();
		}
		final T_SigningCertificateV2 attrSCV2 = (T_SigningCertificateV2) getAttribute(
				T_Attribute.ATSigningCertificateV2, ATTR_SIGNED);
		if (attrSCV2 == null)
			throw new Exception(
					"ImzalayanSertifika Niteligi " + "ATSigningCertificate veya ATSigningCertificateV2 Icermeli ");
		final C_ESSSigningCertificateV2 attrSigningCert = attrSCV2.getSigningCert();
		final Collection<C_ESSCertIDV2> certs = attrSigningCert.getCerts();
		if (certs.size() == 0)
			throw new Exception("ImzalayanSertifika Niteligi 1 Adet Sertifika Icermeli " + "(RFC 2634)");
		return certs.iterator().next();
	}

	/**
	 * Unless the system property useTimeStampForValidation is exactly "false", prefers the
	 * generation time of the first signature time-stamp token; without that attribute it falls
	 * back to the signing-time attribute. A value that cannot be read as a token returns null
	 * instead of falling back.
	 */
	public Date getSigningTime() throws Exception {
		final String useTimeStamp = System.getProperty("useTimeStampForValidation", "true");

		if ("false".equals(useTimeStamp))
			return handleSigningTime();

		final T_Attribute attrTST = getAttribute(T_Attribute.ETSSignatureTimeStampToken, ATTR_UNSIGNED);
		if (attrTST == null) {
			return handleSigningTime();
		} else {
			C_TimeStampToken timeStampToken;
			final Collection<C_DEREncodable> attrValues = attrTST.getAttrValues();
			for (final Iterator<C_DEREncodable> iterator = attrValues.iterator(); iterator.hasNext();) {
				final C_DEREncodable attrValue = iterator.next();
				try {
					timeStampToken = (C_TimeStampToken) attrValue;
					return timeStampToken.getTstInfo().getGenTime().getValue();
				} catch (final Exception e) {
					return null;
				}
			}
			return null;
		}
	}

	/**
	 * Picks attributes by class (T_TimeStampToken), whatever their type ID, so signature, content
	 * and archive tokens all appear; unreadable ones are logged and skipped.
	 */
	public Collection<C_TimeStampToken> getTimeStampTokens() {

		final Collection<C_TimeStampToken> tstokens = new LinkedList<C_TimeStampToken>();
		if (unSignedAttrs == null)
			return tstokens;
		for (final T_Attribute attribute : unSignedAttrs) {
			if (attribute instanceof T_TimeStampToken) {
				final T_TimeStampToken tst = (T_TimeStampToken) attribute;
				try {
					final C_DEREncodable value = tst.getSingleAttrValue();
					tstokens.add((C_TimeStampToken) value);
				} catch (final Exception e) {
					C_Logger.error(e);
				}
			}
		}
		return tstokens;
	}

	public Collection<T_Attribute> getUnSignedAttrs() {
		return unSignedAttrs;
	}

	public int getVersion() {
		// Version as a Java int.
		return version.intValue();
	}

	/**
	 * Only logs the commitment type qualifiers; absence is not an error.
	 */
	public void handleCommitmentTypeIndication() throws Exception {
		C_Logger.info("DOĞRULAMA:CTI kontrol ediliyor...");
		final T_CommitmentTypeIndication attrCTI = (T_CommitmentTypeIndication) getAttribute(
				T_Attribute.ETSCommitmentType, ATTR_SIGNED);
		if (attrCTI == null) {
			C_Logger.debug("CommitmentType Indication: - ");
			return;
		}
		C_Logger.debug("Commitment Type Indication");
		final Collection<C_DEREncodable> attrValues = attrCTI.getAttrValues();
		for (final Iterator<C_DEREncodable> iterator = attrValues.iterator(); iterator.hasNext();) {
			final C_DEREncodable attrValue = iterator.next();
			final C_CommitmentTypeQualifier ctq = (C_CommitmentTypeQualifier) attrValue;
			C_Logger.debug("\t" + ctq.toString());
		}
		C_Logger.info("DOĞRULAMA:CTI kontrol edildi.");
	}

	/**
	 * Requires a content-type signed attribute and compares its OID with the encapsulated content
	 * type by string form; a mismatch throws.
	 */
	public void handleContentType(final T_OBJECTIDENTIFIER eContentType) throws Exception {
		C_Logger.info("DOĞRULAMA:CT kontrol ediliyor...");
		C_Logger.debug("Icerik Tipi Esit mi?.");
		final T_ContentType attrCT = (T_ContentType) getAttribute(T_Attribute.ATContentType,
				ATTR_SIGNED);
		final T_OBJECTIDENTIFIER attrContentType = attrCT.getContentType();
		if (!attrContentType.toString().equals(eContentType.toString()))
			throw new Exception("ContentType Attribute Value MUST = EncapContentInfo "
					+ "ContentType ");
		C_Logger.debug("Icerik Tipi            : " + attrContentType.toString() + " (EncapContentInfo)");
		C_Logger.info("DOĞRULAMA:CT kontrol edildi.");
	}

	/**
	 * Checks each value of the first counter-signature attribute against this signer's signature
	 * value; a failing one propagates its exception and stops the loop.
	 */
	public void handleCounterSignature() throws Exception {
		C_Logger.info("DOĞRULAMA:USTIMZA kontrol ediliyor...");
		final T_CounterSignature attrCS = (T_CounterSignature) getAttribute(
				T_Attribute.ATCounterSignature, ATTR_UNSIGNED);
		if (attrCS == null) {
			C_Logger.debug("Seri İmza : -");
			return;
		}
		C_Logger.info("[<<--Seri İmzalar Ele Aliniyor.");
		incTabSpace();
		final Collection<C_DEREncodable> attrValues = attrCS.getAttrValues();
		int s = 0;
		for (final Iterator<C_DEREncodable> iterator = attrValues.iterator(); iterator.hasNext();) {
			s++;
			final C_DEREncodable attrValue = iterator.next();
			final C_CounterSignature cs = (C_CounterSignature) attrValue;
			C_Logger.debug("[<<--" + s + ". Seri İmza Kontrol Ediliyor.");
			incTabSpace();
			cs.verify(signature);
			decTabSpace();
			C_Logger.debug("]>>--" + s + ". Seri İmza Kontrol Edildi.");
		}
		decTabSpace();
		C_Logger.info("]>>--Seri İmzalar Ele Alindi.");
		C_Logger.info("DOĞRULAMA:USTIMZA kontrol edildi.");
	}

	/**
	 * Recomputes the eContent digest with this signer's digest algorithm and requires a byte-equal
	 * MessageDigest signed attribute; both values are logged in base64 before the result is acted
	 * on.
	 */
	public void handleMessageDigest(final C_EncapsulatedContentInfo encapsulatedContentInfo) throws Exception {
		C_Logger.info("DOĞRULAMA:MD kontrol ediliyor...");
		final byte[] mdCalculated = encapsulatedContentInfo.eContentDigest(digestAlgorithm);
		final T_MessageDigest attrMD = (T_MessageDigest) getAttribute(T_Attribute.ATMessageDigest,
				ATTR_SIGNED);
		if (attrMD == null)
			throw new Exception("MessageDigest attribute NOT found in signed attributes");
		final byte[] mdInSigerInfo = attrMD.getMessageDigest().getValue();
		final int s = C_Util.compare(mdCalculated, mdInSigerInfo);
		C_Logger.info(
				"İmzacının Özet Değeri  (base64): [" + C_Util.getBase64encoder().encode(mdInSigerInfo) + "]");
		C_Logger.info("Hesaplanan Özet Değeri (base64) : [" + C_Util.getBase64encoder().encode(mdCalculated) + "]");
		if (s == 0) {
			C_Logger.info("Özet Değerleri EŞİT.");
		} else {
			C_Logger.error("Icerik Ozeti (Digest) Niteliği HATALI");
			throw new Exception("Calculated Message Digest MUST = SignerInfo Message " + "Digest ");
		}
		C_Logger.info("DOĞRULAMA:MD kontrol edildi.");
	}

	/**
	 * Checks the signature with the signer's public key over the universal-SET encoding of the
	 * signed attributes in stored order, or over the raw eContent when there are none. A false
	 * result throws, so a normal return means success.
	 */
	public void handleSignature(final PublicKey signerPublicKey, final C_EncapsulatedContentInfo encapContentInfo)
			throws Exception {
		C_Logger.info("DOĞRULAMA:IMZA kontrol ediliyor...");
		C_Logger.debug("Algoritma            : " + signatureAlgorithm.getName(digestAlgorithm));
		Signature verifier = null;
		verifier = Signature
				.getInstance(signatureAlgorithm.getName(digestAlgorithm));
		verifier.initVerify(signerPublicKey);
		if (signedAttrs != null) {
			C_Logger.info("<<İmzalı niteliklerle doğrulama>>");
			final ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			for (final T_Attribute attribute : signedAttrs) {
				// Each attribute's exact DER is logged in base64, so the verified bytes can be
				// compared with those the signer produced.
				C_Logger.debug("### VERIFY - signed attribute " + attribute.getName() + "@" +  Base64.getMimeEncoder(-1, new byte[0]).encodeToString(attribute.encodeDER()));
				C_Logger.info(attribute.getName() + ":" + attribute.toString());
				tmp.write(attribute.encodeDER());
			}
			// The SET form, not the [0] form used in storage, is what CMS signs; feeding the [0]
			// bytes would fail correct signatures.
			final byte[] derBytes = TagWithSET(tmp.toByteArray());
			verifier.update(derBytes);
		} else {
			C_Logger.info("<<İçerikle doğrulama>>");
			verifier.update(encapContentInfo.getEContentBytes());
		}
		final boolean vResult = verifier.verify(signature.getValue());
		if (!vResult) {
			C_Logger.error("Signature NOT verified : Matematiksel doğrulama yapılamadı");
			throw new Exception("Signature NOT verified : Matematiksel doğrulama yapılamadı");
		} else {
			C_Logger.debug("Signature value verified.");
		}
		C_Logger.info("DOĞRULAMA:IMZA kontrol edildi...");
	}

	/**
	 * Only logs policy identifiers; their absence is allowed.
	 */
	public void handleSignaturePolicyIdentifier() throws Exception {
		C_Logger.info("DOĞRULAMA:SPI kontrol ediliyor...");
		final T_SignaturePolicyIdentifier attrSPI = (T_SignaturePolicyIdentifier) getAttribute(
				T_Attribute.ETSSigPolicyId, ATTR_SIGNED);
		if (attrSPI == null) {
			C_Logger.debug("İmza Politika Belirteci  : - (for EPES)");
			return;
		}
		final Collection<C_DEREncodable> attrValues = attrSPI.getAttrValues();
		for (final Iterator<C_DEREncodable> iterator = attrValues.iterator(); iterator.hasNext();) {
			final C_DEREncodable attrValue = iterator.next();
			final C_SignaturePolicyIdentifier spi = (C_SignaturePolicyIdentifier) attrValue;
			C_Logger.debug("İmza Politika Belirteci      : " + spi.toString());
		}
		C_Logger.info("DOĞRULAMA:SPI kontrol edildi.");
	}

	/**
	 * Fails only through getSigningEssCertID when no usable ESS certificate ID exists; otherwise
	 * it logs the hash and issuer/serial.
	 */
	public void handleSigningCertificate() throws Exception {
		C_Logger.info("DOĞRULAMA:IMZACISERTIFIKA kontrol ediliyor...");
		final C_ESSCertIDBase firstCert = getSigningEssCertID();
		final T_OCTETSTRING certHash = firstCert.getCertHash();
		final C_IssuerSerial issuerSerial = firstCert.getIssuerSerial();
		C_Logger.debug("ImzalayanSertifika-SigningCertificate Niteligi Mevcut.");
		if (certHash != null)
			C_Logger.debug("\tcertHash         : " + certHash.toString());
		if (issuerSerial != null)
			C_Logger.debug("\tissuerSerial     : " + issuerSerial.getAllName() + ", serialNo : "
					+ issuerSerial.getSerialNumber().toString());
		C_Logger.info("DOĞRULAMA:IMZACISERTIFIKA kontrol edildi.");
	}

	/**
	 * Returns the signing-time attribute's date, or null when the attribute is absent.
	 */
	public Date handleSigningTime() throws Exception {
		C_Logger.info("DOĞRULAMA:IMZAZAMANI kontrol ediliyor...");
		final T_SigningTime attrST = (T_SigningTime) getAttribute(T_Attribute.ATSigningTime,
				ATTR_SIGNED);
		if (attrST != null) {
			C_Logger.debug("İmzalama Zamanı : " + attrST.getSigningTime().toString());
			final Date result = attrST.getSigningTime().getValue();
			C_Logger.info("DOĞRULAMA:IMZAZAMANI kontrol edildi.");
			return result;
		}
		C_Logger.debug("İmzalama Zamanı : -");
		C_Logger.info("DOĞRULAMA:IMZAZAMANI kontrol edildi.");
		return null;
	}

	/**
	 * For each value of the attribute timeStampTokenID in the set chosen by sign, checks the token
	 * and compares its message imprint with a digest of tbsValue, or of tbsStream when tbsValue is
	 * null. A missing attribute only logs a warning; an invalid token or a mismatching imprint
	 * throws.
	 */
	public void handleTimeStamp(final String timeStampTokenID, final byte[] tbsValue, final InputStream tbsStream,
			final Date signingTime, final int sign) throws Exception {
		C_Logger.info("DOĞRULAMA:ZAMANDAMGASI kontrol ediliyor...");
		final T_Attribute attrTST = getAttribute(timeStampTokenID, sign);
		if (attrTST == null) {
			C_Logger.warn(T_Attribute.getAttrName(timeStampTokenID) + " : - ");
			return;
		}
		final Collection<C_DEREncodable> attrValues = attrTST.getAttrValues();
		final Iterator<C_DEREncodable> iterator = attrValues.iterator();
		for (; iterator.hasNext();) {
			final C_DEREncodable attrValue = iterator.next();
			C_Logger.info("[<<--" + T_Attribute.getAttrName(timeStampTokenID) + " Kontrol Ediliyor.");
			incTabSpace();
			try {
				final C_TimeStampToken timeStampToken = (C_TimeStampToken) attrValue;
				C_Logger.debug("\t" + timeStampToken.toString());
				final I_DER_Tags.VALIDITY verify = timeStampToken.verify();
				if (verify != VALID) {
					C_Logger.error("Zaman Damgasi Gecerli DEGIL.");	
					throw new Exception("Zaman Damgasi Gecerli DEGIL.");
				}
				C_Logger.debug("Zaman Damgasi Imzaya Ait mi?.");
				final C_TSTInfo tstInfo = timeStampToken.getTstInfo();
				final C_MessageImprint TSTMessageImprint = tstInfo.getMessageImprint();
				final C_AlgorithmIdentifier hashAlgorithm = TSTMessageImprint.getHashAlgorithm();
				byte[] hashedMessage = null;
				// The hash algorithm comes from the token, so the configured hash need not match
				// the one the time-stamp authority used.
				if (tbsValue != null) {
					hashedMessage = C_Util.computeDigest(hashAlgorithm.getName(), tbsValue);
				} else {
					hashedMessage = C_Util.computeDigest(hashAlgorithm.getName(), tbsStream);
				}
				final C_MessageImprint calculatedMessageImprint = new C_MessageImprint(hashAlgorithm,
						new T_OCTETSTRING(hashedMessage));
				if (C_Util.compare(TSTMessageImprint.getHashedMessage().getValue(),
						calculatedMessageImprint.getHashedMessage().getValue()) != 0) {
					C_Logger.error("Zaman Damgasi Veri Ile Uyusmuyor.");
					throw new Exception("Zaman Damgasi Veri Ile Uyusmuyor.");
				}
				C_Logger.info("Zaman Damgasi Dogru.");
			} finally {
				// Runs on success and on throw, keeping the indentation balanced per token.
				decTabSpace();
				C_Logger.info("]>>--" + T_Attribute.getAttrName(timeStampTokenID) + " Kontrol Edildi.");
			}
		}
		C_Logger.info("DOĞRULAMA:ZAMANDAMGASI kontrol edildi.");
	}	
	

	/**
	 * Logs the name of each attribute whose type is outside the list handled elsewhere in verify;
	 * nothing is rejected. A null collection returns right after the first log line.
	 */
	public void handledOtherAttributes(final Collection<T_Attribute> attributes) {
		C_Logger.info("DOĞRULAMA:DIGERNITELIKLER kontrol ediliyor...");
		if (attributes == null)
			return;
		final String[] handledAttributes = { T_Attribute.ATMessageDigest, T_Attribute.ATContentType,
				T_Attribute.ATSigningCertificate, T_Attribute.ATSigningCertificateV2,
				T_Attribute.ATSigningTime, T_Attribute.ATCounterSignature,
				T_Attribute.ETSSigPolicyId, T_Attribute.ETSCommitmentType,
				T_Attribute.ETSSignatureTimeStampToken, T_Attribute.ETSArchiveTimestamp,
				T_Attribute.ETSArchiveTimestampV2, T_Attribute.ETSEscTimeStamp,
				T_Attribute.ETSCertificateRefs, T_Attribute.ETSRevocationRefs,
				T_Attribute.ETSCertificateValues, T_Attribute.ETSRevocationValues,
				T_Attribute.ETSContentTimestamp };
		for (final Iterator<T_Attribute> iterator = attributes.iterator(); iterator.hasNext();) {
			final T_Attribute attr = iterator.next();
			boolean handled = false;
			final String attrType = attr.getAttrType().toString();
			for (int i = 0; i < handledAttributes.length; i++)
				if (handledAttributes[i].equals(attrType)) {
					handled = true;
					break;
				}
			if (!handled) {
				C_Logger.debug(T_Attribute.getAttrName(attrType));
			}
		}
		C_Logger.info("DOĞRULAMA:DIGERNITELIKLER kontrol edildi.");
	}

	/**
	 * Requires X-Long plus an ETSArchiveTimestamp; an ETSArchiveTimestampV2 alone does not satisfy
	 * this check.
	 */
	public boolean isESA() throws Exception {
		return (isESXLong() && (getAttribute(T_Attribute.ETSArchiveTimestamp, ATTR_UNSIGNED) != null));
	}

	/**
	 * Three outcomes: neither refs attribute gives false, both give true after each count is
	 * asserted to be one, and exactly one of them throws. All of this first requires ES-T.
	 */
	public boolean isESC() throws Exception {
		if (!isEST())
			return false;

		final T_Attribute attrCompleteCertificateRefs = getAttribute(T_Attribute.ETSCertificateRefs,
				ATTR_UNSIGNED);
		final T_Attribute attrCompleteRevocationRefs = getAttribute(T_Attribute.ETSRevocationRefs,
				ATTR_UNSIGNED);

		if ((attrCompleteCertificateRefs == null) && (attrCompleteRevocationRefs == null)) {
			return false;
		} else if ((attrCompleteCertificateRefs != null) && (attrCompleteRevocationRefs != null)) {
			int numberOfAttribute = getNumberOfAttribute(T_Attribute.ETSCertificateRefs,
					ATTR_UNSIGNED);
			C_Logger.doAssert((numberOfAttribute == 1), T_Attribute
					.getAttrName(T_Attribute.ETSCertificateRefs) + " Niteliği 1 Adet Olması Lazım.");
			numberOfAttribute = getNumberOfAttribute(T_Attribute.ETSRevocationRefs,
					ATTR_UNSIGNED);
			C_Logger.doAssert((numberOfAttribute == 1), T_Attribute
					.getAttrName(T_Attribute.ETSRevocationRefs) + " Niteliği 1 Adet Olması Lazım.");
			return true;
		} else {
			String message;
			if (attrCompleteCertificateRefs != null)
				message = "CompleteCertificateRefs != null but CompleteRevocationRefs == null";
			else
				message = "CompleteCertificateRefs == null but CompleteRevocationRefs != null";
			C_Logger.error(message);
			throw new Exception(message);
		}
	}

	/**
	 * ES-T means a signature time-stamp is present among the unsigned attributes.
	 */
	public boolean isEST() {
		return getAttribute(T_Attribute.ETSSignatureTimeStampToken, ATTR_UNSIGNED) != null;
	}

	/**
	 * Same three-way rule as isESC, applied to the certificate and revocation values, on top of
	 * ES-C.
	 */
	public boolean isESXLong() throws Exception {
		if (!isESC())
			return false;
		final T_Attribute attrCertificateValues = getAttribute(T_Attribute.ETSCertificateValues,
				ATTR_UNSIGNED);
		final T_Attribute attrRevocationValues = getAttribute(T_Attribute.ETSRevocationValues,
				ATTR_UNSIGNED);
		if ((attrCertificateValues == null) && (attrRevocationValues == null)) {
			return false;
		} else if ((attrCertificateValues != null) && (attrRevocationValues != null)) {
			int numberOfAttribute = getNumberOfAttribute(T_Attribute.ETSCertificateValues, ATTR_UNSIGNED);
			C_Logger.doAssert((numberOfAttribute == 1),
					T_Attribute.getAttrName(T_Attribute.ETSCertificateValues) + " Niteliği 1 Adet Olması Lazım.");
			numberOfAttribute = getNumberOfAttribute(T_Attribute.ETSRevocationValues, ATTR_UNSIGNED);
			C_Logger.doAssert((numberOfAttribute == 1),
					T_Attribute.getAttrName(T_Attribute.ETSRevocationValues) + " Niteliği 1 Adet Olması Lazım.");
			return true;
		} else {
			String message;
			if (attrCertificateValues != null)
				message = "CertificateValues != null but RevocationValues == null";
			else
				message = "CertificateValues == null but RevocationValues != null";
			C_Logger.error(message);
			throw new Exception(message);
		}
	}

	/**
	 * X-Long plus an ETSEscTimeStamp.
	 */
	public boolean isESXLong_Type_1() throws Exception {
		if (!isESXLong())
			return false;

		return getAttribute(T_Attribute.ETSEscTimeStamp, ATTR_UNSIGNED) != null;
	}

	/**
	 * ES-C plus an ETSEscTimeStamp, without needing the values attributes.
	 */
	public boolean isESX_Type_1() throws Exception {
		if (!isESC())
			return false;

		return getAttribute(T_Attribute.ETSEscTimeStamp, ATTR_UNSIGNED) != null;
	}

	/**
	 * ES-C plus an ETSCertCRLTimestamp.
	 */
	public boolean isESX_Type_2() throws Exception {
		if (!isESC())
			return false;

		return getAttribute(T_Attribute.ETSCertCRLTimestamp, ATTR_UNSIGNED) != null;
	}

	/**
	 * Wraps the argument in a new T_CounterSignature and removes an equal element, so success
	 * depends on T_CounterSignature's equality matching the stored attribute.
	 */
	public boolean removeCounterSign(final C_CounterSignature counterSignature) {
		if (unSignedAttrs != null) {
			final T_CounterSignature attrCounterSignature = new T_CounterSignature(counterSignature);
			return unSignedAttrs.remove(attrCounterSignature);
		}
		return false;
	}

	/**
	 * For each of the four refs and values attributes that is present, asserts that it occurs
	 * exactly once in the unsigned set.
	 */
	public void testRefsAndValuesAttributes() throws Exception {
		final String[] AttributeIDs = { T_Attribute.ETSCertificateRefs,
				T_Attribute.ETSRevocationRefs, T_Attribute.ETSCertificateValues,
				T_Attribute.ETSRevocationValues };
		for (final String attrId : AttributeIDs) {
			if (getAttribute(attrId, ATTR_UNSIGNED) != null) {
				try {
					C_Logger.debug("[<<--" + T_Attribute.getAttrName(attrId) + " Kontrol Ediliyor.");
					incTabSpace();
					final int numberOfAttribute = getNumberOfAttribute(attrId, ATTR_UNSIGNED);
					C_Logger.doAssert((numberOfAttribute == 1),
							T_Attribute.getAttrName(attrId) + " Niteliği 1 Adet Olması Lazım.");
					C_Logger.debug(T_Attribute.getAttrName(attrId) + " Mevcut ve 1 adet.");
				} finally {
					decTabSpace();
					C_Logger.debug("]<<--" + T_Attribute.getAttrName(attrId) + " Kontrol Edildi.");
				}
			}
		}
	}

	/**
	 * Emits the children in the same order as the DER fields.
	 */
	public void toXML(final Node parentXML) {
		final Element thisXML = createThisXML(parentXML);
		C_Util.createChild(thisXML, "CMSVersion").setTextContent(version.toString());
		signerIdentifier.toXML(thisXML);
		digestAlgorithm.toXML(thisXML, "DigestAlgorithmIdentifier");
		attributesToXML(thisXML, true);
		signatureAlgorithm.toXML(thisXML, "SignatureAlgorithmIdentifier");
		C_Util.createChild(thisXML, "SignatureValue").setTextContent(signature.toString());
		attributesToXML(thisXML, false);
	}

	/**
	 * INVALID when one side is non-empty and the other is missing or of a different size, or when
	 * some reference has no matching certificate value. Example: 3 refs and 2 values gives
	 * INVALID; 2 and 2 then looks up each ref; both null or both empty gives VALID.
	 */
	private I_DER_Tags.VALIDITY validateCertValsAndRefs(final C_CompleteCertificateRefs certRefs,
			final C_CertificateValues certValues) {
		if ((certRefs != null) && (certRefs.size() > 0)
				&& ((certValues == null) || ((certValues != null) && (certValues.size() != certRefs.size())))) {
			C_Logger.error("Sertifika referansları ile sertifika değerleri eşit değil");
			return INVALID;
		} else if ((certValues != null) && (certValues.size() > 0)
				&& ((certRefs == null) || ((certRefs != null) && (certRefs.size() != certValues.size())))) {
			C_Logger.error("Sertifika referansları ile sertifika değerleri eşit değil");
			return INVALID;
		} else if ((certRefs != null) && (certRefs.size() > 0) && (certValues != null) && (certValues.size() > 0)) {
			final Collection<C_OtherCertID> certificateRefs = certRefs.getCertificateRefs();
			for (final C_OtherCertID otherCertID : certificateRefs) {
				try {
					certValues.getCertificate(otherCertID);
				} catch (final Exception e) {
					C_Logger.error("['" + otherCertID.getName() + "'] Sertifika değeri mevcut değil");
					return INVALID;
				}
			}
		}
		return VALID;
	}

	/**
	 * Checks OCSP and CRL pairings in both directions. OCSP refs without OCSP values fail only if
	 * some ref lists responses; CRL refs without CRL values fail outright; OCSP or CRL values
	 * without matching refs also fail.
	 */
	private I_DER_Tags.VALIDITY validateRevocationValsAndRef(final C_CompleteRevocationRefs revRefs,
			final C_RevocationValues revValues) {

		if ((revRefs != null) && (revRefs.getOcspRefs().size() > 0)
				&& ((revValues == null) || ((revValues != null) && (revValues.getOcspVals() == null))
						|| ((revValues.getOcspVals() != null) && (revValues.getOcspVals().size() == 0)))) {

			final Collection<C_OcspListID> ocspRefs = revRefs.getOcspRefs();

			for (final Iterator<C_OcspListID> iterator2 = ocspRefs.iterator(); iterator2.hasNext();) {
				final C_OcspListID ocsp = iterator2.next();
				if ((ocsp.getOcspResponses() != null) && (ocsp.getOcspResponses().size() > 0)) {
					C_Logger.error("OCSP Referansı mevcut ancak OCSP değeri yok");
					return INVALID;
				}
			}

		}

		if ((revRefs != null) && (revRefs.getCrlRefs().size() > 0)
				&& ((revValues == null) || ((revValues != null) && (revValues.getCrlVals() == null))
						|| ((revValues.getCrlVals() != null) && (revValues.getCrlVals().size() == 0)))) {
			C_Logger.error("SİL Referansı mevcut ancak SİL değeri yok");
			return INVALID;
		}

		if ((revValues != null) && (revValues.getOcspVals() != null) && (revValues.getOcspVals().size() > 0)
				&& ((revRefs == null) || ((revRefs != null) && (revRefs.getOcspRefs() == null))
						|| ((revRefs.getOcspRefs() != null) && (revRefs.getOcspRefs().size() == 0)))) {
			C_Logger.error("OCSP Değeri mevcut ancak OCSP referansı yok");
			return INVALID;
		}

		if ((revValues != null) && (revValues.getCrlVals() != null) && (revValues.getCrlVals().size() > 0)
				&& ((revRefs == null) || ((revRefs != null) && (revRefs.getCrlRefs() == null))
						|| ((revRefs.getCrlRefs() != null) && (revRefs.getCrlRefs().size() == 0)))) {
			C_Logger.error("SİL Değeri mevcut ancak SİL referansı yok");
			return INVALID;
		}

		return VALID;
	}

	/**
	 * Picks the date for certificate validity: the signing time from getSigningTime when known,
	 * otherwise the current time. getSigningCert must already be set, because its subject is
	 * logged first.
	 */
	public I_DER_Tags.VALIDITY verify(final C_SignedData signedData) throws Exception {

		C_Logger.info(getSigningCert().getSubjectName() + " İmzası Kontrol Ediliyor.");

		Date controlDate = getSigningTime();
		if (controlDate != null)
			C_Logger.debug("'İmzalama Zamanı' Sertifika Gecerliligi Icin Baz Alinacaktir. "
					+ C_Util.getDateFormat().format(controlDate));
		else {
			controlDate = new Date();
			C_Logger.info("'İmzalama Zamanı' YOK. Sistem Zamani Sertifika Gecerliligi Icin Baz "
					+ "Alinacaktir. " + C_Util.getDateFormat().format(controlDate));
		}
		return verify(signedData, controlDate);
	}

	/**
	 * Takes the refs and values from this signer's own unsigned attributes.
	 */
	public I_DER_Tags.VALIDITY verify(final C_SignedData signedData, final Date controlDate) throws Exception {
		return verify(signedData, controlDate, getCertRefs(), getRevRefs(), getCertValues(), getRevValues());
	}

	/**
	 * Runs the checks in this order: weak digest algorithm, revocation and certificate refs/values
	 * consistency, signer certificate validity at certControlDate, mandatory attributes, optional
	 * attributes, remaining attributes, signer key usage, then the signature value. Any exception
	 * returns INVALID, except those in the optional time-stamp block, which lower the result to
	 * UNKNOWN and let checking continue.
	 */
	public I_DER_Tags.VALIDITY verify(final C_SignedData signedData, final Date certControlDate,
			final C_CompleteCertificateRefs certRefs, final C_CompleteRevocationRefs revRefs,
			final C_CertificateValues certValues, final C_RevocationValues revValues) {
		try {
			final String signingCertSubjectName = (getSigningCert() == null) ? "" : getSigningCert().getSubjectName();
			final C_EncapsulatedContentInfo encapContentInfo = signedData.getEncapContentInfo();
			C_Logger.debug("Özet Algoritma         : " + digestAlgorithm.getName());
			C_Logger.debug("İmza Algoritma         : " + signatureAlgorithm.getName(digestAlgorithm));
			C_Logger.debug("İmza Değeri            : " + signature.toString());
			C_Logger.info("İmzacı                 : " + signingCertSubjectName);
			C_Logger.debug("İmzacının Sertifikası Kontrol Ediliyor.");
			if (digestAlgorithm.isInvalid()) {
				C_Logger.error("'" + digestAlgorithm.getName() + " Özet algoritması güvenli değil");
				return INVALID;
			}
			if (((revRefs != null) || (revValues != null)) && (validateRevocationValsAndRef(revRefs, revValues)
					.compareTo(INVALID) == 0)) {
				return INVALID;
			}
			if (((certRefs != null) || (certValues != null))
					&& (validateCertValsAndRefs(certRefs, certValues).compareTo(INVALID) == 0)) {
				return INVALID;
			}
			// valid starts as the certificate's result and is returned at the end unless the
			// optional block below lowers it to UNKNOWN.
			I_DER_Tags.VALIDITY valid = getSigningCert().validateForVerify(certControlDate, certRefs, revRefs,
					certValues, revValues);
			C_Logger.doAssert(valid != INVALID);
			try {
				C_Logger.info("[<<--Zorunlu Nitelikler Kontrol Ediliyor.");
				incTabSpace();
				// Each mandatory check throws on failure, which reaches the outer catch and
				// returns INVALID.
				handleMessageDigest(encapContentInfo);
				handleContentType(encapContentInfo.getContentType());
				handleSigningCertificate();
				handleSignaturePolicyIdentifier();
			} finally {
				decTabSpace();
				C_Logger.info("]>>--Zorunlu Nitelikler Kontrol Edildi.");
			}

			try {
				C_Logger.info("[<<--Opsiyonel Nitelikler Kontrol Ediliyor.");
				incTabSpace();
				final Date signingTime = handleSigningTime();
				handleCounterSignature();
				handleCommitmentTypeIndication();
				try {
					if (getAttribute(T_Attribute.ETSContentTimestamp, ATTR_SIGNED) != null)
						handleTimeStamp(T_Attribute.ETSContentTimestamp,
								signedData.getEncapContentInfo().getEContentBytes(), null, signingTime, ATTR_SIGNED);
					if (getAttribute(T_Attribute.ETSSignatureTimeStampToken, ATTR_UNSIGNED) != null)
						handleTimeStamp(T_Attribute.ETSSignatureTimeStampToken, getSignature().getValue(), null,
								signingTime, ATTR_UNSIGNED);
					testRefsAndValuesAttributes();
					if (getAttribute(T_Attribute.ETSArchiveTimestamp, ATTR_UNSIGNED) != null)
						C_Logger.showInfo("T_Attribute.ETSArchiveTimestamp - HENUZ ELE ALINMADI!..."
								+ "DEVAM EDIYORUZ");
					// The archive input excludes archive time-stamps, matching what
					// convert_Archive time-stamped.
					if (getAttribute(T_Attribute.ETSArchiveTimestampV2, ATTR_UNSIGNED) != null)
						handleTimeStamp(T_Attribute.ETSArchiveTimestampV2, null,
								calculateTBSValueForArchive5126(signedData, true), signingTime, ATTR_UNSIGNED);
					if (getAttribute(T_Attribute.ETSEscTimeStamp, ATTR_UNSIGNED) != null)
						C_Logger.showInfo("T_Attribute.ETSEscTimeStamp - HENUZ ELE ALINMADI!..."
								+ "DEVAM EDIYORUZ");
				} catch (final Exception e) {
					valid = UNKNOWN;
				}
			} finally {
				decTabSpace();
				C_Logger.info("]>>--Opsiyonel Nitelikler Kontrol Edildi.");
			}
			try {
				C_Logger.info("[<<--Diger Nitelikler Kontrol Ediliyor.");
				incTabSpace();
				handledOtherAttributes(signedAttrs);
				handledOtherAttributes(unSignedAttrs);
			} finally {
				decTabSpace();
				C_Logger.info("]>>--Diger Nitelikler Kontrol Edildi.");
			}
			// Key-usage and legality checks run only when the certificate reports itself as a
			// signer certificate; nonRepudiation is checked only when the e-stamp extension is
			// absent.
			if (getSigningCert().isSignerCert()) {
				C_Logger.debug("İmzaci Sertifikanin Yetkileri Kontrol Ediliyor.");
				getSigningCert().hasSignExtension();
				getSigningCert().isLegal();
				if (!getSigningCert().hasEStampExtension())
					getSigningCert().hasNonRepudiation();
				C_Logger.debug("İmza Geçerliliği Kontrol Ediliyor.");
			}
			final PublicKey signerPublicKey = getSigningCert().getPublicKey();
			// The signature value is checked last, after all attribute and certificate checks.
			handleSignature(signerPublicKey, encapContentInfo);

			C_Logger.info("İmza Sonucu : " + C_DEREncodable.toStr(valid));

			return valid;
		} catch (final Exception e1) {
			e1.printStackTrace();
			C_Logger.error(e1);
			return INVALID;
		}

	}

}
