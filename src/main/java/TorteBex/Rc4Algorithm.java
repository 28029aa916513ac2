package TorteBex;

/** RC4 (ARCFOUR): Rc4CipherSpec under the provider's name. */
public class Rc4Algorithm extends Rc4CipherSpec {
}
