/*
 * Supplies a KeyStore on demand; lookup failures propagate as checked exceptions.
 */
package tr.com.cs.signer;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;

interface KeyStoreHolder {

    KeyStore getKeyStore() throws KeyStoreException, NoSuchProviderException;

}
