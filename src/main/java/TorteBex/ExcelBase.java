/*
 * Declares ExcelBase as a Block64CipherBase subtype that adds no members.
 */
package TorteBex;

class ExcelBase extends Block64CipherBase {}
