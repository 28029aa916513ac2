package TorteBex;

/** A set of credentials (certificate) a component hands to its clients; none are read by them yet. */
public class CredentialSet {
}
