package TorteBex;

/** Authentication settings a component hands to its clients; none are read by them yet. */
public class AuthenticatorSettings {
}
