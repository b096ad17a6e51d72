package tr.com.cs.signer.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;

/**
 * Nesneleri XStream ile XML'e çevirir. Adında "PrivateKey" geçen tipler
 * toString() değerleri ile yazılır.
 */
public class Serializer {
    private static XStream xStream = new XStream();

    static {
        xStream.registerConverter(new SingleValueConverter() {
            @Override
            public boolean canConvert(Class type) {
                return type.getName().contains("PrivateKey");
            }

            @Override
            public Object fromString(String str) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public String toString(Object obj) {
                return obj.toString();
            }
        });
    }

    public static String serializeToXml(Object o) {
        try {
            return xStream.toXML(o);
        } catch (RuntimeException e) {
            // Java 17'de XStream JDK guvenlik nesnelerine (Signature, Provider) erisemez;
            // o zaman nesnenin kendi metni yazilir.
            return String.valueOf(o);
        }
    }
}
