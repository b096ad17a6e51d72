package tr.com.cs.signer.util;

import java.util.Collection;

/**
 * Ozellikler panelinde (ad, deger) satirlari olarak gosterilebilen nesneler.
 */
public interface I_Properties {

	Collection<C_Pair<String, String>> getProperties();
}
