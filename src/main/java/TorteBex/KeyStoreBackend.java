/*
 * Declares the contract of a key store back end. It covers storing, listing and removing entries
 * and key pairs, retrieving certificates, keys, passwords and values, sealing or encrypting data,
 * and writing typed blocks that flush pushes out.
 */
package TorteBex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

interface KeyStoreBackend {
  public void storeKeyPair(String str1, Certificate certificate, PrivateKey key, String str2, Certificate[] certArray);
  public Certificate[] getCertificateChain(String str);
  public void storeEntry(String str1, int n1, int n2, KeyStoreItem o1, SealedData b, Vector v, String str2, int n3, String str3);
  /**
   * The only method here declared to throw a checked exception.
   */
  public void handle(KeyStoreTask target) throws Exception;
  public void removeEntry(String str);
  public SealedData sealData(String str, byte[] byteArray);
  public KeyStoreItem[] listEntries(String str);
  public X509Certificate getRootCertificate();
  public int size();
  public String getPassword(String str1, String str2);
  public boolean hasEntry(String str);
  public String getEntryValue(String str);
  public PrivateKey getPrivateKey(String str1, String str2);
  public String encryptText(String str, byte[] byteArray);  
  public PublicKey decodePublicKey(String str, byte[] byteArray);
  public void writeBlock(int priority, byte[] data, String sTypeCode);
  public void flush();
  /**
   * Setter paired with getRootCertificate.
   */
  public void setRootCertificate(X509Certificate certificate);
}
