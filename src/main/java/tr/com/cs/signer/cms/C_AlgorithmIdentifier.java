/*
 * Maps algorithm object identifiers to the names the signer uses, and wraps one identifier, with
 * optional parameters, as a DER AlgorithmIdentifier SEQUENCE. A static block fills an OID-to-name
 * table, derives the reverse name-to-OID table from it, and marks MD5 as invalid. createAlgorithm,
 * namesByIDGet, isInvalid and the XML output all read these tables. Instances are built either
 * from a parsed DER SEQUENCE, which keeps any trailing children as raw parameters for re-encoding,
 * or from an OID alone, in which case encodeDER writes just the identifier.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;

public class C_AlgorithmIdentifier extends C_DEREncodable{
	
	/**
	 * Maps OID to name and is the source of iDsByName, so a name added here is also accepted by
	 * createAlgorithm.
	 */
	private static Map<String, String> namesByID;
	private static Map<String, String> iDsByName;
	/**
	 * Holds the OIDs that isInvalid reports as invalid; only MD5 is put here.
	 */
	private static Map<String, String> invalidAlgoritms;
	
	public static final String idSHA1="1.3.14.3.2.26";
	public static final String idSHA1WithRSA="1.2.840.113549.1.1.5";
	public static final String idSHA256WithRSA="1.2.840.113549.1.1.11";
	public static final String idSHA512WithRSA="1.2.840.113549.1.1.13";
	public static final String idMD5="1.2.840.113549.2.5";
	public static final String idSHA256="2.16.840.1.101.3.4.2.1";
	public static final String idSHA384="2.16.840.1.101.3.4.2.2";
	public static final String idSHA512="2.16.840.1.101.3.4.2.3";
	public static final String idEC="1.2.840.10045.2.1";
	public static final String idRSASSAPSS="1.2.840.113549.1.1.10";
	public static final String idRSAEncryption = "1.2.840.113549.1.1.1";

	static {
		if (namesByID == null) {
			namesByID=new TreeMap<String, String>();
			namesByID.put(idSHA1, "SHA1");
			namesByID.put(idRSAEncryption, "RSAEncryption");
			namesByID.put(idSHA1WithRSA, "SHA1WithRSA");
			namesByID.put(idSHA256WithRSA, "SHA256WithRSA");
			namesByID.put(idSHA512WithRSA, "SHA512WithRSA");
			// MD5, SHA256 and the other name constants are declared further down, but as
			// compile-time constant strings they already hold their values when this block runs.
			namesByID.put(idMD5, C_AlgorithmIdentifier.MD5);
			namesByID.put(idSHA256, C_AlgorithmIdentifier.SHA256);
			namesByID.put(idSHA384, C_AlgorithmIdentifier.SHA384);
			namesByID.put(idSHA512, C_AlgorithmIdentifier.SHA512);
			namesByID.put("1.2.840.10045.4.3.3", "SHA384withECDSA");
			namesByID.put("1.2.840.10045.4.3.4", "SHA512withECDSA");
			namesByID.put("1.2.840.113549.1.12.1.3", "passwordBasedEncryptWithSha1And3DesCbc");
			namesByID.put("1.2.840.113549.1.5.13", "PBES2 encryption scheme");
			namesByID.put(idRSASSAPSS, C_AlgorithmIdentifier.RSASSAPSS);
			namesByID.put(idEC, C_AlgorithmIdentifier.EC);
			
		}
		
		if (iDsByName == null) {
			iDsByName=new TreeMap<String, String>();
			Set<String> keySet = namesByID.keySet();
			
			// Inverts namesByID; every name here is distinct, so no entry overwrites another,
			// while a duplicate name would keep only the OID visited last in TreeMap key order.
			for (String key:keySet) {
				iDsByName.put(namesByID.get(key),key);		
			}
		}
		
		if(invalidAlgoritms==null){
			invalidAlgoritms=new TreeMap<String, String>();
			invalidAlgoritms.put(idMD5, C_AlgorithmIdentifier.MD5);
		}
	}
	
	/**
	 * Accepts either an OID or a name: "2.16.840.1.101.3.4.2.1" matches namesByID directly, while
	 * "SHA-256" misses it and is translated through iDsByName to that same OID. Input found in
	 * neither table throws, and the result carries no parameters.
	 */
	public static C_AlgorithmIdentifier createAlgorithm(String algorithmOID) throws Exception {
		if (namesByID.containsKey(algorithmOID)) {
			return new C_AlgorithmIdentifier(new T_OBJECTIDENTIFIER(algorithmOID));
		} else if (iDsByName.containsKey(algorithmOID)) {
			return new C_AlgorithmIdentifier(new T_OBJECTIDENTIFIER(iDsByName.get(algorithmOID)));
		} else {
			throw new Exception("Unsupported DigestAlgorithm: "+algorithmOID);
		}
	}
		
	private T_OBJECTIDENTIFIER identifier;
	private Collection<C_DERObject> parameters;
	
	public static final String SHA1="SHA1";
	public static final String SHA1WithRSA="SHA1WithRSA";
	public static final String SHA256WithRSA="SHA256WithRSA";
	public static final String SHA512WithRSA="SHA512WithRSA";
	public static final String MD5="MD5";
	public static final String SHA256="SHA-256";
	public static final String SHA384="SHA-384";
	public static final String SHA512="SHA-512";
	public static final String RSASSAPSS = "RSASSA-PSS";
	public static final String EC = "EC";
	
	private C_PSSParameters pssParameters;
	
	/**
	 * Falls back to returning the OID itself when no name is known, logging an error instead of
	 * throwing.
	 */
	public static String namesByIDGet(String id) {
		if (namesByID.get(id)!=null) {
			C_Logger.debug("Java Crypto Standard Name "+namesByID.get(id)+" found for algorithm OID "+id);
			return namesByID.get(id);
		} else {
			C_Logger.error("Java Crypto Standard Name NOT FOUND for algorithm OID "+id);
			return id;
		}
	}
	
	/**
	 * The first child must be the OID; each later child is kept in parameters so encodeDER
	 * reproduces it, and is also parsed as PSS parameters, with the field keeping the one parsed
	 * last.
	 */
	public C_AlgorithmIdentifier(C_DERObject algorithmIdentifierDER) throws Exception {
		C_Logger.doAssert(algorithmIdentifierDER.getTagno()==SEQUENCE);
		Iterator<C_DERObject> it = algorithmIdentifierDER.getChildrenIt();
		identifier=(T_OBJECTIDENTIFIER) it.next().getValue();
		if (it.hasNext()) {
			parameters=new LinkedList<C_DERObject>();
			while (it.hasNext()) {
				C_DERObject child=it.next();
				pssParameters=new C_PSSParameters(child);
				parameters.add(child);
			}
		}
	}
	
	public C_AlgorithmIdentifier(T_OBJECTIDENTIFIER identifier) {
		this.identifier=identifier;
	}
	
	public C_AlgorithmIdentifier(String algOID) {
		this.identifier=new T_OBJECTIDENTIFIER(algOID);
	}
	
	@Override
	public int compareTo(C_DEREncodable o) {
		return identifier.compareTo(((C_AlgorithmIdentifier)o).getIdentifier());
	}
	
	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		baos.write(identifier.encodeDER());
		// parameters stays null for instances built from an OID, so those encode as a SEQUENCE
		// holding only the identifier.
		if (parameters!=null) {
			for (C_DERObject param:parameters) {
				baos.write(param.encodeDER());
			}
		}
		return TagWithSEQUENCE(baos.toByteArray());
	}
	
	public T_OBJECTIDENTIFIER getIdentifier() {
		return identifier;
	}
	
	public String getName() {
		return getName(null);
	}
	
	/**
	 * Resolves through its own chain rather than namesByID. For the plain RSA encryption OID the
	 * digest picks the combined name; for example, digest idSHA256 gives "SHA256WithRSA". No
	 * digest gives "RSA", and any other digest, or an OID not listed here, falls through to the
	 * OID string. idSHA384 is not in this chain, so it returns its OID.
	 */
	public String getName(C_AlgorithmIdentifier digestAlg) {
		String id=identifier.toString();
		if(id.equals(idSHA1))
			return C_AlgorithmIdentifier.SHA1;
		if (id.equals(C_AlgorithmIdentifier.idSHA256))
			return C_AlgorithmIdentifier.SHA256;
		else if (id.equals(C_AlgorithmIdentifier.idSHA512))
			return C_AlgorithmIdentifier.SHA512;
		else if (id.equals(C_AlgorithmIdentifier.idRSAEncryption)){
			if(digestAlg==null)
				return "RSA";
			else if(digestAlg.getIdentifier().toString().equals(idSHA256))
				return C_AlgorithmIdentifier.SHA256WithRSA;
			else if(digestAlg.getIdentifier().toString().equals(idSHA512))
				return C_AlgorithmIdentifier.SHA512WithRSA;
			else if(digestAlg.getIdentifier().toString().equals(idSHA1))
				return C_AlgorithmIdentifier.SHA1WithRSA;
		}
		else if(id.equals(idSHA1WithRSA)){
			return C_AlgorithmIdentifier.SHA1WithRSA;
		}
		else if(id.equals(idSHA256WithRSA)){
			return C_AlgorithmIdentifier.SHA256WithRSA;
		}
		else if(id.equals(idSHA512WithRSA)){
			return C_AlgorithmIdentifier.SHA512WithRSA;
		}
		else if(id.equals(idMD5)){
			return C_AlgorithmIdentifier.MD5;
		}
		else if(id.equals(idRSASSAPSS)){
			return C_AlgorithmIdentifier.RSASSAPSS;
		}
		else if(id.equals(idEC)){
			return C_AlgorithmIdentifier.EC;
		}

		return id;
	}
	
	public C_PSSParameters getPSSParameters(){
		return this.pssParameters;
	}
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Looks up by OID string, so an identifier created from a name through createAlgorithm is
	 * checked by its OID.
	 */
	public boolean isInvalid() {
		return invalidAlgoritms.get(getIdentifier().toString())!=null;
	}
	
	@Override
	public String toString() {
		return identifier.toString();
	}
	
	@Override
	public void toXML(Node parentXML) {
		Element thisXML=createThisXML(parentXML);
		// Text reads "OID - name", or shows the OID twice when namesByIDGet finds no name.
		thisXML.setTextContent(this.identifier.toString()+" - "+namesByIDGet(this.identifier.toString()));
	}
	
	public void toXML(Node parentXML, String tag) {
		Element thisXML=createThisXML(parentXML, tag);
		thisXML.setTextContent(this.identifier.toString()+" - "+namesByIDGet(this.identifier.toString()));
	}

}
