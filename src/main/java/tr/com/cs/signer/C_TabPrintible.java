package tr.com.cs.signer;

/**
 * Log satirlarinin girintisini tutar. Her incTabSpace bir decTabSpace ile
 * (finally blogunda) eslenmelidir. Girinti tum siniflar icin ortaktir.
 */
public class C_TabPrintible {

	private static int tabCount = 0;

	public static String getTabSpace() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tabCount; i++)
			sb.append('\t');
		return sb.toString();
	}

	public static synchronized void incTabSpace() {
		tabCount++;
	}

	public static synchronized void decTabSpace() {
		if (tabCount > 0)
			tabCount--;
	}
}
