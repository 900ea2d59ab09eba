/*
 * Declares an XMLBeans element whose only exposed operation sets its signature identifier.
 */
package signature.info;

public interface SignatureInfoType extends org.apache.xmlbeans.XmlObject
{
    void setSignatureId(java.lang.String signatureId);

}
