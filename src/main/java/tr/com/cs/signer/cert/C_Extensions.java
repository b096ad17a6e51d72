/*
 * Holds a certificate's extensions in the order they were decoded or added, and indexes them by
 * the string form of each extension ID. Both the DER constructor and add() fill the list and the
 * map together. Encoding, property listing and XML output walk the list, while get() looks up the
 * map.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cert.ext.T_Extension;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;
import tr.com.cs.signer.util.I_Properties;

public class C_Extensions
   extends C_DEREncodable
   implements I_Properties
{
   /**
    * Insertion order is kept here, so encodeDER, getProperties and toXML emit extensions in the
    * same order they were decoded or added.
    */
   private Collection<T_Extension> extensions = new LinkedList<T_Extension>();

   /**
    * Keyed by extnID's toString; a repeated ID replaces the earlier map entry while the list keeps
    * both, so get() returns the last one added.
    */
   private Map<String, T_Extension> extensionsMap = new TreeMap<String, T_Extension>();

   public C_Extensions() throws Exception
   {

   }

   public C_Extensions(C_DERObject derObject) throws Exception // SEQUENCE OF Extension
   {
      // Precondition: the outer element must be a SEQUENCE, and each child is decoded as one
      // extension.
      C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
      for (C_DERObject childDER : derObject.getChildren()) // Extension
      {
         T_Extension ext = T_Extension.decodeExtension(childDER);
         this.extensions.add(ext);
         this.extensionsMap.put(ext.getExtnID().toString(), ext);
      }
   }

   public void add(T_Extension tExtension)
   {
      this.extensions.add(tExtension);
      this.extensionsMap.put(tExtension.getExtnID().toString(), tExtension);
   }

   @Override
   public byte[] encodeDER() throws Exception
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
      for (T_Extension extension : extensions)
      {
         baos.write(extension.encodeDER());
      }
      // The extensions' encodings are concatenated and wrapped in one SEQUENCE tag; with no
      // extensions the SEQUENCE body is empty.
      return TagWithSEQUENCE(baos.toByteArray());
   }

   public T_Extension get(String extnID)
   {
      // Returns null when no extension with that ID string was decoded or added.
      return this.extensionsMap.get(extnID);
   }

   @Override
   public Collection<C_Pair<String, String>> getProperties()
   {
      Collection<C_Pair<String, String>> properties = new LinkedList<C_Pair<String, String>>();
      for (T_Extension extension : extensions)
      {
         properties.addAll(extension.getProperties());
      }
      return properties;

   }

   @Override
   public void toXML(Node parentXML)
   {
      Element thisXML = createThisXML(parentXML);
      for (T_Extension extension : extensions)
      {
         extension.toXML(thisXML);
      }
   }
}
