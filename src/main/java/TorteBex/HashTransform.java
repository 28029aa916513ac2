package TorteBex;

/** SHA-1 as the zip decryption header hashes with it. */
class HashTransform extends Sha1Hash {
}
