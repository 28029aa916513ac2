/*
 * Declares an HMAC type that adds no members to HmacBase.
 */
package TorteBex;

public class HmacSha224Engine extends HmacBase
{
}
