package TorteBex;

/**
 * Triple of values of possibly different types.
 */

public interface ValueTriple {

    /**
     * Returns the first value.
     */

    Object getFirst();


    /**
     * Returns the second value.
     */

    Object getSecond();


    /**
     * Returns the third value.
     */

    Object getThird();
}
