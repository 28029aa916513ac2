/*
 * Resolves formatter ids to implementation classes from a fixed table built on first use. Ids the
 * table lacks are handed to BaseFormatterRegistry, so this table's entries take precedence over
 * any the base also defines.
 */
package TorteBex;

import java.util.Hashtable;

/**
 * Maps formatter identifiers to their implementation classes.
 *
 * <p>The static {@link #getFormatterClass(String)} method performs a lazy-initialized
 * registry lookup: on the first call the internal mapping table is built and cached,
 * then subsequent calls reuse the same table.  If the requested ID is not found in
 * the table, the method falls back to {@link BaseFormatterRegistry#getFormatterClass(String)}.</p>
 */
public class FormatterRegistry
{
    /**
     * Null until the first lookup. After that it holds the same 83 entries for as long as the
     * class stays loaded; nothing here adds or removes entries later.
     */
    private static Hashtable<String, Class> classesByName;
    
    /**
     * Returns the implementation class associated with the given formatter
     * identifier.  The first call lazily populates the registry;
     * all subsequent calls reuse the already-initialized map.
     *
     * @param formatterId the formatter identifier
     * @return the corresponding formatter {@link Class}, or whatever
     *         {@link BaseFormatterRegistry#getFormatterClass(String)} returns for unknown identifiers
     */
    public static synchronized Class getFormatterClass(final String formatterId) {
        // The lock on the class means two first callers cannot both build the table, and no reader
        // sees it half filled.
        if (FormatterRegistry.classesByName == null) {
            FormatterRegistry.classesByName = new Hashtable<String, Class>();
            // Keys are matched exactly, using String.equals through Hashtable, so a lowercase id
            // misses this table and goes to the base registry.
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.ABS2", AbsFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.ACOS", AcosFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.ASCII", AsciiFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.ASIN", AsinFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.ATAN", AtanFunction.class);
            // Some keys carry a 2 suffix, such as ATN2 here and ABS2 and CEILING2 above. The id
            // must use that exact form: ABS alone is not a key and falls through to the base
            // registry.
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.ATN2", Atn2Function.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.CEILING2", CeilingFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.CHAR2", CharFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.CHARINDEX", CharIndexFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.CONCAT", ConcatFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.CONTAINS2", ContainsFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.COS", CosFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.COT", CotFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.CURRENT_DATE", CurrentDateFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.CURRENT_TIMESTAMP", CurrentTimestampFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.DATEADD2", DateAddFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.DATEDIFF2", DateDiffFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.DATEFROMPARTS", DateFromPartsFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.DATENAME", DateNameFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.DATEPART", DatePartFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.DATETIME2FROMPARTS", DateTime2FromPartsFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.DATETIMEFROMPARTS", DateTimeFromPartsFunction.class);
            // Insertion order has no effect on Hashtable lookups, so entries need not be
            // alphabetical, as FROM_UNIXTIME placed among the DATE keys shows.
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.FROM_UNIXTIME", FromUnixTimeFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.DAY2", DayFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.DEGREES", DegreesFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.EOMONTH", EoMonthFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.ENDSWITH2", EndsWithFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.EXP", ExpFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.EXPR2", ExprFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.FLOOR2", FloorFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.FORMAT", FormatFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.GETDATE", GetDateFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.GETUTCDATE", GetUtcDateFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.INDEXOF", IndexOfFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.ISDATE", IsDateFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.ISNULL", IsNullFunction.class);
            // The six JSON_ keys each map to their own class; no two keys in this table share a
            // class.
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.JSON_EXTRACT", JsonExtractFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.JSON_SUM", JsonSumFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.JSON_AVG", JsonAvgFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.JSON_MIN", JsonMinFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.JSON_MAX", JsonMaxFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.JSON_COUNT", JsonCountFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.LEFT", LeftFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.LEN", LenFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.LOG", LogFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.LOG10", Log10Function.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.LOWER", LowerFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.LTRIM", LtrimFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.MONTH2", MonthFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.NCHAR", NcharFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.PATINDEX", PatIndexFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.PI", PiFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.POWER", PowerFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.QUOTENAME", QuoteNameFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.RADIANS", RadiansFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.RAND2", RandFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.REPLACE2", ReplaceFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.REPLICATE", ReplicateFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.REVERSE", ReverseFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.RIGHT", RightFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.ROUND2", RoundFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.RTRIM", RtrimFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.SIGN", SignFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.SIN", SinFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.SMALLDATETIMEFROMPARTS", SmallDateTimeFromPartsFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.SOUNDEX", SoundexFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.SPACE", SpaceFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.SQRT2", SqrtFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.SQUARE", SquareFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.STARTSWITH2", StartsWithFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.STR", StrFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.STUFF", StuffFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.SUBSTRING2", SubstringFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.SYSDATETIME", SysDateTimeFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.SYSUTCDATETIME", SysUtcDateTimeFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.TAN", TanFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.TIMEFROMPARTS", TimeFromPartsFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.TRIM2", TrimFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.TOSTRING", ToStringFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.UNICODE", UnicodeFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.UPPER", UpperFunction.class);
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.XML_EXTRACT", XmlExtractFunction.class);
            // A new formatter is registered by adding a put inside this block. Once the table
            // exists, this block never runs again, so an entry placed after the null check would
            // never be added.
            FormatterRegistry.classesByName.put("RSSBUS.FORMATTERS.YEAR2", YearFunction.class);
        }
        // containsKey and get both run under the method's lock, so an entry found here is
        // returned. A null id makes Hashtable.containsKey throw NullPointerException, so callers
        // must pass a non-null id.
        if (FormatterRegistry.classesByName.containsKey(formatterId)) {
            return FormatterRegistry.classesByName.get(formatterId);
        }
        // Unknown ids are passed on unchanged, and the base registry's result is returned as is.
        return BaseFormatterRegistry.getFormatterClass(formatterId);
    }
}
