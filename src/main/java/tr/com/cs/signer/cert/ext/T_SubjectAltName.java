/*
 * Subject alternative name extension, chosen for CESubjectAltName; it shares all decoding and
 * output with T_IssuerAltName.
 */
package tr.com.cs.signer.cert.ext;

import tr.com.cs.signer.der.C_DERObject;

public class T_SubjectAltName extends T_IssuerAltName
{
	public T_SubjectAltName(C_DERObject derObject) throws Exception
	{	super(derObject);
	}
}
