/*
 * A pair of two arbitrary objects, built by passing both to the BasePair constructor.
 */
package TorteBex;

public class ObjectPair extends BasePair {

  public ObjectPair(Object first, Object second) {
    super(first, second);
  }

}
