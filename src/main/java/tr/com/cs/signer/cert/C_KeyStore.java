/*
 * Static helpers that keep a comma-separated list of smart-card names and library files in
 * C_Properties. They open PKCS12 files or PKCS11 tokens as Java KeyStores through a configurable
 * provider class, read certificates and private keys by alias, and run a modal dialog that lets
 * the user pick a certificate and key. Shared state is static: the last dialog choice, two buttons
 * reused by every dialog, and the system property PKCS11ProviderName. Once that property names a
 * registered provider, later createKeyStore calls reuse that provider instead of building a new
 * one.
 */
package tr.com.cs.signer.cert;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JDialog;

import tr.com.cs.signer.swing.C_LogPanel;
import tr.com.cs.signer.swing.I_Screen;
import tr.com.cs.signer.swing.comps.C_Button;
import tr.com.cs.signer.swing.comps.C_Panel;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.C_Util;

public class C_KeyStore implements I_Screen
{

   /**
    * Records how the card dialog ended: validatecert or sign from the buttons, close from the
    * window's close box.
    */
   public static enum ChoiceType{validatecert,sign,close};
   /**
    * Property key whose value lists cards as alternating name and library entries, for example
    * "a,x.dll,b,y.dll".
    */
   public static final String  smartcards   = "smart.cards";

   public static final String  PKCS11       = "PKCS11";

   public static final String  PKCS12       = "PKCS12";

   public static final String  NCIPHERKeyStore = "nCipher.sworld";
   
   public static final String  NCIPHERPKCS11Class = "com.ncipher.provider.km.nCipherKM";
   
   public static final String  IBMPKCS11Class = "com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl";

   public static final String  IBMPKCS11KeyStore = "PKCS11IMPLKS";

   public static final String  SUNPKCS11Class = "sun.security.pkcs11.SunPKCS11";
   
   /**
    * System property that holds a registered provider's name; when it resolves to a provider,
    * createKeyStore returns a PKCS11 store from it and ignores cardName, libFile and slot.
    */
   public static final String  PKCS11ProviderName = "CS_PKCS11ProviderName";

   /**
    * Extensions compared case-insensitively against the last four characters of a file name by
    * getLibraryType.
    */
   public static final String[]  EXTForPKCS12 = {".pfx"};


   /**
    * Static so getChoice can read it after the modal dialog returns; every dialog shares it, and
    * it keeps the value from the most recent button press or close.
    */
   private static ChoiceType choice = null;
   public static String      titleForLibrary = "Kart Giris";

   /**
    * These buttons are shared by every getCertAndKey call, which is why their old listeners are
    * removed before new ones are attached.
    */
   public static C_Button    signWithCert  = new C_Button("imzala");
   public static C_Button    validateCert  = new C_Button("Gecerli?");




   public static C_Pair<String, String> addSmartCard(String cardName, String libraryName)throws Exception
   {
      // Both values must be non-blank after trimming, and the card name may not contain spaces.
      if (cardName.trim().equals("") || libraryName.trim().equals(""))
      {
         throw new Exception("Kart Adi /Kutuphane Dosyasi  BOS olamaz.");
      }

      if (cardName.trim().contains(" "))
      {
         throw new Exception("Kart Adi icerisinde Bosluk KullanMAyiniz.");
      }


      Map<String, String> smartCards = getSmartCards();
      if (smartCards.containsKey(cardName))
      {
         throw new Exception("Kart Adi Daha Once Eklenmis.");
      }
      // The whole card list is rewritten into the property and then persisted; a failing store
      // propagates and the pair is not returned.
      smartCards.put(cardName, libraryName);
      C_Properties.setProperty(smartcards, cardsToPropString(smartCards));

      C_Properties.store("Kart Ekleme Yapildi.");

      return new C_Pair<String, String>(cardName, libraryName);

   }

   /**
    * Joins entries as key,value pairs separated by commas, for example {a=x.dll, b=y.dll} gives
    * "a,x.dll,b,y.dll", and an empty map gives "". Names and paths must not contain commas,
    * because getSmartCards splits on every comma when reading the list back.
    */
   public static String cardsToPropString(Map<String, String> smartCards)throws Exception
   {
      String cardsString = "";
      for (Map.Entry<String, String> smartCard : smartCards.entrySet())
      {
         if (cardsString.equals(""))
         {
            cardsString += smartCard.getKey() + "," + smartCard.getValue();

         }
         else
         {
            cardsString += "," + smartCard.getKey() + "," + smartCard.getValue();
         }
      }
      return cardsString;
   }

   /**
    * Aliases with no certificate are skipped. Each certificate is re-parsed from its DER encoding
    * into C_Certificate, and a parse failure propagates, unlike getCerts, which logs it and skips
    * the alias.
    */
   public static List<C_Certificate> certificates(KeyStore keyStore)throws Exception
   {
      List<C_Certificate> certsList = new LinkedList<C_Certificate>();

      for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();)
      {
         String alias =  aliases.nextElement();

         C_Logger.debug("Alias : " + alias);

         X509Certificate jCert = (X509Certificate) keyStore.getCertificate(alias);

         if (jCert == null)
         {
            continue; // It is Private Key for alias
         }
         certsList.add(C_CertUtil.readFromIS(new ByteArrayInputStream(jCert.getEncoded())));
      }


      return certsList;

   }

   /**
    * Convenience overloads: slot defaults to 0 and password to null, and a null password leaves a
    * PKCS11 store unloaded.
    */
   public static KeyStore createKeyStore(String type, String cardName, String libFile)	throws Exception
	{
		return createKeyStore(type, cardName, libFile, 0, null);
	}

	public static KeyStore createKeyStore(String type, String cardName, String libFile, char[] password) throws Exception
    {
	    return createKeyStore(type, cardName, libFile, 0, password);
    }

    public static KeyStore createKeyStore(String type, String cardName, String libFile, int slot)	throws Exception
	{
		return createKeyStore(type, cardName, libFile, slot, null);
	}

	public static KeyStore createKeyStore(String type, String cardName, String libFile, int slot, char[] password)	throws Exception
	{
	   // For PKCS12, libFile is the path of the key file and the password unlocks it; the stream
	   // is closed even if load throws.
	   if (type.equals(PKCS12))
		{
		   KeyStore ks = KeyStore.getInstance(PKCS12);

			InputStream is = new FileInputStream(libFile);
			try {
                ks.load(is, password);

            } finally {
                C_Util.close(is);
            }

			return ks;

		}

		// PKCS11


		Provider provider = null;
		// Reuse path: if an earlier call recorded a provider that is still registered, no
		// configuration text is built at all.
		String providerName = System.getProperty(PKCS11ProviderName);
		if (providerName!= null && !providerName.equals(""))
        {
            provider = Security.getProvider(providerName);
        }

		if (provider!=null)
        {
            KeyStore keyStore = KeyStore.getInstance(PKCS11, provider);
            if (password == null)
            {
               C_Logger.warn("Password NOT given...KeyStore NOT loaded.");
               // Insertion at position 1 makes this provider the most preferred one for later
               // lookups.
               Security.insertProviderAt(provider, 1);
               return keyStore;
            }

            keyStore.load(null, password);

            Security.insertProviderAt(provider, 1);
            return keyStore;
        }


		// Slot -1 asks for a guess, but only the two library suffixes below map to a slot; any
		// other library keeps -1 in the configuration.
		if (slot == -1) // If we are here, user does not give slot parameter ...So we need to find one
		{
			if (libFile.endsWith("cknfast.dll"))
			{
				slot = 1;
			}
			if (libFile.endsWith("etpkcs11.dll"))// Etoken
			{
				slot = 2;
			}
		}


		// Extra configuration lines are taken verbatim from a system property, which defaults to
		// empty.
		String enabledMechanisms = System.getProperty("pkcs11.enabled.mechanisms",		"");

        // Spaces are stripped from the card name. For example, card "My Card", library "/x.so" and
        // slot 0 give "name=MyCard\nlibrary=/x.so\nslotListIndex=0\nshowInfo=true\n\n".
        String configString =
            "name=" + cardName.replaceAll(" ", "") + "\n"
			+ "library=" + libFile + "\n"
			+ "slotListIndex=" + slot
			+ "\n"
			+ "showInfo=true\n"
			+ enabledMechanisms + "\n";

		C_Logger.debug("ConfigBytes \n" + configString);


		// The driver class name is read from C_Properties under key PKCS11 and defaults to the
		// SunPKCS11 class; each branch below handles one known class, and the last handles any
		// other.
		String pkcs11Driver = C_Properties.getProperty(PKCS11, SUNPKCS11Class);

		C_Logger.info("Use PKCS11 Driver : " + pkcs11Driver);


        // The "--" prefix makes SunPKCS11's configure read the text as inline configuration rather
        // than a file name; the configured provider is then registered and its name recorded.
        if (pkcs11Driver.equals(SUNPKCS11Class))
        {
        	// Java 9+: the installed SunPKCS11 provider is configured with the inline config text.
        	provider = Security.getProvider("SunPKCS11").configure("--" + configString);


        	// Provider must be added ...
        	Security.addProvider(provider);
    		// Recording the name sends later createKeyStore calls through the reuse path at the
    		// top of the method.
    		System.setProperty(PKCS11ProviderName, provider.getName());

        	KeyStore keyStore = KeyStore.getInstance("PKCS11", provider);
        	if (password == null)
		  {
			 C_Logger.warn("Password NOT given...KeyStore NOT loaded.");
              // It is not loaded. It means that it must be logged-in later.
              Security.insertProviderAt(provider, 1);
          	System.setProperty(PKCS11ProviderName, provider.getName());
             return keyStore;
        	}




        	// Token login uses a null stream and the user's PIN as the password; a wrong PIN makes
        	// load throw.
        	keyStore.load(null, password);

        	return keyStore;

        }
        else if (pkcs11Driver.equals(NCIPHERPKCS11Class))
         {
         	// The provider is built by reflection with its no-argument constructor, so the
         	// configuration text and slot are not used in this branch.
         	Class< ? > nCipherClass = Class.forName(NCIPHERPKCS11Class);
         	provider = (Provider) nCipherClass.newInstance();

         	KeyStore keyStore = KeyStore.getInstance(NCIPHERKeyStore, provider);
         	// A store returned here is unloaded and must be logged in later; this branch does not
         	// insert the provider or record its name before returning.
         	if (password == null)
         	{
        		C_Logger.warn("Password NOT given...KeyStore NOT loaded.");
            return keyStore;

         	}


            keyStore.load(null, password);

            Security.insertProviderAt(provider, 1);
        		System.setProperty(PKCS11ProviderName, provider.getName());
            return keyStore;


    }
        else if (pkcs11Driver.equals(IBMPKCS11Class))
    {
        // Searches for a public constructor that takes exactly one BufferedReader, so the
        // configuration text can be passed to it as a reader.
        Class< ? > ibmClass;
        ibmClass = Class.forName(IBMPKCS11Class);
        Constructor<?>[] constructors = ibmClass.getConstructors();
        Constructor< ? > useConstructor = null;
        for (int i = 0; i < constructors.length; i++)
        {
            Class< ? >[] paramTypes= constructors[i].getParameterTypes();
            if (paramTypes.length==1 && paramTypes[0].getName().equals("java.io.BufferedReader"))
            {
                useConstructor = constructors[i];
                break;
            }
        }
        if (useConstructor==null)
        {
            C_Logger.error(new Exception("No Constructor for "+IBMPKCS11Class+"(java.io.BufferedReader)"));
        }
        provider = (Provider) useConstructor.newInstance(new BufferedReader(new StringReader(configString)));

        // This driver uses its own store type name, IBMPKCS11KeyStore, rather than PKCS11.
        KeyStore keyStore = KeyStore.getInstance(IBMPKCS11KeyStore, provider);

        C_Logger.debug("Loaded keystore is : " + keyStore.getProvider().getInfo());

        if (password == null)
        {
           C_Logger.warn("Password NOT given...KeyStore NOT loaded.");
            // It is not loaded. It means that it must be logged-in later.
           Security.insertProviderAt(provider, 1);

            return keyStore;

        }
        keyStore.load(null, password);

        Security.insertProviderAt(provider, 1);
    		System.setProperty(PKCS11ProviderName, provider.getName());

        return keyStore;

    }
        else
        {
            // Any other driver class is created with its no-argument constructor, the store type
            // is PKCS11, and the configuration text is not used.
            provider = (Provider) Class.forName(pkcs11Driver).newInstance();

            KeyStore keyStore = KeyStore.getInstance(PKCS11, provider);
            if (password == null)
            {
               C_Logger.warn("Password NOT given...KeyStore NOT loaded.");
                // It is not loaded. It means that it must be logged-in later.
                return keyStore;
            }

            keyStore.load(null, password);

            Security.insertProviderAt(provider, 1);

    		System.setProperty(PKCS11ProviderName, provider.getName());
            return keyStore;

        }


    }

    /**
     * Returns the alias at a 1-based position in the store's enumeration order; every alias
     * counts, including key-only ones. For example, with aliases a, b, c, certNo 2 gives b and
     * certNo 4 throws "There are 3 certificates".
     */
    public static String getCertAliasJavaKeyStore(KeyStore keyStore, int certNo)throws Exception
    {
    	if (certNo<=0)
    	{
    		C_Logger.error("Certificate number should start from 1");
    		throw new Exception("Certificate number should start from 1");
    	}

    	Enumeration<String> enumeration = keyStore.aliases();

    	int aliasNo = 0;

    	while (enumeration.hasMoreElements())
		{
			String nextElement = enumeration.nextElement();

			if (++aliasNo == certNo)
			{
				return nextElement;
			}
		}

    	C_Logger.error("There are "+aliasNo+" certificates in keystore.");
		throw new Exception("There are "+aliasNo+" certificates in keystore.");
    }

    /**
     * Opens a modal login dialog and blocks in setVisible until it is disposed. ckPair works as an
     * output parameter that the button listeners fill. If both certificate and key are set
     * afterwards, the login panel's active store is returned; otherwise the method throws.
     * getChoice then tells how the dialog ended.
     */
    public static KeyStore getCertAndKey(final C_Pair<C_Certificate, PrivateKey> ckPair) throws Exception
    {

       final JDialog dlgCardLogin = new JDialog();
       final C_CardLogin pnlCardLogin = new C_CardLogin();

       Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

       dlgCardLogin.setLayout(new BorderLayout());
       dlgCardLogin.setModal(true);
       // The dialog is half the screen's width and 70% of its height.
       dlgCardLogin.setSize(new Dimension((int) (screenSize.width * 0.5), (int) (screenSize.height * 0.7)));
       dlgCardLogin.add(pnlCardLogin);

       C_Panel spanel = new C_Panel(new FlowLayout(FlowLayout.CENTER));
       spanel.setBackground(backGround2);
       spanel.add(validateCert);
       spanel.add(signWithCert);

       dlgCardLogin.add(spanel, BorderLayout.SOUTH);
       // Centering must come after setSize, because placeToCenter uses the component's current
       // size.
       placeToCenter(dlgCardLogin);
       dlgCardLogin.setTitle(titleForLibrary);

       for (ActionListener actionListener : validateCert.getActionListeners())
       {
          validateCert.removeActionListener(actionListener);
       }
       validateCert.addActionListener(new ActionListener()
       {
          public void actionPerformed(ActionEvent e)
          {
             choice = ChoiceType.validatecert;
             C_Pair<C_Certificate, PrivateKey> certAndKey =
                pnlCardLogin.getSelectedCertAndKey();
             ckPair.first = certAndKey.first;
             ckPair.second = certAndKey.second;
             if (ckPair.first != null && ckPair.second != null)
             {
                C_LogPanel logPanel = C_Logger.getLogPanel();
                // A fresh log panel collects only the validation output; the previous panel is put
                // back afterwards.
                C_Logger.setLogPanel(new C_LogPanel());

                // Validity for signing is checked against the current time.
                boolean validate =ckPair.first.validForSign(new Date());

                C_Logger.showLogPanel(null, "Sertifika Gecerlilik Log Ekrani");
                C_Logger.showInfo("Sertifika Durumu : " + (validate?"Gecerli":"Gecersiz"));
                C_Logger.setLogPanel(logPanel);
             }
             else
             {
                C_Logger.showWarning("1.Lutfen Karta Giris Yapiniz ve Sertifika Seciniz");
             }
          }
       });

       for (ActionListener actionListener : signWithCert.getActionListeners())
       {
          signWithCert.removeActionListener(actionListener);
       }
       signWithCert.addActionListener(new ActionListener()
       {
          public void actionPerformed(ActionEvent e)
          {
             choice = ChoiceType.sign;
             C_Pair<C_Certificate, PrivateKey> certAndKey =
                pnlCardLogin.getSelectedCertAndKey();

             ckPair.first = certAndKey.first;
             ckPair.second = certAndKey.second;

             // The dialog closes only when both parts are chosen; otherwise a warning is shown and
             // it stays open.
             if (ckPair.first != null && ckPair.second != null)
             {
                dlgCardLogin.dispose();
             }
             else
             {
                C_Logger.showWarning("3.Lutfen Karta Giris Yapiniz ve Sertifika Seciniz");
             }
          }
       });

       dlgCardLogin.addWindowListener(new WindowAdapter()
       {
          public void windowClosing(WindowEvent e)
          {
             // ckPair is not cleared on close, so after a validate that set both parts the method
             // still returns a store; getChoice is what distinguishes close from sign.
             choice = ChoiceType.close;
             dlgCardLogin.dispose();
          }
       });

       dlgCardLogin.setVisible(true);

       if (ckPair.first!=null && ckPair.second!=null)
       {
          return pnlCardLogin.getActiveKeyStore();
       }
      throw new Exception("Sertifika Secilmemistir.");

    }

    /**
     * Returns certificates keyed by alias in sorted order; aliases without a certificate, or whose
     * certificate fails to parse, are left out, and parse errors are only logged.
     */
    public static Map<String, C_Certificate> getCerts(KeyStore keyStore) throws Exception
    {
        Map<String, C_Certificate> certsMap = new TreeMap<String, C_Certificate>();

        for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();)
        {
            String alias = aliases.nextElement();

            X509Certificate jCert = (X509Certificate) keyStore.getCertificate(alias);

            if (jCert == null)
            {
                continue; // It is Private Key for alias
            }
            try
            {
                C_Certificate certificate =  C_CertUtil.readFromIS(new ByteArrayInputStream(jCert.getEncoded()));
                certsMap.put(alias, certificate);
            }
            catch (Exception e)
            {
               C_Logger.error(e);
            }

        }
        return certsMap;

    }

    /**
     * A missing alias logs every available alias before throwing; on success, the subject name and
     * UID are logged.
     */
    public static C_Certificate getCertsFromKeyStore(KeyStore keyStore, String alias) throws Exception
	{
		Certificate javaCert = keyStore.getCertificate(alias);

		if (javaCert == null)
		{
			C_Logger.error("No certificate with this alias '" + alias + "'");

            C_Logger.error ("Available Aliases ");

            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();)
            {
                String al = aliases.nextElement();
                C_Logger.error("\tAlias : " + al + "");
            }


			throw new Exception("No certificate with this alias '"+alias+"'");
		}


        C_Certificate certificate = C_CertUtil.readFromIS(new ByteArrayInputStream(javaCert.getEncoded()));
		C_Logger.debug("");
		C_Logger.info("Sertifika Sahibi    : " + certificate.getSubjectName());
		C_Logger.info("Sertifika UID       : " + certificate.getSubject().UIDNumber());
		C_Logger.debug("");

        return certificate;
	}

    public static ChoiceType getChoice()
    {
       return choice;
    }

    /**
     * Only the last four characters are checked, so names of four characters or fewer always count
     * as PKCS11. For example, "id.PFX" gives PKCS12 and "card.so" gives PKCS11.
     */
    public static String getLibraryType(String fileName)
   {
       if(fileName.length()>4)
       {
           String ext = fileName.substring(fileName.length()-4);
        for (int i = 0;i<C_KeyStore.EXTForPKCS12.length;i++)
        {
            if (ext.equalsIgnoreCase(C_KeyStore.EXTForPKCS12[i]))
            {
                return PKCS12;
            }
        }
       }
       return PKCS11;
   }

    public static PrivateKey getPrivateKeyFromKeyStore(KeyStore keyStore, String alias, char[] password) throws Exception
	{
        // The password here unlocks the key entry; a null result is treated as a missing alias.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, password);

        if (privateKey == null)
        {
            C_Logger.error("No Key with this alias '" + alias + "'");

            C_Logger.error ("Available Aliases ");

            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();)
            {
                String al = aliases.nextElement();
                C_Logger.error("\tAlias : " + al + "");
            }

            throw new Exception("No certificate with this alias '"+alias+"'");
        }

        return privateKey;
    }

    /**
     * Reads alternating name and library entries into a name-sorted map. A trailing name with no
     * library is logged and ignored, and a later duplicate name overwrites an earlier one. For
     * example, "a,x.dll,b" gives {a=x.dll}.
     */
    public static Map<String, String> getSmartCards()throws Exception
   {
      Map<String, String> smartCards = new TreeMap<String, String>();


      String scardsStr = C_Properties.getProperty(smartcards, "").trim();

      if (!scardsStr.equals(""))
      {
         // Parse
         String[] name_libfiles = scardsStr.split(",");

         for (int i = 0; i < name_libfiles.length; i += 2)
         {
            String cardName = name_libfiles[i];

            if (i + 1 < name_libfiles.length)
            {
               String libName = name_libfiles[i + 1];

               smartCards.put(cardName, libName);
            }
            else
            {
               C_Logger.debug(cardName + "'e ait kutuphane dosyasi yok...Dikkate Alinmadi.");
            }

         }
      }


      return smartCards;
   }

    public static void placeToCenter(Component component)
    {
        Dimension fSize = component.getSize();
        Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the component from its current size; for example, a 400x300 component on a
        // 1280x1024 screen is placed at (440, 362).
        Point fLocation = new Point((sSize.width - fSize.width) / 2, (sSize.height - fSize.height) / 2);

        component.setLocation(fLocation);

    }

    /**
     * Removing an unknown name leaves the map unchanged, but the property is still rewritten and
     * stored.
     */
    public static void removeSmartCard(String cardName)throws Exception
   {
      Map<String, String> smartCards = getSmartCards();
      smartCards.remove(cardName);
      C_Properties.setProperty(smartcards, cardsToPropString(smartCards));
      C_Properties.store("Kart Cikarma Yapildi.");
   }


}
