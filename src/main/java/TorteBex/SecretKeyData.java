package TorteBex;

/** A secret key held in a key store (the key-store interfaces pass it; nothing implements them here). */
public class SecretKeyData {
}
