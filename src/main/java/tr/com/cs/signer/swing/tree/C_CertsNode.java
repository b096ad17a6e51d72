/*
 * Builds a "Sertifikalar" node in which each certificate appears with its certification path as a
 * nested chain. Each C_CertNode in a chain is the child of the one before it. getProperties lists
 * only the direct children's subject names.
 */
package tr.com.cs.signer.swing.tree;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Pair;

public class C_CertsNode extends C_Node {    
  public C_CertsNode() {
    this( "Sertifikalar" );
  } 
  
  public C_CertsNode(Collection<C_Certificate> certs){
    this( "Sertifikalar" );
    // A null collection leaves an empty node.
    if( certs == null )
      return;
    for( C_Certificate cert : certs ){
      List<C_Certificate> certPath = new LinkedList<C_Certificate>();
      try {
        // getCertPath fills the list that was passed in, so whatever it added before failing is
        // kept.
        cert.getCertPath(certPath);           
      }
      catch( Exception e ){
        C_Logger.error(  C_Logger.getMessage(e) );
      }
      finally {
        // In finally, the collected path is added even after an error. A path left empty adds
        // nothing.
        add(  certPath  );
      }
    }        
  }   
  
  public C_CertsNode(String nodeName){
    super(nodeName);
  }   
  
  /**
   * Path [A, B, C] puts A under this node, B under A, and C under B, in the list's order.
   */
  public void add(List<C_Certificate> certPath){ 
    C_Node parent = this;
    Iterator<C_Certificate> it = certPath.iterator();
    while(it.hasNext()){      
      C_Certificate next = it.next();
      C_CertNode certNode = new C_CertNode(next);
      parent.add(certNode);
      parent = certNode;
    }
  }
  
  public void add(C_Certificate cert){
    this.add(  new C_CertNode(cert)  );
  }
  
  public Collection<C_Pair<String,String>> getProperties(){
    LinkedList<C_Pair<String,String>> properties = new LinkedList<C_Pair<String,String>>();
    // Only direct children are listed, one "Sertifika" pair each, and every child must be a
    // C_CertNode for the cast to hold.
    for(int i = 0; i<getChildCount();i++){
      C_CertNode node = (C_CertNode)getChildAt(i);
      properties.add(  new C_Pair<String,String>( "Sertifika", node.getCert().getSubjectName() )  );
    }
    return properties;
  }  
}
