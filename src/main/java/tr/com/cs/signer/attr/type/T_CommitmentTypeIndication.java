/*
 * Decodes the CommitmentTypeIndication signed attribute: it binds the attribute type constant to
 * T_Attribute and turns each value into a C_CommitmentTypeQualifier.
 */
package tr.com.cs.signer.attr.type;

import tr.com.cs.signer.attr.value.C_CommitmentTypeQualifier;
import tr.com.cs.signer.der.C_DERObject;

/**
 * CommitmentTypeIndication imzali niteligi; degerleri C_CommitmentTypeQualifier'dir.
 */
public class T_CommitmentTypeIndication extends T_Attribute {

	public T_CommitmentTypeIndication(C_DERObject attrSEQ) throws Exception {
		super(T_Attribute.ETSCommitmentType, attrSEQ);
	}

	/**
	 * Builds one C_CommitmentTypeQualifier from the DER of a single value.
	 */
	@Override
	public C_CommitmentTypeQualifier decodeValue(C_DERObject valueDER) throws Exception {
		return new C_CommitmentTypeQualifier(valueDER);
	}
}
