/*
 * Shows one certificate by subject name. It is used for trusted roots and card certificates, and
 * C_TrustedRoots reads getCert to sort the nodes. Its popup offers saving, and process runs
 * saveToFile and returns the result as status text.
 */
package tr.com.cs.signer.swing.tree;

import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JPopupMenu;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.swing.comps.C_MenuItem;
import tr.com.cs.signer.util.C_Pair;

/**
 * Sertifika Dugumu - icerdigi degeri de gosteriyor
 */
public class C_CertValueNode extends C_Node   {  
  private C_Certificate cert;
  
  public C_CertValueNode(C_Certificate cert) {
    super(  cert.getSubjectName()  );
    this.cert = cert;    
  }
  
  public void addPopupItems(JPopupMenu popupMenu, ActionListener listener)  {        
    popupMenu.add( new C_MenuItem("Sertifikay\u0131 Sakla", I_NodeNames.NODE.SAVECERT, listener ) );
  }  

  public C_Certificate getCert() {
    // C_TrustedRoots' comparator reads the subject and compareTo through this getter.
    return cert;
  }
  
  public Collection<C_Pair<String,String>> getProperties(){      
    return cert.getProperties();
  }
  
  public String process( String command )  {
    // Save is the only known command. Anything else is returned as "?command?".
    if ( command.equals(I_NodeNames.NODE.SAVECERT.toString() )  ) 
      return cert.saveToFile(); 
    else
      return "?" + command + "?";
  }
}
