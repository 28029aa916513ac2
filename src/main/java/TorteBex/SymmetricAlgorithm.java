package TorteBex;

/** A symmetric algorithm as the crypto provider hands it out; SymmetricAlgorithmBase holds the work. */
public interface SymmetricAlgorithm {
}
