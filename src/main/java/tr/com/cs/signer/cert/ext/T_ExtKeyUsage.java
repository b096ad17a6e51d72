package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.util.C_Logger;

/**
 * This extension indicates one (or more) purposes for which the
		certified public key may be used, in addition to or in place of the basic
		purposes indicated in the key usage extension. In general, this
		extension will appear only in end entity certificates.
		This extension is defined as follows:
		ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
		KeyPurposeId ::= OBJECT IDENTIFIER
 * SPEC PUBLIC: X509v3
 * 
 */
public class T_ExtKeyUsage extends T_Extension
{
	
	/**
	 * Holds the decoded purposes in encoded order. It stays null until decodeValue runs, and
	 * contains, getValues and toString need it set.
	 */
	Collection<T_OBJECTIDENTIFIER> extUsages;
    public static final String KAMUSM_MUS  = "2.16.792.1.2.1.1.5.7.50.1";	

public static final String	ServerAuth		=	"1.3.6.1.5.5.7.3.1";
public static final String	ClientAuth		=	"1.3.6.1.5.5.7.3.2";
public static final String	CodeSigning		=	"1.3.6.1.5.5.7.3.3";
public static final String	EmailProtection	=	"1.3.6.1.5.5.7.3.4";
public static final String	TimeStamping 	=	"1.3.6.1.5.5.7.3.8";
public static final String	OCSPSigning 	=	"1.3.6.1.5.5.7.3.9";

		
	
	/**
	 * Display names keyed by the dotted OID string.
	 */
	private static Map<String, String>      names;

	
	static
	{
		// Static initialisers run once per class load, so this branch always runs exactly once.
		if (names == null)
		{
			names = new TreeMap<String, String>();
			names.put(ServerAuth,"SunucuTanimlama");
			names.put(ClientAuth,"IstemciTanimlama");
			names.put(CodeSigning,"KodImzalma");
			names.put(EmailProtection,"EPostaKoruma");
			names.put(TimeStamping,"ZamanDamgasiVerme");
			names.put(OCSPSigning,"OCSPImzalama");
			names.put(KAMUSM_MUS,"E-Muhur");
		}
	}
	
	/**
	 * An unknown OID is returned unchanged, so callers always get a displayable string.
	 */
	public static String namesGet(String id)
	{
		if (names.get(id)!= null)
			return names.get(id);
		else
			return id;
	}

	 public   T_ExtKeyUsage(C_DERObject derObject) throws Exception {
		super(derObject);

	}
	
	 /**
	  * 
	  * @param extUsageID
	  * @return whether the given usage OID is present
	  */public boolean contains(String extUsageID)
	{
		for (T_OBJECTIDENTIFIER oID : extUsages) 
		{
			// Comparison is on the dotted-decimal text, so the argument must be in the same form
			// as the constants above.
			if (oID.toString().equals(extUsageID))
				return true;
		}
		return false;
	}

	@Override
	public void decodeValue(C_DERObject derValue) throws Exception {
		// An empty SEQUENCE yields an empty list and is not rejected here.
		extUsages = new LinkedList<T_OBJECTIDENTIFIER>();
		C_Logger.doAssert(derValue.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derValue.getChildrenIt();
		// Each child's value is cast to an OID; any other element type fails with
		// ClassCastException.
		while (it.hasNext()) 
			extUsages.add((T_OBJECTIDENTIFIER) it.next().getValue());
	}
  public   Collection<T_OBJECTIDENTIFIER> getExtUsages() {
		return extUsages;
	}

	  /* (non-Javadoc)
	  	 * @see tr.com.cs.signer.cert.ext.T_Extension#getValues()
	  	 */
	  	@Override
	  	public Collection<String> getValues() {
	  		Collection<String> values = new LinkedList<String>();
	  		for (T_OBJECTIDENTIFIER oID : extUsages) {
	  			values.add("extUsages - " + namesGet(oID.toString()));
	  		}
	  		return values;
	  	}
	  	
	  	@Override
	  	public String toString()
		{
			// Example: ServerAuth and ClientAuth give "SunucuTanimlama,IstemciTanimlama". The
			// leading comma is stripped, and an empty list gives an empty string.
			String extStr ="";
			for (T_OBJECTIDENTIFIER oid : extUsages) 
			{
				extStr+=","+namesGet(oid.toString());
			}	
			if (extStr.startsWith(","))
				return extStr.substring(1);
			else
			    return extStr;
		}	
	  	/* (non-Javadoc)
	  	 * @see tr.com.cs.signer.cert.ext.T_Extension#valueToXML(org.w3c.dom.Node)
	  	 */
	  	@Override
	  	public void valueToXML(Node parentXML) {
	  		// setTextContent replaces all existing children of the parent node with this text.
	  		parentXML.setTextContent(this.toString());
	  	
	  	}
}
