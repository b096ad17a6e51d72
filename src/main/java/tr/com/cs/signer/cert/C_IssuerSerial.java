/*
 * Pairs an issuer GeneralNames with a serial INTEGER and maps it to and from a two-element DER
 * SEQUENCE, issuer first. It also builds name strings from the issuer and writes both parts as
 * XML.
 */
package tr.com.cs.signer.cert;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.cms.C_GeneralName;
import tr.com.cs.signer.cms.C_GeneralNames;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_INTEGER;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

public class C_IssuerSerial extends C_DEREncodable
{
   private C_GeneralNames issuer;

   private T_INTEGER serialNumber;

   public C_IssuerSerial(C_GeneralNames issuer, T_INTEGER serialNumber)
   {
      this.issuer = issuer;
      this.serialNumber = serialNumber;
   }

   public C_IssuerSerial(C_DERObject issuerSerialDER) throws Exception
   {
      C_Logger.doAssert(issuerSerialDER.getTagno() == SEQUENCE);
      // Exactly two children are required; the first is read as issuer and the second as serial,
      // matching the write order in encodeDER.
      C_Logger.doAssert(issuerSerialDER.getChildren().size() == 2);
      Iterator<C_DERObject> it = issuerSerialDER.getChildrenIt();

      this.issuer = new C_GeneralNames(it.next());
      // The cast assumes the second child's decoded value is an INTEGER; any other type throws
      // ClassCastException.
      serialNumber = (T_INTEGER) it.next().getValue();
   }

   @Override
   public byte[] encodeDER() throws Exception
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      baos.write(issuer.encodeDER());
      baos.write(serialNumber.encodeDER());
      return TagWithSEQUENCE(baos.toByteArray());
   }

   public String getAllName()
   {
      // Name strings are concatenated with no separator, so an issuer with no general names gives
      // an empty string.
      String allName = "";
      Collection<C_GeneralName> genNames = issuer.getGenNames();
      for (C_GeneralName name : genNames)
      {
         allName += name.getNameString();
      }
      return allName;
   }

   public T_INTEGER getSerialNumber()
   {
      return serialNumber;
   }

   public String getShortName()
   {
      return issuer.getNamesString();
   }

   @Override
   public void toXML(Node parentXML)
   {
      Element thisXML = createThisXML(parentXML);
      issuer.toXML(thisXML);
      // The serial is written as its toString text under a child element named "SeriNo", after the
      // issuer's own XML.
      C_Util.createChild(thisXML, "SeriNo").setTextContent(serialNumber.toString());
   }

}
