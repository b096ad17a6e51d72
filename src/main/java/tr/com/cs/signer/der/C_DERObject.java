/*
 * Generic parser and tree node for BER/DER data. A node reads its identifier octet, tag number and
 * length from a stream. Constructed nodes recursively parse children from the same stream, while
 * primitive nodes turn their content bytes into a typed value. Indefinite-length input is buffered
 * and converted to definite form first; berLength records how many stream octets it really took,
 * so a parent can count its consumed bytes correctly.
 */
package tr.com.cs.signer.der;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_DERObject extends C_DEREncodable implements I_DER_Tags {

	public static long createLength(InputStream is, int lenOctet)
			throws Exception {

		// -1 is the value InputStream.read returns at end of stream, and a length octet of 0xFF is
		// reserved and never valid.
		C_Logger.doAssert(lenOctet != -1, "Unexpected EOF, DER LENGTH expected.");
		C_Logger.doAssert(lenOctet != 0xFF, "Illegal Value for LENGTH Octet!.");

		// In the short form the low seven bits are the length itself, e.g. 0x45 means 69 content
		// octets.
		if ((lenOctet & 0x80) == 0) {
			// Definite form, short
			return lenOctet;
		}

		// In the long form the low seven bits give the number of length bytes that follow, read
		// big-endian and unsigned. For example, 0x82 0x01 0x00 reads two bytes and yields 256. The
		// 31-bit limit keeps the result within int range.
		if ((lenOctet & 0x7F) == 0) {
			// Indefinite form
			return -1;
		}
		else {
			// Definite form, long
			byte[] buffer = new byte[lenOctet & 0x7F];
			for (int i = 0; i < buffer.length; i++) {
				int b = is.read();
				C_Logger.doAssert(b != -1, "Unexpected EOF, DER LENGTH expected.");
				buffer[i] = (byte) b;
			}
			BigInteger len = new BigInteger(1, buffer);
			C_Logger.doAssert(len.bitLength() <= 31, "Illegal Value for LENGTH Octet!.");
			return len.longValue();
		}

	}

	public static long createLength(InputStream is) throws Exception {
		int lenOctet = is.read();
		return createLength(is, lenOctet);
	}

	/**
	 * extracts tag-no from a bit stream containing first byte read as
	 * id-octet. id-octet is used to determine if next bytes should also be
	 * read to extract tag-no. if the low five bits of id-octet are all set then
	 * the tag-no is represented by the following bytes. See X.690.
	 * 
	 * @param idOctet
	 * @param is
	 */
	public static int createTagNumber(int idOctet, InputStream is)
			throws Exception {
		// When the low five bits are all set, the tag number follows in base-128 bytes whose top
		// bit marks continuation. For example, 0x81 0x01 gives (1 << 7) | 1 = 129.
		if ((idOctet & 31) != 31)
			return (idOctet & 31);
		int tagNo = 0;
		int b;
		do {
			b = is.read();
			C_Logger.doAssert(b != -1, "Unexpected EOF, DER TAG expected.");
			tagNo = (tagNo << 7) | (b & 0x7F);
		}
		while ((b & 0x80) != 0);
		return tagNo;
	}

	public static C_DEREncodable createValue(int tagNumber, byte[] value)
			throws Exception {

		// Only the low five bits choose the type. Callers pass universal-class tags only, so the
		// class bits never steer this choice.
		switch (tagNumber & 0x1F) {

		case INTEGER:
			return new T_INTEGER(value);

		case OCTET_STRING:
			return new T_OCTETSTRING(value);

		case BIT_STRING:
			// The first content octet of a BIT STRING is the count of unused bits in the last
			// byte; the rest are the bits themselves. An empty content array makes this array size
			// negative and throws.
			byte[] bits = new byte[value.length - 1];
			System.arraycopy(value, 1, bits, 0, bits.length);
			return new T_BITSTRING(bits, value[0] & 0xff);

		case OBJECT_IDENTIFIER:
			return new T_OBJECTIDENTIFIER(value, false);

		case RELATIVE_OID:
			return new T_OBJECTIDENTIFIER(value, true);

		case BOOLEAN:
			return new T_BOOLEAN(value);

		case 0:
		case NULL:
			return new T_NULL();

		case ENUMERATED:
			return new T_ENUMERATED(value);

		case UTC_TIME:
			return new T_UTC_TIME(value);

		case GENERALIZED_TIME:
			return new T_GENERALIZED_TIME(value);

		case UTF8_STRING:
		case NUMERIC_STRING:
		case PRINTABLE_STRING:
		case T61_STRING:
		case VIDEOTEX_STRING:
		case IA5_STRING:
		case GRAPHIC_STRING:
		case ISO646_STRING:
		case GENERAL_STRING:
		case UNIVERSAL_STRING:
		case BMP_STRING:
			return new T_STRING(tagNumber, value);

		default:
			throw new Exception("unknown tag " + tagNumber);
		}

	}

	private int tclass;

	private boolean struct;

	private int tagno;

	private long length;

	/**
	 * Only set for an indefinite-length element parsed inside a parent (single false) on a stream
	 * that supports mark; it stays 0 otherwise.
	 */
	private long berLength;			//belirsiz uzunluklu ogenin akistan okunan oktet sayisi

	private C_DEREncodable value;

	private LinkedList<C_DERObject> children;

	public C_DERObject(byte[] ba) throws Exception {
		this(new ByteArrayInputStream(ba));
	}

	public C_DERObject(InputStream is) throws Exception {
		this(is, false);
	}

	/**
	 * When single is true a constructed node records its header but parses no children, leaving
	 * the children list empty.
	 */
	public C_DERObject(InputStream is, boolean single) throws Exception {

		int idOctet = is.read();

		C_Logger.doAssert(idOctet != -1, "EOF");

		// The top two bits give the tag class and bit 0x20 marks a constructed encoding.
		tclass = idOctet & 0xC0;

		struct = (idOctet & CONSTRUCTED) == CONSTRUCTED;

		tagno = C_DERObject.createTagNumber(idOctet, is);

		int lenOctet = is.read();

		length = C_DERObject.createLength(is, lenOctet);

		if (length == -1) {
			// Indefinite form designator while tagno is DER style,
			// hence composite (struct) structure
			// need to convert to definite length constructed DER
			// construct stream as indef-len der stream. has an 2 byte
			// offset
			// at beginning to hold tid and lengthid
			int readLen = is.available();
			int offset = 2;
			byte indefData[] = new byte[readLen + offset];
			indefData[0] = (byte) tagno;
			indefData[1] = (byte) lenOctet;
			is.mark(readLen);
			DataInputStream dis = new DataInputStream(is);
			dis.readFully(indefData, offset, readLen);

			C_DerIndefLenConverter derIn = new C_DerIndefLenConverter();
			// An element inside a parent structure takes only its own octets; its siblings stay
			// in the shared stream, and the parent counts the octets actually read.
			if (!single && is.markSupported()) {
				berLength = derIn.firstLength(indefData);
				is.reset();
				is.skip(berLength - offset);
			}
			dis.close();
			is = new ByteArrayInputStream(derIn.convert(indefData));

			// After conversion the first byte must equal the tag number; the definite length that
			// follows replaces the -1 read earlier.
			if (tagno != is.read())
				throw new IOException("Indefinite length encoding not supported");

			length = createLength(is);
		}

		if (struct) {
			children = new LinkedList<C_DERObject>();
			if (false == single) {
				int read = 0;
				// read counts octets consumed from the shared stream. An indefinite child reports
				// its real stream size through berLength, since its re-encoded definite size can
				// differ from what it occupied in the input.
				while (read < length) {
					C_DERObject child = new C_DERObject(is);
					children.add(child);
					read += child.berLength > 0 ? child.berLength : child.getDerEncodedLength();
				}
			}
		}
		else {
			ByteArrayOutputStream valueOS = new ByteArrayOutputStream();
			C_Util.nBytesFromIStoOS(is, length, valueOS);
			byte[] valueBytes = valueOS.toByteArray();
			// Universal primitives become typed values, context-specific primitives keep their raw
			// bytes as an octet string, and application or private classes are rejected.
			if (tclass == UNIVERSAL)
				value = C_DERObject.createValue(tagno, valueBytes);
			else if (tclass == CONTEXT)
				value = new T_OCTETSTRING(valueBytes);
			else throw new Exception("UNSUPPORTED TAG. tag-class: "+className(tclass)+" id-octet: "+idOctet+" tag-no: "+tagno+" length: "+length);
		}
	}
	
	String className(int tagClass){
		switch(tagClass){
		case 0x00: return "Universal";
		case 0x40: return "Applic"; 
		case 0x80: return "Context";
		case 0xC0: return "Private";
		}		
		return "???";
	}

	@Override
	public byte[] encodeDER() throws Exception {
		if (struct) {
			int totalLen = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The identifier octet is rebuilt from class, constructed bit and low five tag bits.
			// The length is the sum of the children's computed encoded lengths, which must agree
			// with the bytes their own encodeDER writes.
			baos.write(tclass & 0xC0 | 0x20 | tagno & 0x1F);
			for (C_DERObject derObj : children)
				totalLen += derObj.getDerEncodedLength();
			baos.write(C_DERUtil.encodeLength(totalLen));
			for (C_DERObject derObj : children)
				baos.write(derObj.encodeDER());
			return baos.toByteArray();
		}
		// Primitive nodes delegate to their typed value, so the output is that value's own
		// encoding, with its identifier and length octets added by the value itself.
		return value.encodeDER();
	}

	public C_DERObject getChild(int n) {
		return children.get(n);
	}

	public Collection<C_DERObject> getChildren() {
		return children;
	}

	public Iterator<C_DERObject> getChildrenIt() {
		return children.iterator();
	}

	// tclass + is-struct + length + data

	public long getDerEncodedLength() {
		// Computed from the stored content length: one identifier octet, plus the bytes
		// C_DERUtil.encodeLength produces for that length, plus the content.
		return 1 + C_DERUtil.encodeLength(length).length + length;
	}

	public long getLength() {
		return length;
	}

	public int getTClass() {
		return tclass;
	}

	public int getTagno() {
		return tagno;
	}

	public C_DEREncodable getValue() {
		return value;
	}

	private String getXMLTag() {
		String typeStr = tclass == 0 ? C_MAP_DER_Tags
				.namesGet(tagno) : String.valueOf(tagno);
		return "<DER class = " + className(tclass) + ", type=" + typeStr + ", struct=" + struct + ", length=" + length + ">";
	}

	public boolean isStruct() {
		return struct;
	}

	@Override
	public String toString(String tab) {
		// Each nesting level adds one tab, so children print indented under their parent and the
		// closing tag lines up with the opening one.
		String s = tab + getXMLTag();
		if (struct) {
			s += "\n";
			Iterator<C_DERObject> it = getChildrenIt();
			while (it.hasNext())
				s += it.next().toString(tab + "\t");
			s += tab + "</DER>\n";
		}
		else
			s += value.toString() + "</DER>\n";

		return s;
	}

	@Override
	public String toString() {
		return toString("");
	}

	@Override
	public void toXML(Node parentXML) {
		toXML(parentXML, "DERObject");
	}

	public void toXML(Node parentXML, String tag) {
		Element tagXML = C_Util.createChild(parentXML, tag);
		Element childXML = C_Util.createChild(tagXML, "DERObject");
		childXML.setAttribute("tag", String.valueOf(tclass));
		childXML.setAttribute("struct", String.valueOf(struct));
		childXML.setAttribute("tagno", String.valueOf(tagno));
		childXML.setAttribute("tagno", String.valueOf(tagno));

		// Primitive nodes write their value as text. Constructed nodes instead nest one XML
		// element per child, each under its own DERObject wrapper.
		if (value != null) {
			childXML.setTextContent(value.toString());
		}
		else if (struct) {
			Iterator<C_DERObject> it = getChildrenIt();
			while (it.hasNext()) {
				it.next().toXML(childXML);
			}
		}
	}
}
