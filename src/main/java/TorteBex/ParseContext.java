package TorteBex;

import javax.xml.stream.XMLInputFactory;

/**
 * What the part readers of one workbook share: the StAX factory that makes their parsers.
 */
class ParseContext {
    /**
     * Made once per context, so every part reader of the workbook gets its parsers from the same
     * factory.
     */
    final XMLInputFactory factory = XMLInputFactory.newInstance();
}
