package tr.com.cs.signer.cms;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.der.T_INTEGER;

//	RSASSA-PSS-params ::= SEQUENCE {
//		hashAlgorithm    [0] HashAlgorithm    DEFAULT sha1,
//		maskGenAlgorithm [1] MaskGenAlgorithm DEFAULT mgf1SHA1,
//		saltLength       [2] INTEGER          DEFAULT 20,
//		trailerField     [3] TrailerField     DEFAULT trailerFieldBC }
//	C_AlgorithmIdentifier her parametre icin cagirir (NULL dahil); SEQUENCE
//	olmayan parametrede varsayilan degerler kalir.
public class C_PSSParameters {

	C_AlgorithmIdentifier hashAlgorithm = new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA1);

	C_AlgorithmIdentifier maskGenAlgorithm = new C_AlgorithmIdentifier("1.2.840.113549.1.1.8");

	int saltLength = 20;

	int trailerField = 1;

	public C_PSSParameters(C_DERObject paramsDER) throws Exception {
		if (paramsDER.getTClass() != I_DER_Tags.UNIVERSAL || paramsDER.getTagno() != I_DER_Tags.SEQUENCE)
			return;
		for (C_DERObject child : paramsDER.getChildren()) {
			switch (child.getTagno()) {
			case 0:
				hashAlgorithm = new C_AlgorithmIdentifier(child.getChild(0));
				break;
			case 1:
				maskGenAlgorithm = new C_AlgorithmIdentifier(child.getChild(0));
				break;
			case 2:
				saltLength = ((T_INTEGER) child.getChild(0).getValue()).intValue();
				break;
			case 3:
				trailerField = ((T_INTEGER) child.getChild(0).getValue()).intValue();
			}
		}
	}
}
