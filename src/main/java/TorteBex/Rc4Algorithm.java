package TorteBex;

/** RC4 (ARCFOUR): BlockCipherSpec under the provider's name. */
public class Rc4Algorithm extends BlockCipherSpec {
}
