package tr.com.cs.signer.swing.tree;

import java.util.Collection;

import tr.com.cs.signer.cms.C_EncapsulatedContentInfo;
import tr.com.cs.signer.util.C_Pair;

/**
 * Imzali icerik dugumu. C_CmsNode builds it with null when no file is open, so this must stay the
 * only constructor taking one reference argument.
 */
public class C_ContentNode extends C_Node {

  private C_EncapsulatedContentInfo contentInfo;

  public C_ContentNode(C_EncapsulatedContentInfo contentInfo) {
    super("\u0130\u00e7erik");
    this.contentInfo = contentInfo;
  }

  /**
   * Content type and detached flag, and the size when the content is in a file or embedded.
   */
  public Collection<C_Pair<String, String>> getProperties() {
    Collection<C_Pair<String, String>> properties = super.getProperties();
    if (contentInfo == null)
      return properties;
    properties.add(new C_Pair<String, String>("\u0130\u00e7erik Tipi", contentInfo.getContentType().toString()));
    properties.add(new C_Pair<String, String>("Ayr\u0131k \u0130mza", contentInfo.isExternal() ? "Evet" : "Hay\u0131r"));
    try {
      if (contentInfo.getContentFile() != null)
        properties.add(new C_Pair<String, String>("Boyut", contentInfo.getContentFile().length() + " byte"));
      else if (!contentInfo.isExternal())
        properties.add(new C_Pair<String, String>("Boyut", contentInfo.getEContentBytes().length + " byte"));
    } catch (Exception e) {
      properties.add(new C_Pair<String, String>("(HATA)Boyut", e.getMessage()));
    }
    return properties;
  }
}
