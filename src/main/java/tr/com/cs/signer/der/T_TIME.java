/*
 * Builds and parses ASN.1 UTCTime and GeneralizedTime values. The static factories format a Date
 * in UTC into text and pass the bytes to a subclass, whose constructor keeps the raw bytes and
 * parses them back into a Date. encodeDER writes the kept bytes as tag, length and content, while
 * getValue and toString work from the parsed Date.
 */
package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class T_TIME extends T_PRIMITIVE {
	byte[] derValue;
	int tagNumber;

	Date value;

	/**
	 * Formats the current time minus one minute. UTC_TIME gives two-digit years; any other type
	 * gives GeneralizedTime with four-digit years.
	 */
	public static T_TIME createCurrent(int type) throws Exception {
		long t = new Date().getTime();
		if (type == UTC_TIME) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			byte[] buffer = sdf.format(new Date(t - 1 * 60 * 1000)).getBytes(
					"ISO-8859-1");
			return new T_UTC_TIME(buffer);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			byte[] buffer = sdf.format(new Date(t - 1 * 60 * 1000)).getBytes(
					"ISO-8859-1");
			return new T_GENERALIZED_TIME(buffer);
		}
	}

	/**
	 * Defaults to UTC_TIME, so the year is written with two digits and read back by the
	 * constructor using the 50 pivot.
	 */
	public static T_TIME createTIME(Date date) throws Exception {
		return createTIME(UTC_TIME, date);
	}

	public static T_TIME createTIME(int type, Date date) throws Exception {
		if (type == UTC_TIME) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			byte[] buffer = sdf.format(date).getBytes("ISO-8859-1");
			return new T_UTC_TIME(buffer);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			byte[] buffer = sdf.format(date).getBytes("ISO-8859-1");
			return new T_GENERALIZED_TIME(buffer);
		}
	}

	public T_TIME(int tag, byte[] value) throws Exception {
		// Copying means later changes to the caller's array cannot alter the bytes encodeDER
		// emits.
		this.derValue = new byte[value.length];
		System.arraycopy(value, 0, derValue, 0, value.length);

		this.tagNumber = tag;
		Calendar calendar = Calendar.getInstance();
		// clear() zeros every field, so any field the text omits, such as seconds or milliseconds,
		// ends up 0 rather than taking the current time's value.
		calendar.clear();
		String str = new T_STRING(PRINTABLE_STRING, value).getValue();

		String date = str;
		String tz = "";
		// Splits off an offset suffix, so "+0300" becomes the zone "GMT+0300". A trailing Z, or no
		// suffix, means UTC. The test is > 0, so a sign at index 0 is not taken as an offset.
		if (str.indexOf("+") > 0) {
			date = str.substring(0, str.indexOf("+"));
			tz = str.substring(str.indexOf("+"));
		} else if (str.indexOf("-") > 0) {
			date = str.substring(0, str.indexOf("-"));
			tz = str.substring(str.indexOf("-"));
		} else if (str.endsWith("Z")) {
			date = str.substring(0, str.length() - 1);
			tz = "Z";
		}
		if (tz.equals("Z") || tz.length() <= 0)
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		else
			calendar.setTimeZone(TimeZone.getTimeZone("GMT" + tz));

		// Masking with 31 keeps the low five tag-number bits, so a tag that also carries class or
		// constructed bits still selects the UTCTime branch.
		if ((tag & 31) == UTC_TIME) {
			if (date.length() < 10) {
				throw new Exception("cannot parse date");
			}

			// Two-digit year pivot: "49" becomes 2049 and "50" becomes 1950.
			int year = Integer.parseInt(str.substring(0, 2));
			if (year < 50) {
				year += 2000;
			} else {
				year += 1900;
			}

			// At least YYMMDDhhmm is required. Seconds are read only when the text is exactly 12
			// characters; otherwise they stay 0 from clear().
			calendar.set(year, Integer.parseInt(date.substring(2, 4)) - 1,
					Integer.parseInt(date.substring(4, 6)), Integer
							.parseInt(date.substring(6, 8)), Integer
							.parseInt(date.substring(8, 10)), 0);
			if (date.length() == 12) {
				calendar.set(Calendar.SECOND, Integer.parseInt(date.substring(
						10, 12)));
			}
		} else {
			if (date.length() < 10) {
				throw new Exception("cannot parse date");
			}

			// The generalized form starts from YYYYMMDDhh with minute 0, and the length then
			// decides which further fields are read.
			calendar.set(Integer.parseInt(date.substring(0, 4)), Integer
					.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date
					.substring(6, 8)), Integer.parseInt(date.substring(8, 10)),
					0);
			switch (date.length()) {
			case 12:
				calendar.set(Calendar.MINUTE, Integer.parseInt(date.substring(
						10, 12)));
				break;
			// Lengths 16 to 19 are 14 digits, a separator and one to four fraction digits.
			// substring(15) takes only the digits, so ".25" gives 0.25 * 1000 = 250 ms. It then
			// falls through to set seconds and minutes.
			case 16:
			case 17:
			case 18:
			case 19:
				calendar.set(Calendar.MILLISECOND, Math.round(Float
						.parseFloat("0." + date.substring(15)) * 1000f));
				// saniye ve dakika da set edilsin diye devam eder
			case 14:
				calendar.set(Calendar.SECOND, Integer.parseInt(date.substring(
						12, 14)));
				calendar.set(Calendar.MINUTE, Integer.parseInt(date.substring(
						10, 12)));
				break;
			default:
				break;
			}
		}

		this.value = calendar.getTime();
	}

	/**
	 * Emits the stored content bytes rather than value, so setValue does not change the encoding.
	 * tagNumber is written as a single byte.
	 */
	public byte[] encodeDER() throws Exception {
		if (this.derValue != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(0 | this.tagNumber);
			baos.write(C_DERUtil.encodeLength(this.derValue.length));
			baos.write(this.derValue);
			return baos.toByteArray();
		}
		throw new Exception("BU NOKTAYA GELMEMEMIZ GEREKIR.");
	}

	public int getTagNumber() {
		return this.tagNumber;
	}

	public void setTagNumber(int tagNumber) {
		this.tagNumber = tagNumber;
	}

	public Date getValue() {
		return this.value;
	}

	public void setValue(Date value) {
		this.value = value;
	}

	/**
	 * Formats in the JVM default time zone, not in the zone parsed from the text.
	 */
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").format(this.value);
	}

	public String toString(String format) {
		return new SimpleDateFormat(format).format(this.value);
	}
}
