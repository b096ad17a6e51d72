package tr.com.cs.signer.util;

/**
 * Iki degeri birlikte tasir. Alanlar aciktir, getCertAndKey gibi metotlar
 * bos bir cifti doldurur.
 */
public class C_Pair<A, B> {

	public A first;

	public B second;

	public C_Pair() {
	}

	public C_Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
