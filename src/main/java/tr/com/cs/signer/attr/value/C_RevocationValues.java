/*
 * Holds the revocation values of a signature (CRLs, basic OCSP responses and an optional
 * other-values element) and converts them to and from DER and XML. Instances come from parsing a
 * context-tagged SEQUENCE, from resolving each reference of a C_CompleteRevocationRefs against the
 * shared C_CRLStore and C_OCSPStore singletons, or from the empty constructor followed by add and
 * set. Lookup methods match a reference to a stored value by issuer or responder and time, or by
 * recomputing a digest over the candidate's DER and comparing it with the reference hash.
 */
package tr.com.cs.signer.attr.value;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cert.C_OtherHash;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_Name;
import tr.com.cs.signer.crl.C_CRLListID;
import tr.com.cs.signer.crl.C_CRLStore;
import tr.com.cs.signer.crl.C_CrlIdentifier;
import tr.com.cs.signer.crl.C_CrlOcspRef;
import tr.com.cs.signer.crl.C_CrlValidatedID;
import tr.com.cs.signer.crl.C_OtherRevRefs;
import tr.com.cs.signer.crl.C_OtherRevVals;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_GENERALIZED_TIME;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.ocsp.C_BasicOCSPResponse;
import tr.com.cs.signer.ocsp.C_OCSPResponse;
import tr.com.cs.signer.ocsp.C_OCSPStore;
import tr.com.cs.signer.ocsp.C_Ocsp;
import tr.com.cs.signer.ocsp.C_OcspIdentifier;
import tr.com.cs.signer.ocsp.C_OcspListID;
import tr.com.cs.signer.ocsp.C_OcspResponsesID;
import tr.com.cs.signer.ocsp.C_ResponderID;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_RevocationValues extends C_DEREncodable {
	/**
	 * Each part stays null until it is parsed, built or added. encodeDER and toXML skip null
	 * parts, so a null list is omitted while an empty list still encodes an empty [0] or [1]
	 * SEQUENCE.
	 */
	Collection<C_CertificateList> crlVals;
	Collection<C_BasicOCSPResponse> ocspVals;
	C_OtherRevVals otherRevVals;
	
	/**
	 * Returns the first matching response, unwrapping each C_OCSPResponse to its basic response
	 * first. With a reference hash, matching is by digest of the basic response's DER alone, and
	 * responderID and producedAt are not compared. Without a hash, both the responder ID and
	 * producedAt must compare equal. If nothing matches, an exception is thrown whose message
	 * includes responderID and producedAt.
	 */
	public static C_BasicOCSPResponse findOCSP(C_ResponderID responderID,
			T_GENERALIZED_TIME producedAt, C_OtherHash ocspRepHash, Collection<C_OCSPResponse> ocspResponses) throws Exception {
		for (C_OCSPResponse ocspResponse : ocspResponses) {
			C_BasicOCSPResponse basicOCSPResponse = C_Ocsp.getBasicOCSPResponse(ocspResponse);
			
			if (ocspRepHash!=null) {
				// SHA-1 is assumed when the reference carries no hash algorithm (the bare hash form).
				C_AlgorithmIdentifier digestAlgoritm = new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA1);
				if (ocspRepHash.getOtherHash()!=null) {
					digestAlgoritm = ocspRepHash.getOtherHash().hashAlgorithm;
				}
				
				C_OtherHash otherHash = new C_OtherHash(
										digestAlgoritm, 
										new T_OCTETSTRING(
													C_Util.computeDigest(
																digestAlgoritm.getName(),
																basicOCSPResponse.encodeDER()
																		)
															)
														);
				
				// A result of 0 from C_OtherHash.compareTo means the recomputed algorithm and
				// digest equal the reference.
				if (ocspRepHash.compareTo(otherHash)==0) {
					return basicOCSPResponse;
				}
			}
			else {
				if (basicOCSPResponse.getTbsResponseData().getResponderID().compareTo(responderID) == 0 
					&& 
					basicOCSPResponse.getTbsResponseData().getProducedAt().compareTo(producedAt) == 0) {
					
					return basicOCSPResponse;
				}
			}
		}
		
		throw new Exception(
				"Responder : "+responderID.toString()+
				", ProducedAt : "+producedAt.toString()+" Değerine Eş bir OCSP Bulunamadı.");
	}
	
	/**
	 * Uses the same matching rules as findOCSP, but over already unwrapped basic responses such as
	 * ocspVals.
	 */
	public static C_BasicOCSPResponse findOCSPFromBasicOCSPResponses(C_ResponderID responderID,
			T_GENERALIZED_TIME producedAt, C_OtherHash ocspRepHash, Collection<C_BasicOCSPResponse> basicOCSPResponses) throws Exception {
		for (C_BasicOCSPResponse basicOCSPResponse : basicOCSPResponses) {
			if (ocspRepHash!=null) {
				C_AlgorithmIdentifier digestAlgoritm = new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA1);
				if (ocspRepHash.getOtherHash()!=null) {
					digestAlgoritm = ocspRepHash.getOtherHash().hashAlgorithm;
				}
				
				C_OtherHash otherHash = new C_OtherHash(
										digestAlgoritm, 
										new T_OCTETSTRING(
													C_Util.computeDigest(
																digestAlgoritm.getName(),
																basicOCSPResponse.encodeDER()
																		)
															)
														);
				
				if (ocspRepHash.compareTo(otherHash)==0) {
					return basicOCSPResponse;
				}
			}
			else {
				if (basicOCSPResponse.getTbsResponseData().getResponderID().compareTo(responderID) == 0 
					&& 
					basicOCSPResponse.getTbsResponseData().getProducedAt().compareTo(producedAt) == 0) {
					
					return basicOCSPResponse;
				}
			}
		}
		
		throw new Exception(
				"Responder : "+responderID.toString()+
				", ProducedAt : "+producedAt.toString()+" Değerine Eş bir OCSP Bulunamadı.");
	}
	
	/**
	 * Leaves all three parts null; callers fill them through add and set.
	 */
	public C_RevocationValues() {
		//Boş Tanım Yapıyoruz...
	}
	
	/**
	 * Each child must be context-tagged: [0] wraps a SEQUENCE of CRLs, [1] a SEQUENCE of basic
	 * OCSP responses, and [2] the other values. Tags may come in any order, and a repeated [0] or
	 * [1] replaces the earlier list.
	 */
	public C_RevocationValues(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		
		while (it.hasNext()) {
			C_DERObject nextObject = it.next();
			
			C_Logger.doAssert(nextObject.getTClass() == CONTEXT);
			
			if (nextObject.getTagno() == 0) {
				// nextObject is reassigned to the inner SEQUENCE, so the later tag checks in this
				// iteration see the SEQUENCE tag and match neither 1 nor 2.
				nextObject = nextObject.getChildrenIt().next();
				C_Logger.doAssert(nextObject.getTagno() == SEQUENCE);
				
				crlVals = new LinkedList<C_CertificateList>();
				
				Iterator<C_DERObject> nit = nextObject.getChildrenIt();
				while (nit.hasNext()) {
					C_CertificateList certificateList= new C_CertificateList(nit.next());
					crlVals.add(certificateList);
				}
			}
			
			if (nextObject.getTagno() == 1) {
				nextObject = nextObject.getChildrenIt().next();
				C_Logger.doAssert(nextObject.getTagno() == SEQUENCE);
				
				ocspVals = new LinkedList<C_BasicOCSPResponse>();
				
				Iterator<C_DERObject> nit = nextObject.getChildrenIt();
				while (nit.hasNext()) {
					ocspVals.add(new C_BasicOCSPResponse(nit.next()));
				}
			}
			
			if (nextObject.getTagno() == 2) {
				Iterator<C_DERObject> nit = nextObject.getChildrenIt();
				// An empty [2] leaves otherRevVals null.
				if (nit.hasNext()) {
					otherRevVals = new C_OtherRevVals(nit.next());
				}
			}
		}
	}
	
	/**
	 * Resolves every CRL and OCSP reference into a stored value, keeping reference order. Both
	 * lists start empty, so encodeDER writes [0] and [1] even when there are no references of that
	 * kind.
	 */
	public C_RevocationValues(C_CompleteRevocationRefs completeRevocationRefs) throws Exception{
		Collection<C_CrlOcspRef> crlOcspRefs = completeRevocationRefs.getCrlOcspRefs();
		
		crlVals = new LinkedList<C_CertificateList>();
		ocspVals = new LinkedList<C_BasicOCSPResponse>();
		
		for (C_CrlOcspRef crlOcspRef : crlOcspRefs) {
			C_CRLListID crlids = crlOcspRef.getCrlids();
			
			if (crlids!=null) {
				Collection<C_CrlValidatedID> CrlValidatedIDs = crlids.getCrlValidatedIDs();
				
				for (C_CrlValidatedID crlValidatedID : CrlValidatedIDs) {
					C_CrlIdentifier crlIdentifier = crlValidatedID.getCrlIdentifier();
					
					// Looks up the CRL for this identifier in the shared CRL store.
					C_CertificateList certificateList = C_CRLStore.getInstance().getCRLFor(crlIdentifier);
					
					crlVals.add(certificateList);
					
					C_Logger.debug(certificateList.toString() + " Iptal Değeri Eklendi.");
				}
			}
			
			C_OcspListID ocspids = crlOcspRef.getOcspids();
			
			if (ocspids!=null) {
				Collection<C_OcspResponsesID> ocspResponses = ocspids.getOcspResponses();
				
				for (C_OcspResponsesID ocspResponsesID : ocspResponses) {
					C_OcspIdentifier ocspIdentifier = ocspResponsesID.getOcspIdentifier();
					
					C_Logger.debug(ocspIdentifier.getOcspResponderID().toString()
							+" Icin "
							+ocspIdentifier.getProducedAt()
							+" Tarihli OCSP Sistemden Aliniyor.");
					
					// Looks up the stored response by responder, producedAt and the reference's
					// optional hash.
					C_BasicOCSPResponse basicOCSPResponse = 
								C_OCSPStore.getInstance().findOCSP(
													ocspIdentifier.getOcspResponderID(), 
													ocspIdentifier.getProducedAt(), 
													ocspResponsesID.getOcspRepHash());
					
					C_Logger.debug(ocspIdentifier.getOcspResponderID().toString()
							+" Icin "
							+ocspIdentifier.getProducedAt()
							+" Tarihli OCSP Sistemden Bulundu.");
					
					ocspVals.add(basicOCSPResponse);
					
					C_Logger.debug(basicOCSPResponse.toString() + " Iptal Değeri Eklendi.");
				}
			}
			
			C_OtherRevRefs otherRev = crlOcspRef.getOtherRev();
			
			if (otherRev!=null) {
				C_Logger.doAssert(false, " BU DURUM HENUZ ELE ALINMADI.");
			}
		}
		
		// Runs only after the loop, because every OCSP lookup above reads from this store.
		C_OCSPStore.getInstance().clearOCSPStore();
	}

	/**
	 * Creates the list on first use, so after any add the [0] part is encoded.
	 */
	public void add(C_CertificateList certificateList) {
		if (crlVals == null) crlVals = new LinkedList<C_CertificateList>();
		crlVals.add(certificateList);
	}

	/**
	 * Creates the list on first use, so after any add the [1] part is encoded.
	 */
	public void add(C_BasicOCSPResponse basicOCSPResponse) {
		if (ocspVals == null) ocspVals = new LinkedList<C_BasicOCSPResponse>();
		ocspVals.add(basicOCSPResponse);
	}

	/**
	 * Writes the present parts in the fixed order [0], [1], [2], whatever order they were parsed
	 * in, each under a constructed context tag. The CRL and OCSP lists get an inner SEQUENCE,
	 * while the other values are placed as they encode themselves.
	 */
	public byte[] encodeDER() throws Exception{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		//CRLVAL
		if (crlVals!=null){
			ByteArrayOutputStream crls = new ByteArrayOutputStream();
			
			for (C_CertificateList clist : this.crlVals) {
				crls.write(clist.encodeDER());
			}
			
			baos.write(C_DERUtil.encode(
					CONTEXT, 
					CONSTRUCTED, 
					0, 
					TagWithSEQUENCE(crls.toByteArray())));
		}
		
		//OCSPVAL
		if (ocspVals!=null){
			ByteArrayOutputStream ocsps = new ByteArrayOutputStream();
			
			for (C_BasicOCSPResponse ocsp : this.ocspVals) {
				ocsps.write(ocsp.encodeDER());
			}
			
			baos.write(C_DERUtil.encode(
					CONTEXT, 
					CONSTRUCTED, 
					1, 
					TagWithSEQUENCE(ocsps.toByteArray())));
		}
		
		//OtherRevVALS
		if (otherRevVals!=null){
			baos.write(C_DERUtil.encode(
					CONTEXT, 
					CONSTRUCTED, 
					2, 
					otherRevVals.encodeDER()));
		}
		
		return TagWithSEQUENCE(baos.toByteArray());
	}

	public void set(C_OtherRevVals otherRevVals) {
		this.otherRevVals = otherRevVals;
	}

	/**
	 * Finds the CRL whose issuer common name and publish date equal the identifier's, then
	 * confirms it by comparing the reference hash with a digest of the candidate's DER. SHA-1 is
	 * used unless the hash names an algorithm. Returns the first full match, or logs an error and
	 * returns null. The tab space raised on entry is lowered in finally, even when an exception
	 * escapes.
	 */
	public C_CertificateList getCRLFor(C_CrlValidatedID crlValidatedID,Collection<C_CertificateList> revocationLists) throws Exception {
		incTabSpace();
		try {
			C_CrlIdentifier crlIdentifier = crlValidatedID.getCrlIdentifier();
			
			C_Logger.debug(crlIdentifier.toString() + " Ait Iptal Listesi Sistemde Araniyor.");
			
			C_Name crlissuer = crlIdentifier.getCrlissuer();
			C_OtherHash crlHash = crlValidatedID.getCrlHash();
			
			C_AlgorithmIdentifier digestAlgoritm = new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA1);
			if (crlHash.getOtherHash()!=null) {
				digestAlgoritm = crlHash.getOtherHash().hashAlgorithm;
			}
			
			for (C_CertificateList certificateList : revocationLists) {
				// The issuer is compared by common name only; the digest is computed only for
				// candidates that pass both the name and time checks.
				if (crlissuer.commonName().equals(certificateList.getIssuer().commonName())
						&&
					crlIdentifier.getCrlIssuedTime().compareTo(certificateList.getPublishDate())==0){
					
					C_OtherHash otherHash = new C_OtherHash(
												digestAlgoritm, 
												new T_OCTETSTRING(
															C_Util.computeDigest(
																		digestAlgoritm.getName(),
																		certificateList.encodeDER()
																				)
																	)
																);
					
					if (crlHash.compareTo(otherHash)==0) {
						return certificateList;
					}
				}
			}
			
			C_Logger.error(crlIdentifier.toString() + " Ait Iptal Listesi Mevcut DEGIL.");
			
			return null;
		}finally {
			decTabSpace();
		}
	}
	
	public Collection<C_CertificateList> getCrlVals() {
		return crlVals;
	}
	
	public Collection<C_BasicOCSPResponse> getOcspVals() {
		return ocspVals;
	}
	
	public C_OtherRevVals getOtherRevVals() {
		return otherRevVals;
	}

	/**
	 * Searches only this object's own crlVals.
	 */
	public C_CertificateList getRevocationCRL(C_CrlValidatedID crlValidatedID) throws Exception {
		C_CertificateList certificateList = getCRLFor(crlValidatedID, crlVals);
		
		return certificateList;
	}

	/**
	 * Delegates to findOCSPFromBasicOCSPResponses over ocspVals, so a miss throws an exception,
	 * whereas getRevocationCRL returns null.
	 */
	public C_BasicOCSPResponse getRevocationOCSP(C_ResponderID responderID,
			T_GENERALIZED_TIME producedAt,C_OtherHash ocspRepHash) throws Exception {
		C_Logger.debug(responderID.toString()
				+" Icin "
				+producedAt
				+" Tarihli OCSP Iptal Degerleri Icerisinde Araniyor.");
		
		C_BasicOCSPResponse basicOCSPResponse = findOCSPFromBasicOCSPResponses(responderID, producedAt, ocspRepHash, ocspVals);
		
		C_Logger.debug(responderID.toString()
				+" Icin "
				+producedAt
				+" Tarihli OCSP Iptal Degerleri Icerisinde Bulundu.");
		
		return basicOCSPResponse;
	}
	@Override
	public void toXML(Node parentXML) {
		// Null parts are skipped. CRLs and OCSP responses each get a wrapper element, while other
		// values attach directly under this element.
		Element thisXML= createThisXML(parentXML);
		
		if (crlVals!=null) {
			Element certListXML = C_Util.createChild(thisXML, "CrlVals");
			
			for (C_CertificateList certList : crlVals) {
				certList.toXML(certListXML);
			}
		}
		
		if (ocspVals!=null) {
			Element ocspXML = C_Util.createChild(thisXML, "OcspVals");
			
			for (C_BasicOCSPResponse ocsp : ocspVals) {
				ocsp.toXML(ocspXML);
			}
		}
		
		if (otherRevVals!=null) {
			otherRevVals.toXML(thisXML);
		}
	}
}
