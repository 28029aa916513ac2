package TorteBex;

/**
 * Declares no members of its own and behaves exactly as ObjectIdentifier.
 */
class DefaultOidDecoder extends ObjectIdentifier
{
}
