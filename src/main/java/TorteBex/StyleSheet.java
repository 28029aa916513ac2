/*
 * Reads a spreadsheet styles part through the startElement and endElement callbacks into tables of
 * fonts, fills, borders, number formats and cell xfs, and writes them back out with toXml. The int
 * field state records which section the parser is in, and the current font, fill, border or xf
 * object collects child values until its own end tag adds it to a table. getStyle turns an xf
 * index into a Style, and addStyle does the reverse, finding or adding table entries and returning
 * an xf index. Sections that are not modelled are kept as raw text and written back unchanged. The
 * static formatCodes map sorts format codes into categories and grows as new codes are recognised.
 */
package TorteBex;

import java.util.Vector;

/**
 * The parser callbacks and the Style conversion methods work on the same tables, so styles added
 * through addStyle after parsing are written by toXml next to the parsed ones.
 */
public class StyleSheet extends StylesPartParser
{

    /**
     * Parser position: 0 outside any tracked section, 1 cellStyleXfs, 2 cellXfs, 3 borders, 4
     * fonts, 5 fills, 6 numFmts, and 7 to 10 inside the left, right, top and bottom side of a
     * border; each side's end tag returns it to 3.
     */
    private int state;
    /**
     * Created at every font start tag, filled by the end tags of its children while state is 4,
     * then added to fontTable and set to null at the font end tag.
     */
    private Font currentFont;
    /**
     * Created at a fill start tag; patternFill, fgColor, bgColor and gradientFill write into it
     * before the fill end tag stores it in fillTable.
     */
    private Fill currentFill;
    /**
     * Created at a border start tag; side styles and colors are written into it while state is 7
     * to 10, and the border end tag adds it to borderTable.
     */
    private Border currentBorder;
    /**
     * Shared by cellStyleXfs and cellXfs entries; alignment, protection and extLst fill it before
     * the xf end tag, which sends it to styleXfs or xfTable depending on state.
     */
    private CellXf currentXf;
    /**
     * Entries of <cellStyleXfs />
     */
    private Vector styleXfs;
    /**
     * Set only at the end of cellStyles, and only when the first cellStyleXfs entry differs from
     * Style.DEFAULT; it stays null otherwise.
     */
    private Style defaultStyle;
    /**
     * One-entry memo of getStyle: the last index read and the Style built for it, with -1 meaning
     * empty.
     */
    private int cachedIndex;
    private Style cachedStyle;
    /**
     * One-entry memo of addStyle: a copy of the last Style added and the xf index that call
     * returned.
     */
    private int lastStyleIndex;
    private Style lastStyle;
    /**
     * <colors />
     */
    private String colorsXml;
    /**
     * <cellStyles />
     */
    private String cellStylesXml;
    /**
     * <dxfs />
     */
    private String dxfsXml;
    /**
     * <tableStyles />
     */
    private String tableStylesXml;
    /**
     * <extLst />
     */
    private String extLstXml;
    /**
     * Each table holds entries in document order, and the position of an entry is the id that xfs
     * refer to.
     */
    private FontTable fontTable;
    private BorderTable borderTable;
    private NumFmtTable numFmtTable;
    private FillTable fillTable;
    private XfTable xfTable;
    /**
     * Static and shared by every StyleSheet; isKnownFormat adds each newly recognised code, so the
     * map grows while the program runs.
     */
    private static final StringMap<String, String> formatCodes;
    private static final StringMap<String, String> builtinFormats;
    /**
     * Static, so reset on any instance changes the value for every instance.
     */
    public static int cacheSize = 200;

    /**
     * Tables start empty and every captured section stays null, so toXml writes its built-in
     * defaults until a styles part is parsed.
     */
    public StyleSheet()
    {
        state = 0;
        styleXfs = new Vector();
        cachedIndex = -1;
        cachedStyle = null;
        lastStyleIndex = -1;
        lastStyle = null;
        fontTable = new FontTable();
        borderTable = new BorderTable();
        numFmtTable = new NumFmtTable();
        fillTable = new FillTable();
        xfTable = new XfTable();
    }

    /**
     * Fixed table from built-in number format id to format code; ids missing here, such as 5 to 8,
     * make getFormatCode return null. The map is cleared first, so a repeated call rebuilds the
     * same table.
     */
    private static void initBuiltinFormats()
    {
        builtinFormats.clear();
        builtinFormats.put("0", "");
        builtinFormats.put("1", "0");
        builtinFormats.put("2", "0.00");
        builtinFormats.put("3", "#,##0");
        builtinFormats.put("4", "#,##0.00");
        builtinFormats.put("9", "0%");
        builtinFormats.put("10", "0.00%");
        builtinFormats.put("11", "0.00E+00");
        builtinFormats.put("12", "# ?/?");
        builtinFormats.put("13", "# ??/??");
        builtinFormats.put("14", "m/d/yyyy");
        builtinFormats.put("15", "d-mmm-yy");
        builtinFormats.put("16", "d-mmm");
        builtinFormats.put("17", "mmm-yy");
        builtinFormats.put("18", "h:mm AM/PM");
        builtinFormats.put("19", "h:mm:ss AM/PM");
        builtinFormats.put("20", "h:mm");
        builtinFormats.put("21", "h:mm:ss");
        builtinFormats.put("22", "m/d/yyyy h:mm");
        builtinFormats.put("31", "yyyy/m/d");
        builtinFormats.put("37", "#,##0_);(#,##0)");
        builtinFormats.put("38", "#,##0_);[Red](#,##0)");
        builtinFormats.put("39", "#,##0.00_);(#,##0.00)");
        builtinFormats.put("40", "#,##0.00_);[Red](#,##0.00)");
        builtinFormats.put("45", "mm:ss");
        builtinFormats.put("46", "[h]:mm:ss");
        builtinFormats.put("47", "mm:ss.0");
        builtinFormats.put("48", "##0.0E+0");
        builtinFormats.put("49", "@");
    }

    /**
     * Maps a format code to a category name. Keys are stored exactly as written, including &quot;
     * entity text and backslash escapes, so only a code in that exact form matches. The empty
     * code, "0" and "General" all map to General.
     */
    private static void initFormatCodes()
    {
        formatCodes.clear();
        formatCodes.put("", "General");
        formatCodes.put("0", "General");
        formatCodes.put("General", "General");
        formatCodes.put("0.00%", "Percentage");
        formatCodes.put("0.00E+00", "Scientific");
        formatCodes.put("# ?/?", "Fraction");
        formatCodes.put("# ??/??", "Fraction");
        formatCodes.put("m/d/yyyy", "Date&Time");
        formatCodes.put("d-mmm-yy", "Date&Time");
        formatCodes.put("d-mmm", "Date&Time");
        formatCodes.put("yyyy/m/d", "Date&Time");
        formatCodes.put("0.00;[Red]0.00", "Number");
        formatCodes.put("0.00_);\\(0.00\\)", "Number");
        formatCodes.put("0.00_);[Red]\\(0.00\\)", "Number");
        formatCodes.put("#,##0.00;[Red]#,##0.00", "Number");
        formatCodes.put("&quot;$&quot;#,##0.00", "Currency");
        formatCodes.put("&quot;$&quot;#,##0.00;[Red]&quot;$&quot;#,##0.00", "Currency");
        formatCodes.put("mmm-yy", "Date&Time");
        formatCodes.put("[$-F800]dddd\\,\\ mmmm\\ dd\\,\\ yyyy", "Date&Time");
        formatCodes.put("m/d;@", "Date&Time");
        formatCodes.put("m/d/yy;@", "Date&Time");
        formatCodes.put("mm/dd/yy;@", "Date&Time");
        formatCodes.put("[$-409]d\\-mmm;@", "Date&Time");
        formatCodes.put("[$-409]d\\-mmm\\-yy;@", "Date&Time");
        formatCodes.put("[$-409]mmm\\-yy;@", "Date&Time");
        formatCodes.put("[$-409]mmmm\\-yy;@", "Date&Time");
        formatCodes.put("[$-409]mmmm\\ d\\,\\ yyyy;@", "Date&Time");
        formatCodes.put("[$-409]m/d/yy\\ h:mm\\ AM/PM;@", "Date&Time");
        formatCodes.put("h:mm AM/PM", "Date&Time");
        formatCodes.put("h:mm:ss AM/PM", "Date&Time");
        formatCodes.put("h:mm", "Date&Time");
        formatCodes.put("m/d/yy\\ h:mm;@", "Date&Time");
        formatCodes.put("[$-409]mmmmm;@", "Date&Time");
        formatCodes.put("[$-409]mmmmm\\-yy;@", "Date&Time");
        formatCodes.put("[$-409]d\\-mmm\\-yy;@", "Date&Time");
        formatCodes.put("m/d/yyyy;@", "Date&Time");
        formatCodes.put("yyyy/m/d;@", "Date&Time");
        formatCodes.put("[$-409]d\\-mmm\\-yyyy;@", "Date&Time");
        formatCodes.put("[$-F400]h:mm:ss\\ AM/PM", "Date&Time");
        formatCodes.put("h:mm;@", "Date&Time");
        formatCodes.put("[$-409]h:mm\\ AM/PM;@", "Date&Time");
        formatCodes.put("h:mm:ss;@", "Date&Time");
        formatCodes.put("[$-409]h:mm:ss\\ AM/PM;@", "Date&Time");
        formatCodes.put("mm:ss.0;@", "Date&Time");
        formatCodes.put("[h]:mm:ss;@", "Date&Time");
        formatCodes.put("[$-40C]d\\-mmm;@", "Date&Time");
        formatCodes.put("#\\ ???/???", "Fraction");
        formatCodes.put("#\\ ?/2", "Fraction");
        formatCodes.put("#\\ ?/4", "Fraction");
        formatCodes.put("#\\ ?/8", "Fraction");
        formatCodes.put("#\\ ??/16", "Fraction");
        formatCodes.put("#\\ ?/10", "Fraction");
        formatCodes.put("#\\ ??/100", "Fraction");
        formatCodes.put("00000", "Special");
        formatCodes.put("0.00", "Number");
        formatCodes.put("00000\\-0000", "Special");
        formatCodes.put("[&lt;=9999999]###\\-####;\\(###\\)\\ ###\\-####", "Special");
        formatCodes.put("000\\-00\\-0000", "Special");
        formatCodes.put("h:mm:ss", "Date&Time");
        formatCodes.put("m/d/yyyy h:mm", "Date&Time");
        formatCodes.put("#,##0", "Number");
        formatCodes.put("#,##0_);(#,##0)", "Number");
        formatCodes.put("#,##0_);[Red](#,##0)", "Number");
        formatCodes.put("#,##0.00_);(#,##0.00)", "Number");
        formatCodes.put("#,##0.00", "Number");
        formatCodes.put("#,##0.00_);[Red](#,##0.00)", "Number");
        formatCodes.put("_(* #,##0_);_(* \\(#,##0\\);_(* &quot;-&quot;_);_(@_)", "Number");
        formatCodes.put("_(&quot;$&quot;* #,##0_);_(&quot;$&quot;* \\(#,##0\\);_(&quot;$&quot;* &quot;-&quot;_);_(@_)", "Currency");
        formatCodes.put("_(* #,##0.00_);_(* \\(#,##0.00\\);_(* &quot;-&quot;??_);_(@_)", "Number");
        formatCodes.put("_(&quot;$&quot;* #,##0.00_);_(&quot;$&quot;* \\(#,##0.00\\);_(&quot;$&quot;* &quot;-&quot;??_);_(@_)", "Currency");
        formatCodes.put("mm:ss", "Date&Time");
        formatCodes.put("[h]:mm:ss", "Date&Time");
        formatCodes.put("mm:ss.0", "Date&Time");
        formatCodes.put("##0.0E+0", "Scientific");
        formatCodes.put("@", "Text");
        formatCodes.put("&quot;$&quot;#,##0_);\\(&quot;$&quot;#,##0\\)", "Currency");
        formatCodes.put("&quot;$&quot;#,##0_);[Red]\\(&quot;$&quot;#,##0\\)", "Currency");
        formatCodes.put("&quot;$&quot;#,##0.00_);\\(&quot;$&quot;#,##0.00\\)", "Currency");
        formatCodes.put("&quot;$&quot;#,##0.00_);[Red]\\(&quot;$&quot;#,##0.00\\)", "Currency");
        formatCodes.put("&quot;\u00c2\u00a5&quot;#,##0.00", "Currency");
        formatCodes.put("0%", "Percentage");
        formatCodes.put("[$-409]dd\\-mmm\\-yy;@", "Date&Time");
        formatCodes.put("0.0000", "Number");
        formatCodes.put("0.0", "Number");
        formatCodes.put("0.000", "Number");
        formatCodes.put("0.00000", "Number");
        formatCodes.put("0.000000", "Number");
        formatCodes.put("0.0000000", "Number");
        formatCodes.put("0.00000000", "Number");
        formatCodes.put("&quot;$&quot;#,##0.00;\\-&quot;$&quot;#,##0.00", "Currency");
        formatCodes.put("\\$#,##0_);\\(\\$#,##0\\)", "Currency");
        formatCodes.put("\\$#,##0_);[Red]\\(\\$#,##0\\)", "Currency");
        formatCodes.put("\\$#,##0.00_);[Red]\\(\\$#,##0.00\\)", "Currency");
        formatCodes.put("#,##0_-\\ &quot;\\&quot;;#,##0\\-\\ &quot;\\&quot;", "Currency");
        formatCodes.put("#,##0_-\\ &quot;\\&quot;;[Red]#,##0\\-\\ &quot;\\&quot;", "Currency");
        formatCodes.put("#,##0.00_-\\ &quot;\\&quot;;#,##0.00\\-\\ &quot;\\&quot;", "Currency");
        formatCodes.put("#,##0.00_-\\ &quot;\\&quot;;[Red]#,##0.00\\-\\ &quot;\\&quot;", "Currency");
        formatCodes.put("###.#", "Number");
    }

    /**
     * Looks up a built-in id only; for example "2" gives "0.00", and "5" gives null.
     */
    public static String getFormatCode(String id)
    {
        if (builtinFormats.containsKey(id))
        {
            return builtinFormats.get(id);
        } else
        {
            return null;
        }
    }

    /**
     * Reverse lookup by a linear scan of the keys, done only after containsValue confirms a match
     * exists. Every value in builtinFormats is distinct, so at most one id matches; for example
     * "0.00" gives "2" and "" gives "0".
     */
    public static String getFormatId(String formatCode)
    {
        if (builtinFormats.containsValue(formatCode))
        {
            for (String id : builtinFormats.keys())
            {
                if (builtinFormats.get(id).equals(formatCode))
                {
                    return id;
                }
            }

        }
        return null;
    }

    /**
     * A category comes from the table, or from pattern recognition, which stores the code in the
     * table first, so the get after the condition finds it. For example "0.000" is listed and
     * gives Number. A code that is neither listed nor recognised falls to the substring checks
     * below.
     */
    public static String getFormatType(String formatCode)
    {
        if (formatCodes.containsKey(formatCode) || isKnownFormat(formatCode))
        {
            return formatCodes.get(formatCode);
        }
        // A code containing any of these three ExcelFormatUtils constants counts as Date&Time;
        // anything else is reported as Unknown rather than null.
        if (formatCode.contains(ExcelFormatUtils.FONT_NAME_TERTIARY) || formatCode.contains(ExcelFormatUtils.FONT_NAME_QUATERNARY) || formatCode.contains(ExcelFormatUtils.FONT_NAME_QUINARY))
        {
            return "Date&Time";
        } else
        {
            return "Unknown";
        }
    }

    /**
     * Tries the decimal, percent and currency patterns in that order, and the first match decides
     * the category. A match is stored in formatCodes, so later calls for the same code hit the
     * first check.
     */
    public static boolean isKnownFormat(String formatCode)
    {
        if (formatCodes.containsKey(formatCode))
        {
            return true;
        }
        // One-element arrays serve as out parameters for the ExcelFormatUtils parsers; the counts
        // they receive are not used here.
        int digits[] = {
            0
        };
        int decimals[] = {
            0
        };
        if (ExcelFormatUtils.parseDecimalPattern(formatCode, digits, decimals))
        {
            formatCodes.put(formatCode, "Number");
            return true;
        }
        if (ExcelFormatUtils.parsePercentPattern(formatCode, decimals))
        {
            formatCodes.put(formatCode, "Percentage");
            return true;
        }
        if (ExcelFormatUtils.parseCurrencyPattern(formatCode, digits, decimals))
        {
            formatCodes.put(formatCode, "Currency");
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Only section openers and the four border sides change state, and a side counts only directly
     * inside borders (state 3). Element names that open a font, fill, border or xf replace the
     * current holder object. For elements whose content endElement later stores through getText,
     * clearText is called at the start tag.
     */
    @Override
    protected void startElement(String uri, String name, String qName, boolean emptyElement)
    {
        if (name.equals("cellStyleXfs"))
        {
            state = 1;
        } else
        if (name.equals("cellXfs"))
        {
            state = 2;
        } else
        if (name.equals("fonts"))
        {
            state = 4;
        } else
        if (name.equals("fills"))
        {
            state = 5;
        } else
        if (name.equals("borders"))
        {
            state = 3;
        } else
        if (name.equals("numFmts"))
        {
            state = 6;
        } else
        if (name.equals("left") && state == 3)
        {
            state = 7;
        } else
        if (name.equals("right") && state == 3)
        {
            state = 8;
        } else
        if (name.equals("top") && state == 3)
        {
            state = 9;
        } else
        if (name.equals("bottom") && state == 3)
        {
            state = 10;
        } else
        if (name.equals("font"))
        {
            currentFont = new Font();
        } else
        if (name.equals("fill"))
        {
            currentFill = new Fill();
        } else
        if (name.equals("border"))
        {
            currentBorder = new Border();
        } else
        if (name.equals("xf"))
        {
            currentXf = new CellXf();
        } else
        if (name.equals("gradientFill") || name.equals("start") || name.equals("end") || name.equals("vertical") || name.equals("horizontal") || name.equals("diagonal") || name.equals("protection") || name.equals("extLst") || name.equals("cellStyles") || name.equals("colors") || name.equals("dxfs") || name.equals("tableStyles"))
        {
            clearText();
        }
    }

    /**
     * Values are read at end tags. Child elements write into the current holder object, and the
     * parent's own end tag then stores that object in its table. The state checks on each branch
     * keep same-named elements in different sections apart, for example color in fonts versus
     * color in a border side.
     */
    @Override
    protected void endElement(String uri, String name, String qName, boolean emptyElement)
    {
        // Closing any tracked section returns state to 0, so later top-level elements such as
        // colors and dxfs pass their state == 0 checks.
        if (name.equals("cellStyleXfs"))
        {
            state = 0;
        } else
        if (name.equals("cellXfs"))
        {
            state = 0;
        } else
        if (name.equals("fonts"))
        {
            state = 0;
        } else
        if (name.equals("fills"))
        {
            state = 0;
        } else
        if (name.equals("borders"))
        {
            state = 0;
        } else
        if (name.equals("numFmts"))
        {
            state = 0;
        } else
        if (name.equals("numFmt") && state == 6)
        {
            // The id and format code are kept as given; numFmtTable later resolves xf numFmtId
            // values against them.
            NumFmt numFmt = new NumFmt(attribute("numFmtId"), attribute("formatCode"));
            numFmtTable.add(numFmt);
        } else
        if (name.equals("font") && state == 4)
        {
            fontTable.add(currentFont);
            currentFont = null;
        } else
        if (name.equals("sz") && state == 4)
        {
            currentFont.size = attribute("val");
        } else
        if (name.equals("name") && state == 4)
        {
            currentFont.name = attribute("val");
        } else
        if (name.equals("b") && state == 4)
        {
            // A b, i or strike element without a val counts as on ("1"); otherwise the raw
            // attribute value is stored.
            currentFont.bold = attribute("val").equals("") ? "1" : rawAttribute("val");
        } else
        if (name.equals("i") && state == 4)
        {
            currentFont.italic = attribute("val").equals("") ? "1" : rawAttribute("val");
        } else
        if (name.equals("strike") && state == 4)
        {
            currentFont.strike = attribute("val").equals("") ? "1" : rawAttribute("val");
        } else
        if (name.equals("vertAlign") && state == 4)
        {
            currentFont.vertAlign = attribute("val");
        } else
        if (name.equals("u") && state == 4)
        {
            // An u element without a val means single underline.
            currentFont.underline = attribute("val").equals("") ? "single" : attribute("val");
        } else
        if (name.equals("color") && state == 4)
        {
            // Colors are kept as one text in the form
            // auto=...;indexed=...;rgb=...;tint=...;theme=...; fills and border sides use the same
            // template, and getStyle passes these texts to Style unchanged.
            currentFont.color = ExcelFormatUtils.fillTemplate("auto={0};indexed={1};rgb={2};tint={3};theme={4}", new String[] {
                attribute("auto"), attribute("indexed"), attribute("rgb"), attribute("tint"), attribute("theme")
            });
        } else
        if (name.equals("charset") && state == 4)
        {
            // charset, family, outline, shadow, condense, extend and scheme are not modelled;
            // their text is appended to extraXml in document order so it can be written out again.
            StringBuilder builder = new StringBuilder();
            Font font = currentFont;
            font.extraXml = builder.append(font.extraXml).append(getText()).toString();
        } else
        if (name.equals("family") && state == 4)
        {
            StringBuilder builder = new StringBuilder();
            Font font = currentFont;
            font.extraXml = builder.append(font.extraXml).append(getText()).toString();
        } else
        if (name.equals("outline") && state == 4)
        {
            StringBuilder builder = new StringBuilder();
            Font font = currentFont;
            font.extraXml = builder.append(font.extraXml).append(getText()).toString();
        } else
        if (name.equals("shadow") && state == 4)
        {
            StringBuilder builder = new StringBuilder();
            Font font = currentFont;
            font.extraXml = builder.append(font.extraXml).append(getText()).toString();
        } else
        if (name.equals("condense") && state == 4)
        {
            StringBuilder builder = new StringBuilder();
            Font font = currentFont;
            font.extraXml = builder.append(font.extraXml).append(getText()).toString();
        } else
        if (name.equals("extend") && state == 4)
        {
            StringBuilder builder = new StringBuilder();
            Font font = currentFont;
            font.extraXml = builder.append(font.extraXml).append(getText()).toString();
        } else
        if (name.equals("scheme") && state == 4)
        {
            StringBuilder builder = new StringBuilder();
            Font font = currentFont;
            font.extraXml = builder.append(font.extraXml).append(getText()).toString();
        } else
        if (name.equals("fill") && state == 5)
        {
            // The fill is stored at its end tag, after all its children have written into it.
            fillTable.add(currentFill);
            currentFill = null;
        } else
        if (name.equals("patternFill") && state == 5)
        {
            // Only the pattern type is taken from patternFill; its fgColor and bgColor children
            // are handled by their own branches.
            currentFill.patternType = attribute("patternType");
        } else
        if (name.equals("fgColor") && state == 5)
        {
            currentFill.fgColor = ExcelFormatUtils.fillTemplate("auto={0};indexed={1};rgb={2};tint={3};theme={4}", new String[] {
                attribute("auto"), attribute("indexed"), attribute("rgb"), attribute("tint"), attribute("theme")
            });
        } else
        if (name.equals("bgColor") && state == 5)
        {
            currentFill.bgColor = ExcelFormatUtils.fillTemplate("auto={0};indexed={1};rgb={2};tint={3};theme={4}", new String[] {
                attribute("auto"), attribute("indexed"), attribute("rgb"), attribute("tint"), attribute("theme")
            });
        } else
        if (name.equals("gradientFill") && state == 5)
        {
            // A gradient is kept as raw text and not interpreted.
            currentFill.gradientFill = getText();
        } else
        if (name.equals("border") && state == 3)
        {
            // The diagonal and outline flags are read at the border end tag and are set only for
            // the value "1"; any other value keeps the Border's initial value.
            if (attribute("diagonalDown").equals("1"))
            {
                currentBorder.diagonalDown = true;
            }
            if (attribute("diagonalUp").equals("1"))
            {
                currentBorder.diagonalUp = true;
            }
            if (attribute("outline").equals("1"))
            {
                currentBorder.outline = true;
            }
            borderTable.add(currentBorder);
            currentBorder = null;
        } else
        if (name.equals("left") && state == 7)
        {
            // The style is copied only when present, so a side without one keeps the Border's
            // initial style. Returning state to 3 is required, because the next side's start tag
            // is recognised only in state 3.
            if (attribute("style").length() > 0)
            {
                currentBorder.left.style = attribute("style");
            }
            state = 3;
        } else
        if (name.equals("right") && state == 8)
        {
            if (attribute("style").length() > 0)
            {
                currentBorder.right.style = attribute("style");
            }
            state = 3;
        } else
        if (name.equals("top") && state == 9)
        {
            if (attribute("style").length() > 0)
            {
                currentBorder.top.style = attribute("style");
            }
            state = 3;
        } else
        if (name.equals("bottom") && state == 10)
        {
            if (attribute("style").length() > 0)
            {
                currentBorder.bottom.style = attribute("style");
            }
            state = 3;
        } else
        if (name.equals("start") && state == 3)
        {
            StringBuilder builder = new StringBuilder();
            Border border = currentBorder;
            border.extraXml = builder.append(border.extraXml).append(getText()).toString();
        } else
        if (name.equals("end") && state == 3)
        {
            StringBuilder builder = new StringBuilder();
            Border border = currentBorder;
            border.extraXml = builder.append(border.extraXml).append(getText()).toString();
        } else
        if (name.equals("vertical") && state == 3)
        {
            StringBuilder builder = new StringBuilder();
            Border border = currentBorder;
            border.extraXml = builder.append(border.extraXml).append(getText()).toString();
        } else
        if (name.equals("horizontal") && state == 3)
        {
            StringBuilder builder = new StringBuilder();
            Border border = currentBorder;
            border.extraXml = builder.append(border.extraXml).append(getText()).toString();
        } else
        if (name.equals("diagonal") && state == 3 && !getText().trim().equals("<diagonal/>"))
        {
            StringBuilder builder = new StringBuilder();
            Border border = currentBorder;
            border.extraXml = builder.append(border.extraXml).append(getText()).toString();
        } else
        if (name.equals("color") && state == 7)
        {
            currentBorder.left.color = ExcelFormatUtils.fillTemplate("auto={0};indexed={1};rgb={2};tint={3};theme={4}", new String[] {
                attribute("auto"), attribute("indexed"), attribute("rgb"), attribute("tint"), attribute("theme")
            });
        } else
        if (name.equals("color") && state == 8)
        {
            currentBorder.right.color = ExcelFormatUtils.fillTemplate("auto={0};indexed={1};rgb={2};tint={3};theme={4}", new String[] {
                attribute("auto"), attribute("indexed"), attribute("rgb"), attribute("tint"), attribute("theme")
            });
        } else
        if (name.equals("color") && state == 9)
        {
            currentBorder.top.color = ExcelFormatUtils.fillTemplate("auto={0};indexed={1};rgb={2};tint={3};theme={4}", new String[] {
                attribute("auto"), attribute("indexed"), attribute("rgb"), attribute("tint"), attribute("theme")
            });
        } else
        if (name.equals("color") && state == 10)
        {
            currentBorder.bottom.color = ExcelFormatUtils.fillTemplate("auto={0};indexed={1};rgb={2};tint={3};theme={4}", new String[] {
                attribute("auto"), attribute("indexed"), attribute("rgb"), attribute("tint"), attribute("theme")
            });
        } else
        if (name.equals("xf") && (state == 1 || state == 2))
        {
            // Missing font, fill, border and number format ids default to "0", which getStyle
            // reads as "use the Style default". xfId is kept even when empty.
            currentXf.numFmtId = attribute("numFmtId").equals("") ? "0" : attribute("numFmtId");
            currentXf.fontId = attribute("fontId").equals("") ? "0" : attribute("fontId");
            currentXf.fillId = attribute("fillId").equals("") ? "0" : attribute("fillId");
            currentXf.borderId = attribute("borderId").equals("") ? "0" : attribute("borderId");
            currentXf.xfId = attribute("xfId");
            // Every flag is set only for the value "1"; any other value leaves the CellXf's
            // initial value.
            if (attribute("quotePrefix").equals("1"))
            {
                currentXf.quotePrefix = true;
            }
            if (attribute("pivotButton").equals("1"))
            {
                currentXf.pivotButton = true;
            }
            if (attribute("applyNumberFormat").equals("1"))
            {
                currentXf.applyNumberFormat = true;
            }
            if (attribute("applyFont").equals("1"))
            {
                currentXf.applyFont = true;
            }
            if (attribute("applyFill").equals("1"))
            {
                currentXf.applyFill = true;
            }
            if (attribute("applyBorder").equals("1"))
            {
                currentXf.applyBorder = true;
            }
            if (attribute("applyAlignment").equals("1"))
            {
                currentXf.applyAlignment = true;
            }
            if (attribute("applyProtection").equals("1"))
            {
                currentXf.applyProtection = true;
            }
            // The position of an xf in xfTable becomes the index that getStyle receives.
            if (state == 1)
            {
                styleXfs.add(currentXf);
            } else
            {
                xfTable.add(currentXf);
            }
            currentXf = null;
        } else
        if (name.equals("alignment") && (state == 1 || state == 2))
        {
            if (attribute("wrapText").equals("1"))
            {
                currentXf.wrapText = true;
            }
            if (attribute("justifyLastLine").equals("1"))
            {
                currentXf.justifyLastLine = true;
            }
            if (attribute("shrinkToFit").equals("1"))
            {
                currentXf.shrinkToFit = true;
            }
            currentXf.textRotation = attribute("textRotation");
            currentXf.horizontal = attribute("horizontal");
            currentXf.vertical = attribute("vertical");
            currentXf.indent = attribute("indent");
            currentXf.relativeIndent = attribute("relativeIndent");
            currentXf.readingOrder = attribute("readingOrder");
        } else
        if (name.equals("protection") && (state == 1 || state == 2))
        {
            currentXf.protectionXml = getText();
        } else
        if (name.equals("extLst") && (state == 1 || state == 2))
        {
            currentXf.extLstXml = getText();
        } else
        if (name.equals("cellStyles"))
        {
            if (styleXfs.size() > 0)
            {
                CellXf cellXf = (CellXf)styleXfs.get(0);
                Style style = new Style();
                style.setNumberFormat(numFmtTable.getFormatCode(cellXf.numFmtId));
                Font font = (Font)fontTable.get(IntParser.parseInt(cellXf.fontId));
                style.setFontName(font.name);
                // One-element array used as an out parameter; the font size is set only when the
                // text parses as a number.
                double size[] = {
                    0.0D
                };
                if (ExcelFormatUtils.tryParseDouble(font.size, size))
                {
                    style.setFontSize(size[0]);
                }
                style.setFontStyle(ExcelFormatUtils.fontStyleFromFlags(font.bold, font.italic));
                style.setFontEffect(ExcelFormatUtils.fontEffectFromNames(font.strike, font.vertAlign));
                style.setFontColor(font.color);
                style.setUnderline(ExcelFormatUtils.underlineFromName(font.underline));
                Fill fill = (Fill)fillTable.get(IntParser.parseInt(cellXf.fillId));
                style.setBackgroundColor(fill.bgColor);
                style.setForegroundColor(fill.fgColor);
                if (!fill.patternType.equals(""))
                {
                    style.setFillPattern(fill.patternType);
                }
                Border border = (Border)borderTable.get(IntParser.parseInt(cellXf.borderId));
                style.setLeftBorderStyle(ExcelFormatUtils.borderStyleFromName(border.left.style));
                style.setLeftBorderColor(border.left.color);
                style.setRightBorderStyle(ExcelFormatUtils.borderStyleFromName(border.right.style));
                style.setRightBorderColor(border.right.color);
                style.setTopBorderStyle(ExcelFormatUtils.borderStyleFromName(border.top.style));
                style.setTopBorderColor(border.top.color);
                style.setBottomBorderStyle(ExcelFormatUtils.borderStyleFromName(border.bottom.style));
                style.setBottomBorderColor(border.bottom.color);
                style.setWrapText(cellXf.wrapText);
                style.setTextRotation(cellXf.textRotation.equals("") ? 0 : IntParser.parseInt(cellXf.textRotation));
                style.setHorizontalAlignment(ExcelFormatUtils.horizontalAlignFromName(cellXf.horizontal));
                style.setVerticalAlignment(ExcelFormatUtils.verticalAlignFromName(cellXf.vertical));
                // Only a style that differs from the built-in default is kept, so defaultStyle
                // stays null for a plain sheet.
                if (!style.isSameAs(Style.DEFAULT))
                {
                    defaultStyle = style;
                }
            }
            // The cellStyles text is stored whether or not a default style was built, and toXml
            // writes it back in place of its own Normal entry.
            cellStylesXml = getText();
        } else
        if (name.equals("colors") && state == 0)
        {
            colorsXml = getText();
        } else
        if (name.equals("dxfs") && state == 0)
        {
            dxfsXml = getText();
        } else
        if (name.equals("tableStyles") && state == 0)
        {
            tableStylesXml = getText();
        } else
        if (name.equals("extLst") && state == 0)
        {
            extLstXml = getText();
        }
    }

    /**
     * Inverse of the border reading in getStyle: only the style and color of the four sides are
     * set, and diagonal flags and extraXml keep the Border's initial values.
     */
    private Border toBorder(Style style)
    {
        Border border = new Border();
        border.left.style = ExcelFormatUtils.borderStyleToName(style.getLeftBorderStyle());
        border.left.color = style.getLeftBorderColor();
        border.right.style = ExcelFormatUtils.borderStyleToName(style.getRightBorderStyle());
        border.right.color = style.getRightBorderColor();
        border.top.style = ExcelFormatUtils.borderStyleToName(style.getTopBorderStyle());
        border.top.color = style.getTopBorderColor();
        border.bottom.style = ExcelFormatUtils.borderStyleToName(style.getBottomBorderStyle());
        border.bottom.color = style.getBottomBorderColor();
        return border;
    }

    /**
     * Maps the Style's numeric codes back to font attributes. Effect 0 is no strike, 1 strike, 2
     * superscript, 3 subscript, 4 strike with superscript and 5 strike with subscript; any other
     * code leaves strike and vertAlign at the Font's initial values. Font style 1 is bold, 2
     * italic and 3 both. Underline codes 0 to 4 become none, single, double, singleAccounting and
     * doubleAccounting.
     */
    private Font toFont(Style style)
    {
        Font font = new Font();
        font.name = style.getFontName();
        // The double is turned into text by string concatenation, so a size of 11 becomes "11.0".
        font.size = (new StringBuilder()).append(style.getFontSize()).append("").toString();
        if (style.getFontEffect() == 0)
        {
            font.strike = "0";
        } else
        if (style.getFontEffect() == 1)
        {
            font.strike = "1";
        } else
        if (style.getFontEffect() == 5)
        {
            font.strike = "1";
            font.vertAlign = "subscript";
        } else
        if (style.getFontEffect() == 4)
        {
            font.strike = "1";
            font.vertAlign = "superscript";
        } else
        if (style.getFontEffect() == 2)
        {
            font.strike = "0";
            font.vertAlign = "superscript";
        } else
        if (style.getFontEffect() == 3)
        {
            font.strike = "0";
            font.vertAlign = "subscript";
        }
        if (style.getFontStyle() == 0)
        {
            font.bold = "0";
            font.italic = "0";
        } else
        if (style.getFontStyle() == 1)
        {
            font.bold = "1";
            font.italic = "0";
        } else
        if (style.getFontStyle() == 2)
        {
            font.bold = "0";
            font.italic = "1";
        } else
        if (style.getFontStyle() == 3)
        {
            font.bold = "1";
            font.italic = "1";
        }
        if (style.getUnderline() == 0)
        {
            font.underline = "none";
        } else
        if (style.getUnderline() == 1)
        {
            font.underline = "single";
        } else
        if (style.getUnderline() == 2)
        {
            font.underline = "double";
        } else
        if (style.getUnderline() == 3)
        {
            font.underline = "singleAccounting";
        } else
        if (style.getUnderline() == 4)
        {
            font.underline = "doubleAccounting";
        }
        font.color = style.getFontColor();
        return font;
    }

    /**
     * A pattern of none with either color set is changed to solid; for example, a background color
     * with pattern none gives a solid fill.
     */
    private Fill toFill(Style style)
    {
        Fill fill = new Fill();
        fill.fgColor = style.getForegroundColor();
        fill.bgColor = style.getBackgroundColor();
        fill.patternType = style.getFillPattern();
        if (fill.patternType.equals("none") && (!fill.bgColor.equals(CellFormat.NO_COLOR) || !fill.fgColor.equals(CellFormat.NO_COLOR)))
        {
            fill.patternType = "solid";
        }
        return fill;
    }

    /**
     * Clears the parsed tables, the captured XML sections, the style read from cellStyles and the
     * getStyle and addStyle memos, and restores cacheSize to 200.
     */
    public void reset()
    {
        // The parser state, the current holder objects and the static format maps are left as they
        // are. After a reset, the next getStyle finds an empty xfTable and adds the default style
        // again.
        fontTable.clear();
        fillTable.clear();
        borderTable.clear();
        xfTable.clear();
        numFmtTable.clear();
        styleXfs.clear();
        cellStylesXml = null;
        dxfsXml = null;
        tableStylesXml = null;
        extLstXml = null;
        colorsXml = null;
        defaultStyle = null;
        cachedIndex = -1;
        cachedStyle = null;
        lastStyleIndex = -1;
        lastStyle = null;
        cacheSize = 200;
    }

    /**
     * Returns the stored object itself, not a copy.
     */
    public Style getDefaultStyle()
    {
        return defaultStyle;
    }

    /**
     * Null when parsing found no style that differs from the built-in default.
     */
    public CellFormat getDefaultCellFormat()
    {
        return defaultStyle == null ? null : defaultStyle.getCellFormat();
    }

    /**
     * Builds an xf from defaultStyle, or from Style.DEFAULT when none was parsed, by converting it
     * into a border, fill, font and number format. The indexes that the tables return become the
     * xf's ids. getStyle calls this when xfTable is empty, so that index 0 exists.
     */
    public void addDefaultStyle()
    {
        Style style;
        if (defaultStyle == null)
        {
            style = Style.DEFAULT;
        } else
        {
            style = defaultStyle;
        }
        Border border = toBorder(style);
        Fill fill = toFill(style);
        Font font = toFont(style);
        NumFmt numFmt = new NumFmt("", style.getNumberFormat());
        int i = borderTable.getOrAdd(border);
        int j = fontTable.getOrAdd(font);
        int k = fillTable.getOrAdd(fill);
        CellXf cellXf = new CellXf();
        cellXf.borderId = (new StringBuilder()).append(i).append("").toString();
        cellXf.fillId = (new StringBuilder()).append(k).append("").toString();
        cellXf.fontId = (new StringBuilder()).append(j).append("").toString();
        cellXf.numFmtId = numFmtTable.getOrAdd(numFmt);
        xfTable.getOrAdd(cellXf);

        // The gray125 fill is added after the default fill, so it is placed after the default
        // fill's entry in fillTable.
        fill = new Fill();
        fill.patternType = "gray125";
        fill.fgColor = CellFormat.NO_COLOR;
        fill.bgColor = CellFormat.NO_COLOR;
        fill.gradientFill = "";
        fillTable.getOrAdd(fill);
    }

    /**
     * Writes the sections in a fixed order: numFmts, fonts, fills, borders, cellStyleXfs, cellXfs,
     * cellStyles, dxfs, tableStyles, colors and extLst. Each count attribute comes from the table
     * that is written inside it. Any section that was never captured is replaced by a fixed
     * default, or, for colors and extLst, left out.
     */
    public String toXml()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");
        stringbuffer.append(ExcelFormatUtils.fillTemplate("<numFmts count=\"{0}\">", new Object[] {
            Integer.valueOf(numFmtTable.count())
        }));
        stringbuffer.append(numFmtTable.toXml());
        stringbuffer.append("</numFmts>");
        stringbuffer.append(ExcelFormatUtils.fillTemplate("<fonts count=\"{0}\">", new Object[] {
            Integer.valueOf(fontTable.count())
        }));
        stringbuffer.append(fontTable.toXml());
        stringbuffer.append("</fonts>");
        stringbuffer.append(ExcelFormatUtils.fillTemplate("<fills count=\"{0}\">", new Object[] {
            Integer.valueOf(fillTable.count())
        }));
        stringbuffer.append(fillTable.toXml());
        stringbuffer.append("</fills>");
        stringbuffer.append(ExcelFormatUtils.fillTemplate("<borders count=\"{0}\">", new Object[] {
            Integer.valueOf(borderTable.count())
        }));
        stringbuffer.append(borderTable.toXml());
        stringbuffer.append("</borders>");
        // Without parsed cellStyleXfs, a single entry pointing at id 0 of every table is written,
        // and the default cellStyles below refers to it with xfId 0.
        if (styleXfs.size() == 0)
        {
            stringbuffer.append("  <cellStyleXfs count=\"1\"> <xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" /></cellStyleXfs>");
        } else
        {
            stringbuffer.append(ExcelFormatUtils.fillTemplate("<cellStyleXfs count=\"{0}\">", new Object[] {
                Integer.valueOf(styleXfs.size())
            }));
            int i = 0;
            while (i < styleXfs.size()) 
            {
                ((CellXf)styleXfs.get(i)).appendXml(stringbuffer);
                i++;
            }
            stringbuffer.append("</cellStyleXfs>");
        }
        stringbuffer.append(ExcelFormatUtils.fillTemplate("<cellXfs count=\"{0}\">", new Object[] {
            Integer.valueOf(xfTable.count())
        }));
        stringbuffer.append(xfTable.toXml());
        stringbuffer.append("</cellXfs>");
        if (cellStylesXml == null)
        {
            stringbuffer.append(" <cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\" /></cellStyles>");
        } else
        {
            stringbuffer.append(cellStylesXml);
        }
        if (dxfsXml == null)
        {
            // This default also writes a tableStyles element unless one was captured. When dxfs
            // was captured from the input, tableStyles is written only if it was captured as well.
            stringbuffer.append("<dxfs count=\"0\" />");
            if (tableStylesXml == null)
            {
                stringbuffer.append("<tableStyles count=\"0\" defaultTableStyle=\"TableStyleMedium9\" defaultPivotStyle=\"PivotStyleLight16\" />");
            }
        } else
        {
            stringbuffer.append(dxfsXml);
        }
        // A captured tableStyles is written after dxfs in both branches above, so it appears once
        // whether dxfs was captured or not.
        if (tableStylesXml != null)
        {
            stringbuffer.append(tableStylesXml);
        }
        if (colorsXml != null)
        {
            stringbuffer.append(colorsXml);
        }
        if (extLstXml != null)
        {
            stringbuffer.append(extLstXml);
        }
        stringbuffer.append("</styleSheet>");
        return stringbuffer.toString();
    }

    /**
     * A memo hit returns a copy, so a caller who changes the result cannot change the memo. On a
     * miss, an empty xfTable first gets the default xf, so that index 0 exists. Font, fill and
     * border ids of "0" are not looked up, which leaves the Style's own defaults for that part.
     * For example, an xf with fontId "2" and fillId "0" takes its font from entry 2 and keeps the
     * default fill.
     */
    public Style getStyle(int i)
    {
        if (i == cachedIndex)
        {
            return cachedStyle.copy();
        }
        if (xfTable.count() == 0)
        {
            addDefaultStyle();
        }
        CellXf cellXf = (CellXf)xfTable.get(i);
        Style style = new Style();
        // Concatenation with an empty string makes the result a String even when getFormatCode
        // returns null; Java then produces the text "null".
        style.setNumberFormat(numFmtTable.getFormatCode(cellXf.numFmtId) + "");
        if (!cellXf.fontId.equals("0"))
        {
            Font font = (Font)fontTable.get(IntParser.parseInt(cellXf.fontId));
            style.setFontName(font.name);
            double size[] = {
                0.0D
            };
            if (ExcelFormatUtils.tryParseDouble(font.size, size))
            {
                style.setFontSize(size[0]);
            }
            style.setFontStyle(ExcelFormatUtils.fontStyleFromFlags(font.bold, font.italic));
            style.setFontEffect(ExcelFormatUtils.fontEffectFromNames(font.strike, font.vertAlign));
            style.setFontColor(font.color);
            style.setUnderline(ExcelFormatUtils.underlineFromName(font.underline));
        }
        if (!cellXf.fillId.equals("0"))
        {
            Fill fill = (Fill)fillTable.get(IntParser.parseInt(cellXf.fillId));
            style.setBackgroundColor(fill.bgColor);
            style.setForegroundColor(fill.fgColor);
            if (!fill.patternType.equals(""))
            {
                style.setFillPattern(fill.patternType);
            }
        }
        if (!cellXf.borderId.equals("0"))
        {
            Border border = (Border)borderTable.get(IntParser.parseInt(cellXf.borderId));
            style.setLeftBorderStyle(ExcelFormatUtils.borderStyleFromName(border.left.style));
            style.setLeftBorderColor(border.left.color);
            style.setRightBorderStyle(ExcelFormatUtils.borderStyleFromName(border.right.style));
            style.setRightBorderColor(border.right.color);
            style.setTopBorderStyle(ExcelFormatUtils.borderStyleFromName(border.top.style));
            style.setTopBorderColor(border.top.color);
            style.setBottomBorderStyle(ExcelFormatUtils.borderStyleFromName(border.bottom.style));
            style.setBottomBorderColor(border.bottom.color);
        }
        style.setWrapText(cellXf.wrapText);
        // An empty rotation means 0; otherwise the text must parse as an int.
        style.setTextRotation(cellXf.textRotation.equals("") ? 0 : IntParser.parseInt(cellXf.textRotation));
        style.setHorizontalAlignment(ExcelFormatUtils.horizontalAlignFromName(cellXf.horizontal));
        style.setVerticalAlignment(ExcelFormatUtils.verticalAlignFromName(cellXf.vertical));
        // The memo keeps the built object, and the caller gets a separate copy.
        cachedIndex = i;
        cachedStyle = style;
        return style.copy();
    }

    public int addStyle(Style style)
    {
        // This is a one-entry memo of the previous call. lastStyle holds a copy, so a later
        // change to the caller's object does not match the memo.
        if (style.isSameAs(lastStyle))
        {
            return lastStyleIndex;
        }
        // Only the parts whose properties the Style reports as modified are written; the other
        // parts keep the CellXf's initial values.
        int flags = style.getModifiedFlags();
        // bit masks of the modified properties belonging to each part of an xf
        boolean fontChanged = (12408 & flags) > 0;
        boolean fillChanged = (16768 & flags) > 0;
        boolean borderChanged = (512 & flags) > 0;
        boolean numFmtChanged = (flags & 4) > 0;
        boolean alignmentChanged = (flags & 3075) > 0;
        CellXf cellXf = new CellXf();
        // For each changed part, the returned index becomes the id, and its apply flag is set only
        // when the index is not 0. For example, a font found at index 0 gives fontId "0" and
        // applyFont false.
        if (fontChanged)
        {
            int index = fontTable.getOrAdd(toFont(style));
            cellXf.fontId = index + "";
            cellXf.applyFont = index != 0;
        }
        if (fillChanged)
        {
            int index = fillTable.getOrAdd(toFill(style));
            cellXf.fillId = index + "";
            cellXf.applyFill = index != 0;
        }
        if (borderChanged)
        {
            int index = borderTable.getOrAdd(toBorder(style));
            cellXf.borderId = index + "";
            cellXf.applyBorder = index != 0;
        }
        if (numFmtChanged)
        {
            // The empty id lets numFmtTable choose the id it returns; applyNumberFormat is false
            // when that id is "0".
            cellXf.numFmtId = numFmtTable.getOrAdd(new NumFmt("", style.getNumberFormat()));
            cellXf.applyNumberFormat = !cellXf.numFmtId.equals("0");
        }
        if (alignmentChanged)
        {
            // The rotation is written only when positive, so 0 or a negative value leaves
            // textRotation at the CellXf's initial value.
            if (style.getTextRotation() > 0)
            {
                cellXf.textRotation = style.getTextRotation() + "";
            }
            cellXf.wrapText = style.isWrapText();
            cellXf.horizontal = ExcelFormatUtils.horizontalAlignToName(style.getHorizontalAlignment());
            cellXf.vertical = ExcelFormatUtils.verticalAlignToName(style.getVerticalAlignment());
            // applyAlignment is true when wrap is on or any of rotation, vertical or horizontal is
            // non-empty.
            cellXf.applyAlignment = cellXf.wrapText || !cellXf.textRotation.equals("") || !cellXf.vertical.equals("") || !cellXf.horizontal.equals("");
        }
        // The memo is updated only after the xf is found or added, so it always pairs a style with
        // the index that was returned for it.
        lastStyle = style.copy();
        lastStyleIndex = xfTable.getOrAdd(cellXf);
        return lastStyleIndex;
    }

    /**
     * Both maps are created here before they are filled, so the static lookup methods can be used
     * only after this class has been initialised.
     */
    static 
    {
        formatCodes = new StringMap<String, String>();
        builtinFormats = new StringMap<String, String>();
        initBuiltinFormats();
        initFormatCodes();
    }
}
