/*
 * Computes SHA-224 by reusing the SHA-256 digest with a 224-bit output size and its own starting
 * state.
 */
package TorteBex;

public class Sha224Digest extends Sha256Digest
{
    /**
     * digestBits is set before initState runs. Any exception from initState is swallowed.
     */
    public Sha224Digest() {
        super.digestBits = 224;
        try {
            initState();
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // The copy starts fresh and then receives this digest's current state through copyStateTo.
        Sha224Digest clone = new Sha224Digest();
        copyStateTo(clone);
        return clone;
    }

    // SHA-224 initial hash values
    @Override
    public void initState() throws CryptoException
    {
        // The base reset runs first, then all eight state words are overwritten.
        super.initState();
        this.state[0] = -1056596264;
        this.state[1] = 914150663;
        this.state[2] = 812702999;
        this.state[3] = -150054599;
        this.state[4] = -4191439;
        this.state[5] = 1750603025;
        this.state[6] = 1694076839;
        this.state[7] = -1090891868;
    }
}
