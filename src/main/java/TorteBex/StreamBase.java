package TorteBex;

/**
 * The root of the stream adapters; it holds nothing of its own, and StreamAdapter is its plain form.
 */
public class StreamBase {
}
