/*
 * Public class that takes all of its behavior from ReportFunctionBase.
 */
package TorteBex;

public class ReportFunction extends ReportFunctionBase
{
}
