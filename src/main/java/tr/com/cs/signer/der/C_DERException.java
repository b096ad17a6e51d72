/*
 * Checked exception type for DER processing, carrying an optional message.
 */
package tr.com.cs.signer.der;

public class C_DERException extends Exception {

    public C_DERException() {
        super();
    }

    public C_DERException(String arg0) {
        super(arg0);
    }

}
