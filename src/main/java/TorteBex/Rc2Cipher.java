/*
 * Wraps the JCE RC2/CBC/PKCS5Padding cipher for whole buffers and for streams. Every method builds
 * and initializes a fresh Cipher from the raw key bytes, IV and effective key bits, so no state
 * carries over between calls. encryptStream also feeds the plaintext to optional hash engines
 * alongside encryption.
 */
package TorteBex;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC2 in CBC mode with PKCS5 padding. The keyBytes are used directly as the key, and keylen is
 * the effective key size in bits.
 */
public class Rc2Cipher {

	public static byte[] encrypt(byte[] buffer, byte[] keyBytes, byte[] ivec, int keylen)
			throws Exception {
		SecretKeySpec key = new SecretKeySpec(keyBytes, "RC2");		
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		
		RC2ParameterSpec param = new RC2ParameterSpec(keylen, ivec);
		cipher.init(Cipher.ENCRYPT_MODE, key, param);
		return cipher.doFinal(buffer);
	}
	
	public static byte[] decrypt(byte[] buffer, byte[] keyBytes, byte[] ivec, int keylen)
			throws Exception {
		SecretKeySpec key = new SecretKeySpec(keyBytes, "RC2");		
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		
		RC2ParameterSpec param = new RC2ParameterSpec(keylen, ivec);
		cipher.init(Cipher.DECRYPT_MODE, key, param);
		return cipher.doFinal(buffer);
	}

	public static void encryptStream(byte[] header, InputStream in, OutputStream out, byte[] keyBytes, byte[] ivec,
			 int keylen, HashEngine[] ver) throws Exception {
		SecretKeySpec key = new SecretKeySpec(keyBytes, "RC2");				
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		
		RC2ParameterSpec param = new RC2ParameterSpec(keylen, ivec);
		cipher.init(Cipher.ENCRYPT_MODE, key, param);

		// The header is encrypted ahead of the body as part of the same CBC chain, so it must be
		// decrypted together with the body as one stream.
		out.write(cipher.update(header));
		
		// Each non-null engine is reset and then fed the plaintext header; null slots in ver are
		// skipped.
		for (int i = 0; i < ver.length; i++) {
			if(ver[i] != null) {
				ver[i].reset();
				ver[i].update(header, 0, header.length, header, 0);				
			}
		}		
		
		// Input is processed in 1 MiB chunks until read reports no more bytes; each engine sees
		// the same plaintext chunk that goes to the cipher.
		byte[] readBuf = new byte[1024 * 1024];
		int read = 0;
		while((read = in.read(readBuf)) > 0) {
			out.write(cipher.update(readBuf, 0, read));
			for(int i = 0; i < ver.length; i++) {
				if(ver[i] != null) 					
					ver[i].update(readBuf, 0, read, readBuf, 0);
			}
		}		
		
		// doFinal emits the last padded block; with PKCS5 padding, input that is an exact multiple
		// of 8 bytes still gains a full block of padding.
		out.write(cipher.doFinal());
		
		// Engines are finished with a zero-length tail only after all the data has been fed to
		// them.
		for (int i = 0; i < ver.length; i++) {
			if(ver[i] != null) 
				ver[i].finish(readBuf, 0, 0);							
		}				
		
	}

	public static void decryptStream(InputStream in, OutputStream out, byte[] keyBytes, byte[] ivec,
			 int keylen) throws Exception {
		SecretKeySpec key = new SecretKeySpec(keyBytes, "RC2");		
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		
		RC2ParameterSpec param = new RC2ParameterSpec(keylen, ivec);
		cipher.init(Cipher.DECRYPT_MODE, key, param);
		
		byte[] readBuf = new byte[1024 * 1024];
		int read = 0;
		while((read = in.read(readBuf)) > 0) {
			out.write(cipher.update(readBuf, 0, read));
		}		
		
		// doFinal checks and strips the padding here, so a wrong key or truncated input typically
		// surfaces as an exception at the end.
		out.write(cipher.doFinal());		
	}
	
	public static int getBlockSize(byte[] keyBytes, byte[] ivec, int keylen)
			throws Exception {
		SecretKeySpec key = new SecretKeySpec(keyBytes, "RC2");		
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		
		RC2ParameterSpec param = new RC2ParameterSpec(keylen, ivec);
		cipher.init(Cipher.ENCRYPT_MODE, key, param);
		// RC2 has a fixed 8-byte block, so the key arguments do not change the result; they are
		// used only to initialize the cipher.
		return cipher.getBlockSize();
	}
}
