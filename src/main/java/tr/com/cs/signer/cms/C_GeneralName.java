package tr.com.cs.signer.cms;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.der.T_STRING;
import tr.com.cs.signer.util.C_Logger;

//	X.509
//
//	GeneralName ::= CHOICE {
//		otherName                       [0]     OtherName,
//		rfc822Name                      [1]     IA5String,
//		dNSName                         [2]     IA5String,
//		x400Address                     [3]     ORAddress,
//		directoryName                   [4]     Name,
//		ediPartyName                    [5]     EDIPartyName,
//		uniformResourceIdentifier       [6]     IA5String,
//		iPAddress                       [7]     OCTET STRING,
//		registeredID                    [8]     OBJECT IDENTIFIER }

public class C_GeneralName extends C_DEREncodable {

	/**
	 * The context-specific tag number selects the GeneralName alternative, and encodeDER writes it
	 * back.
	 */
	int tag;
	C_DEREncodable name;

	public C_GeneralName(C_DERObject generalName) throws Exception {
		// Only context-specific (class 128) tags are accepted. Tag numbers outside 0–8 leave name
		// null.
		C_Logger.doAssert(generalName.getTClass() == CONTEXT);
		tag = generalName.getTagno();
		switch (generalName.getTagno()) {
		case 0:		//otherName
			name = new C_OtherName(generalName);
			break;
		case 1:		//rfc822Name
		case 2:		//dNSName
		case 3:		//x400Address
		case 6:		//uniformResourceIdentifier
		case 7:		//iPAddress
		case 8:		//registeredID
			// These alternatives keep the decoded value as it is.
			name = generalName.getValue();
			break;
		case 4:		//directoryName
			// directoryName is explicitly tagged, so the Name is its only child.
			C_Logger.doAssert(generalName.getChildren().size() == 1);
			name = new C_Name(generalName.getChildren().iterator().next());
			break;
		case 5:		//ediPartyName
			name = new C_EDIPartyName(generalName);
		}
	}

	public C_GeneralName(int tag, C_DEREncodable name) {
		this.tag = tag;
		this.name = name;
	}

	public byte[] encodeDER() throws Exception {
		// The implicitly tagged string and octet alternatives (rfc822Name, dNSName, URI,
		// iPAddress, registeredID), read as their value octets, stay primitive (0). The others
		// are constructed (32) and wrap the name's DER.
		if (name instanceof T_OCTETSTRING)
			return C_DERUtil.encode(CONTEXT, PRIMITIVE, tag, ((T_OCTETSTRING)name).getValue());
		return C_DERUtil.encode(CONTEXT, CONSTRUCTED, tag, name.encodeDER());
	}

	public C_DEREncodable getName() {
		return name;
	}
	
	public String getNameString() {
		if (name instanceof C_Name)
			return ((C_Name)name).getFullName();
		else if (name instanceof T_STRING)
			return ((T_STRING)name).getValue();
		else if (name instanceof T_OCTETSTRING)
			return new String(((T_OCTETSTRING)name).getValue());	
		else
			return name.toString();
	}

	public int getTag() {
		return tag;
	}

	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		// iPAddress bytes are turned into a String with the platform charset.
		if (name instanceof T_OCTETSTRING)
			thisXML.setTextContent(new String(((T_OCTETSTRING)name).getValue()));			//IP
		else
			name.toXML(thisXML);
	}
}
