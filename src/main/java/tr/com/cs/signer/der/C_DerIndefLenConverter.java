package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * BER belirsiz uzunluklu (0x80 ... 00 00) kodlamayi belirli uzunluklu DER
 * kodlamaya cevirir. Girdideki tum TLV'ler sirayla cevrilir; ic ice yapilar
 * da cevrilir, ilkel degerler oldugu gibi kopyalanir.
 */
public class C_DerIndefLenConverter {

	private byte[] data;

	private int pos;

	public byte[] convert(byte[] indefData) throws IOException {
		data = indefData;
		pos = 0;
		return convertAll(data.length, false);
	}

	/**
	 * Girdideki ilk TLV'nin (belirsiz uzunluklu olsa da) kac oktet tuttugunu verir.
	 */
	public int firstLength(byte[] indefData) throws IOException {
		data = indefData;
		pos = 0;
		convertElement(new ByteArrayOutputStream());
		return pos;
	}

	/**
	 * end'e kadar (ya da untilEOC ise 00 00 bitis oktetlerine kadar) TLV'leri cevirir.
	 */
	private byte[] convertAll(int end, boolean untilEOC) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			if (untilEOC) {
				need(2);
				if (data[pos] == 0 && data[pos + 1] == 0) {
					pos += 2;
					break;
				}
			} else if (pos >= end) {
				break;
			}
			convertElement(out);
		}
		if (!untilEOC && pos != end)
			throw new IOException("Invalid BER length.");
		return out.toByteArray();
	}

	private void convertElement(ByteArrayOutputStream out) throws IOException {
		int tagStart = pos;
		need(1);
		int id = data[pos++] & 0xff;
		if ((id & 0x1f) == 0x1f) {
			do {
				need(1);
			} while ((data[pos++] & 0x80) != 0);
		}
		out.write(data, tagStart, pos - tagStart);
		need(1);
		int lenOctet = data[pos++] & 0xff;
		if (lenOctet == 0x80) {
			byte[] content = convertAll(0, true);
			out.write(C_DERUtil.encodeLength(content.length));
			out.write(content);
			return;
		}
		long length = lenOctet;
		if ((lenOctet & 0x80) != 0) {
			int n = lenOctet & 0x7f;
			need(n);
			length = 0;
			for (int i = 0; i < n; i++)
				length = (length << 8) | (data[pos++] & 0xff);
		}
		need(length);
		int end = pos + (int) length;
		if ((id & 0x20) != 0) {
			byte[] content = convertAll(end, false);
			out.write(C_DERUtil.encodeLength(content.length));
			out.write(content);
		} else {
			out.write(C_DERUtil.encodeLength(length));
			out.write(data, pos, (int) length);
			pos = end;
		}
	}

	private void need(long n) throws IOException {
		if (pos + n > data.length)
			throw new IOException("Unexpected end of BER data.");
	}
}
