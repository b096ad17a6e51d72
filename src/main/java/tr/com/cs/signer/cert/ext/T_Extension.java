/*
 * Base class for X.509 extensions. It parses the Extension SEQUENCE (extnID, an optional critical
 * flag and the extnValue OCTET STRING), writes it back as DER, and exposes it as name/value
 * properties and as XML. decodeExtension reads the OID and picks a subclass. That subclass's
 * constructor chains into the DER constructor here, which stores the raw OCTET STRING and at once
 * calls the subclass decodeValue on its contents. getProperties and toXML are final and fill in
 * their output through the subclass hooks getValues and valueToXML. A static table, filled when
 * the class loads, turns OIDs into display names.
 */
package tr.com.cs.signer.cert.ext;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_BOOLEAN;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.I_Properties;

public abstract class T_Extension extends C_DEREncodable implements I_Properties
{	private T_OBJECTIDENTIFIER extnID;
	/**
	 * Null when the parsed extension had no BOOLEAN; encodeDER then leaves it out as well, so a
	 * parsed extension is written back with the same fields.
	 */
	private T_BOOLEAN critical;
	/**
	 * The OCTET STRING whose contents the subclass decodes; it is assigned only in setExtnValue,
	 * so the decoded subclass state always comes from it.
	 */
	private T_OCTETSTRING extnValue;
	
	/**
	 * Builds a new extension for encoding; extnValue stays null until the subclass calls
	 * setExtnValue, which must happen before encodeDER.
	 */
	public T_Extension(T_OBJECTIDENTIFIER extnID, T_BOOLEAN critical) throws Exception
	{	this.extnID			= extnID;
		this.critical		= critical;
	}

  /**
   * Compared as dotted strings with extnID.toString() in decodeExtension; OIDs with no branch
   * there, such as CECRLReason, CEPolicyMappings and CENoCheckOCSP, decode as
   * T_UnhandledExtension.
   */
  public static final String CEAuthorityKeyIdentifier = "2.5.29.35";
  public static final String CEBasicConstraints = "2.5.29.19";
  public static final String CECRLDistributionPoints = "2.5.29.31";
  public static final String CECRLNumber = "2.5.29.20";
  public static final String CECRLReason = "2.5.29.21";
  public static final String CECertificatePolicies = "2.5.29.32";
  public static final String CEIssuerAltName = "2.5.29.18";
  public static final String CEKeyUsage = "2.5.29.15";
  public static final String CENoCheckOCSP = "1.3.6.1.5.5.7.48.1.5";
  public static final String CEPolicyMappings = "2.5.29.33";
  public static final String CESubjectAltName = "2.5.29.17";
  public static final String CESubjectKeyIdentifier = "2.5.29.14";
  public static final String CESubjectDirectoryAttributes = "2.5.29.9";
  public static final String CEExtKeyUsage = "2.5.29.37";


  public static final String PEQCProfile = "1.3.6.1.5.5.7.1.3";
  public static final String IDEtsiQcs_QcCompliance = "0.4.0.1862.1.1";
  public static final String IDEtsiQcs_QcLimitValue = "0.4.0.1862.1.2";
  public static final String IDEtsiQcs_QcRetentionPeriod = "0.4.0.1862.1.3";

  
	/**
	 * Every subclass DER constructor ends here. Because setExtnValue runs the subclass decodeValue
	 * before the subclass's own field initializers, a field that decodeValue fills must have no
	 * initializer, or the initializer would overwrite it after super returns.
	 */
	public T_Extension(C_DERObject derObject) throws Exception
	{	super();
		
		// Extension ::= SEQUENCE { extnID, critical BOOLEAN OPTIONAL, extnValue OCTET STRING }
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		this.extnID			= (T_OBJECTIDENTIFIER)it.next().getValue();
    C_DERObject nextObject = it.next();
    // Only the tag is checked: if the second child is a BOOLEAN it becomes the critical flag and
    // extnValue is read from the third child; otherwise the second child is extnValue.
    if (nextObject.getTagno() == BOOLEAN)
    {   this.critical = (T_BOOLEAN)nextObject.getValue();
      nextObject = it.next();
    }
		this.setExtnValue((T_OCTETSTRING)nextObject.getValue());
	}

  
	public static T_Extension decodeExtension(C_DERObject derObject) throws Exception
	{
		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		T_OBJECTIDENTIFIER objectIdentifier = (T_OBJECTIDENTIFIER)it.next().getValue();
		
		if 			(objectIdentifier.toString().equals(CESubjectKeyIdentifier))				return new T_SubjectKeyIdentifier(derObject);
    else if (objectIdentifier.toString().equals(CEKeyUsage))											return new T_KeyUsage(derObject);
    else if (objectIdentifier.toString().equals(CESubjectAltName))								return new T_SubjectAltName(derObject);
    else if (objectIdentifier.toString().equals(CEIssuerAltName))	return new T_IssuerAltName(derObject);
    else if (objectIdentifier.toString().equals(CEBasicConstraints))							return new T_BasicConstraints(derObject);
    else if (objectIdentifier.toString().equals(CECRLNumber))			return new T_CRLNumber(derObject);
		else if (objectIdentifier.toString().equals(CECRLDistributionPoints))return new T_CRLDistributionPoints(derObject);
    else if (objectIdentifier.toString().equals(CECertificatePolicies))						return new T_CertificatePolicies(derObject);
    else if (objectIdentifier.toString().equals(CEAuthorityKeyIdentifier))				return new T_AuthorityKeyIdentifier(derObject);
		else if (objectIdentifier.toString().equals(CEExtKeyUsage))										return new T_ExtKeyUsage(derObject);
		else if (objectIdentifier.toString().equals(PEAuthorityInfoAccess))return new T_AuthorityInformationAccess(derObject);
		else if (objectIdentifier.toString().equals(PESubjectInfoAccess))	return new T_SubjectInformationAccess(derObject);
		else if (objectIdentifier.toString().equals(PEQCProfile))												return new T_QCProfile(derObject);
		else if (objectIdentifier.toString().equals(CESubjectDirectoryAttributes))return new T_SubjectDirectoryAttributes(derObject);

		else  return new T_UnhandledExtension(derObject);
	}
  
	/**
	 * Called from setExtnValue with the parsed contents of extnValue, including while the
	 * superclass constructor is still running.
	 */
	public abstract void decodeValue(C_DERObject derObject) throws Exception;

	/**
	 * Concatenates the encoded OID, the BOOLEAN only when present, and the stored OCTET STRING,
	 * then wraps them in a SEQUENCE; decoded subclass fields are not read, so the output follows
	 * extnValue.
	 */
	@Override
	public byte[] encodeDER() throws Exception
	{	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    baos.write(this.extnID.encodeDER());
    if (this.critical != null) baos.write(this.critical.encodeDER());
    baos.write(this.extnValue.encodeDER());
    return this.TagWithSEQUENCE(baos.toByteArray());
  }

	
  /**
   * Returns null, not a false BOOLEAN, when the flag was absent.
   */
  public T_BOOLEAN getCritical() {
      return critical;
  }

  public T_OBJECTIDENTIFIER getExtnID() {
      return extnID;
  }

	
	/**
	 * Takes an already DER-encoded inner value, such as the BIT STRING from
	 * T_KeyUsage.encodeValue, wraps it in an OCTET STRING and parses it back, so decodeValue sees
	 * the same structure it sees when decoding a certificate.
	 */
	public void setExtnValue(byte[] derEncodedValue) throws Exception
	{	this.extnValue = new T_OCTETSTRING(derEncodedValue);
		this.decodeValue(new C_DERObject(this.extnValue.getValue()));
	}
	
	
	/**
	 * Used by the DER constructor, which keeps the parsed OCTET STRING object itself, so encodeDER
	 * writes that same object back.
	 */
	public void setExtnValue(T_OCTETSTRING octetValue) throws Exception
	{	this.extnValue = octetValue;
		this.decodeValue(new C_DERObject(this.extnValue.getValue()));
	}

	/**
	 * Maps OIDs to display names; filled by the static block below and read through namesGet.
	 */
	private static Map<String, String> names;

	/**
	 * Further OIDs. Most are also keys in names, and PEAuthorityInfoAccess and PESubjectInfoAccess
	 * are also branches in decodeExtension.
	 */
	public static final String KAMUSM_NSI                       = "2.16.792.1.61.0.1.5070.1.1";
	public static final String PEAuthorityInfoAccess            = "1.3.6.1.5.5.7.1.1";
	public static final String PESubjectInfoAccess              = "1.3.6.1.5.5.7.1.11";
	public static final String TUBITAK                          = "2.16.792.1.2.1.1";
	public static final String UEKAE                            = "2.16.792.1.2.1.1.5";
	public static final String KAMUSM                           = "2.16.792.1.2.1.1.5.7";
	public static final String KAMUSMSertifikaIlkeleri          = "2.16.792.1.2.1.1.5.7.1";
	public static final String KAMUSMSertifikaIlke_1            = "2.16.792.1.2.1.1.5.7.1.1";
	public static final String KAMUSMTestNESCESKullanicilar     = "2.16.792.1.2.1.1.5.7.1.4";
	public static final String KAMUSMTestOCSPZamanDamgasi       = "2.16.792.1.2.1.1.5.7.1.5";
	public static final String KAMUSMNitelikliSertifikaIbareler = "2.16.792.1.2.1.1.5.7.2";
	public static final String KAMUSMNitelikliSertifikaIbare_1  = "2.16.792.1.2.1.1.5.7.2.1";
	public static final String KAMUSMZamanDamgasiIlkeler        = "2.16.792.1.2.1.1.5.7.3";
	public static final String KAMUSMZamanDamgasiIlke_1         = "2.16.792.1.2.1.1.5.7.3.1";
	public static final String KAMUSMMMilke_1                   = "2.16.792.1.2.1.1.5.7.4.1";
	public static final String KAMUSMProfil_4                   = "2.16.792.1.61.0.1.5070.3.3.1";
	
	public static final String SERTIFIKA_ILKESI_1               = "Bu sertifika, 5070 say\u0131l\u0131 Elektronik \u0130mza Kanununa g\u00f6re nitelikli elektronik sertifikad\u0131r.";
	public static final String SERTIFIKA_ILKESI_2               = "Bu sertifika, 5070 sayili Elektronik Imza Kanununa g\u00f6re olusturulmus nitelikli elektronik sertifikadir.";

	public static final String SMIMESignaturePolicyQualifier    = "1.2.840.113549.1.9.16.5.1";



	
	/**
	 * Falls back to the id itself. For example, CEKeyUsage returns the label put in the static
	 * block, while an unlisted OID such as 1.2.3 comes back unchanged. A null id makes TreeMap.get
	 * throw.
	 */
	public static String namesGet(String id)
	{	if (names.get(id) != null) return names.get(id);
		return id;
	}
	/**
	 * Builds one pair for each entry of getValues, each keyed by the display name of extnID. A
	 * multi-valued extension such as T_QCProfile therefore gives several pairs with the same key,
	 * and an empty value list gives no pairs.
	 */
	@Override
	public final Collection<C_Pair<String, String>> getProperties()
	{	Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
		Collection<String> values = getValues();
		
		for (String value : values)
		{	C_Pair<String, String> pair = new C_Pair<String, String>(namesGet(extnID.toString()), value); 
			properties.add(pair);
		}
		
		return properties;
	}
	abstract public Collection<String> getValues();

	/**
	 * Creates this extension's element and adds the critical attribute only when the flag was
	 * present. It then lets the subclass fill the element.
	 */
	@Override
	public final void toXML(Node parentXML)
	{	Element thisXML = this.createThisXML(parentXML);
		
		if (this.critical != null) thisXML.setAttribute("critical", this.critical.toString());
		this.valueToXML(thisXML);
	}
	
	abstract public void valueToXML(Node parentXML);

	
	/**
	 * Runs once when the class is initialised. names is still null at that point, so both groups
	 * of entries are added; the second group maps the organisation OID constants above to their
	 * constant names.
	 */
	static
	{	if (names == null)
		{	names = new TreeMap<String, String>();
			names.put("1.3.6.1.5.5.7.1.1", "Sertifika Otoritesine Eri\u015fim");
			names.put("1.3.6.1.5.5.7.1.11", "Sertifika Sahibine Eri\u015fim");
			names.put("2.5.29.9", "Ser. Sahibi Kmlik Bilgileri");
			names.put("2.5.29.14", "\u00d6zel Anahtar Belirteci");
			names.put("2.5.29.15", "Anahtar Kullan\u0131m\u0131");
			names.put("2.5.29.17", "Ser. Sahibi Di\u011fer \u0130simler");
			names.put("2.5.29.18", "Ser. Otorite Di\u011fer \u0130simler");
			names.put("2.5.29.19", "Temel K\u0131s\u0131tlamalar");
			names.put("2.5.29.20", "S\u0130L Numaras\u0131");
			names.put("2.5.29.21", "S\u0130L Nedeni");
			names.put("2.5.29.31", "S\u0130L Da\u011f\u0131t\u0131m Noktalar\u0131");
			names.put("2.5.29.32", "Sertifika Politikalar\u0131");
			names.put("2.5.29.33", "Politika E\u015fle\u015fmeleri");
			names.put("2.5.29.35", "Otorite Eri\u015fim Belirteci");
			names.put("2.5.29.37", "Geni\u015fletilmi\u015f Anahtar Kullan\u0131m\u0131");
			names.put("1.3.6.1.5.5.7.1.3", "Nitelikli Sertifika Ibareleri");
			names.put("1.3.6.1.5.5.7.2.1", "Sertifika Kullan\u0131m \u0130bareleri");
			names.put("1.3.6.1.5.5.7.2.2", "Kullan\u0131c\u0131 Notu");
		}
		names.put("2.16.792.1.2.1.1"                          , "TUBITAK"						);
		names.put("2.16.792.1.2.1.1.5"                        , "UEKAE"							  );
		names.put("2.16.792.1.2.1.1.5.7"                      , "KAMUSM"							);
		names.put("2.16.792.1.2.1.1.5.7.1"                    , "KAMUSMSertifikaIlkeleri"			);
		names.put("2.16.792.1.2.1.1.5.7.1.1"                  , "KAMUSMSertifikaIlke_1"			);
		names.put("2.16.792.1.2.1.1.5.7.1.4"                  , "KAMUSMTestNESCESKullanicilar");
		names.put("2.16.792.1.2.1.1.5.7.1.5"                  , "KAMUSMTestOCSPZamanDamgasi");
		names.put("2.16.792.1.2.1.1.5.7.2"                    , "KAMUSMNitelikliSertifikaIbareler");
		names.put("2.16.792.1.2.1.1.5.7.2.1"                  , "KAMUSMNitelikliSertifikaIbare_1");
		names.put("2.16.792.1.2.1.1.5.7.3"                    , "KAMUSMZamanDamgasiIlkeler");
		names.put("2.16.792.1.2.1.1.5.7.3.1"                  , "KAMUSMZamanDamgasiIlke_1");
		names.put("2.16.792.1.61.0.1.5070.3.3.1"              , "KAMUSMProfil_4");
		names.put(T_Extension.SMIMESignaturePolicyQualifier, "SMIMESignaturePolicyQualifier");
	}
}
