package TorteBex;

/**
 * Block cipher with 8-byte blocks whose 32-word expanded key is built once in the constructor.
 */
class DesCipher extends BlockCipherBase
{
    /**
     * The expanded key.
     */
    private int[] f_mac2   = new int[32];

    /**
     * Constructor
     *
     * @param  byteKey        the key
     * @param  initialValue   the initial vector
     * @param  ivOffset       the initial vector offset
     * @param  ivLength       the initial vector length
     */
    DesCipher(byte[] byteKey, byte[] initialValue, int ivOffset, int ivLength)
    {
        super(initialValue, 8, 8, ivOffset, ivLength);

        DesCore.expandKey(byteKey, 0, f_mac2);

        // Marks the key and cipher as set up, so blocks can be transformed straight away.
        keySet = true;
        ready = true;
    }

    @Override
    protected void transformBlock() throws Exception
    {
        int function      = mode;

        // Modes 3 and 4 decrypt; every other mode encrypts.
        if (function == 4 || function == 3)
        {
            DesCore.decryptBlock(block, f_mac2);
        }
        else
        {
            DesCore.encryptBlock(block, f_mac2);
        }
    }
}
