package TorteBex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents an input stream where you can read the and the decrypted data is returned.
 *
 * Do not support mark() operations. 
 */
public class DecryptingInputStream extends InputStream
{
	private InputStream source;	
	private CipherAlgorithm cipher = null;
	private CryptoTransform cipherMode = null;
	private long totalLength = 0;
	private int bufferLength = 0;
	private int bufferPosition = 0;
	private int bytesRead = 0;
	private byte[] buffer = null;

	/**
	 * Constructor.
	 *
	 * @param source The input stream where the encrypted data is read.
	 * @param secretKey The key used to used for decryption.
	 * @param totalLength The total number of encrypted bytes that will read via this stream, including
	 * all headers.
	 */
	public DecryptingInputStream(InputStream source, byte[] secretKey, long totalLength) throws IOException, AsnException
	{
		try
		{
			this.source = source;
			this.totalLength = totalLength;

			// read the IV
			int ivLength = readUnsignedShort();
			// The IV length comes from the stream as a 16-bit little-endian value, so it can be
			// anywhere from 0 to 65535.
			byte[] iv = new byte[ivLength];
			// The header parts are read whole, however few bytes the source gives in one call.
			source.readNBytes(iv, 0, iv.length);

			// read one value, not sure what this is
			int ignored = readUnsignedInt();

			// this is very inconvenient -- we do not know ahead of time the total length
			// of all encrypted data -- so modify the length by subtracting all the parts that
			// we now know are part of the header.
			this.totalLength -= (6 + ivLength + ignored);

			// read 2, not sure what this is
			ignored = readUnsignedShort();

			// read 2, not sure what this is
			ignored = readUnsignedShort();

			// read the key length
			int keyLength = readUnsignedShort();

			// only the flagged format is supported
			if((readUnsignedShort() & 1) != 1)
			{
				throw new AsnException(702, "Not implemented.");
			}

			// read key block length
			int keyBlockLength = readUnsignedShort();
			byte[] keyBlock = new byte[keyBlockLength];
			source.readNBytes(keyBlock, 0, keyBlock.length);
			
			// read 4, not sure what this is
			byte[] ignored2 = new byte[4];
			source.readNBytes(ignored2, 0, ignored2.length);
			
			// read final block length
			int dataBlockLength = readUnsignedShort();
			byte[] dataBlock = new byte[dataBlockLength];
			source.readNBytes(dataBlock, 0, dataBlock.length);

			// Both the key-encryption key and the data key are used with AES, and each is built
			// from a single secret-key hash.
			this.cipher = CryptoUtil.createCipher("aes");
			
			// decrypt KEK block
			CryptoUtil.setMode(cipher, 1);
			HashTransform hmac = new HashTransform();
			hmac.initialize();
			hmac.transformFinalBlock(secretKey, 0, secretKey.length);
			byte[] hmacOut = computeHmac(hmac.getHash());
			// keyLength is given in bits, so 256 gives a 32-byte key taken from the front of the
			// derived bytes.
			byte[] kekKey = StringUtil.subArray(hmacOut, 0, keyLength / 8);
			cipherMode = this.cipher.createDecryptor(kekKey, iv);
			byte[] keyBlockOut = cipherMode.transformFinalBlock(keyBlock, 0, keyBlock.length);

			// decrypt MEK block
			hmac.initialize();
			hmac.transformBlock(iv, 0, iv.length, iv, 0);
			// The whole decrypted random data goes into this hash (the decryptor has removed its padding).
			hmac.transformFinalBlock(keyBlockOut, 0, keyBlockOut.length);
			hmacOut = computeHmac(hmac.getHash());
			byte[] mekKey = StringUtil.subArray(hmacOut, 0, keyLength / 8);
			cipherMode = this.cipher.createDecryptor(mekKey, iv);
			// The check data decrypts with the data key to random bytes followed by their CRC-32;
			// a wrong password fails here. The file data goes on in the same CBC stream.
			cipherMode.transformBlock(dataBlock, 0, dataBlock.length, dataBlock, 0);
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update(dataBlock, 0, dataBlock.length - 4);
			if ((int) crc.getValue() != decodeLittleEndian(dataBlock, dataBlock.length - 4, 4))
			{
				throw new AsnException(199, "Wrong password.");
			}
		}
		catch(Exception ex)
		{
			// Every failure during setup, including an IOException, is reported as this same
			// AsnException.
			throw new AsnException(199, "Error creating keys.");
		}
	}

	/**
	 * Hashes the key XORed with the HMAC inner and outer pads.
	 *
	 * @param key The key for the HMAC.
	 *
	 * @return Both hashes, one after the other.
	 */
	private byte[] computeHmac(byte[] key)
	{
		byte[] ipad;
		byte[] opad;
		byte[] all;
		HashTransform md;
		int i;

		// make some selected magic values
		ipad = new byte[64];
		// The key is XORed into 64 bytes of 0x36. Bytes of the key past 64 are ignored.
		for(i = 0; i < ipad.length; i++)
		{
			ipad[i] = (byte)0x36;
			if(i < key.length)
			{
				ipad[i] ^= key[i];
			}
		}

		// fill the return value
		all = new byte[key.length * 2];

		// do first hash
		try
		{
			md = new HashTransform();
			byte[] b = md.computeHash(ipad);
			System.arraycopy(b, 0, all, 0, b.length);

			// make some selected magic values
			opad = new byte[64];
			for(i = 0; i < opad.length; i++)
			{
				opad[i] = (byte)0x5C;
				if(i < key.length)
				{
					opad[i] ^= key[i];
				}
			}

			// do second hash
			b = md.computeHash(opad);
			System.arraycopy(b, 0, all, b.length, b.length);

			return all;
		}
		catch(Exception ex)
		{
			throw new AsnException(199, "Error creating keys.");
		}		
	}

	/**
	 * Reads an unsigned short from the stream.
	 *
	 * @return The value read.
	 */
	private int readUnsignedShort() throws IOException
	{
		return readLittleEndian(2);
	}

	/**
	 * Reads an unsigned int from the stream.
	 *
	 * @return The value read.
	 */
	private int readUnsignedInt() throws IOException
	{
		return readLittleEndian(4);
	}

	/**
	 * Reads a specified number of bytes from the source input stream and decodes as a little-endian
	 *
	 * @param byteCount The number of bytes to read.
	 *
	 * @return A value read as little-endian.
	 */
	private int readLittleEndian(int byteCount) throws IOException
	{
		byte[] b;
		int i;
		int val;

		// read the value in little-endian order
		b = new byte[byteCount];
		for(i = 0; i < byteCount; i++)
		{
			val = source.read();
			if(val == -1)
			{
				throw new IOException("Could not read from underlying input stream.");
			}
			b[i] = (byte)val;
		}

		// return encoded little-endian
		return decodeLittleEndian(b, 0, byteCount);
	}

	/**
	 * Decodes a little-endian number.
	 *
	 * @param buffer The buffer.
	 * @param pos The position read.
	 * @param count The number of bytes to decode.
	 *
	 * @return The decoded number.
	 */
	private int decodeLittleEndian(byte[] buffer, int pos, int count) throws IOException
	{
		int ret = 0;

		for(int i = count - 1; i >= 0; i--)
		{
			// Bytes are folded in from the highest index down, so {0x34, 0x12} decodes to 0x1234.
			// Four bytes can overflow into a negative int.
			ret = (ret << 8) + (buffer[pos + i] & 0xFF);
		}

		return ret;
	}

	/**
	 * Reads a sequence of bytes.
	 *
	 * @param buf The array where the bytes should be stored.
	 * @param off The offset in the buffer to read.
	 * @param len The length to read.
	 *
	 * @return The number of bytes read, or -1 at the end of the stream.
	 */
	@Override
	public int read(byte[] buf, int off, int len) throws IOException
	{
		int i;
		int she;

		for(i = 0; i < len; i++)
		{
			she = read();
			if(she == -1)
			{
				break;
			}
			buf[off + i] = (byte)she;
		}

		// nothing left to read
		if(i == 0 && len > 0)
		{
			return -1;
		}

		return i;
	}

	/**
	 * Reads a byte of data from this input stream
	 *
	 * @return The byte read.
	 */
	@Override
	public int read() throws IOException
	{
		// read the bytes and return; a refill may give no whole block yet
		while(bufferPosition >= bufferLength)
		{
			bufferPosition = 0;
			if(!refillBuffer())
			{
				return -1;
			}		
		}

		return (buffer[bufferPosition++] & 0xFF);
	}

	/**
	 * Refills the buffer.
	 *
	 * @return True if data was decrypted, false if no more data is left.
	 */
	private boolean refillBuffer() throws IOException
	{
		// A new 64 KB array is allocated on every refill.
		byte[] readTo = new byte[65536];
		// Nothing of the last buffer is served again once the data has ended.
		bufferLength = 0;
		// Reads stop at the end of the encrypted data, so the last block is the one unpadded.
		if(bytesRead >= totalLength)
		{
			return false;
		}
		int iRet = source.read(readTo, 0, (int)Math.min(readTo.length, totalLength - bytesRead));

		if(iRet < 0)
		{
			return false;
		}

		bytesRead += iRet;

		// decrypt and read
		if(bytesRead == totalLength)
		{
			// the last block needs to have padding applied
			try
			{
				buffer = cipherMode.transformFinalBlock(readTo, 0, iRet);
			}
			catch(Exception ex)
			{
				throw new AsnException(199, "Error decrypting data.");
			}	
			bufferLength = buffer.length;
		}
		else
		{
			// must be larger with PKCS #5
			buffer = new byte[readTo.length + 16];
			try
			{
				bufferLength = cipherMode.transformBlock(readTo, 0, iRet, buffer, 0);
			}
			catch(Exception ex)
			{
				throw new AsnException(199, "Error decrypting data.");
			}			
		}

		return true;
	}
}
