package TorteBex;

/** StringUtil under the name the random generator compares names with. */
class StringCompare extends StringUtil {
}
