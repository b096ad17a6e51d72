/*
 * Encodes and decodes single DER primitives and small structures through T_*, C_DERObject and
 * C_DerIndefLenConverter, checking exact bytes given as hex strings. The cases are object
 * identifiers, bit strings, indefinite-length BER, times, universal strings, names and general
 * names.
 */
package tr.com.cs.signer.der;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.Instant;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.jupiter.api.Test;

import tr.com.cs.signer.cms.C_GeneralName;
import tr.com.cs.signer.cms.C_Name;

class DerPrimitivesTest {

	/**
	 * Spaces are dropped and each pair of hex digits becomes one byte; an odd trailing digit is
	 * ignored by the integer division.
	 */
	static byte[] hex(String s) {
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	void objectIdentifierEncodesAndDecodesDotted() throws Exception {
		// Tag 06, length 9, then the content of the dotted form below.
		byte[] contentType = hex("06 09 2A 86 48 86 F7 0D 01 09 03");
		assertArrayEquals(contentType, new T_OBJECTIDENTIFIER("1.2.840.113549.1.9.3").encodeDER());
		assertEquals("1.2.840.113549.1.9.3", new C_DERObject(contentType).getValue().toString());
		// first arc 2 with a second arc above 39, and an arc that needs more than 32 bits
		byte[] big = new T_OBJECTIDENTIFIER("2.999.4294967296").encodeDER();
		// The first two arcs merge into one subidentifier, 2*40+999 = 1079, written in two
		// base-128 bytes; the last arc 4294967296 = 16*128^4 takes five bytes, seven content bytes
		// in all.
		assertArrayEquals(hex("06 07 88 37 90 80 80 80 00"), big);
		assertEquals("2.999.4294967296", new C_DERObject(big).getValue().toString());
		assertTrue(((T_OBJECTIDENTIFIER) new C_DERObject(big).getValue()).isEqual("2.999.4294967296"));
		// RELATIVE-OID has no combined first arc
		assertEquals("8571.3.2", new C_DERObject(hex("0D 04 C2 7B 03 02")).getValue().toString());
		// The last content byte still has its continuation bit set, so the identifier is cut off
		// and must be rejected.
		assertThrows(C_DERException.class, () -> new T_OBJECTIDENTIFIER(hex("2A 86"), false));
	}

	@Test
	void bitStringKeepsUnusedBits() throws Exception {
		// key usage digitalSignature + nonRepudiation: 6 unused bits
		byte[] der = hex("03 02 06 C0");
		T_BITSTRING bits = (T_BITSTRING) new C_DERObject(der).getValue();
		// With 6 of 8 bits unused only two booleans remain, both set by C0.
		assertArrayEquals(new boolean[] { true, true }, bits.toBooleanArray());
		assertArrayEquals(hex("C0"), bits.toByteArray());
		assertArrayEquals(der, bits.encodeDER());
	}

	@Test
	void indefiniteLengthsBecomeDefinite() throws Exception {
		byte[] ber = hex("30 80 04 01 41 A0 80 02 01 05 00 00 31 03 02 01 07 00 00");
		// Each 80 length becomes definite and each 00 00 end marker is dropped; the outer content
		// is 3+5+5 = 13 bytes, hence 0D.
		assertArrayEquals(hex("30 0D 04 01 41 A0 03 02 01 05 31 03 02 01 07"), new C_DerIndefLenConverter().convert(ber));
		// C_DERObject reads an indefinite-length structure through the converter
		C_DERObject seq = new C_DERObject(ber);
		assertEquals(3, seq.getChildren().size());
		// A missing end-of-contents marker is an IOException.
		assertThrows(IOException.class, () -> new C_DerIndefLenConverter().convert(hex("30 80 04 01 41 00")));
		// an indefinite-length child of a definite parent leaves its sibling to the parent
		C_DERObject parent = new C_DERObject(hex("30 0C 30 80 02 01 05 00 00 02 01 07 04 00"));
		// The inner sequence takes 7 of the parent's 12 bytes, leaving the INTEGER 7 and the empty
		// OCTET STRING as the other two children.
		assertEquals(3, parent.getChildren().size());
		assertEquals("7", parent.getChild(1).getValue().toString());
	}

	@Test
	void timesKeepNoFieldsOfTheClock() throws Exception {
		// no seconds in the generalized time, no fraction in either
		assertEquals(Instant.parse("2024-01-02T03:00:00Z").toEpochMilli(),
				new T_GENERALIZED_TIME("2024010203Z".getBytes()).getValue().getTime());
		assertEquals(Instant.parse("2024-01-02T03:04:05Z").toEpochMilli(),
				new T_UTC_TIME("240102030405Z".getBytes()).getValue().getTime());
	}

	@Test
	void universalStringIsFourBytesACharacter() throws Exception {
		// Length 8 holds two characters of four bytes each: 0x41 and 0x130.
		byte[] der = hex("1C 08 00 00 00 41 00 00 01 30");
		T_STRING string = (T_STRING) new C_DERObject(der).getValue();
		assertEquals("A\u0130", string.getValue());
		assertArrayEquals(der, string.encodeDER());
	}

	@Test
	void nameReencodesByteForByte() throws Exception {
		// a multi-valued RDN and mixed string types must come back in their order and types
		X500Name name = new X500NameBuilder(BCStyle.INSTANCE)
				.addRDN(BCStyle.C, new DERPrintableString("TR"))
				.addMultiValuedRDN(new AttributeTypeAndValue[] {
						new AttributeTypeAndValue(BCStyle.OU, new DERUTF8String("\u0130mza Birimi")),
						new AttributeTypeAndValue(BCStyle.O, new DERPrintableString("Test")) })
				.addRDN(BCStyle.CN, new DERUTF8String("\u00c7a\u011fla \u015eim\u015fek"))
				.build();
		byte[] der = name.getEncoded("DER");
		C_Name parsed = new C_Name(new C_DERObject(der));
		assertArrayEquals(der, parsed.encodeDER());
		assertEquals("\u00c7a\u011fla \u015eim\u015fek", parsed.commonName());
	}

	@Test
	void generalNameUriStaysPrimitive() throws Exception {
		byte[] uri = new GeneralName(GeneralName.uniformResourceIdentifier, "http://a.tr/").getEncoded("DER");
		// The URI choice is an implicit [6] IA5String, so it must stay a primitive encoding when
		// written back.
		assertArrayEquals(uri, new C_GeneralName(new C_DERObject(uri)).encodeDER());
	}
}
