package TorteBex;

/**
 * A WHERE condition: a comparison, or two conditions joined by AND or OR.
 */
public abstract class Condition {
}
