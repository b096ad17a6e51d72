/*
 * Holds a certificate's validity period as two times, parsed from or encoded to a two-element DER
 * SEQUENCE or built from Java dates, and checks whether a date falls within it.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_TIME;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/** Represents Validity ASN.1 */
public class C_Validity
extends C_DEREncodable {
	/**
	 * Shared by every instance to print both ends as day/month/year with 24-hour time.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	T_TIME notAfter;
	T_TIME notBefore;
	protected C_Validity() {}
	public C_Validity(C_DERObject derObject)
	throws Exception {
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		// Exactly two children are expected, notBefore then notAfter, and the next two reads rely
		// on that order.
		C_Logger.doAssert(derObject.getChildren().size() == 2);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		notBefore = (T_TIME)it.next().getValue();
		notAfter = (T_TIME)it.next().getValue();}
	public C_Validity(Date start, Date end)
	throws Exception {
		notBefore = T_TIME.createTIME(start);
		notAfter = T_TIME.createTIME(end);}
	@Override
	public byte[] encodeDER()
	throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(notBefore.encodeDER());
		baos.write(notAfter.encodeDER());
		return TagWithSEQUENCE(baos.toByteArray());}
	public Date getNotAfter() { return notAfter.getValue(); }
	public Date getNotBefore() { return notBefore.getValue(); }
	/**
	 * True only when the date is strictly before notBefore or strictly after notAfter, so a date
	 * equal to either bound counts as valid.
	 */
	public boolean isDateInvalid(Date date) {
		return date.before(getNotBefore()) || date.after(getNotAfter());}
	public String toString() {
		return sdf.format(notBefore.getValue()) + " - " + sdf.format(notAfter.getValue());}
	@Override
	public void toXML(Node parentXML) {
		Element thisXML = createThisXML(parentXML);
		C_Util.createChild(thisXML, "NotBefore").setTextContent(notBefore.toString());
		C_Util.createChild(thisXML, "NotAfter").setTextContent(notAfter.toString());}}
