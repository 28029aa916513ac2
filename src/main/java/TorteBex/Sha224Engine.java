package TorteBex;

/**
 * Adds nothing to HmacBase, so it behaves exactly like HmacBase.
 */
public class Sha224Engine extends HmacBase
{
}
