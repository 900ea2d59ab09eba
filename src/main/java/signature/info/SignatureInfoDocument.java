/*
 * Declares an XMLBeans document that holds one SignatureInfo element. Its schema type is resolved
 * once, from a type system loaded through this interface's class loader, and Factory creates empty
 * instances of it.
 */
package signature.info;

import org.apache.poi.POIXMLTypeLoader;

public interface SignatureInfoDocument extends org.apache.xmlbeans.XmlObject
{
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(SignatureInfoDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s8C3F193EE11A2F798ACF65489B9E6078").resolveHandle("signatureinfov14a6bdoctype");

    SignatureInfoType getSignatureInfo();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Passes null options to POIXMLTypeLoader and casts the new XmlObject to this interface.
         */
        public static signature.info.SignatureInfoDocument newInstance() {
          return (signature.info.SignatureInfoDocument) POIXMLTypeLoader.newInstance( signature.info.SignatureInfoDocument.type, null );
        }

    }
}
