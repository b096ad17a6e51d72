package tr.com.cs.signer.xml;

import javax.xml.crypto.XMLStructure;

public class C_SecurityTokenReference implements XMLStructure {

    /**
     * Reports no XMLStructure feature as supported, whatever name is passed.
     */
    public boolean isFeatureSupported(String arg0) {
        return false;
    } // end isFeatureSupported method

} // end C_SecurityTokenReference class
