package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;

public class T_STRING extends T_PRIMITIVE {
    /**
     * tagNumber keeps whatever was passed, including class or constructed bits. Every switch masks
     * it with 0x1f first.
     */
    int    tagNumber;
    String value;

    /**
     * Converts bytes to an ISO-8859-1 String.
     * 
     * @throws Exception
     */
    private static String fromIso88591(byte[] bytes) throws Exception {
        return new String(bytes, "iso-8859-1");
    }

    /**
     * Converts bytes to an UTF-16 String.
     * 
     * @throws Exception
     */
    private static String fromUtf16Be(byte[] bytes) throws Exception {
        // Make certain that it is even length.
        //
        if (((bytes.length) & 0x1) != 0) {
            // Each UTF-16 code unit takes two bytes. An odd count would leave a trailing half
            // unit, so it is rejected instead of decoded.
            throw new Exception("UTF-16 bytes are odd in length");
        }

        return new String(bytes, "UTF-16BE");
    }

    /**
     * Converts bytes to an UTF-8 String.
     * 
     * @throws Exception
     */
    private static String fromUtf8(byte[] bytes) throws Exception {
        return new String(bytes, "UTF-8");
    }

    /**
     * Converts string to iso8859-1 bytes.
     */
    public static byte[] toIso88591(String string) throws Exception {
        return string.getBytes("iso-8859-1");
    }

    /**
     * Converts string to UTF-16BE bytes.
     */
    public static byte[] toUtf16Be(String string) throws Exception {
        return string.getBytes("UTF-16BE");
    }

    /**
     * Converts string to UTF-8 bytes.
     */
    public static byte[] toUtf8(String string) throws Exception {
        return string.getBytes("UTF-8");
    }

    /**
     * Creates a GeneralString from "value".
     * 
     * @param value
     */
    public T_STRING(String value) {
        // Tagged GENERAL_STRING, so encodeDER writes ISO-8859-1. Characters outside that set
        // become '?'.
        this.tagNumber = GENERAL_STRING;
        this.value = value;
    }

    /**
     * Uses the tagnumber to decide how to decoding the bytes into a String.
     * 
     * @param tagNumber
     * @param value
     * @throws Exception
     */
    public T_STRING(int tagNumber, byte[] value) throws Exception {
        this.tagNumber = tagNumber;
        // Masking to five bits ignores class and constructed bits. For example, a context-class
        // 0x8C is still decoded as UTF-8.
        switch (tagNumber & 0x1f) {
            case UTF8_STRING:
                this.value = fromUtf8(value);
                break;
            case BMP_STRING:
                this.value = fromUtf16Be(value);
                break;
            case UNIVERSAL_STRING:
                this.value = new String(value, "UTF-32BE");
                break;
            // All eight types are decoded one byte per character.
            case NUMERIC_STRING:
            case PRINTABLE_STRING:
            case T61_STRING:
            case VIDEOTEX_STRING:
            case IA5_STRING:
            case GENERAL_STRING:
            case ISO646_STRING:
            case GRAPHIC_STRING:
                this.value = fromIso88591(value);
                break;
            default:
                // Any other tag, including 0, throws, so only string tags may be passed.
                throw new Exception("unknown string tag" + tagNumber);
        }
    }

    @Override
    public byte[] encodeDER() throws Exception {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Always writes universal class and primitive form, dropping class bits kept in tagNumber.
        // For example, 0x8C writes 0x0C.
        baos.write(0 | (tagNumber & 0x1f));
        byte[] buffer = null;

        switch (tagNumber & 0x1f) {
            case BMP_STRING:
                buffer = toUtf16Be(value);
                break;
            case UNIVERSAL_STRING:
                buffer = value.getBytes("UTF-32BE");
                break;
            case NUMERIC_STRING:
            case PRINTABLE_STRING:
            case T61_STRING:
            case VIDEOTEX_STRING:
            case IA5_STRING:
            case GENERAL_STRING:
            case ISO646_STRING:
            case GRAPHIC_STRING:
                buffer = toIso88591(value);
                break;
            // Unknown tags fall back to UTF-8 here, while the byte constructor rejects them.
            case UTF8_STRING:
            default:
                buffer = toUtf8(value);
        }
        // The length counts encoded bytes, not characters: "é" in UTF-8 gives 2.
        baos.write(C_DERUtil.encodeLength(buffer.length));
        baos.write(buffer);
        return baos.toByteArray();
    }

    /**
     * Returns the character encoding that is being used by this string, which
     * is determined by its tag number
     * 
     * @return
     */
    public String getEncodingName() {
        // The charset name follows the masked tag. Unknown tags report UTF-8.
        switch (tagNumber & 0x1f) {
            case BMP_STRING:
                return "UTF-16BE";
            case UNIVERSAL_STRING:
                return "UTF-32";
            case  NUMERIC_STRING:
            case PRINTABLE_STRING:
            case  T61_STRING:
            case VIDEOTEX_STRING:
            case IA5_STRING:
            case GENERAL_STRING:
            case ISO646_STRING:
            case GRAPHIC_STRING:
                return "ISO-8859-1"; 
            case UTF8_STRING:
            default:
                return "UTF-8";
        }
    }

    /**
     * Returns the tag number that was contained by this object.
     * 
     * @return
     */
    public int getTagNumber() {
        return tagNumber;
    }

    /**
     * Returns the string value that this object represents.
     * 
     * @return
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
    
}
