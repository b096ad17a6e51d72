package tr.com.cs.signer.der;

/**
 * Interface fields are implicitly public static final, which lets T_STRING use these tag numbers
 * as case labels.
 */
public interface I_DER_Tags {
	
	//
	// tag classes
	//
	public static int UNIVERSAL			= 0x00;
	/**
	 * Class values sit in the top two bits of the identifier octet and are OR-ed with CONSTRUCTED
	 * and a tag number, as C_DERUtil.encode does.
	 */
	public static int APPLICATION		= 0x40;
	public static int CONTEXT			= 0x80;
	public static int PRIVATE			= 0xC0;

	//
	// untagged types taken from the x690 standard
	//
	public static int CONSTRUCTED		= 0x20;
	/**
	 * Being zero, OR-ing it leaves the constructed bit clear.
	 */
	public static int PRIMITIVE			= 0x00; // doesn't really exist but...!!
	/**
	 * It shares the value 0 with UNIVERSAL and PRIMITIVE, so these cannot be told apart by value.
	 */
	public static int ANY				= 0x00; // Represents the ANY identifier
	public static int BOOLEAN			= 0x01; // Represents the BOOLEAN identifier
	public static int INTEGER			= 0x02; // Represents the INTEGER identifier
	public static int BIT_STRING		= 0x03; // Represents the BIT STRING identifier
	public static int OCTET_STRING		= 0x04; // Represents the OCTET STRING identifier
	public static int NULL				= 0x05; // Represents the NULL identifier
	public static int OBJECT_IDENTIFIER	= 0x06; // Represents the OBJECT IDENTIFIER identifier
	public static int REAL				= 0x09; // Represents the REAL identifier
	public static int ENUMERATED		= 0x0a; // Represents the ENUMERATED identifier
	public static int RELATIVE_OID		= 0x0d; // Represents the RELATIVE-OID identifier
	public static int SEQUENCE			= 0x10; // Represents the SEQUENCE identifier
	public static int SET				= 0x11; // Represents the SET identifier
	/**
	 * Every tag number here fits in five bits, the most a single identifier octet holds. T_STRING
	 * compares them against tag & 0x1f.
	 */
	public static int NUMERIC_STRING	= 0x12; // Represents the NUMERIC STRING identifier
	public static int PRINTABLE_STRING	= 0x13; // Represents the PRINTABLE STRING identifier
	public static int T61_STRING		= 0x14; // Represents the T61 STRING identifier
	public static int VIDEOTEX_STRING	= 0x15; // Represents the VIDEOTEX STRING identifier
	public static int IA5_STRING		= 0x16; // Represents the IA5 STRING identifier
	public static int GRAPHIC_STRING	= 0x19; // Represents the GRAPHIC STRING identifier
	public static int ISO646_STRING		= 0x1A; // Represents the ISO646 STRING identifier
	public static int GENERAL_STRING	= 0x1B; // Represents the GENERAL STRING identifier
	public static int UTF8_STRING		= 0x0C; // Represents the Utf8String identifier
	public static int UNIVERSAL_STRING	= 0x1C; // Represents the Universal String identifier
	public static int BMP_STRING		= 0x1E; // Represents the BMP String identifier
	public static int UTC_TIME			= 0x17; // Represents the UTC Time identifier
	public static int GENERALIZED_TIME	= 0x18; // Represents the Generalized Time identifier
	
	public static String EOF 			= "EOF";	// used to signify and end of stream condition...
	/**
	 * These three values and the string labels below are paired one-to-one, in the same order.
	 */
	public VALIDITY INVALID = VALIDITY.INVALID;
	public VALIDITY	UNKNOWN = VALIDITY.UNKNOWN;
	public VALIDITY	VALID = VALIDITY.VALID;
	public static String INVALIDSTR 			= "GE\u00c7ERS\u0130Z";
	public static String UNKNOWNSTR 			= "B\u0130L\u0130NM\u0130YOR";
	public static String VALIDSTR 			= "GECERLI";
	
	/**
	 * Declaration order gives the ordinals INVALID 0, UNKNOWN 1 and VALID 2.
	 */
	enum VALIDITY {
		INVALID,
		UNKNOWN,
		VALID
	}
	
}
