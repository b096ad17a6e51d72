/*
 * Models one relative distinguished name of an X.509 name as a set of attribute type/value pairs.
 * It is built either by parsing a DER SET or by adding OID/string pairs, and is written back as
 * DER or XML. The pairs are kept in a LinkedHashSet, so encoding and XML output follow insertion
 * or parse order.
 */
package tr.com.cs.signer.cms;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_STRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/*
 * RFC5280
RDNSequence ::= SEQUENCE OF RelativeDistinguishedName

RelativeDistinguishedName ::= SET SIZE (1..MAX) OF AttributeTypeAndValue

AttributeTypeAndValue ::= SEQUENCE {
      type     AttributeType,
      value    AttributeValue }

AttributeType ::= OBJECT IDENTIFIER

AttributeValue ::= ANY -- DEFINED BY AttributeType
 */
public class C_RelativeDistinguishedName extends C_DEREncodable
{
    /**
     * Insertion-ordered. A pair equal to one already held, by C_AttributeTypeAndValue's equals and
     * hashCode, is dropped rather than stored twice.
     */
    Collection<C_AttributeTypeAndValue> names = new LinkedHashSet<C_AttributeTypeAndValue>(); 
    public C_RelativeDistinguishedName(){}
    public C_RelativeDistinguishedName(C_DERObject derObject) throws Exception
    {
        // Each child of the SET is parsed as one AttributeTypeAndValue, so an empty SET leaves
        // names empty.
        C_Logger.doAssert(derObject.getTagno() == SET);
        // RFC5280 : RelativeDistinguishedName ::= SET SIZE (1..MAX) OF AttributeTypeAndValue
        for (C_DERObject nameDER : derObject.getChildren())
            names.add(new C_AttributeTypeAndValue(nameDER));
    }
    public void add(T_OBJECTIDENTIFIER oid, String value)
    {
        names.add(new C_AttributeTypeAndValue(oid,new T_STRING(value)));
    }
    public byte[] encodeDER() throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Each pair is encoded in set iteration order, and the concatenation is wrapped in a
        // single SET tag.
        for (C_AttributeTypeAndValue atv : names)
            baos.write(atv.encodeDER());
        return TagWithSET(baos.toByteArray());
    }
    public void toXML(Node parentXML)
    {
        Element thisXML = C_Util.createChild(parentXML,"RDN");
        // A lone pair is put on the RDN element itself, with its toString as the key attribute and
        // its value as text. Zero or several pairs go to the loop, so an empty names yields an
        // empty RDN element.
        if (names.size() == 1)
        {
            C_AttributeTypeAndValue atv = names.iterator().next();
            thisXML.setAttribute("key", atv.toString());
            thisXML.setTextContent(atv.getValue().toString());
        }
        else
            for (C_AttributeTypeAndValue atv : names)
                atv.toXML(thisXML);
    }
}
