package TorteBex;

import java.util.Enumeration;

/**
 * An enumeration of objects.
 */
public interface ObjectEnumeration extends Enumeration {
}
