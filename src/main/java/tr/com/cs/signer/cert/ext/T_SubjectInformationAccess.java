/*
 * Subject information access extension, chosen by decodeExtension for PESubjectInfoAccess; its
 * parsing and output come from its parent class.
 */
package tr.com.cs.signer.cert.ext;

import tr.com.cs.signer.der.C_DERObject;

/** Esas implementasyon T_AuthorityInformationAccess içerisinde */
public class T_SubjectInformationAccess extends T_AuthorityInformationAccess
{
	public T_SubjectInformationAccess(C_DERObject derObject) throws Exception
	{	super(derObject);
	}
}
