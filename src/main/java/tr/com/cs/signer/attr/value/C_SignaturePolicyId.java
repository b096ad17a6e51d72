/*
 * Models the SignaturePolicyId value: a policy OID, the hash of the policy document and optional
 * qualifiers. It is built either by parsing a DER SEQUENCE or from given parts. encodeDER and
 * toXML write the parts back in the ASN.1 order shown above, and leave out the qualifiers when
 * they are null.
 */
package tr.com.cs.signer.attr.value;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.C_OtherHashAlgAndValue;
import tr.com.cs.signer.cert.ext.C_PolicyQualifierInfo;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/*
   SignaturePolicyId:SEQUENCE {
     sigPolicyId           SigPolicyId,
     sigPolicyHash         SigPolicyHash,
     sigPolicyQualifiers   SEQUENCE SIZE (1..MAX) OF
                             SigPolicyQualifierInfo OPTIONAL
   }
   
   SigPolicyId ::= OBJECT IDENTIFIER
   
   SigPolicyHash ::= OtherHashAlgAndValue
   
   SigPolicyQualifierInfo ::= SEQUENCE {
     sigPolicyQualifierId  SigPolicyQualifierId,
     sigQualifier          ANY DEFINED BY sigPolicyQualifierId
   }
   
   SigPolicyQualifierId ::= OBJECT IDENTIFIER
*/
public class C_SignaturePolicyId extends C_DEREncodable {
	T_OBJECTIDENTIFIER sigPolicyId;
	C_OtherHashAlgAndValue sigPolicyHash;//Signature Policy Hash
	/**
	 * Null when no qualifiers are present. Parsing fills a LinkedHashSet, which keeps encoding
	 * order and keeps only one of any qualifiers that are equal under their equals.
	 */
	Collection<C_PolicyQualifierInfo> sigPolicyQualifiers;
	
	public C_SignaturePolicyId(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		
		Iterator<C_DERObject> childrenIt = derObject.getChildrenIt(); 
		
		// The first two children are required and read in order; the OID comes from the first
		// child's decoded value by a cast.
		sigPolicyId = (T_OBJECTIDENTIFIER) childrenIt.next().getValue();
		
		sigPolicyHash = new C_OtherHashAlgAndValue(childrenIt.next());
		
		// A third child, if any, must be the qualifiers SEQUENCE, and each of its children becomes
		// one C_PolicyQualifierInfo.
		if (childrenIt.hasNext()) {
			C_DERObject nextObject = childrenIt.next();
			
			C_Logger.doAssert(nextObject.getTagno() == SEQUENCE);
			
			sigPolicyQualifiers = new LinkedHashSet<C_PolicyQualifierInfo>();
			
			for (C_DERObject attrSEQ : nextObject.getChildren()) {
				sigPolicyQualifiers.add(new C_PolicyQualifierInfo(attrSEQ));
			}
		}
	}
	
	/**
	 * Stores the arguments as given; passing a null collection means no qualifiers SEQUENCE is
	 * encoded or written to XML.
	 */
	public C_SignaturePolicyId(T_OBJECTIDENTIFIER sigPolicyId, C_OtherHashAlgAndValue sigPolicyHash, Collection<C_PolicyQualifierInfo> sigPolicyQualifiers) throws Exception {
		this.sigPolicyId = sigPolicyId;
		this.sigPolicyHash = sigPolicyHash;
		this.sigPolicyQualifiers = sigPolicyQualifiers;
	}
	
	public byte[] encodeDER() throws Exception{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		baos.write(this.sigPolicyId.encodeDER());
		baos.write(this.sigPolicyHash.encodeDER());
		
		if(this.sigPolicyQualifiers!=null) {
			ByteArrayOutputStream baosTemp = new ByteArrayOutputStream();
			
			for (C_PolicyQualifierInfo sigPolicyQualifier : sigPolicyQualifiers) {
				baosTemp.write(sigPolicyQualifier.encodeDER());
			}
			
			// The qualifiers get their own SEQUENCE inside the outer one, so an empty but non-null
			// collection still yields an empty inner SEQUENCE.
			baos.write(TagWithSEQUENCE(baosTemp.toByteArray()));
		}
		
		return TagWithSEQUENCE(baos.toByteArray());
	}
	
	@Override
	public void toXML(Node parentXML) {
		Element thisXML= createThisXML(parentXML);
		
		C_Util.createChild(thisXML, "sigPolicyId").setTextContent(sigPolicyId.toString());
		sigPolicyHash.toXML(thisXML);
		
		if (sigPolicyQualifiers!=null) {
			// Qualifiers are written directly under this element, with no wrapper element.
			for (C_PolicyQualifierInfo sigPolicyQualifier : sigPolicyQualifiers) {
				sigPolicyQualifier.toXML(thisXML);
			}
		}
	}
}
