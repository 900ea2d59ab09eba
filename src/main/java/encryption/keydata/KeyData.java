/*
 * Declares an XMLBeans element that holds the settings of one encrypted key: the salt and its
 * size, key bits, block size, cipher algorithm and chaining mode, hash algorithm and hash size,
 * spin count, the encrypted key, a hash value and a verifier. Every property is declared as a
 * getter and setter pair over an XmlObject.
 */
package encryption.keydata;

import com.microsoft.schemas.office.x2006.encryption.STCipherAlgorithm;
import com.microsoft.schemas.office.x2006.encryption.STCipherChaining;
import com.microsoft.schemas.office.x2006.encryption.STHashAlgorithm;

public interface KeyData
  extends org.apache.xmlbeans.XmlObject
{
  public abstract byte[] getSalt();

  public abstract void setSalt( byte[] salt );

  public abstract byte[] getHashValue();

  public abstract byte[] getEncryptedKey();

  public abstract int getSaltSize();

  public abstract void setSaltSize( int saltSize );

  public abstract void setKeyBits( int keyBits );

  public abstract int getKeyBits();

  public abstract void setEncryptedKey( byte[] encryptedKey );

  public abstract void setBlockSize( int blockSize );

  /**
   * The chaining, cipher and hash setters take the enum types of the office 2006 encryption
   * schema, so only values defined there can be stored.
   */
  public abstract void setCipherChaining( STCipherChaining.Enum cipherChaining );

  public abstract STCipherAlgorithm.Enum getCipherAlgorithm();

  public abstract void setHashValue( byte[] hashValue );

  public abstract void setCipherAlgorithm( STCipherAlgorithm.Enum cipherAlgorithm );

  public byte[] getVerifier();

  public void setVerifier( byte[] verifier );

  /**
   * Spin count is a long, so counts beyond the int range can be held.
   */
  public abstract long getSpinCount();

  public abstract void setHashAlgorithm( STHashAlgorithm.Enum hashAlgorithm );

  public abstract int getBlockSize();

  public abstract int getHashSize();

  public abstract void setSpinCount( long spinCount );

  public abstract STCipherChaining.Enum getCipherChaining();

  public abstract STHashAlgorithm.Enum getHashAlgorithm();

  public abstract void setHashSize( int hashSize );
}
