package TorteBex;

/**
 * Provides generic AES-GCM implementation.
 */

public class AesGcmCipher extends AeadCipher {
    /**
     * Creates default instance
     */

    public AesGcmCipher() {
        // Only 128-bit primary keys are accepted, while secondary keys may be 128 to 256 bits in
        // 8-bit steps.
        primarySpecs = new KeySizes[]{
                new KeySizes(128, 128, 0)
        };

        secondarySpecs = new KeySizes[]{
                new KeySizes(128, 256, 8)
        };

        // Nonces of 96 to 128 bits in 8-bit steps are allowed, but generateNonce always produces
        // 96 bits.
        nonceSpecs = new KeySizes[]{
                new KeySizes(96, 128, 8)
        };

        ivBits = 128;
        keyBits = 128;
        tagBits = 128;

        // The tag length starts at 96 bits even though tagBits was set to 128 above; a
        // CryptoException from setTagBits is ignored, so the 128-bit value stays if it fails.
        try {
            setTagBits(96);
        } catch ( CryptoException ex ) { /* ignore */}

    }

    @Override
    public void generateIv() throws CryptoException {
        // The IV length follows ivBits, so 128 bits gives 16 random bytes.
        setIv(CipherFactory.randomBytes(ivBits / 8));
    }

    @Override
    public void generateNonce() throws CryptoException {
        // Always produces 12 bytes (96 bits), the low end of nonceSpecs.
        setNonce(CipherFactory.randomBytes(12));
    }

    @Override
    public AeadOperator createEncryptor(byte[] rawKey, byte[] iv, byte[] nonce) throws CryptoException {
        return new GcmEncryptor(rawKey, iv, nonce, getTagBits());
    }

    @Override
    public AeadOperator createDecryptor(byte[] rawKey, byte[] iv, byte[] nonce, byte[] tag) throws CryptoException {
        // The decryptor takes the expected tag from the caller instead of a tag length; its length
        // (4 to 16 bytes) decides how many tag bytes are compared.
        return new GcmDecryptor(rawKey, iv, nonce, tag);
    }


    class GcmDecryptor extends BlockDecryptionBase implements AeadOperator {

        /**
         * GCM cipher state
         */

        private GcmState state = new GcmState();


        /**
         * IV, hashed as the additional authenticated data
         */

        private byte[] aad = null;


        /**
         * Nonce
         */

        private byte[] nonce = null;


        /**
         * Tag to verify
         */

        private byte[] tag = null;


        /**
         * Creates the decryptor instance
         *
         * @param rawKey key
         * @param iv     initialization data
         * @param nonce  sequence number
         * @param tag    authentication tag
         * @throws CryptoException if invalid parameters are passed
         */

        GcmDecryptor(byte[] rawKey, byte[] iv, byte[] nonce, byte[] tag) throws CryptoException {

            // Blocks are 16 bytes in and out, matching the AES block size.
            super(iv, 16, 16, 1, 1);

            aeadMode = true;
            streamMode = true;
            skipPadding = true;

            state.roundKeys = new int[64];
            this.aad = iv;
            this.nonce = nonce;
            this.tag = tag;

            // The schedule fills the 64-entry roundKeys array and returns the round count the
            // engine uses.
            state.rounds = GcmKeySchedule.expandKey(
                    rawKey,
                    state.roundKeys,
                    new int[64]
            );
        }


        /**
         * Transforms block of data
         *
         * @throws Exception on invalid state
         */

        @Override
        protected void transformBlock() throws Exception {
            buffer = processBlock(buffer);
        }


        /**
         * Processes block of data
         *
         * @param data data to process
         * @return processed data
         * @throws Exception on invalid input data
         */

        protected byte[] processBlock(byte[] data) throws Exception {

            // Initialize if necessary

            if ( state.phase != 2 ) {
                // The engine is reset with IV and nonce whenever it is not in phase 2, so the
                // first call sets it up and later calls carry on the same stream.
                GcmEngine.init(state);
                GcmEngine.setAad(state, aad);
                GcmEngine.setNonce(state, nonce);
            }

            // Do process

            byte[] plain = new byte[data.length];
            // Argument order is (input, output) reversed from the encryptor: ciphertext goes in
            // and plaintext comes out, with false selecting decryption.
            GcmEngine.process(state, plain, data, false);
            return plain;
        }


        /**
         * Performs decryption verification
         *
         * @param cipher cipher to decrypt
         * @param off    offset
         * @param len    length
         * @return plain text
         * @throws Exception on invalid input data or authentication error
         */

        protected byte[] decryptVerified(byte[] cipher, int off, int len) throws Exception {

            // Check arguments

            if ( (off + len) > cipher.length )
                throw new Exception("Offset and length combination goes beyond bounds of array.");

            // A tag shorter than 32 bits or longer than 128 is rejected, as setTagBits does, so a
            // short comparison cannot pass verification.
            if ( tag.length < 4 || tag.length > 16 )
                throw new SpreadsheetException("Tag must be 4 to 16 bytes long.");

            // Do process

            byte[] data = new byte[len];
            System.arraycopy(cipher, off, data, 0, len);
            byte[] plain = processBlock(data);
            byte[] t = new byte[tag.length];
            // The tag must be computed after the final data has been processed, or it will not
            // cover the whole message.
            GcmEngine.computeTag(state, t);

            // All tag.length bytes are compared in constant time.
            if ( !java.security.MessageDigest.isEqual(t, tag) )
                throw new SpreadsheetException(2001, "Failed to decrypt: invalid cipher/tag.");

            return plain;
        }


        /**
         * Decrypts block of data
         *
         * @param input  input buffer
         * @param off    input offset
         * @param length input length
         * @return decrypted data
         * @throws Exception on invalid data
         */

        @Override
        public byte[] transformFinal(byte[] input, int off, int length) throws Exception {
            // Final input is decrypted and then verified against the tag given to the constructor.
            return decryptVerified(input, off, length);
        }


        /**
         * Gets authentication tag
         *
         * @return authentication tag
         */

        public byte[] getTag() {
            return tag;
        }
    }


    class GcmEncryptor extends BlockEncryptionBase implements AeadOperator {

        /**
         * GCM cipher state
         */

        private GcmState state = new GcmState();


        /**
         * IV, hashed as the additional authenticated data
         */

        private byte[] aad = null;


        /**
         * Nonce
         */

        private byte[] nonce = null;


        /**
         * Tag
         */

        private byte[] tag = null;


        /**
         * Size of tag in bits
         */

        private int tagBits = 96;


        /**
         * Creates the encryptor instance
         *
         * @param rawKey  key
         * @param iv      initialization data (IV)
         * @param nonce   sequence number
         * @param tagBits tag size in bits
         * @throws CryptoException if invalid input data is provided
         */

        GcmEncryptor(byte[] rawKey, byte[] iv, byte[] nonce, int tagBits) throws CryptoException {

            // Uses the same 16/16 block shape as the decryptor so both sides split data the same
            // way.
            super(iv, 16, 16, 1, 1);

            aeadMode = true;
            streamMode = true;
            skipPadding = true;

            state.roundKeys = new int[64];
            this.aad = iv;
            this.nonce = nonce;
            // The tag is sized in whole bytes; for example, 96 bits gives 12 bytes.
            tag = new byte[tagBits / 8];
            this.tagBits = tagBits;

            state.rounds = GcmKeySchedule.expandKey(
                    rawKey,
                    state.roundKeys,
                    new int[64]
            );
        }


        /**
         * Transforms block of data
         *
         * @throws Exception on invalid input
         */

        @Override
        protected void transformBlock() throws Exception {
            buffer = processBlock(buffer);
        }


        /**
         * Processes block of data
         *
         * @param data data to process
         * @return processed data
         * @throws Exception on invalid input data
         */

        protected byte[] processBlock(byte[] data) throws Exception {

            // Initialize if necessary

            if ( state.phase != 2 ) {
                GcmEngine.init(state);
                GcmEngine.setAad(state, aad);
                GcmEngine.setNonce(state, nonce);
            }

            byte[] cipher = new byte[data.length];
            // Plaintext goes in and ciphertext comes out; true selects encryption.
            GcmEngine.process(state, data, cipher, true);
            return cipher;
        }


        /**
         * Performs encryption
         *
         * @param plain plain text
         * @param off   offset
         * @param len   length
         * @return cipher
         * @throws Exception on invalid input data
         */

        protected byte[] encryptWithTag(byte[] plain, int off, int len) throws Exception {

            // Check arguments

            if ( (off + len) > plain.length )
                throw new Exception("Offset and length combination goes beyond bounds of array.");

            // Process

            byte[] result = new byte[len];
            byte[] data = new byte[len];
            System.arraycopy(plain, off, data, 0, len);
            byte[] cipher = processBlock(data);
            // The tag length comes from the constructor's tagBits, not from the outer cipher,
            // which may have changed since.
            byte[] t = new byte[tagBits / 8];
            GcmEngine.computeTag(state, t);
            // The computed tag is kept in state.tag, which getTag returns; the tag field is not
            // updated here.
            state.tag = t;
            return cipher;
        }


        /**
         * Encrypts block of data
         *
         * @param input  input buffer
         * @param off    input offset
         * @param length input length
         * @return encrypted data
         * @throws Exception on invalid data
         */

        @Override
        public byte[] transformFinal(byte[] input, int off, int length) throws Exception {
            return encryptWithTag(input, off, length);
        }


        /**
         * Gets authentication tag
         *
         * @return authentication tag
         */

        public byte[] getTag() {
            // Returns null until transformFinal has run.
            return state.tag;
        }
    }

}
