/*
 * Validates one in-memory signed XML document when run on a thread, using the bytes kept by the
 * constructor. It prints the results to standard error only when the first one is not VALID, and
 * prints any exception instead.
 */
package tr.com.cs.signer.xml;

import java.io.ByteArrayInputStream;
import java.util.List;

import tr.com.cs.signer.xml.SignPropsConstants.XMLSignValidationType;

public class Worker implements Runnable {
    private byte[] inVeri;

    public Worker(byte[] veri) {
        this.inVeri = veri;
    }

    @Override
    public void run() {

        try {
            List<C_XMLValidateInfo> sonuc = validateSign(inVeri);
            // An empty result list makes get(0) throw, which the catch below prints.
            if (sonuc.get(0).getStatus() != XMLSignValidationType.VALID) {
                System.err.println(sonuc.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized List<C_XMLValidateInfo> validateSign(byte[] inVeri) throws Exception {
        return C_XMLValidater.validate(new ByteArrayInputStream(inVeri));

    }

}
