/*
 * Supplies a set of option strings and says whether choosing one is required.
 */
package TorteBex;

public interface ChoiceSource {
   String[] getOptions();

   boolean isRequired();
}
