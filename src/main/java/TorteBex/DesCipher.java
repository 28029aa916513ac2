package TorteBex;

/**
 * Block cipher with 8-byte blocks whose 32-word expanded key is built once in the constructor.
 */
class DesCipher extends BlockCipherBase
{
    /**
     * The expanded key.
     */
    private int[] expandedKey = new int[32];

    /**
     * Constructor
     *
     * @param  byteKey        the key
     * @param  initialValue   the initial vector
     * @param  mode           the block mode
     * @param  options        the padding option
     */
    DesCipher(byte[] byteKey, byte[] initialValue, int mode, int options)
    {
        super(initialValue, 8, 8, mode, options);

        // Reads exactly 8 bytes from offset 0. Further bytes are ignored, and a key shorter than 8
        // bytes throws ArrayIndexOutOfBoundsException.
        DesCore.expandKey(byteKey, 0, expandedKey);

        // Marks the key and cipher as set up, so blocks can be transformed straight away.
        keySet = true;
        ready = true;
    }

    @Override
    protected void transformBlock() throws Exception
    {
        // Modes 3 and 4 decrypt; every other mode encrypts.
        if (mode == ECB_DECRYPT || mode == CBC_DECRYPT)
        {
            // Encryption and decryption use the same expanded key.
            DesCore.decryptBlock(block, expandedKey);
        }
        else
        {
            DesCore.encryptBlock(block, expandedKey);
        }
    }
}
