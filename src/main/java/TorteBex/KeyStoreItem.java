package TorteBex;

/** An entry of a key store (the key-store interfaces pass it; nothing implements them here). */
public class KeyStoreItem {
}
