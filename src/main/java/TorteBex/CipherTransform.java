package TorteBex;

/** Any transform an algorithm object creates: block transforms and AEAD operators. */
public interface CipherTransform {
}
