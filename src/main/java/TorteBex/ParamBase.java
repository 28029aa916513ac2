package TorteBex;

/**
 * Base of the named parameters.
 */
public class ParamBase {
}
