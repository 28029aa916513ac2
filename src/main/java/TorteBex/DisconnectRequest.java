package TorteBex;

/**
 * Asks a connected component to close its connection.
 */
public class DisconnectRequest {
}
