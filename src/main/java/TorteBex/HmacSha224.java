package TorteBex;

/** HMAC-SHA224: Sha224Engine under the provider's name. */
public class HmacSha224 extends Sha224Engine {
}
