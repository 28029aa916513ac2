package TorteBex;

/**
 * Gives the items of a statement's run: _connection (the connection's settings) and _query.
 */
public interface LanguageService {
	ValueItem getItem(String name);
}
