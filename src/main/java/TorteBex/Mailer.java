package TorteBex;

/**
 * A component that sends mail; MailAddressUtil mixes its identity into the ids it makes.
 */
public interface Mailer {
}
