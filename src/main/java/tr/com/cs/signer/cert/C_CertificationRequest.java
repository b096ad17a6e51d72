/*
 * Parses a PKCS#10 certification request into request info, signature algorithm and signature
 * bits, and holds a main method that issues a certificate from such a request. main reads a Base64
 * file, decodes it to DER and prints it as a time-stamp token. It then parses the same DER as a
 * request and opens a PKCS#11 key store, taking as issuer the certificate and private key under
 * the alias returned for index 1. Finally it copies the request's subject and public key into a
 * new TBS certificate, signs it with SHA-1 with RSA and writes the DER to a file.
 */
package tr.com.cs.signer.cert;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Node;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.value.C_TimeStampToken;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_BITSTRING;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_CertificationRequest extends C_DEREncodable {

    /**
     * Any exception is logged rather than thrown, so a failure at any step stops the run without
     * writing the output file.
     */
    public static void main(String[] args) throws FileNotFoundException, Exception {
        try {
            String string = new String(C_Util.fromIStoBytes(new FileInputStream("d:\\samples\\deneme.txt")));
            byte[] decoded = C_Util.getBase64decoder().decodeBuffer(string);
            C_DERObject object = new C_DERObject(decoded);
            C_TimeStampToken aa = new C_TimeStampToken(T_Attribute.ETSArchiveTimestamp, object);
            System.out.println(aa.toString());

            C_CertificationRequest certRequest = new C_CertificationRequest(object);

            KeyStore keyStore = C_KeyStore.createKeyStore("PKCS11", "cardName", "c:\\windows\\system32\\siecap11.dll", "PIN_PLACEHOLDER".toCharArray());
            String alias = C_KeyStore.getCertAliasJavaKeyStore(keyStore, 1);
            C_Certificate issuerCert = C_KeyStore.getCertsFromKeyStore(keyStore, alias);
            PrivateKey issuerPrivateKey = C_KeyStore.getPrivateKeyFromKeyStore(keyStore, alias, "PIN_PLACEHOLDER".toCharArray());
            C_Certificate certificate = new C_Certificate();
            certificate.tbsCertificate.version = issuerCert.tbsCertificate.version;
            // The serial number comes from the current millisecond clock narrowed to int.
            certificate.tbsCertificate.serialNumber = new T_INTEGER((int) System.currentTimeMillis());
            certificate.tbsCertificate.signature = certRequest.signatureAlgorithm;
            certificate.tbsCertificate.issuer = issuerCert.getSubject();
            // Validity runs from now to a fixed millisecond offset later.
            certificate.tbsCertificate.validity = new C_Validity(new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis() + 1471228928));
            certificate.tbsCertificate.subject = certRequest.certificationRequestInfo.subject;
            certificate.tbsCertificate.subjectPublicKeyInfo = certRequest.certificationRequestInfo.subjectPKInfo;
            // The new certificate reuses the issuer's own extensions and version instead of
            // deriving any from the request.
            certificate.tbsCertificate.extensions = issuerCert.getExtensions();
            certificate.signatureAlgorithm = new C_AlgorithmIdentifier(C_AlgorithmIdentifier.idSHA1WithRSA);
            // The signer is taken from the key store's own provider so that it can use the PKCS#11
            // private key.
            Signature signature = Signature.getInstance(certificate.signatureAlgorithm.getName(), keyStore.getProvider());
            signature.initSign(issuerPrivateKey);
            // Only the TBS part is signed, so every TBS field must be set before this call; any
            // later change would break the signature.
            signature.update(certificate.tbsCertificate.encodeDER());
            byte[] signatureValue = signature.sign();
            certificate.signatureValue = new T_BITSTRING(signatureValue);
            OutputStream fos = new FileOutputStream("c:\\xx.crt");
            fos.write(certificate.encodeDER());
            fos.close();
        } catch (Exception e) {
            C_Logger.error(e);
        }
    }
    C_CertificationRequestInfo certificationRequestInfo;
    T_BITSTRING signature;
    C_AlgorithmIdentifier signatureAlgorithm;

    /**
     * Reads three children in fixed order; the third child's value must be a T_BITSTRING or the
     * cast throws.
     */
    public C_CertificationRequest(C_DERObject derObject) throws Exception {
        C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
        Iterator<C_DERObject> it = derObject.getChildrenIt();
        certificationRequestInfo = new C_CertificationRequestInfo(it.next());
        signatureAlgorithm = new C_AlgorithmIdentifier(it.next());
        signature = (T_BITSTRING) it.next().getValue();
    }

    @Override
    public byte[] encodeDER() throws Exception {
        return null;
    }

    @Override
    public void toXML(Node parentXML) {
    }
}
