/*
 * Shared state for both ESS certificate identifier versions: the certificate hash and an optional
 * issuer/serial, which is null when absent.
 */
package tr.com.cs.signer.cert;

import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.T_OCTETSTRING;

public abstract class C_ESSCertIDBase extends C_DEREncodable {

    T_OCTETSTRING certHash;
    C_IssuerSerial issuerSerial;

    public T_OCTETSTRING getCertHash() {
        return certHash;
    }

    public abstract C_AlgorithmIdentifier getHashAlgorithm();

    public C_IssuerSerial getIssuerSerial() {
        return issuerSerial;
    }
}
