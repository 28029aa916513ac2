/*
 * Computes MD5-based keyed hashes. The constructor gets an MD5 digest and prepares the key once,
 * and each hash call reuses both through the inherited compute.
 */
package TorteBex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HmacMd5Hasher extends KeyedDigest {
    byte[] hashKey;
    MessageDigest digest;

    HmacMd5Hasher(byte[] keyBytes) throws AsnException {
        try {
            // If MD5 is not available, the NoSuchAlgorithmException is rethrown wrapped in
            // AsnException.
            this.digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new AsnException(e);
        }
        this.hashKey = prepareKey(this.digest, keyBytes);
    }

    public byte[] hash(byte[] data) {
        return compute(this.digest, this.hashKey, data);
    }
}
