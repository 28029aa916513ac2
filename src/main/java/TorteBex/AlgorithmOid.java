package TorteBex;

/**
 * The object identifier that starts an algorithm identifier; scan reads it. start and length
 * give its content, so start + length is where the element ends.
 */
class AlgorithmOid extends ObjectIdentifier {

	int scan(byte[] buffer, int offset) {
		// scan is consume under the name that AlgorithmIdentifier calls.
		return consume(buffer, offset);
	}
}
