package TorteBex;

/**
 * Declares no members of its own and behaves exactly as OidDecoder.
 */
class DefaultOidDecoder extends OidDecoder
{
}
