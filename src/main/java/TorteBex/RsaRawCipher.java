package TorteBex;

import java.math.BigInteger;

/**
 * Raw RSA encryption and decryption with PKCS #1 v1.5 block formatting.
 */
public class RsaRawCipher
{

    public static byte[] decrypt(byte[] input, byte[] modBytes, byte[] expBytes) throws AsnException {

        return decryptRaw(input ,new BigInteger(1, modBytes), new BigInteger(1, expBytes));
    }

    private static byte[] decryptRaw(byte[] input, BigInteger modulus, BigInteger exponent) throws AsnException {


        int cbMod = (modulus.bitLength() + 7)/8;
        BigInteger bigInput = new BigInteger(1, input);
        // The input must be below the modulus, or the result would not match the original block.
        if (bigInput.compareTo(modulus) != -1 ) throw new AsnException(220, "RSA Error: Encrypted data is greater than modulus.");
        byte[] result = bigInput.modPow(exponent, modulus).toByteArray();
        int i = 1;
        // toByteArray drops the leading zero of a well-formed block, so a cbMod - 1 length means
        // the block starts with its type byte.
        if (result.length != cbMod - 1)
        {
            // For any other length the raw result is returned unchanged unless it is too long to
            // hold eight bytes of padding.
            if (result.length > cbMod - 11) {

                String errMsg = "RSA Error: Inadequate amount of padding in encrypted message.";
                if (result[0] > 2)
                    errMsg = "RSA Error: cipher text may not have been created using the public key corresponding to the specified private key data.";
                throw new AsnException(220, errMsg);
            }
            return result;
        }
        else
        {
            if (result[0] > (byte)2)
                throw new AsnException(220, "RSA Error: Incorrect encryption-block formatting.");
        }
        while(i < result.length && result[i] != 0)
            i++;
        // The zero separator must come after at least eight padding bytes, at index 9 or later.
        if (i < 9)
            throw new AsnException(220, "RSA Error: Inadequate amount of padding in encrypted message.");
        if (i == result.length )
            throw new AsnException(220, "RSA Error: No delimiter between padding and encrypted data found.");
        byte[] output = new byte[result.length - i - 1];
        System.arraycopy(result, i + 1, output, 0, output.length);
        return output;
    }

    public static byte[] encrypt(byte[] input, byte[] modBytes, byte[] expBytes, boolean usePrivate) throws AsnException {
        return encryptRaw(input, new BigInteger(1, modBytes), new BigInteger(1, expBytes), usePrivate);
    }

    private static byte[] encryptRaw(byte[] data, BigInteger modulus, BigInteger exponent, boolean usePrivate) throws AsnException {
        RandomSource rnd = null;
        // The block size in bytes:
        // Divide the modulus bit-length by 8, rounding up to include high bytes
        int cbMod = (modulus.bitLength() + 7) / 8;
        // Three bytes go to 00, the block type and the 00 separator; a 128-byte modulus with 20
        // bytes of data leaves 105 padding bytes.
        int padding = cbMod - 3 - data.length;

        if (padding < 8) throw new AsnException(220, "Cannot apply RSA encryption: data is too long.");
        byte[] pad = new byte[cbMod];
        pad[0] = 0;
        if (usePrivate) {
            // Block type 1: padding of 0xFF bytes
            pad[1] = 1;
            for (int i = 0; i < padding; i++) {
                pad[2 + i] = (byte) 0xFF;
            }
        } else {
            pad[1] = 2; // Block type 2: random non-zero padding
            rnd = new RandomSource();
            for (int i = 0; i < padding; i++)
                pad[2 + i] = (byte) (1 + rnd.nextInt(255));
        }
        pad[2 + padding] = 0;
        System.arraycopy(data, 0, pad, 3 + padding, data.length);
        byte[] output = new BigInteger(1, pad).modPow(exponent, modulus).toByteArray();

        // Drops the sign byte that toByteArray adds when the top bit is set, and left-pads a short
        // result back to cbMod.
        if (output.length == cbMod + 1) {
            if (output[0] == 0) {
                byte[] result = new byte[output.length - 1];
                System.arraycopy(output, 1, result, 0, result.length);
                output = result;
            }
        } else if (output.length < cbMod) {
            byte[] result = new byte[cbMod];
            for (int i = 0; i < cbMod - output.length; i++) result[i] = 0;
            System.arraycopy(output, 0, result, cbMod - output.length, output.length);
            output = result;
        } else if (output.length > cbMod) {
            throw new AsnException(220, "Length mismatch!");
        }
        return output;
    }
}
