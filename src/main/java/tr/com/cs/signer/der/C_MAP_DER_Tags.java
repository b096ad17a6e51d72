/*
 * Maps universal tag numbers to readable names for debug output. The static table is filled once
 * at class load and read through namesGet, which appends the numeric tag to the name.
 */
package tr.com.cs.signer.der;

import java.util.HashMap;

public class C_MAP_DER_Tags implements I_DER_Tags{
static HashMap<Integer, String> names = new HashMap<Integer, String>();

	static {
		names.put(CONSTRUCTED, "CONSTRUCTED");
		// ANY shares the value 0x00 with PRIMITIVE, so tag 0 prints as ANY.
		names.put(ANY, "ANY");
		names.put(BOOLEAN, "BOOLEAN");
		names.put(INTEGER, "INTEGER");
		names.put(BIT_STRING, "BIT_STRING");
		names.put(OCTET_STRING, "OCTET_STRING");
		names.put(NULL, "NULL");		
		names.put(OBJECT_IDENTIFIER, "OBJECT_IDENTIFIER");
		names.put(REAL, "REAL");		
		names.put(ENUMERATED, "ENUMERATED");
		names.put(RELATIVE_OID, "RELATIVE_OID");
		names.put(SEQUENCE, "SEQUENCE");
		names.put(SET, "SET");		
		names.put(NUMERIC_STRING, "NUMERIC_STRING");
		names.put(PRINTABLE_STRING, "PRINTABLE_STRING");
		names.put(T61_STRING, "T61_STRING");
		names.put(VIDEOTEX_STRING, "VIDEOTEX_STRING");
		names.put(IA5_STRING, "IA5_STRING");
		names.put(GRAPHIC_STRING, "GRAPHIC_STRING");
		names.put(ISO646_STRING, "ISO646_STRING");
		names.put(GENERAL_STRING, "GENERAL_STRING");		
		names.put(UTF8_STRING, "UTF8_STRING");
		names.put(UNIVERSAL_STRING, "UNIVERSAL_STRING");
		names.put(BMP_STRING, "BMP_STRING");
		names.put(UTC_TIME, "UTC_TIME");
		names.put(GENERALIZED_TIME, "GENERALIZED_TIME");		
		
	}

	public static String namesGet(int tag) {
		// Only bare tag numbers are keys, so namesGet(2) gives INTEGER(2), but a full identifier
		// byte such as 0x30 gives ?(48).
		if (names.get(tag) != null) {
			return names.get(Integer.valueOf(tag)) + "(" + tag + ")";
		}
		return "?(" + tag + ")";
	}



}
