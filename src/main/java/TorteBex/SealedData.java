package TorteBex;

/** Data sealed by a key store (the key-store interfaces pass it; nothing implements them here). */
public class SealedData {
}
