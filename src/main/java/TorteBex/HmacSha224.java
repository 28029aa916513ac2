package TorteBex;

/** HMAC-SHA224: HmacSha224Engine under the provider's name. */
public class HmacSha224 extends HmacSha224Engine {
}
