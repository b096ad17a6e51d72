package tr.com.cs.signer.util;

import java.util.Base64;

public class BASE64Encoder {
	/**
	 * Tek satir Base64 verir; HTTP basliklarinda da kullanildigi icin satir sonu eklenmez.
	 */
	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
