/*
 * Models a signature attribute as a DER SEQUENCE holding an object identifier followed by a SET of
 * values, and turns such attributes from and back into DER and XML. readAttributes walks a
 * container of these sequences and picks a subclass by the identifier's string form. For most
 * known types it also checks whether the attribute may appear in the signed or unsigned group.
 * Each subclass then re-parses the sequence through the decoding constructor, which hands every
 * SET member to the subclass's decodeValue. The static tables of names, mandatory identifiers and
 * signed identifiers are filled once while the class loads; the lookup methods and XML output read
 * them. encodeDER and toXML rebuild the attribute from the stored type and the insertion-ordered
 * value collection.
 */
package tr.com.cs.signer.attr.type;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_PRIMITIVE;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.util.I_Properties;

/**
 * Subclasses supply only decodeValue and, where needed, their own getProperties or valueToXML;
 * encodeDER and toXML are final, so every attribute keeps the same SEQUENCE and XML skeleton.
 */
public abstract class T_Attribute extends C_DEREncodable  implements I_Properties {
	public static final String ATContentType = "1.2.840.113549.1.9.3";
	public static final String ATMessageDigest = "1.2.840.113549.1.9.4";
	public static final String ATSigningTime = "1.2.840.113549.1.9.5";
	public static final String ATCounterSignature = "1.2.840.113549.1.9.6";
	public static final String ATUnstructuredName = "1.2.840.113549.1.9.2";
	public static final String ATEmailAddress = "1.2.840.113549.1.9.1";
	public static final String ATSigningCertificate = "1.2.840.113549.1.9.16.2.12";
	public static final String ATExtendedCertificateAttributes = "1.2.840.113549.1.9.9";
	public static final String ATSigningDescription = "1.2.840.113549.1.9.13";
	public static final String ATSigningCertificateV2 = "1.2.840.113549.1.9.16.2.47";

	public static final String ATContentHint = "1.2.840.113549.1.9.16.2.4";
	public static final String ATContentIdentifier = "1.2.840.113549.1.9.16.2.7";
	public static final String ATContentRefernce = "1.2.840.113549.1.9.16.2.10";
	public static final String ETSCommitmentType = "1.2.840.113549.1.9.16.2.16";
	public static final String ETSSigPolicyId = "1.2.840.113549.1.9.16.2.15";

	public static final String ETSOtherSigCert = "1.2.840.113549.1.9.16.2.19";
	public static final String ETSRevocationValues = "1.2.840.113549.1.9.16.2.24";
	public static final String ETSSignatureTimeStampToken = "1.2.840.113549.1.9.16.2.14";
	public static final String ETSSignerAttr = "1.2.840.113549.1.9.16.2.18";
	public static final String ETSCertificateValues = "1.2.840.113549.1.9.16.2.23";
	public static final String ETSCertificateRefs = "1.2.840.113549.1.9.16.2.21";
	public static final String ETSRevocationRefs = "1.2.840.113549.1.9.16.2.22";

	public static final String ETSContentTimestamp = "1.2.840.113549.1.9.16.2.20";
	public static final String ETSSignerLocation = "1.2.840.113549.1.9.16.2.17";
	public static final String ETSEscTimeStamp = "1.2.840.113549.1.9.16.2.25";

	public static final String ETSArchiveTimestamp = "1.2.840.113549.1.9.16.2.27";
	public static final String ETSCertCRLTimestamp = "1.2.840.113549.1.9.16.2.26";
	public static final String ETSArchiveTimestampV2 = "1.2.840.113549.1.9.16.2.48";

	/**
	 * Keys are dotted identifier strings and values are display names; the map also holds subject
	 * name identifiers that readAttributes never dispatches on.
	 */
	private static Map<String, String> names; // Attribute numbers --> names mapping

	private static Set<String> mandatoryAttrs; // name numbers of mandatory Attributes in a signature

	private static Set<String> signedAttrs; // name numbers of attributes to be signed in signature

	/**
	 * Set by either constructor and never reassigned afterwards; encoding, naming and XML output
	 * all read it.
	 */
	private T_OBJECTIDENTIFIER attrType;

	/**
	 * Falls back to the identifier itself when no name is known, so getAttrName("1.2.3") returns
	 * "1.2.3"; typeToXML relies on this equality to spot unnamed attributes.
	 */
	public static String getAttrName(String id) {
		if (names.get(id) != null) { return names.get(id); }
		return id;
	}

	/**
	 * Only four identifiers are in this set; it is a plain membership test on the dotted string.
	 */
	public static boolean isAttrMandatory(String id) {
		return mandatoryAttrs.contains(id);
	}

	public static boolean isAttrSigned(String id) {
		return signedAttrs.contains(id);
	}

	/**
	 * Each child of derObject must be a SEQUENCE of exactly two children: an identifier, then a
	 * SET of values. The result keeps the order in which attributes appear, and signed selects
	 * which group membership rule the checks below apply.
	 */
	public static Collection<T_Attribute> readAttributes(C_DERObject derObject, boolean signed) throws Exception {
		Set<T_Attribute> retList = new LinkedHashSet<T_Attribute>();

		for (C_DERObject attrSEQ : derObject.getChildren()) {
			C_Logger.doAssert(attrSEQ.getTagno() == SEQUENCE);
			C_Logger.doAssert(attrSEQ.getChildren().size() == 2);

			Iterator<C_DERObject> it = attrSEQ.getChildrenIt();
			// Only peeks at the identifier to choose a subclass; the subclass constructor re-reads
			// the whole attrSEQ and checks the identifier again.
			T_OBJECTIDENTIFIER oID = (T_OBJECTIDENTIFIER) it.next().getValue();

			C_DERObject values = it.next();
			C_Logger.doAssert(values.getTagno() == SET);

			C_Logger.debug((signed ? "İmzalı" : "İmzasız") + " nitelik : " + getAttrName(oID.toString()));

			// Each branch compares against one constant and checks the signed flag before
			// constructing: the content type, digest, time, certificate, policy, commitment and
			// location types must come from the signed group, while counter signatures,
			// references, values and timestamp tokens must come from the unsigned group.
			if (oID.toString().equals(T_Attribute.ATContentType)) {
				C_Logger.doAssert(signed, getAttrName(oID.toString()) + " Niteliği İMZALI Olmak Zorundadır");
				retList.add(new T_ContentType(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ATMessageDigest)) {
				C_Logger.doAssert(signed, getAttrName(oID.toString()) + " Niteliği İMZALI Olmak Zorundadır");
				retList.add(new T_MessageDigest(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ATSigningTime)) {
				C_Logger.doAssert(signed, getAttrName(oID.toString()) + " Niteliği İMZALI Olmak Zorundadır");
				retList.add(new T_SigningTime(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ATCounterSignature)) {
				C_Logger.doAssert(!signed, getAttrName(oID.toString()) + " Niteliği İMZASIZ Olmak Zorundadır");
				retList.add(new T_CounterSignature(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ATSigningCertificate)) {
				C_Logger.doAssert(signed, getAttrName(oID.toString()) + " Niteliği İMZALI Olmak Zorundadır");
				retList.add(new T_SigningCertificate(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ATSigningCertificateV2)) {
				C_Logger.doAssert(signed, getAttrName(oID.toString()) + " Niteliği İMZALI Olmak Zorundadır");
				retList.add(new T_SigningCertificateV2(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ETSOtherSigCert)) {
				C_Logger.doAssert(signed, getAttrName(oID.toString()) + " Niteliği İMZALI Olmak Zorundadır");
				retList.add(new T_OtherSigningCertificate(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ETSSigPolicyId)) {
				C_Logger.doAssert(signed, getAttrName(oID.toString()) + " Niteliği İMZALI Olmak Zorundadır");
				retList.add(new T_SignaturePolicyIdentifier(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ETSCommitmentType)) {
				C_Logger.doAssert(signed, getAttrName(oID.toString()) + " Niteliği İMZALI Olmak Zorundadır");
				retList.add(new T_CommitmentTypeIndication(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ETSRevocationRefs)) {
				C_Logger.doAssert(!signed, getAttrName(oID.toString()) + " Niteliği İMZASIZ Olmak Zorundadır");
				retList.add(new T_CompleteRevocationRefs(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ETSSignatureTimeStampToken)) {
				C_Logger.doAssert(!signed, getAttrName(oID.toString()) + " Niteliği İMZASIZ Olmak Zorundadır");
				// The tab-space calls bracket the nested parse of a timestamp token, which carries
				// a structure of its own, so its debug output is indented one level deeper.
				incTabSpace(); // DEBUG PRINTS
				retList.add(new T_TimeStampToken(T_Attribute.ETSSignatureTimeStampToken, attrSEQ));
				decTabSpace(); // DEBUG PRINTS
			}
			else if (oID.toString().equals(T_Attribute.ETSArchiveTimestamp)) {
				C_Logger.doAssert(!signed, getAttrName(oID.toString()) + " Niteliği İMZASIZ Olmak Zorundadır");
				incTabSpace(); // DEBUG PRINTS
				retList.add(new T_TimeStampToken(T_Attribute.ETSArchiveTimestamp, attrSEQ));
				decTabSpace(); // DEBUG PRINTS
			}
			else if (oID.toString().equals(T_Attribute.ETSArchiveTimestampV2)) {
				C_Logger.doAssert(!signed, getAttrName(oID.toString()) + " Niteliği İMZASIZ Olmak Zorundadır");
				incTabSpace(); // DEBUG PRINTS
				retList.add(new T_TimeStampToken(T_Attribute.ETSArchiveTimestampV2, attrSEQ));
				decTabSpace(); // DEBUG PRINTS
			}
			else if (oID.toString().equals(T_Attribute.ETSEscTimeStamp)) {
				C_Logger.doAssert(!signed, getAttrName(oID.toString()) + " Niteliği İMZASIZ Olmak Zorundadır");
				incTabSpace(); // DEBUG PRINTS
				retList.add(new T_TimeStampToken(T_Attribute.ETSEscTimeStamp, attrSEQ));
				decTabSpace(); // DEBUG PRINTS
			}
			else if (oID.toString().equals(T_Attribute.ETSCertCRLTimestamp)) {
				C_Logger.doAssert(!signed, getAttrName(oID.toString()) + " Niteliği İMZASIZ Olmak Zorundadır");
				incTabSpace(); // DEBUG PRINTS
				retList.add(new T_TimeStampToken(T_Attribute.ETSCertCRLTimestamp, attrSEQ));
				decTabSpace(); // DEBUG PRINTS
			}
			else if (oID.toString().equals(T_Attribute.ETSCertificateRefs)) {
				C_Logger.doAssert(!signed, getAttrName(oID.toString()) + " Niteliği İMZASIZ Olmak Zorundadır");
				retList.add(new T_CompleteCertificateRefs(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ETSCertificateValues)) {
				C_Logger.doAssert(!signed, getAttrName(oID.toString()) + " Niteliği İMZASIZ Olmak Zorundadır");
				retList.add(new T_CertificateValues(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ETSRevocationValues)) {
				C_Logger.doAssert(!signed, getAttrName(oID.toString()) + " Niteliği İMZASIZ Olmak Zorundadır");
				retList.add(new T_RevocationValues(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ETSSignerLocation)) {
				C_Logger.doAssert(signed, getAttrName(oID.toString()) + " Niteliği İMZALI Olmak Zorundadır");
				retList.add(new T_SignerLocation(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ETSSignerAttr)) {
				retList.add(new T_SignerAttr(attrSEQ));
			}
			else if (oID.toString().equals(T_Attribute.ETSContentTimestamp)) {
				// All timestamp kinds share T_TimeStampToken, and the identifier passed in tells
				// the instance which kind it is.
				retList.add(new T_TimeStampToken(T_Attribute.ETSContentTimestamp, attrSEQ));
			}
			else {
				// Unrecognised identifiers are kept rather than dropped, wrapped as a generic
				// attribute that stores its own identifier so it can still be encoded and shown.
				C_Logger.warn(oID + " - henüz ele ALINMAYAN bir nitelik!...İMZALI? = " + signed);
				retList.add(new T_GenericAttr(oID.toString(), attrSEQ));
			}
		}
		return retList;
	}

	/*
	 * Attribute set is filled with the Attribute-Name mappings.
	 */
	public static void setAttributesNames() {
		if (names == null) {
			names = new TreeMap<String, String>();

			// Subject specific attributes..
			names.put("2.5.4.3", "CommonName");
			names.put("2.5.4.5", "SerialNumber");
			names.put("2.5.4.6", "CountryName");
			names.put("2.5.4.7", "LocalityName");
			names.put("2.5.4.8", "StateOrProvinceName");
			names.put("2.5.4.10", "Organization");
			names.put("2.5.4.11", "OrganizationalUnitName");

			names.put(T_Attribute.ATEmailAddress, "EmailAddress");
			names.put(T_Attribute.ATUnstructuredName, "UnstructuredName");

			names.put(T_Attribute.ATContentType, "ContentType");
			names.put(T_Attribute.ATMessageDigest, "MessageDigest");
			names.put(T_Attribute.ATSigningTime, "SigningTime");
			names.put(T_Attribute.ATCounterSignature, "CounterSignature");

			names.put(T_Attribute.ATExtendedCertificateAttributes, "ExtendedCertificateAttributes");
			names.put(T_Attribute.ATSigningDescription, "SigningDescription");

			names.put(T_Attribute.ATContentHint, "ContentHint");
			names.put(T_Attribute.ATContentIdentifier, "ContentIdentifier");
			names.put(T_Attribute.ATContentRefernce, "ContentReference");
			names.put(T_Attribute.ATSigningCertificate, "SigningCertificate");
			names.put(T_Attribute.ATSigningCertificateV2, "SigningCertificateV2");
			names.put(T_Attribute.ETSSignatureTimeStampToken, "SignatureTimeStampToken");
			names.put(T_Attribute.ETSSigPolicyId, "SignaturePolicyIdentifier");
			names.put(T_Attribute.ETSCommitmentType, "CommitmentType");
			names.put(T_Attribute.ETSSignerLocation, "SignerLocation");
			names.put(T_Attribute.ETSSignerAttr, "SignerAttribute");
			names.put(T_Attribute.ETSOtherSigCert, "OtherSigningCertificate");
			names.put(T_Attribute.ETSContentTimestamp, "ContentTimestamp");

			names.put(T_Attribute.ETSCertificateRefs, "CertificateRefs");
			names.put(T_Attribute.ETSRevocationRefs, "RevocationRefs");
			names.put(T_Attribute.ETSCertificateValues, "CertificateValues");
			names.put(T_Attribute.ETSRevocationValues, "RevocationValues");

			names.put(T_Attribute.ETSEscTimeStamp, "ESCTimeStamp");
			names.put(T_Attribute.ETSCertCRLTimestamp, "CertCRLTimestamp");
			names.put(T_Attribute.ETSArchiveTimestamp, "ArchiveTimestamp");
			names.put(T_Attribute.ETSArchiveTimestampV2, "ArchiveTimestampV2");
		}
	}

	/*
	 * 	Names of mandatory attributes are filled in a tree-set so that checking mandatory
	 * 	attributes is easy.
	 */
	public static void setMandatoryAttributes() {
		// Every identifier here is also placed in signedAttrs below, so a mandatory attribute is
		// always one of the signed ones.
		if (mandatoryAttrs == null) {
			mandatoryAttrs = new TreeSet<String>();
			mandatoryAttrs.add(T_Attribute.ATContentType);
			mandatoryAttrs.add(T_Attribute.ATMessageDigest);
			mandatoryAttrs.add(T_Attribute.ATSigningCertificate);
			mandatoryAttrs.add(T_Attribute.ETSSigPolicyId);
		}
	}

	/*
	 * 	Names of attributes are filled in a tree-set so that checking signed
	 * 	attributes is easy.
	 */
	public static void setSignedAttributes() {
		// Has the same null guard as the other tables; callers see a table that is fixed once the
		// class has loaded.
		if (signedAttrs == null) {
			signedAttrs = new TreeSet<String>();
			signedAttrs.add(T_Attribute.ATContentType);
			signedAttrs.add(T_Attribute.ATMessageDigest);
			signedAttrs.add(T_Attribute.ATSigningCertificate);
			signedAttrs.add(T_Attribute.ETSSigPolicyId);
			signedAttrs.add(T_Attribute.ATSigningTime);
			signedAttrs.add(T_Attribute.ATContentRefernce);
			signedAttrs.add(T_Attribute.ATContentHint);
			signedAttrs.add(T_Attribute.ATContentIdentifier);
			signedAttrs.add(T_Attribute.ETSCommitmentType);
			signedAttrs.add(T_Attribute.ETSSignerLocation);
			signedAttrs.add(T_Attribute.ETSSignerAttr);
			signedAttrs.add(T_Attribute.ETSContentTimestamp);
		}
	}

	static {
		// Runs once when the class is initialised, before any static lookup, so names,
		// mandatoryAttrs and signedAttrs are non-null whenever getAttrName, isAttrMandatory or
		// isAttrSigned runs.
		setAttributesNames();
		setMandatoryAttributes();
		setSignedAttributes();
	}


	/**
	 * Currently, all Attributes have collections of values...
	 */
	private Collection<C_DEREncodable> attrValues = new LinkedHashSet<C_DEREncodable>();

	/*
	 *  Mostly used at ASN/DER encoding for creating attributes...
	 */
	public T_Attribute(String attrType) {
		// Starts with no values; callers add them through addAttrValue before encoding, otherwise
		// an empty SET is written.
		super();
		this.attrType = new T_OBJECTIDENTIFIER(attrType);
	}

	/*
	 *  Decodes the attribute from its DER SEQUENCE and checks its type against attrTypeStr.
	 */
	public T_Attribute(String attrTypeStr, C_DERObject attrDER) throws Exception {
		// The attrValues initializer runs after super() and before this body, so the collection
		// already exists when values are added below.
		super();

		C_Logger.doAssert(attrDER.getTagno() == SEQUENCE);
		C_Logger.doAssert(attrDER.getChildren().size() == 2);

		Iterator<C_DERObject> it = attrDER.getChildrenIt();
		attrType = (T_OBJECTIDENTIFIER) it.next().getValue();
		// Guards against a subclass being handed a sequence of another type; readAttributes
		// chooses the subclass by the same identifier string.
		C_Logger.doAssert(attrTypeStr.equals(attrType.toString()));

		C_DERObject attrValuesSET = it.next();
		C_Logger.doAssert(attrValuesSET.getTagno() == SET);

		Iterator<C_DERObject> childrenIt = attrValuesSET.getChildrenIt();
		while (childrenIt.hasNext()) {
			// decodeValue is called while the object is still being constructed, so at this point
			// any subclass instance fields are still unset. Values that compare equal collapse
			// into one because attrValues is a LinkedHashSet.
			attrValues.add(decodeValue(childrenIt.next()));
		}
	}

	public void addAttrValue(C_DEREncodable attrValue) {
		// Values are kept in insertion order; adding a value equal to one already present has no
		// effect.
		attrValues.add(attrValue);
	}

	/**
	 * Subclasses turn one member of the value SET into its typed object; the concrete return type
	 * narrows to the subclass's value class.
	 */
	public abstract C_DEREncodable decodeValue(C_DERObject valueDER) throws Exception;

	@Override
	public final byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The identifier comes first and the SET second; this order is the SEQUENCE layout that
		// both constructors expect when reading.
		baos.write(attrType.encodeDER());
		baos.write(encodeValues());

		return TagWithSEQUENCE(baos.toByteArray());
	}

	/**
	 * Writes the same content bytes as encodeDER but without the outer SEQUENCE tag and length,
	 * for callers that add their own framing.
	 */
	public final byte[] encodeDERWithNoTag() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(attrType.encodeDER());
		baos.write(encodeValues());

		return baos.toByteArray();
	}

	/**
	 * Iterates getAttrValues() rather than the field, so a subclass overriding that getter changes
	 * what is encoded. Values are written in insertion order with no reordering, and an empty
	 * collection yields an empty SET.
	 */
	public byte[] encodeValues() throws Exception {

		Iterator<C_DEREncodable> it = getAttrValues().iterator();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while (it.hasNext()) {
			C_DEREncodable derObj = it.next();
			baos.write(derObj.encodeDER());
		}

		return TagWithSET(baos.toByteArray());
	}

	public T_OBJECTIDENTIFIER getAttrType() {
		return attrType;
	}

	/**
	 * Returns the live collection, so changes made through it show up in later encoding and XML
	 * output.
	 */
	public Collection<C_DEREncodable> getAttrValues() {
		return attrValues;
	}

	public String getName() {
		return getAttrName(attrType.toString());
	}

	@Override
	public Collection<C_Pair<String, String>> getProperties() {
		Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
		for (C_DEREncodable attrValue : attrValues) {
			properties.add(new C_Pair<String, String>(getName(), attrValue.toString()));
		}
		return properties;
	}


	public C_DEREncodable getSingleAttrValue() throws Exception {
		// On an empty collection, iterator().next() throws NoSuchElementException unless the
		// assertion has already ended the call.
		C_Logger.doAssert(attrValues.size() == 1, "Multiple values in attribute!");
		return attrValues.iterator().next();
	}

	@Override
	public String toString() {
		return attrValues.toString();
	}

	@Override
	public final void toXML(Node parentXML) {
		// typeToXML must run first because it creates the element that valueToXML fills;
		// subclasses can change only the value part.
		valueToXML(typeToXML(parentXML));
	}

	private Element typeToXML(Node parentXML) {
		// When the lookup fell back to the identifier, the name is not usable as an XML element
		// name, so a generic "Attribute" element with a type attribute is written instead.
		if (getAttrName(attrType.toString()).equals(attrType.toString())) // if attr name is generic like OIDs
		{
			Element thisXML = C_Util.createChild(parentXML, "Attribute");
			thisXML.setAttribute("type", getName());
			return thisXML;
		}
		else // if attr name is known property name like SigningTime
		{
			return C_Util.createChild(parentXML, getName());
		}
	}

	protected void valueToXML(Node parentXML) {
		Node attrXML = parentXML;

		// Two or more values are wrapped in a "Values" child, for example name, then Values, then
		// two Value entries; a single value goes directly under the attribute element, and no
		// values leave the element empty.
		if (attrValues.size() > 1) {
			attrXML = C_Util.createChild(parentXML, "Values");
		}

		for (C_DEREncodable value : attrValues) {
			// Primitive values become text of a "Value" element, while structured values write
			// their own XML under attrXML.
			if (value instanceof T_PRIMITIVE) {
				C_Util.createChild(attrXML, "Value").setTextContent(value.toString());
			}
			else {
				value.toXML(attrXML);
			}
		}
	}
}
