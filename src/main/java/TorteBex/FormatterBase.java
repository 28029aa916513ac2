package TorteBex;

/**
 * The same base as BaseFormatter, under the name some formatters extend.
 */
public abstract class FormatterBase extends BaseFormatter {
}
