/*
 * Hashes the attribute value's UTF-8 bytes with MD5 and returns the 16-byte digest encoded as
 * Base64.
 */
package TorteBex;

import java.security.MessageDigest;

public class Md5Formatter extends BaseFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | md5hash()]' desc='Computes the MD5 hash of the attribute value.'><ns prefix=Miscellaneous    name=http://www.rssbus.com/formatters/misc /><output desc='The base 64 encoded MD5 hash.'/></rsb:info>";
	}

	public String format(String input, String[] formatterArgs)
			throws ExcelCheckedException {

		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			// Null input throws NullPointerException here, and the catch below turns it into
			// ExcelCheckedException.
			byte[] md5Hash = md5.digest(input.getBytes("utf-8"));

			return StringUtils.base64Encode(md5Hash);
		} catch (Exception e) {
			throw new ExcelCheckedException(
					StringUtils.getClassName(this), e
							.getMessage());
		}
	}
}
