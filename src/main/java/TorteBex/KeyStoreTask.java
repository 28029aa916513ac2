package TorteBex;

/** A task handed to a key store (the key-store interfaces pass it; nothing implements them here). */
public class KeyStoreTask {
}
