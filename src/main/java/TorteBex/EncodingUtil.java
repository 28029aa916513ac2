/*
 * Wraps MultiFormatCodec for byte encoding and decoding, and MultipartMessage for building and
 * parsing multipart messages. The short overloads pass null options down to the WithOptions
 * methods, which do all the work. Every call makes its own codec or message object and sets
 * GUIAvailable=false first, so calls share no state.
 */
package TorteBex;

public class EncodingUtil
{
    /**
     * Format codes that are passed unchanged to MultiFormatCodec.setFormat.
     */
    public static final int UUENCODE = 0;
    public static final int XXENCODE = 1;
    public static final int BINHEX = 2;
    public static final int BASE64 = 3;
    public static final int MIME = 4;
    public static final int QUOTED_PRINTABLE = 5;
    public static final int HMAC_SHA1 = 6;
    public static final int HMAC_MD5 = 7;
    public static final int HMAC_SHA224 = 8;
    public static final int HMAC_SHA256 = 9;
    public static final int HMAC_KEYED = 10;
    public static final int HMAC_RAW = 11;

    public static byte[] encodeBytes(byte[] value, int encoding) throws EncodingException
    {
        return encodeWithOptions(value, encoding, null, null, null, null);
    }

    /**
     * A null value returns null before any codec is built. The HMAC key and algorithm take effect
     * only when encoding is HMAC_KEYED, and other formats ignore them.
     */
    public static byte[] encodeWithOptions(byte[] value, int encoding, String hmacKey, String hmacAlgorithm,
            String hmacHashtype, String strCharacterSet) throws EncodingException
    {
        if (value == null) {
            return value;
        }

        MultiFormatCodec codec = new MultiFormatCodec();
        codec.config("GUIAvailable=false");
        if (encoding == HMAC_KEYED) {
            if (!(StringUtils.isNullOrEmpty(hmacKey))) {
                codec.config("HMACKey=" + hmacKey);
            }
            if (!(StringUtils.isNullOrEmpty(hmacAlgorithm))) {
                // With algorithm "A" and hashtype "B" the setting becomes HMACAlgorithm=A-B.
                // Without a hashtype it is HMACAlgorithm=A.
                if (StringUtils.isNullOrEmpty(hmacHashtype))
                    codec.config("HMACAlgorithm=" + hmacAlgorithm);
                else
                    codec.config("HMACAlgorithm=" + hmacAlgorithm + "-" + hmacHashtype);
            }
        }
        if (!(StringUtils.isNullOrEmpty(strCharacterSet))) {
            // A character set also switches the codec to raw mode. Without one, encoding leaves
            // raw mode unset.
            codec.setCharset(strCharacterSet);
            codec.setRawMode(true);
        }
        codec.setDecodedData(value);
        codec.setFormat(encoding);
        codec.encode();
        // UUENCODE always ends in EncodingException here, after encode has already run on the
        // data.
        if (encoding == UUENCODE) {
            throw new EncodingException("UUdecode", "The UUencoding is not supported.");
        }
        return codec.getEncodedData();
    }

    /**
     * Null input returns null. Decoding always runs in raw mode and takes no charset or HMAC
     * options.
     */
    public static byte[] decodeBytes(byte[] value, int encodingtype) throws EncodingException
    {
        if (value == null) {
            return value;
        }

        MultiFormatCodec codec = new MultiFormatCodec();
        codec.config("GUIAvailable=false");
        codec.setRawMode(true);
        codec.setEncodedData(value);
        codec.setFormat(encodingtype);
        codec.decode();
        // As with encoding, a UUENCODE request throws after decode has run, so no data is
        // returned.
        if (encodingtype == UUENCODE) {
            throw new EncodingException("UUdecode", "The UUencoding is not supported.");
        }
        return codec.getDecodedData();
    }

    public static EncodedMultipart buildResult(MimePart[] cellData)
    {
        return buildResultWithOptions(cellData, false, null, null);
    }

    public static EncodedMultipart buildResultWithName(MimePart[] cellData, String boundary)
    {
        return buildResultWithOptions(cellData, false, boundary, null);
    }

    /**
     * Each MimePart becomes one part at the same index, and empty attributes are left unset. The
     * boundary and the header text are set when given.
     */
    public static EncodedMultipart buildResultWithOptions(MimePart[] cellData, boolean includeHeaders, String boundary,
            String headerText)
    {
        EncodedMultipart result = new EncodedMultipart();
        MultipartMessage ctx = new MultipartMessage();
        ctx.config("GUIAvailable=false");
        // IncludeHeaders is only configured when true, and false leaves the message's own setting.
        if (includeHeaders == true) {
            ctx.config("IncludeHeaders" + "=" + "true");
        }
        if (!(StringUtils.isNullOrEmpty(headerText))) {
            ctx.setHeaderText(headerText);
        }
        if (!(StringUtils.isNullOrEmpty(boundary))) {
            ctx.setBoundary(boundary);
        }
        // Each element adds exactly one part before its fields are set at the same index, so part
        // i describes cellData[i].
        for (int index = 0; index < cellData.length; ++index) {
            ctx.addPart();
            MimePart data = cellData[index];
            // The decoded string is set even when null or empty. Binary data is set after it, and
            // only when present.
            ctx.setPartDecodedString(index, data.getDecodedString());
            if (data.getDecodedData() != null) {
                ctx.setPartDecodedData(index, data.getDecodedData());
            }
            if (!(StringUtils.isNullOrEmpty(data.getContentType()))) {
                ctx.setPartContentType(index, data.getContentType());
            }
            if (!(StringUtils.isNullOrEmpty(data.getContentTypeAttr()))) {
                ctx.setPartContentTypeAttr(index, data.getContentTypeAttr());
            }
            if (!(StringUtils.isNullOrEmpty(data.getContentDisposition()))) {
                ctx.setPartContentDisposition(index, data.getContentDisposition());
            }
            if (!(StringUtils.isNullOrEmpty(data.getContentDispositionAttr()))) {
                ctx.setPartContentDispositionAttr(index, data.getContentDispositionAttr());
            }
            if (!(StringUtils.isNullOrEmpty(data.getContentEncoding()))) {
                ctx.setPartContentEncoding(index, data.getContentEncoding());
            }
            if (!(StringUtils.isNullOrEmpty(data.getFileName()))) {
                ctx.setPartFileName(index, data.getFileName());
            }
            if (!(StringUtils.isNullOrEmpty(data.getName()))) {
                ctx.setPartName(index, data.getName());
            }
            if (!(StringUtils.isNullOrEmpty(data.getHeaders()))) {
                ctx.setPartHeaders(index, data.getHeaders());
            }
        }
        // The message is encoded only after every part is filled. Its body and encoded headers are
        // then copied into the result.
        ctx.encodeMessage();
        result.setMessage(ctx.getMessage());
        result.setHeaders(ctx.getEncodedHeaders());
        return result;
    }

    public static ParsedDocument parseDocument(byte[] bufferData)
    {
        return parseDocumentWithName(bufferData, null);
    }

    public static ParsedDocument parseDocumentWithName(byte[] bufferData, String boundary)
    {
        return parseDocumentWithOptions(bufferData, boundary, null);
    }

    /**
     * A boundary or character set is only applied when non-empty. Otherwise MultipartMessage uses
     * its own handling for both.
     */
    public static ParsedDocument parseDocumentWithOptions(byte[] bufferData, String boundary, String strCharacterSet)
    {
        ParsedDocument doc = new ParsedDocument();
        MultipartMessage ctx = new MultipartMessage();
        ctx.config("GUIAvailable=false");
        if (!(StringUtils.isNullOrEmpty(boundary))) {
            ctx.setInputBoundary(boundary);
        }
        if (!(StringUtils.isNullOrEmpty(strCharacterSet))) {
            ctx.config("CharSet=" + strCharacterSet);
        }
        ctx.setMessage(bufferData);
        ctx.decodeMessage();
        // The array is sized from the part count after decoding, and each part's fields are copied
        // into a new MimePart at the same index.
        MimePart[] cellData = new MimePart[ctx.getPartCount()];
        for (int index = 0; index < ctx.getPartCount(); ++index) {
            cellData[index] = new MimePart();
            cellData[index].setName(ctx.getPartName(index));
            cellData[index].setContentDispositionAttr(ctx.getPartContentDispositionAttr(index));
            cellData[index].setContentTypeAttr(ctx.getPartContentTypeAttr(index));
            cellData[index].setContentType(ctx.getPartContentType(index));
            cellData[index].setDecodedString(ctx.getPartDecodedString(index));
            cellData[index].setContentDisposition(ctx.getPartContentDisposition(index));
            cellData[index].setContentEncoding(ctx.getPartContentEncoding(index));
            cellData[index].setFileName(ctx.getPartFileName(index));
            cellData[index].setDecodedData(ctx.getPartDecodedData(index));
            cellData[index].setHeaders(ctx.getPartHeaders(index));
        }
        doc.setParts(cellData);
        // The top-level header text is stored in the document beside the parts.
        doc.setHeaders(ctx.getHeaderText());
        return doc;
    }
}
