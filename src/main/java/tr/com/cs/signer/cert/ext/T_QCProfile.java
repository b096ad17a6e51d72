/*
 * QC statements extension: decodeValue turns each child of the extnValue SEQUENCE into a
 * C_QCStatement. The statements are kept in input order and used for lookup by statement OID, for
 * text values and for XML.
 */
package tr.com.cs.signer.cert.ext;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.util.C_Logger;

public class T_QCProfile extends T_Extension
{
	Collection<C_QCStatement> qcStatements;
	
	public T_QCProfile(C_DERObject derObject) throws Exception
	{	super(derObject);
	}

	@Override
	public void decodeValue(C_DERObject derObject) throws Exception
	{	this.qcStatements = new LinkedList<C_QCStatement>();

		C_Logger.doAssert(derObject.getTagno() == SEQUENCE);
		Iterator<C_DERObject> it = derObject.getChildrenIt();
		while (it.hasNext())
			this.qcStatements.add(new C_QCStatement(it.next()));
	}
	
	/**
	 * Linear search that returns the first statement whose OID string matches, or null if none
	 * does. For example, IDEtsiQcs_QcCompliance finds that statement when it is present.
	 */
	public C_QCStatement getQCStatement(String statementID)
	{
		for (C_QCStatement qcStatement : this.qcStatements)
			if (qcStatement.statementId.toString().equals(statementID)) return qcStatement;
		
		return null;
	}
	
	@Override
	public Collection<String> getValues()
	{
		Collection<String> values = new LinkedList<String>();
		
		for (C_QCStatement qcStatement : this.qcStatements)
		{	values.add(qcStatement.getAsString()); 
		}
		
		return values;
	}

	@Override
	public void valueToXML(Node parentXML)
	{	Element thisXML = this.createThisXML(parentXML);
		for (C_QCStatement qcStatement : this.qcStatements)
			qcStatement.toXML(thisXML);
	}

}
