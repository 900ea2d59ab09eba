/*
 * Declares an XMLBeans element holding a salt, an encrypted verifier and the encrypted hash of
 * that verifier, each as raw bytes.
 */
package encryption.verifier;

public interface EncryptionVerifier
  extends org.apache.xmlbeans.XmlObject
{
  public abstract byte[] getSalt();

  public abstract byte[] getEncryptedVerifier();

  public abstract void setSalt( byte[] salt );

  public abstract byte[] getEncryptedVerifierHash();

  public abstract void setEncryptedVerifier( byte[] encryptedVerifier );

  public abstract void setEncryptedVerifierHash( byte[] encryptedVerifierHash );
}
