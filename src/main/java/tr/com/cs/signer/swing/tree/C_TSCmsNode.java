/*
 * Presents a timestamp token as a CMS node of its own: the token's content becomes the signed
 * data, so the inherited CMS tree and properties apply to it. getProperties adds the token's
 * TSTInfo fields to the inherited list, and toString names the node after the attribute name for
 * its timestamp ID. C_SignerNode and the signer groups test for this type to hold back signing and
 * conversion commands.
 */
package tr.com.cs.signer.swing.tree;

import java.util.Collection;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.value.C_TimeStampToken;
import tr.com.cs.signer.util.C_Pair;

public class C_TSCmsNode extends C_CmsNode {

   private C_TimeStampToken tstoken;

   public C_TSCmsNode(C_TimeStampToken tstoken) {

      super();

      setSignedData(tstoken.getContent());

      this.tstoken = tstoken;
   }

   public Collection<C_Pair<String, String>> getProperties() {

      // Pairs are added straight to the collection returned by super.getProperties, so that
      // collection must be modifiable.
      Collection<C_Pair<String, String>> properties = super.getProperties();

      // Version, policy, serial number and generation time are always added, and each must be
      // non-null for its toString call.
      properties.add(new C_Pair<String, String>("TSTInfo Versiyon", tstoken.getTstInfo().getVersion()
            .toString()));
      properties.add(new C_Pair<String, String>("TSTInfo Politika", tstoken.getTstInfo().getPolicy()
            .toString()));
      properties.add(new C_Pair<String, String>("TSTInfo Seri No", tstoken.getTstInfo().getSerialNumber()
            .toString()));
      properties.add(new C_Pair<String, String>("TSTInfo Üretim Zamanı", tstoken.getTstInfo().getGenTime()
            .toString()));

      // Optional fields are listed only when present, so a token with no accuracy, ordering,
      // nonce, TSA or extensions shows just the inherited pairs plus the four above.
      if (tstoken.getTstInfo().getAccuracy() != null) {
         properties.add(new C_Pair<String, String>("TSTInfo Doğruluk(Accuracy)", tstoken.getTstInfo()
               .getAccuracy().toString()));
      }
      if (tstoken.getTstInfo().getOrdering() != null) {
         properties.add(new C_Pair<String, String>("TSTInfo Sıralama(Ordering)", tstoken.getTstInfo()
               .getOrdering().toString()));
      }
      if (tstoken.getTstInfo().getNonce() != null) {
         properties.add(new C_Pair<String, String>("TSTInfo Nonce", tstoken.getTstInfo().getNonce().toString()));
      }
      if (tstoken.getTstInfo().getTsa() != null) {
         properties.add(new C_Pair<String, String>("TSTInfo Zaman Damgası Sağlayıcısı", tstoken.getTstInfo()
               .getTsa().getNameString()));
      }
      if (tstoken.getTstInfo().getExtensions() != null) {
         properties.add(new C_Pair<String, String>("TSTInfo Eklentiler", tstoken.getTstInfo().getExtensions()
               .toString()));
      }

      return properties;
   }

   public String toString() {
      return T_Attribute.getAttrName(tstoken.getTimeStampID());
   }

}
