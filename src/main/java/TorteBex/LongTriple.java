/*
 * Mutable holder for three long values in public fields, with no behavior.
 */
package TorteBex;

class LongTriple {
    public long first;
    public long second;
    public long third;
}
