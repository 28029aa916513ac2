package TorteBex;

import java.nio.charset.Charset;

/**
 * The Windows code page charset of a collation's locale id (LCID): the language in its low ten
 * bits, the sublanguage above.
 */
class CharsetUtil {
	static Charset forLcid(int lcid) {
		// Chinese locales differ only by sublanguage, so the full id is matched before the
		// language alone.
		switch (lcid) {
		case 0x0804: // Chinese (PRC)
		case 0x1004: // Chinese (Singapore)
			// Charset.forName throws UnsupportedCharsetException where the runtime lacks the named
			// charset.
			return Charset.forName("GBK");
		case 0x0404: // Chinese (Taiwan)
		case 0x0C04: // Chinese (Hong Kong)
		case 0x1404: // Chinese (Macao)
			return Charset.forName("x-windows-950");
		default:
			break;
		}
		// Only the language bits count here. Example: 0x0419 & 0x3FF is 0x19, Russian, giving
		// windows-1251.
		switch (lcid & 0x3FF) {
		case 0x11: // Japanese
			return Charset.forName("windows-31j");
		case 0x12: // Korean
			return Charset.forName("x-windows-949");
		case 0x1E: // Thai
			return Charset.forName("x-windows-874");
		case 0x2A: // Vietnamese
			return Charset.forName("windows-1258");
		case 0x02: // Bulgarian
		case 0x19: // Russian
		case 0x22: // Ukrainian
		case 0x23: // Belarusian
		case 0x2F: // Macedonian
		case 0x3F: // Kazakh
		case 0x44: // Tatar
			return Charset.forName("windows-1251");
		case 0x05: // Czech
		case 0x0E: // Hungarian
		case 0x15: // Polish
		case 0x18: // Romanian
		case 0x1A: // Croatian, Serbian
		case 0x1B: // Slovak
		case 0x1C: // Albanian
		case 0x24: // Slovenian
			return Charset.forName("windows-1250");
		case 0x08: // Greek
			return Charset.forName("windows-1253");
		case 0x1F: // Turkish
		case 0x2C: // Azeri
			return Charset.forName("windows-1254");
		case 0x0D: // Hebrew
			return Charset.forName("windows-1255");
		case 0x01: // Arabic
		case 0x20: // Urdu
		case 0x29: // Farsi
			return Charset.forName("windows-1256");
		case 0x25: // Estonian
		case 0x26: // Latvian
		case 0x27: // Lithuanian
			return Charset.forName("windows-1257");
		default:
			// Every language not listed, unknown ids included, falls back to windows-1252.
			return Charset.forName("windows-1252");
		}
	}
}
