package TorteBex;

/**
 * A formatter applied to an attribute value, as in [attr | name(args)].
 */
public interface AttributeFormatter extends Formatter {
}
