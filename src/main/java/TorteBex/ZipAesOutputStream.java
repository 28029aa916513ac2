package TorteBex;

import java.io.IOException;

/**
 * Implementation of an output stream that can be used to layer AES encryption on top of another output
 * stream
 */
class ZipAesOutputStream implements ZipOutput
{
	public static final int BLOCK_SIZE = 16;

	ZipOutput out = null;
	byte[] encryptionKey = null;
	byte[] authKey = null;
	byte[] salt = null;
	byte[] passwordVerifier = null;
	AesCtrCipher aesCipher = null;
	MacTransform macEngine = null;
	/**
	 * This counts only the salt, the verifier and the 10-byte auth code; the ciphertext is not
	 * counted.
	 */
	int bytesWritten = 0;
	boolean finished = false;
	/**
	 * This holds a partial block of fewer than 16 bytes between calls, so the counter stays
	 * aligned to whole blocks.
	 */
	byte[] blockBuffer = new byte[BLOCK_SIZE];
	int bufferedCount = 0;

	/**
	 * Initializes the password derived keys.
	 *
	 * @param keyStrength The key strength.
	 * @param passwordBytes The password.
	 * @param keyDeriver The key deriver.
	 */
	private void initialize(int keyStrength, byte[] passwordBytes, KeyDeriver keyDeriver) throws Exception
	{
		keyDeriver.deriveKeysWithRandomSalt(passwordBytes, new KeyStrength(keyStrength));

		// get the stuff we need
		salt = keyDeriver.getCachedSalt();
		encryptionKey = keyDeriver.getEncryptionKey();
		authKey = keyDeriver.getAuthenticationKey();
		passwordVerifier = keyDeriver.getPasswordVerifier();
		try
		{
			aesCipher = new AesCtrCipher(encryptionKey);
			macEngine = new MacTransform(authKey);
			macEngine.initialize();
		}
		catch(Exception ex)
		{
			throw new IOException(AsnException.toMessage(ex));
		}
	}

	/**
	 * Constructor.
	 *
	 * @param out The output.
	 * @param keyStrength The key strength.
	 * @param passwordBytes The password.
	 * @param keyDeriver The key deriver.
	 */
	public ZipAesOutputStream(ZipOutput out, int keyStrength, byte[] passwordBytes, KeyDeriver keyDeriver) throws IOException
	{
		this.out = out;

		try
		{
			// initialize the keys
			initialize(keyStrength, passwordBytes, keyDeriver);
		}
		catch(Exception ex)
		{
			throw new IOException(AsnException.toMessage(ex));
		}

		// write salt and password verifier
		out.writeBytes(salt, 0, salt.length);
		out.writeBytes(passwordVerifier, 0, passwordVerifier.length);
		bytesWritten += (salt.length + passwordVerifier.length);
	}

	/**
	 * Gets the number of bytes written to the stream.
	 *
	 * @return The number of bytes written to the stream.
	 */
	public int getBytesWritten()
	{
		// return bytes written
		return bytesWritten;
	}

	/**
	 * Sets if flush is allowed or not.
	 *
	 * @param pending Whether flush is allowed or not.
	 */
	public void setFlushPending(boolean pending)
	{
	}

	/**
	 * Writes a sequence of bytes.
	 *
	 * @param b The buffer to read the bytes from.
	 * @param off The offset in the buffer to read from.
	 * @param len The number of bytes to read from the buffer.
	 */
	public void writeBytes(byte[] b, int off, int len) throws IOException
	{
		if(finished)
		{
			throw new IOException("Zip AES output was already finished.");
		}

		byte[] encrypted;
		int blockLen;
		int consume;

		try
		{
			// add any buffered data, this data will always be incomplete
			if(bufferedCount > 0)
			{
				// The buffer is topped up to a full block first; this keeps the counter-mode
				// keystream continuous across calls.
				consume = BLOCK_SIZE - bufferedCount;
				if(len < consume)
				{
					consume = len;
				}
				System.arraycopy(b, off, blockBuffer, bufferedCount, consume);
				bufferedCount += consume;
				if(bufferedCount == BLOCK_SIZE)
				{
					// filled up the buffer, encrypt and write
					aesCipher.process(blockBuffer);
					encrypted = new byte[blockBuffer.length];
					// The MAC runs over the ciphertext, because process has already encrypted
					// blockBuffer in place.
					macEngine.transformBlock(blockBuffer, 0, blockBuffer.length, encrypted, 0);
					out.writeBytes(blockBuffer, 0, BLOCK_SIZE);
					bufferedCount = 0;
				}

				// adjust offset and length
				off += consume;
				len -= consume;
			}

			// now handle the rest
			if(len > 0)
			{
				// Only whole 16-byte blocks are encrypted now. For example, len 37 encrypts 32
				// bytes and buffers 5.
				blockLen = len - (len % BLOCK_SIZE);

				if(blockLen > 0)
				{
					encrypted = StringUtil.subArray(b, off, blockLen);
					aesCipher.process(encrypted);
					macEngine.transformBlock(encrypted, 0, encrypted.length, encrypted, 0);
					out.writeBytes(encrypted, 0, encrypted.length);
				}

				// copy the rest into buffer
				System.arraycopy(b, off + blockLen, blockBuffer, 0, len % BLOCK_SIZE);
				bufferedCount = (len % BLOCK_SIZE);
			}
		}
		catch(Exception ex)
		{
			throw new IOException(AsnException.toMessage(ex));
		}
	}

	/**
	 * Writes a byte.
	 *
	 * @param value The byte to write.
	 */
	public void writeByte(int value) throws IOException
	{
		byte[] myByte = new byte[1];
		myByte[0] = (byte)value;
		writeBytes(myByte, 0, 1);
	}

	/**
	 * Finishes writing to the stream.
	 *
	 * @return The underlying stream to continue writing to.
	 */
	public ZipOutput finishStream() throws IOException
	{
		if(!finished)
		{
			writeAuthCode();
		}
		return out;
	}

	/**
	 * Writes the auth code.
	 */
	private void writeAuthCode() throws IOException
	{
		try
		{
			// encrypt the remaining stuff
			if(bufferedCount > 0)
			{
				// encrypt final buffer
				aesCipher.process(blockBuffer);

				// hmac it
				macEngine.transformBlock(blockBuffer, 0, bufferedCount, blockBuffer, 0);

				// write final block
				out.writeBytes(blockBuffer, 0, bufferedCount);
			}

			// get the auth code
			macEngine.transformFinalBlock(SharedConstants.EMPTY_BYTES, 0, 0);
			byte[] authCode = CryptoUtil.getHash(macEngine);
			// Only the first 10 bytes of the MAC are written as the authentication code.
			out.writeBytes(authCode, 0, 10);
			bytesWritten += 10;
			finished = true;
		}
		catch(Exception ex)
		{
			throw new IOException(AsnException.toMessage(ex));
		}
	}

	/**
	 * Finishes writing.
	 */
	public void finish() throws IOException
	{
		// Calling finish twice throws, while calling finishStream again just returns the
		// underlying output.
		if(!finished)
		{
			// authenticate
			writeAuthCode();
		}
		else
		{
			throw new IOException("Zip AES output was already finished.");
		}
	}

	/**
	 * Flushes the stream.
	 */
	public void flush() throws IOException
	{
		out.flush();
	}

	/**
	 * Sets a zip entry comment.
	 *
	 * @param comment The comment to set.
	 */
	public void setComment(String comment) throws IOException
	{
		throw new IOException("Not supported.");
	}

	/**
	 * Determines if the entry is valid.
	 *
	 * @param entry The entry.
	 *
	 * @return True if the entry is valid, false if not.
	 */
	public boolean isEntryValid(String entry) throws IOException
	{
		throw new IOException("Not supported.");
	}

	/**
	 * Closes the output.
	 */
	public void closeOutput() throws IOException
	{
		throw new IOException("Not supported.");
	}

	/**
	 * Determines if this output stream is seekable.
	 */
	public boolean isSeekable()
	{
		return false;
	}
}
