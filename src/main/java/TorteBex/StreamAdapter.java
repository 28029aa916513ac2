package TorteBex;

/**
 * Adds nothing to StreamBase, so it behaves exactly like StreamBase.
 */
public class StreamAdapter extends StreamBase
{
}
