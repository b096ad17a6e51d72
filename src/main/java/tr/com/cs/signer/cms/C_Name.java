/*
 * Wraps an X.501 name as a list of RDNs and looks up attributes by their OID string. get() joins
 * every matching value across all RDNs, add appends an attribute, and set replaces one or appends
 * it. The formatters build comma-separated text: getFullName uses a fixed field order with
 * prefixes, and getFullNameForXades walks the RDNs from last to first. Encoding is delegated to
 * C_RDNSequence.
 */
package tr.com.cs.signer.cms;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Util;

//	This class is used to represent an X.501 type name.
//
//	Name ::= CHOICE {					 				-- only one possibility for now
//		RDNSequence
//	}
public class C_Name extends C_DEREncodable {

	/**
	 * Public, and changed directly through its rdnames list by add and set.
	 */
	public C_RDNSequence rdnSequence;

	public C_Name() throws Exception {
		rdnSequence = new C_RDNSequence();
	}

	public C_Name(C_DERObject derName) throws Exception {
		rdnSequence = new C_RDNSequence(derName);
	}
	
	public String UIDNumber() {
		return get("2.5.4.5");
	}
	
	/**
	 * Always appends a new single-attribute RDN, even when the OID is already present; set
	 * replaces an existing value instead.
	 */
	public void add(String oid, String givenName) {
		C_RelativeDistinguishedName relativeDistinguishedName;
		relativeDistinguishedName = new C_RelativeDistinguishedName();
		relativeDistinguishedName.add(new T_OBJECTIDENTIFIER(oid), givenName);
		this.rdnSequence.rdnames.add(relativeDistinguishedName);
	}

	//"2.5.4.3","CN"
	public String commonName() {
		String val = get("2.5.4.3");
		if (C_Util.isStringEmpty(val))
			return "";
		
		return val;
	}

	//"2.5.4.6","C"
	public String countryName() {
		String val = get("2.5.4.6");
		if (C_Util.isStringEmpty(val))
			return "";
		
		return "C=" + val;
	}
	
	public byte[] encodeDER() throws Exception {
		return rdnSequence.encodeDER();
	}

	/**
	 * Each match is put in front, so values come out in reverse order of appearance: OU values A
	 * then B give "B A". With no match the result is "".
	 */
	public String get(String ID) {
		String v = "";
		Iterator<C_RelativeDistinguishedName> it = rdnSequence.rdnames.iterator();
		while (it.hasNext()) {
			C_RelativeDistinguishedName rdn = it.next();
			for (C_AttributeTypeAndValue atv : rdn.names)
				if (atv.type.toString().equals(ID))
					v = atv.value.toString() + " " + v;
		}
		
		return v.trim();
	}

	/**
	 * Empty fields still keep their comma, and serialNumber always adds "UID=", so a name holding
	 * only CN=X gives "X,UID=,,,,".
	 */
	public String getFullName() {
		return commonName() + "," + serialNumber() + "," + organization() + "," + organizationalUnitName() + "," + localityName() + "," + countryName();
	}

	/**
	 * RDN'leri ters sirada dolasir...
	 * withSpace ise her virgulden sonra bir bosluk konur...
	 */
	public String getFullNameForXades(boolean withSpace) {
		String space = (withSpace) ? " " : "";
		
		String commonName = "";
		String organization = "";
		String organizationalUnitName = "";
		String localityName = "";
		String countryName = "";
	
		C_RelativeDistinguishedName[] rdns = rdnSequence.rdnames.toArray(new C_RelativeDistinguishedName[0]);

		StringBuffer sb = new StringBuffer();
		
		// Within each RDN, fields are appended in the fixed order CN, C, L, O, OU, whatever their
		// order inside the RDN. Several values of one type in the same RDN are joined by spaces,
		// last first.
		for (int i = rdns.length - 1; i > -1; i--) {
			C_RelativeDistinguishedName rdn = rdns[i];
			for (C_AttributeTypeAndValue atv : rdn.names) {
				if (atv.type.toString().equals("2.5.4.3"))
					commonName = atv.value.toString() + " " + commonName;
				if (atv.type.toString().equals("2.5.4.6"))
					countryName = atv.value.toString() + " " + countryName;
				if (atv.type.toString().equals("2.5.4.7"))
					localityName = atv.value.toString() + " " + localityName;
				if (atv.type.toString().equals("2.5.4.10"))
					organization = atv.value.toString() + " " + organization;
				if (atv.type.toString().equals("2.5.4.11"))
					organizationalUnitName = atv.value.toString() + " " + organizationalUnitName;
			}
			
			// Each buffer is emptied after it is written, so the next RDN starts fresh.
			if (commonName.trim().length() > 0) {
				commonName = "CN=" + commonName;
				sb.append(commonName.trim() + "," + space);
				commonName = "";
			}
			
			if (countryName.trim().length() > 0) {
				countryName = "C=" + countryName;
				sb.append(countryName.trim() + "," + space);
				countryName = "";
			}
			
			if (localityName.trim().length() > 0) {
				localityName = "L=" + localityName;
				sb.append(localityName.trim() + "," + space);
				localityName = "";
			}

			if (organization.trim().length() > 0) {
				organization = "O=" + organization;
				sb.append(organization.trim() + "," + space);
				organization = "";
			}

			if (organizationalUnitName.trim().length() > 0) {
				organizationalUnitName = "OU=" + organizationalUnitName;
				sb.append(organizationalUnitName.trim() + "," + space);
				organizationalUnitName = "";
			}
		}

		String name = sb.toString().trim();
		if (name.length() == 0)
			return name;
		// Every field ended with a comma and, with withSpace, a space: trim removes the space and
		// substring drops the comma. For example, RDNs C=TR then CN=X give "CN=X, C=TR" when
		// withSpace is true.
		return name.substring(0, name.length() - 1).trim();	//son virgulu at... 
	}
	
	//"2.5.4.7","L"
	public String localityName() {
		String val = get("2.5.4.7");
		if (C_Util.isStringEmpty(val))
			return "";
		
		return "L=" + val;
	}
	
	//"2.5.4.10","O"
	public String organization() {
		String val = get("2.5.4.10");
		if (C_Util.isStringEmpty(val))
			return "";
		
		return "O=" + val;
	}

	//"2.5.4.11","OU"
	public String organizationalUnitName() {
		String val = get("2.5.4.11");
		if (C_Util.isStringEmpty(val))
			return "";
		
		return "OU=" + val;
	}

	//"2.5.4.5"
	public String serialNumber() {
		// Unlike the other accessors, this one returns "UID=" even when the attribute is missing.
		return "UID=" + get("2.5.4.5");
	}
	
	/**
	 * Replaces the value of the first matching attribute in place; if there is none, it appends a
	 * new RDN the same way add does.
	 */
	public void set(String ID, String value) throws Exception {
		Iterator<C_RelativeDistinguishedName> it = rdnSequence.rdnames.iterator();
		while (it.hasNext()) {
			C_RelativeDistinguishedName rdn = it.next();
			for (C_AttributeTypeAndValue atv : rdn.names) {
				if (atv.type.toString().equals(ID)) {
 					// Only the first matching attribute is replaced. It is stored as tag 12
 					// (UTF8String) using the UTF-8 bytes.
 					atv.value = C_DERObject.createValue(UTF8_STRING, value.getBytes("UTF-8"));
					return;
				}
			}
		}
		
		//ID bulunamadi... Yenisini ekle...
		C_RelativeDistinguishedName c_RelativeDistinguishedName = new C_RelativeDistinguishedName();
		c_RelativeDistinguishedName.add(new T_OBJECTIDENTIFIER(ID), value);
		rdnSequence.rdnames.add(c_RelativeDistinguishedName);
	}
	
	//"2.5.4.8","ST"
	public String stateOrProvinceName() {
		String val = get("2.5.4.8");
		if (C_Util.isStringEmpty(val))
			return "";

		return "ST=" + val;
	}
	
	public void toXML(Node parentXML) {	
		Element thisXML = createThisXML(parentXML);			//<Name>...</Name>
		thisXML.setTextContent(getFullName());
	}

	/**
	 * Same text as toXML(Node), but written under the given element tag.
	 */
	public void toXML(Node parentXML, String tag) {
		Element thisXML = createThisXML(parentXML, tag);
		thisXML.setTextContent(getFullName());
	}
}
