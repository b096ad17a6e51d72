/*
 * Parses and re-encodes a monetary limit held as a SEQUENCE of currency, amount and exponent, in
 * that order. The currency is stored as a string even when it arrives as an integer code. toString
 * renders the value as the amount times ten to the power of the exponent.
 */
package tr.com.cs.signer.cert.ext;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.der.T_STRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_MonetaryValue extends C_DEREncodable {
	T_STRING currency;
	T_INTEGER amount, exponent;

	public C_MonetaryValue(C_DERObject derObject) throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		C_DEREncodable currencyDER = it.next().getValue();

		// the currency may be encoded as a numeric code instead of a string
		if (currencyDER instanceof T_INTEGER) {
			// The integer's text form becomes the string, so re-encoding writes a string where an
			// integer was read.
			currency = new T_STRING(currencyDER.toString());
		} else {
			currency = (T_STRING) currencyDER;
		}
		amount = (T_INTEGER) (it.next().getValue());
		exponent = (T_INTEGER) (it.next().getValue());
		C_Logger.doAssert(!it.hasNext());
	}

	@Override
	public byte[] encodeDER() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(currency.encodeDER());
		baos.write(amount.encodeDER());
		baos.write(exponent.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());
	}

	@Override
	public String toString() {
		// For example, amount 5 with exponent 3 gives BigDecimal 5 scaled to 5000. toPlainString
		// prints it without exponent notation, and the currency text follows directly with no
		// separator.
		return "Parasal Limit : "
				+ BigDecimal.valueOf(amount.intValue()).scaleByPowerOfTen(exponent.intValue()).toPlainString()
				+ currency.toString();
	}

	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		C_Util.createChild(thisXML, "Currency").setTextContent(currency.toString());
		C_Util.createChild(thisXML, "Amount").setTextContent(amount.toString());
		C_Util.createChild(thisXML, "Exponent").setTextContent(exponent.toString());
	}
}
