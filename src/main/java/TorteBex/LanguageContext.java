package TorteBex;

/**
 * Adds nothing to LanguageService; it only gives the same service a second type name.
 */
public interface LanguageContext extends LanguageService {
}
