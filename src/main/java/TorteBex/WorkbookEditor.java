package TorteBex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thin wrapper around a StyleCore. Each setter, and each getter that can fail, turns the checked
 * SpreadsheetException into an unchecked StyleRuntimeException. Each int style property has a matching
 * name getter and setter; the names are matched without regard to case.
 */
public class WorkbookEditor implements StyleCoreCallback {

	/**
	 * Set only in the constructor; every method except close relies on it not being null.
	 */
	private StyleCore styleCore = null;

	private WorkbookEditorListener listener = null;

	/**
	 * Default constructor.
	 */
	public WorkbookEditor()
	{
		// Delegates with no listener; onMessage and onEvent then drop everything until setListener
		// is called.
		this(null);
	}

	/**
	 * Constructor.
	 * @param listener The listener, can be null.
	 */
	public WorkbookEditor(WorkbookEditorListener listener)
	{
		// The listener is stored before StyleCore is built, so anything StyleCore sends back
		// through onMessage or onEvent during construction already reaches it.
		this.listener = listener;
		try {
			// StyleCore receives this object twice; the shown code does not say which role each
			// argument fills, so keep both when changing the constructor.
			this.styleCore = new StyleCore(this, this);
			// The initializing flag is raised before the defaults below are written and lowered
			// only after the try block, so these first writes run while it is true.
			styleCore.initializing = true;
			// Defaults start as unmodified: value type TYPE_STRING and an empty style name.
			this.styleCore.setModified(false);
			// An SpreadsheetException from any of these default writes is ignored, and the remaining
			// defaults after it are then skipped.
			this.styleCore.setValueType(TYPE_STRING);
			this.styleCore.setStyleName("");
		}
		catch(SpreadsheetException ae) {
			// ignore
		}
		// This runs even when an SpreadsheetException was swallowed above, so the flag never stays true.
		// If the StyleCore constructor itself throws, styleCore is still null here and this line
		// throws a NullPointerException.
		styleCore.initializing = false;
	}

	/**
	 * Can be called with null to stop forwarding; onMessage and onEvent check for null on each
	 * call.
	 */
	public void setListener(WorkbookEditorListener listener) {
		// A new listener only receives later messages; nothing sent earlier is replayed.
		this.listener = listener;
	}

	/**
	 * Get the associated formula string.
	 * @return The formula string.
	*/
	public String getFormula() {
		return styleCore.getFormula();
	}

	/**
	 * Set the associated formula string.
	 * @param formula The formula string.
	*/
	public void setFormula(String formula) {
		try {
			styleCore.setFormula(formula);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	 * Get the associated text string.
	 * @return The text string.
	*/
	public String getText() {
		return styleCore.getText();
	}

	/**
	 * Set the associated text string.
	 * @param text The text string.
	 */
	public void setText(String text) {
		try {
			styleCore.setText(text);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the associated comment string.
	 * @return The comment string.
	 */
	public String getNote() {
		return styleCore.getNote();
	}

	/**
	 * Set the associated comment string.
	 * @param note The comment string.
	 */
	public void setNote(String note) {
		try {
			styleCore.setNote(note);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Reset the Cell style settings to the default value.
	*/
	public void reset() {
		try {
			// A new RangeFormat is created on each reset.
			styleCore.reset(new RangeFormat());
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	 * Get the font name.
	 * @return The font name.
	 */
	public String getFontName() {
		// Getters on the format are returned as they are, without wrapping, since they throw no
		// SpreadsheetException.
		return styleCore.getFormat().getFontName();
	}


	/**
	 * Set the font name of the settings.
	 * @param fontName The font name.
	 */
	public void setFontName(String fontName) {
		try {
			styleCore.getFormat().setFontName(fontName);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the font family.
	 * @return  The font family .
	 */
	public String getFontFamily() {
		return styleCore.getFormat().getFontFamily();
	}

	/**
	 * Set the font family of the settings.
	 * @param value The font family.
	 */
	public void setFontFamily(String value) {
		try {
			styleCore.getFormat().setFontFamily(value);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the left border as int value
	 */
	public int getBorderLeft() {
		return styleCore.getFormat().getBorderLeft();
	}


	/**
	 * Get the left border as string value
	 */
	public String getBorderLeftName() {
		try {
			// Border codes run from 0 to 14 and must stay in step with setBorderLeftName; for
			// example 8 maps to "MEDIUM_DASHED". Any other stored value makes this getter throw
			// instead of returning a name.
			int borderLeft = getBorderLeft();
			switch(borderLeft) {
				case 0: return "NONE";
				case 1: return "THIN";
				case 2: return "MEDIUM";
				case 3: return "DASHED";
				case 4: return "DOTTED";
				case 5: return "THICK";
				case 6: return "DOUBLE";
				case 7: return "HAIR";
				case 8: return "MEDIUM_DASHED";
				case 9: return "DASH_DOT";
				case 10: return "MEDIUM_DASHDOT";
				case 11: return "DASH_DOT_DOT";
				case 12: return "MEDIUM_DASH_DOT_DOT";
				case 13: return "SLANT_DASH_DOT";
				case 14: return "MIXED_STYLE";
				// The checked exception is only thrown so the shared catch below wraps it, so
				// callers see a StyleRuntimeException.
				default: throw new SpreadsheetException("The Enum value '" + borderLeft + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the left border as int value
	 */
	public void setBorderLeft(int value) {
		try {
			// The int is passed on without a range check. A value outside 0 to 14 that the format
			// accepts makes getBorderLeftName throw later.
			styleCore.getFormat().setBorderLeft(value);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the left border as string value
	 */
	public void setBorderLeftName(String value) {
		try {
			// Null and unknown names are both rejected with a StyleRuntimeException, and the
			// stored border is left unchanged. Matching ignores case, so "thin" sets 1.
			if(value==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(value.equalsIgnoreCase("NONE")) {
				// Goes through setBorderLeft, so any check the format applies to the int value
				// also applies here.
				setBorderLeft(0);
			} else if(value.equalsIgnoreCase("THIN")) {
				setBorderLeft(1);
			} else if(value.equalsIgnoreCase("MEDIUM")) {
				setBorderLeft(2);
			} else if(value.equalsIgnoreCase("DASHED")) {
				setBorderLeft(3);
			} else if(value.equalsIgnoreCase("DOTTED")) {
				setBorderLeft(4);
			} else if(value.equalsIgnoreCase("THICK")) {
				setBorderLeft(5);
			} else if(value.equalsIgnoreCase("DOUBLE")) {
				setBorderLeft(6);
			} else if(value.equalsIgnoreCase("HAIR")) {
				setBorderLeft(7);
			} else if(value.equalsIgnoreCase("MEDIUM_DASHED")) {
				setBorderLeft(8);
			} else if(value.equalsIgnoreCase("DASH_DOT")) {
				setBorderLeft(9);
			} else if(value.equalsIgnoreCase("MEDIUM_DASHDOT")) {
				setBorderLeft(10);
			} else if(value.equalsIgnoreCase("DASH_DOT_DOT")) {
				setBorderLeft(11);
			} else if(value.equalsIgnoreCase("MEDIUM_DASH_DOT_DOT")) {
				setBorderLeft(12);
			} else if(value.equalsIgnoreCase("SLANT_DASH_DOT")) {
				setBorderLeft(13);
			} else if(value.equalsIgnoreCase("MIXED_STYLE")) {
				setBorderLeft(14);
			} else {
				throw new  SpreadsheetException("The Enum string value '" + value + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}





	/**
	 * Get the font color.
	 * @return The font color.
	 */
	public String getFontColor() {
		return styleCore.getFormat().getFontColor();
	}

	/**
	 * Set the font color for this settings.
	 * @param fontColor The font color.
	 */
	public void setFontColor(String fontColor) {
		try {
			styleCore.getFormat().setFontColor(fontColor);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the script mode.
	 * @return The script mode.
	 */
	public int getScript() {
		return styleCore.getFormat().getScript();
	}

	/**
	 * Get the script mode.
	 * @return The script mode.
	 */
	public String getScriptName() {
		try {
			// Script codes 0 to 5 must match setScriptName; 4 and 5 combine strikethrough with
			// superscript or subscript.
			int script = getScript();
			switch(script) {
			case 0: return "NORMAL";
			case 1: return "STRIKETHROUGH";
			case 2: return "SUPERSCRIPT";
			case 3: return "SUBSCRIPT";
			case 4: return "STRIKE_AND_SUP";
			case 5: return "STRIKE_AND_SUB";
			default: throw new SpreadsheetException("The Enum value '" + script + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	 * Set the script mode.
	 * @param script The script mode.
	 */
	public void setScript(int script) {
		try {
			// Passed on without a range check; a stored value outside 0 to 5 makes getScriptName
			// throw.
			styleCore.getFormat().setScript(script);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	 * Set the script mode.
	 * @param script The script mode.
	 */
	public void setScriptName(String script) {
		try {
			// Null or unknown names throw a StyleRuntimeException without changing the script.
			if(script==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			}  else if(script.equalsIgnoreCase("NORMAL")) {
				// Matching ignores case, so "superscript" sets 2.
				setScript(0);
			} else if(script.equalsIgnoreCase("STRIKETHROUGH")) {
				setScript(1);
			} else if(script.equalsIgnoreCase("SUPERSCRIPT")) {
				setScript(2);
			} else if(script.equalsIgnoreCase("SUBSCRIPT")) {
				setScript(3);
			} else if(script.equalsIgnoreCase("STRIKE_AND_SUP")) {
				setScript(4);
			} else if(script.equalsIgnoreCase("STRIKE_AND_SUB")) {
				setScript(5);
			} else {
				throw new  SpreadsheetException("The Enum string value '" + script + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	 * Get the fill color for this settings.
	 * @return The fill color.
	 */
	public String getFillColor() {
		return styleCore.getFormat().getFillColor();
	}

	/**
	 * Set the fill color for this settings.
	 * @param fillColor The fill color.
	 */
	public void setFillColor(String fillColor) {
		try {
			styleCore.getFormat().setFillColor(fillColor);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the fill pattern for this settings.
	 * @return The fill pattern.
	 */
	public int getFillPattern() {
		return styleCore.getFormat().getFillPattern();
	}

	/**
	 * Set the fill pattern for this settings.
	 * @param fillPattern The fill pattern.
	 */
	public void setFillPattern(int fillPattern) {
		try {
			// Fill pattern has no name form; the int goes to the format as given.
			styleCore.getFormat().setFillPattern(fillPattern);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the font style.
	 * @return The font style.
	 */
	public int getFontStyle() {
		return styleCore.getFormat().getFontStyle();
	}

	/**
	 * Get the font style.
	 * @return The font style as String.
	 */
	public String getFontStyleName() {
		try {
			// Codes 0 to 3; 3 is bold and italic together, and it must match setFontStyleName.
			int fontStyle = getFontStyle();
			switch(fontStyle) {
				case 0: return "REGULAR";
				case 1: return "BOLD";
				case 2: return "ITALIC";
				case 3: return "BOLD_AND_ITALIC";
				default: throw new SpreadsheetException("The Enum value '" + fontStyle + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Sets the font style.
	 * @param fontStyle The font style.
	 */
	public void setFontStyle(int fontStyle) {
		try {
			// Passed on without a range check; a stored value outside 0 to 3 makes
			// getFontStyleName throw.
			styleCore.getFormat().setFontStyle(fontStyle);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Sets the font style.
	 * @param fontStyle The font style.
	 */
	public void setFontStyleName(String fontStyle) {
		try {
			if(fontStyle==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(fontStyle.equalsIgnoreCase("REGULAR")) {
				// Matching ignores case, so "bold" sets 1. Null and unknown names throw without
				// changing the style.
				setFontStyle(0);
			} else if(fontStyle.equalsIgnoreCase("BOLD")) {
				setFontStyle(1);
			} else if(fontStyle.equalsIgnoreCase("ITALIC")) {
				setFontStyle(2);
			} else if(fontStyle.equalsIgnoreCase("BOLD_AND_ITALIC")) {
				setFontStyle(3);
			}  else {
				throw new  SpreadsheetException("The Enum string value '" + fontStyle + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the font underline style.
	 * @return The font underline style.
	 */
	public int getUnderline() {
		return styleCore.getFormat().getUnderline();
	}

	/**
	 * Get the font underline style.
	 * @return The font underline style.
	 */
	public String getUnderlineName() {
		try {
			// Codes 0 to 4 must match setUnderlineName. The spelling of each name string is part
			// of the contract, so "ACCOUNT_DOUBLE_UNDER_LINE" must be written exactly that way on
			// both sides.
			int underline = getUnderline();
			switch(underline) {
				case 0: return "NONE";
				case 1: return "SINGLE_UNDER_LINE";
				case 2: return "DOUBLE_UNDER_LINE";
				case 3: return "ACCOUNTING_SINGLE_UNDER_LINE";
				case 4: return "ACCOUNT_DOUBLE_UNDER_LINE";
				default: throw new SpreadsheetException("The Enum value '" + underline + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the font underline style.
	 * @param underline The font underline style.
	 */
	public void setUnderline(int underline) {
		try {
			// Passed on without a range check; a stored value outside 0 to 4 makes
			// getUnderlineName throw.
			styleCore.getFormat().setUnderline(underline);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the font underline style.
	 * @param underline The font underline style.
	 */
	public void setUnderlineName(String underline) {
		try {
			if(underline==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(underline.equalsIgnoreCase("NONE")) {
				// Matching ignores case. Null and unknown names throw, and the stored underline
				// stays as it was.
				setUnderline(0);
			} else if(underline.equalsIgnoreCase("SINGLE_UNDER_LINE")) {
				setUnderline(1);
			} else if(underline.equalsIgnoreCase("DOUBLE_UNDER_LINE")) {
				setUnderline(2);
			} else if(underline.equalsIgnoreCase("ACCOUNTING_SINGLE_UNDER_LINE")) {
				setUnderline(3);
			} else if(underline.equalsIgnoreCase("ACCOUNT_DOUBLE_UNDER_LINE")) {
				setUnderline(4);
			}else {
				throw new  SpreadsheetException("The Enum string value '" + underline + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the font scheme.
	 * @return The font scheme.
	 */
	public String getFontScheme() {
		return styleCore.getFormat().getFontScheme();
	}

	/**
	 * Set the font scheme.
	 * @param fontScheme The font scheme.
	 */
	public void setFontScheme(String fontScheme) {
		try {
			styleCore.getFormat().setFontScheme(fontScheme);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the horizontal alignment.
	 * @return The horizontal alignment.
	 */
	public int getHorizontalAlign() {
		return styleCore.getFormat().getHorizontalAlign();
	}

	/**
	 * Get the horizontal alignment name.
	 * @return The horizontal alignment name.
	 */
	public String getHorizontalAlignName() {
		try {
			// Codes 0 to 7 must match setHorizontalAlignName.
			int horizontalAlign = getHorizontalAlign();
			switch(horizontalAlign) {
				case 0: return "GENERAL";
				case 1: return "LEFT";
				case 2: return "CENTER";
				case 3: return "RIGHT";
				case 4: return "FILL";
				case 5: return "JUSTIFY";
				case 6: return "CENTER_CONTINUOUS";
				case 7: return "DISTRIBUTED";
				default: throw new SpreadsheetException("The Enum value '" + horizontalAlign + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the horizontal alignment.
	 * @param horizontalAlign The horizontal alignment.
	 */
	public void setHorizontalAlign(int horizontalAlign) {
		try {
			// Passed on without a range check; a stored value outside 0 to 7 makes
			// getHorizontalAlignName throw.
			styleCore.getFormat().setHorizontalAlign(horizontalAlign);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the horizontal alignment name.
	 * @param horizontalAlignName The horizontal alignment name.
	 */
	public void setHorizontalAlignName(String horizontalAlignName) {
		try {
			if(horizontalAlignName==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(horizontalAlignName.equalsIgnoreCase("GENERAL")) {
				// Matching ignores case, so "center" sets 2. Null and unknown names throw.
				setHorizontalAlign(0);
			} else if(horizontalAlignName.equalsIgnoreCase("LEFT")) {
				setHorizontalAlign(1);
			} else if(horizontalAlignName.equalsIgnoreCase("CENTER")) {
				setHorizontalAlign(2);
			} else if(horizontalAlignName.equalsIgnoreCase("RIGHT")) {
				setHorizontalAlign(3);
			} else if(horizontalAlignName.equalsIgnoreCase("FILL")) {
				setHorizontalAlign(4);
			} else if(horizontalAlignName.equalsIgnoreCase("JUSTIFY")) {
				setHorizontalAlign(5);
			} else if(horizontalAlignName.equalsIgnoreCase("CENTER_CONTINUOUS")) {
				setHorizontalAlign(6);
			} else if(horizontalAlignName.equalsIgnoreCase("DISTRIBUTED")) {
				setHorizontalAlign(7);
			} else {
				throw new  SpreadsheetException("The Enum string value '" + horizontalAlignName + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the Background.
	 * @return the background.
	 */
	public  String getBackground(){
		return styleCore.getFormat().getBackground();
	}

	/**
	 * Set the Background.
	 * @param background the background.
	 */
	public  void setBackground(String background){
		try {
			styleCore.getFormat().setBackground(background);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	 * Get the Right border.
	 * @return The right border style.
	 */
	public  int getBorderRight(){
		return styleCore.getFormat().getBorderRight();
	}

	/**
	 * Get the Right border.
	 * @return The right border style name.
	 */
	public  String getBorderRightName(){
		try {
			// Uses the same 0 to 14 border table as the left border; keep every border table the
			// same.
			int borderRight = getBorderRight();
			switch(borderRight) {
			case 0: return "NONE";
			case 1: return "THIN";
			case 2: return "MEDIUM";
			case 3: return "DASHED";
			case 4: return "DOTTED";
			case 5: return "THICK";
			case 6: return "DOUBLE";
			case 7: return "HAIR";
			case 8: return "MEDIUM_DASHED";
			case 9: return "DASH_DOT";
			case 10: return "MEDIUM_DASHDOT";
			case 11: return "DASH_DOT_DOT";
			case 12: return "MEDIUM_DASH_DOT_DOT";
			case 13: return "SLANT_DASH_DOT";
			case 14: return "MIXED_STYLE";
			default: throw new SpreadsheetException("The Enum value '" + borderRight + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the Right border.
	 * @param right The right border style.
	*/
	public  void setBorderRight (int right){
		try {
			// Passed on without a range check; a stored value outside 0 to 14 makes
			// getBorderRightName throw.
			styleCore.getFormat().setBorderRight(right);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the Right border.
	 * @param right The right border style name.
	 */
	public  void setBorderRightName (String right){
		try {
			if(right==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(right.equalsIgnoreCase("NONE")) {
				// Uses the same names and codes as setBorderLeftName; keep the two in step.
				setBorderRight(0);
			} else if(right.equalsIgnoreCase("THIN")) {
				setBorderRight(1);
			} else if(right.equalsIgnoreCase("MEDIUM")) {
				setBorderRight(2);
			} else if(right.equalsIgnoreCase("DASHED")) {
				setBorderRight(3);
			} else if(right.equalsIgnoreCase("DOTTED")) {
				setBorderRight(4);
			} else if(right.equalsIgnoreCase("THICK")) {
				setBorderRight(5);
			} else if(right.equalsIgnoreCase("DOUBLE")) {
				setBorderRight(6);
			} else if(right.equalsIgnoreCase("HAIR")) {
				setBorderRight(7);
			} else if(right.equalsIgnoreCase("MEDIUM_DASHED")) {
				setBorderRight(8);
			} else if(right.equalsIgnoreCase("DASH_DOT")) {
				setBorderRight(9);
			} else if(right.equalsIgnoreCase("MEDIUM_DASHDOT")) {
				setBorderRight(10);
			} else if(right.equalsIgnoreCase("DASH_DOT_DOT")) {
				setBorderRight(11);
			} else if(right.equalsIgnoreCase("MEDIUM_DASH_DOT_DOT")) {
				setBorderRight(12);
			} else if(right.equalsIgnoreCase("SLANT_DASH_DOT")) {
				setBorderRight(13);
			} else if(right.equalsIgnoreCase("MIXED_STYLE")) {
				setBorderRight(14);
			} else {
				throw new  SpreadsheetException("The Enum string value '" + right + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * get the Pattern name of the style.
	 * @return The pattern name string.
	 */
	public  String getPatternName(){
		return styleCore.getFormat().getPatternName();
	}

	/**
	 * Set the Pattern name of the style.
	 * @param patternName The pattern name string.
	*/
	public  void setPatternName(String patternName){
		try {
			// Goes through the format, while setPattern sets a pattern on StyleCore itself; the
			// two are separate calls.
			styleCore.getFormat().setPatternName(patternName);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the Top border.
	 * @return The top border style.
	*/
	public  int getBorderTop(){
		return styleCore.getFormat().getBorderTop();
	}

	/**
	 * Get the Top border.
	 * @return The top border style name.
	*/
	public  String getBorderTopName(){
		try {
			// Uses the same 0 to 14 border table as the left border.
			int borderTop = getBorderTop();
			switch(borderTop) {
			case 0: return "NONE";
			case 1: return "THIN";
			case 2: return "MEDIUM";
			case 3: return "DASHED";
			case 4: return "DOTTED";
			case 5: return "THICK";
			case 6: return "DOUBLE";
			case 7: return "HAIR";
			case 8: return "MEDIUM_DASHED";
			case 9: return "DASH_DOT";
			case 10: return "MEDIUM_DASHDOT";
			case 11: return "DASH_DOT_DOT";
			case 12: return "MEDIUM_DASH_DOT_DOT";
			case 13: return "SLANT_DASH_DOT";
			case 14: return "MIXED_STYLE";
			default: throw new SpreadsheetException("The Enum value '" + borderTop + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * set the Top Border as int value.
	 * @param top The top border style.
	*/
	public  void setBorderTop(int top){
		try {
			// Passed on without a range check; a stored value outside 0 to 14 makes
			// getBorderTopName throw.
			styleCore.getFormat().setBorderTop(top);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * set the Top Border as String value.
	 * @param top The top border style name.
	 */
	public  void setBorderTopName(String top){
		try {
			if(top==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(top.equalsIgnoreCase("NONE")) {
				// Uses the same names and codes as setBorderLeftName, and matching ignores case.
				setBorderTop(0);
			} else if(top.equalsIgnoreCase("THIN")) {
				setBorderTop(1);
			} else if(top.equalsIgnoreCase("MEDIUM")) {
				setBorderTop(2);
			} else if(top.equalsIgnoreCase("DASHED")) {
				setBorderTop(3);
			} else if(top.equalsIgnoreCase("DOTTED")) {
				setBorderTop(4);
			} else if(top.equalsIgnoreCase("THICK")) {
				setBorderTop(5);
			} else if(top.equalsIgnoreCase("DOUBLE")) {
				setBorderTop(6);
			} else if(top.equalsIgnoreCase("HAIR")) {
				setBorderTop(7);
			} else if(top.equalsIgnoreCase("MEDIUM_DASHED")) {
				setBorderTop(8);
			} else if(top.equalsIgnoreCase("DASH_DOT")) {
				setBorderTop(9);
			} else if(top.equalsIgnoreCase("MEDIUM_DASHDOT")) {
				setBorderTop(10);
			} else if(top.equalsIgnoreCase("DASH_DOT_DOT")) {
				setBorderTop(11);
			} else if(top.equalsIgnoreCase("MEDIUM_DASH_DOT_DOT")) {
				setBorderTop(12);
			} else if(top.equalsIgnoreCase("SLANT_DASH_DOT")) {
				setBorderTop(13);
			} else if(top.equalsIgnoreCase("MIXED_STYLE")) {
				setBorderTop(14);
			} else {
				throw new  SpreadsheetException("The Enum string value '" + top + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	public  String getBorderColor(){
		return styleCore.getFormat().getBorderColor();
	}

	/**
	 * Set the style border color.
	 * @param borderColor The border color string.
	*/
	public  void setBorderColor(String borderColor){
		try {
			styleCore.getFormat().setBorderColor(borderColor);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Get the Bottom border.
	 * @return The bottom border style.
	*/
	public  int getBorderBottom (){
		return styleCore.getFormat().getBorderBottom();
	}

	/**
	 * Get the Bottom border.
	 * @return The bottom border style name.
	*/
	public  String getBorderBottomName (){
		try {
			// Uses the same 0 to 14 border table as the left border.
			int borderBottom = getBorderBottom();
			switch(borderBottom) {
			case 0: return "NONE";
			case 1: return "THIN";
			case 2: return "MEDIUM";
			case 3: return "DASHED";
			case 4: return "DOTTED";
			case 5: return "THICK";
			case 6: return "DOUBLE";
			case 7: return "HAIR";
			case 8: return "MEDIUM_DASHED";
			case 9: return "DASH_DOT";
			case 10: return "MEDIUM_DASHDOT";
			case 11: return "DASH_DOT_DOT";
			case 12: return "MEDIUM_DASH_DOT_DOT";
			case 13: return "SLANT_DASH_DOT";
			case 14: return "MIXED_STYLE";
			default: throw new SpreadsheetException("The Enum value '" + borderBottom + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * set the Bottom Border as int value.
	 * @param bottom The bottom border style.
	*/
	public  void setBorderBottom(int bottom){
		try {
			// Passed on without a range check; a stored value outside 0 to 14 makes
			// getBorderBottomName throw.
			styleCore.getFormat().setBorderBottom(bottom);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * set the Bottom Border as String value.
	 * @param bottom The bottom border style name.
	*/
	public void setBorderBottomName(String bottom){
		try {
			if(bottom==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(bottom.equalsIgnoreCase("NONE")) {
				// Uses the same names and codes as setBorderLeftName, and matching ignores case.
				setBorderBottom(0);
			} else if(bottom.equalsIgnoreCase("THIN")) {
				setBorderBottom(1);
			} else if(bottom.equalsIgnoreCase("MEDIUM")) {
				setBorderBottom(2);
			} else if(bottom.equalsIgnoreCase("DASHED")) {
				setBorderBottom(3);
			} else if(bottom.equalsIgnoreCase("DOTTED")) {
				setBorderBottom(4);
			} else if(bottom.equalsIgnoreCase("THICK")) {
				setBorderBottom(5);
			} else if(bottom.equalsIgnoreCase("DOUBLE")) {
				setBorderBottom(6);
			} else if(bottom.equalsIgnoreCase("HAIR")) {
				setBorderBottom(7);
			} else if(bottom.equalsIgnoreCase("MEDIUM_DASHED")) {
				setBorderBottom(8);
			} else if(bottom.equalsIgnoreCase("DASH_DOT")) {
				setBorderBottom(9);
			} else if(bottom.equalsIgnoreCase("MEDIUM_DASHDOT")) {
				setBorderBottom(10);
			} else if(bottom.equalsIgnoreCase("DASH_DOT_DOT")) {
				setBorderBottom(11);
			} else if(bottom.equalsIgnoreCase("MEDIUM_DASH_DOT_DOT")) {
				setBorderBottom(12);
			} else if(bottom.equalsIgnoreCase("SLANT_DASH_DOT")) {
				setBorderBottom(13);
			} else if(bottom.equalsIgnoreCase("MIXED_STYLE")) {
				setBorderBottom(14);
			} else {
				throw new  SpreadsheetException("The Enum string value '" + bottom + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	 * Get the style name.
	 * @return The style name.
	*/
	public String getStyleName(){
		return styleCore.getStyleName();
	}


	/**
	 * Set the style name.
	 * @param styleName The style name.
	*/
	public void setStyleName(String styleName){
		try {
			styleCore.setStyleName(styleName);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}

	}

	/**
	 * Get the cell value.
	 * @param separator The separator.
	 * @return The cell value.
	 */
	public String getCellValue(String separator)
	{
		// Even this read can fail with an SpreadsheetException, which is wrapped like the setters.
		try {
			return styleCore.getCellValue(separator);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the cell value.
	 * @param value The cell value.
	 */
	public void setCellValue(String value)
	{
		try {
			styleCore.setCellValue(value);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}

	}


	/**
	* Get the current Indentation of text in the cell.
	* @return Indentation int value.
	*/
	public int getIndent(){
		return styleCore.getFormat().getIndent();

	}


	/**
	 * Set the  Indentation of text accociated to the Cell .
	 * @param indExp Indentation int value.
	*/
	public void setIndent(int indExp){
		try {
			styleCore.getFormat().setIndent(indExp);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	* Get the current Locale of The Style.
	* @return Locale String value.
	*/
	public String getLocale(){
		return styleCore.getFormat().getLocale();
	}

	/**
	 * Get the Raw Value based on Link String.
	 * @param linkStr  the link string
	 */
	public String getRawValue(String linkStr){
		// Wraps an SpreadsheetException from the raw value lookup in a StyleRuntimeException.
		try {
			return styleCore.getRawValue(linkStr);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	 * Set the locale of the style.
	 * @param localeExp String value.
	 */
	public void setLocale(String localeExp) {
		try {
			styleCore.getFormat().setLocale(localeExp);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}

	}



	/**
	 * return The Value of DiagonalBorder property of the cell.
	 * @return DiagonalBorder int value.
	*/
	public int getDiagonalBorder(){
		return styleCore.getFormat().getDiagonalBorder();

	}


	/**
	* Set the cell's DiagonalBorder property value
	* @param diagonalBorderExp Diagonal Border value.
	*/
	public void setDiagonalBorder(int diagonalBorderExp) {
		try {
			// Passed on without a range check; a stored value outside 0 to 14 makes
			// getDiagonalBorderName throw.
			styleCore.getFormat().setDiagonalBorder(diagonalBorderExp);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}

	}



	/**
	 * Set the pattern.
	 * @param patter The pattern, can be null.
	 */
	public void setPattern(String patter) {
		// The parameter may be null, as its doc says.
		try {
			styleCore.setPattern(patter);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}

	}

	/**
	 * return The Value of DiagonalBorderName property of the cell.
	 * @return DiagonalBorderName String value.
	*/
	public String getDiagonalBorderName(){
		try {
			// The diagonal border reuses the 0 to 14 border table.
			int diagonalBorder = getDiagonalBorder();
			switch(diagonalBorder) {
			case 0: return "NONE";
			case 1: return "THIN";
			case 2: return "MEDIUM";
			case 3: return "DASHED";
			case 4: return "DOTTED";
			case 5: return "THICK";
			case 6: return "DOUBLE";
			case 7: return "HAIR";
			case 8: return "MEDIUM_DASHED";
			case 9: return "DASH_DOT";
			case 10: return "MEDIUM_DASHDOT";
			case 11: return "DASH_DOT_DOT";
			case 12: return "MEDIUM_DASH_DOT_DOT";
			case 13: return "SLANT_DASH_DOT";
			case 14: return "MIXED_STYLE";
			default: throw new SpreadsheetException("The Enum value '" + diagonalBorder + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}

	}

	/**
	 * Sets the DiagonalBorder property of the cell by name.
	 * @param diagonalBorderName Diagonal border name.
	*/
	public void setDiagonalBorderName(String diagonalBorderName){
		try {
			if(diagonalBorderName==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(diagonalBorderName.equalsIgnoreCase("NONE")) {
				// Uses the same names and codes as the border setters, and matching ignores case.
				setDiagonalBorder(0);
			} else if(diagonalBorderName.equalsIgnoreCase("THIN")) {
				setDiagonalBorder(1);
			} else if(diagonalBorderName.equalsIgnoreCase("MEDIUM")) {
				setDiagonalBorder(2);
			} else if(diagonalBorderName.equalsIgnoreCase("DASHED")) {
				setDiagonalBorder(3);
			} else if(diagonalBorderName.equalsIgnoreCase("DOTTED")) {
				setDiagonalBorder(4);
			} else if(diagonalBorderName.equalsIgnoreCase("THICK")) {
				setDiagonalBorder(5);
			} else if(diagonalBorderName.equalsIgnoreCase("DOUBLE")) {
				setDiagonalBorder(6);
			} else if(diagonalBorderName.equalsIgnoreCase("HAIR")) {
				setDiagonalBorder(7);
			} else if(diagonalBorderName.equalsIgnoreCase("MEDIUM_DASHED")) {
				setDiagonalBorder(8);
			} else if(diagonalBorderName.equalsIgnoreCase("DASH_DOT")) {
				setDiagonalBorder(9);
			} else if(diagonalBorderName.equalsIgnoreCase("MEDIUM_DASHDOT")) {
				setDiagonalBorder(10);
			} else if(diagonalBorderName.equalsIgnoreCase("DASH_DOT_DOT")) {
				setDiagonalBorder(11);
			} else if(diagonalBorderName.equalsIgnoreCase("MEDIUM_DASH_DOT_DOT")) {
				setDiagonalBorder(12);
			} else if(diagonalBorderName.equalsIgnoreCase("SLANT_DASH_DOT")) {
				setDiagonalBorder(13);
			} else if(diagonalBorderName.equalsIgnoreCase("MIXED_STYLE")) {
				setDiagonalBorder(14);
			} else {
				throw new  SpreadsheetException("The Enum string value '" + diagonalBorderName + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * return The vertical alignment of the cell.
	 * @return The vertical alignment int value.
	*/
	public int getVerticalAlignInt()
	{
		return styleCore.getFormat().getVerticalAlign();
	}

	/**
	 * return The vertical alignment name of the cell.
	 * @return The vertical alignment name.
	*/
	public String getVerticalAlign()
	{
		try {
			// Unlike the other properties, the int getter carries the Int suffix and the plain
			// name returns the string. Codes 0 to 4 map with 0 as "BOTTOM", and must match
			// setVerticalAlignName.
			int verticalAlign = getVerticalAlignInt();
			switch(verticalAlign)
			{
			case 0: return "BOTTOM";
			case 1: return "TOP";
			case 2: return "CENTER";
			case 3: return "JUSTIFY";
			case 4: return "DISTRIBUTED";

			default: throw new SpreadsheetException("The Enum value '" + verticalAlign + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}

	}

	/**
	 * Set the Vertical Align Name Property of the Cell.
	 * @param verticalAlignName the vertical align name
	*/
	public void setVerticalAlignName(String verticalAlignName)
	{
		try {
			if(verticalAlignName==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(verticalAlignName.equalsIgnoreCase("BOTTOM")) {
				// Goes through the int setVerticalAlign defined further down.
				setVerticalAlign(0);
			} else if(verticalAlignName.equalsIgnoreCase("TOP")) {
				setVerticalAlign(1);
			} else if(verticalAlignName.equalsIgnoreCase("CENTER")) {
				setVerticalAlign(2);
			} else if(verticalAlignName.equalsIgnoreCase("JUSTIFY")) {
				setVerticalAlign(3);
			} else if(verticalAlignName.equalsIgnoreCase("DISTRIBUTED")) {
				setVerticalAlign(4);
			} else {
				throw new  SpreadsheetException("The Enum string value '" + verticalAlignName + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * return The Value of Prefix property of the cell.
	 * @return Prefix string value.
	 */
	public String  getPrefix()
	{
		return styleCore.getFormat().getPrefix();
	}

	/**
	 * Set the cell's Vertical Align Expression property value
	 * @param verticalAlignExp An integer value represents Vertical Align Expression.
	 */
	public void setVerticalAlign(int verticalAlignExp)
	{
		try {
			// Passed on without a range check; a stored value outside 0 to 4 makes
			// getVerticalAlign throw.
			styleCore.getFormat().setVerticalAlign(verticalAlignExp);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the Value of Prefix property of the cell.
	 * @param prefix Prefix string value.
	 */
	public void setPrefix(String prefix)
	{
		try {
			styleCore.getFormat().setPrefix(prefix);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * return The shadow border style.
	 * @return shadow border style int value.
	 */
	public int getShadow()
	{
		return styleCore.getFormat().getShadow();
	}


	/**
	 * return The shadow border style as String value.
	 * @return shadow border style string value.
	 */
	public String getShadowName()
	{
		try {
			// The shadow reuses the 0 to 14 border table.
			int shadow = getShadow();
			switch(shadow) {
			case 0: return "NONE";
			case 1: return "THIN";
			case 2: return "MEDIUM";
			case 3: return "DASHED";
			case 4: return "DOTTED";
			case 5: return "THICK";
			case 6: return "DOUBLE";
			case 7: return "HAIR";
			case 8: return "MEDIUM_DASHED";
			case 9: return "DASH_DOT";
			case 10: return "MEDIUM_DASHDOT";
			case 11: return "DASH_DOT_DOT";
			case 12: return "MEDIUM_DASH_DOT_DOT";
			case 13: return "SLANT_DASH_DOT";
			case 14: return "MIXED_STYLE";
			default: throw new SpreadsheetException("The Enum value '" + shadow + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	 * Set the shadow border style.
	 * @param shadowExp shadow border style.
	 */
	public void setShadow(int shadowExp)
	{
		try {
			// Passed on without a range check; a stored value outside 0 to 14 makes getShadowName
			// throw.
			styleCore.getFormat().setShadow(shadowExp);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Set the shadow border style as string value.
	 * @param shadowStr shadow border style name.
	 */
	public void setShadowName(String shadowStr)
	{
		try {
			if(shadowStr==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(shadowStr.equalsIgnoreCase("NONE")) {
				// Uses the same names and codes as the border setters, and matching ignores case.
				setShadow(0);
			} else if(shadowStr.equalsIgnoreCase("THIN")) {
				setShadow(1);
			} else if(shadowStr.equalsIgnoreCase("MEDIUM")) {
				setShadow(2);
			} else if(shadowStr.equalsIgnoreCase("DASHED")) {
				setShadow(3);
			} else if(shadowStr.equalsIgnoreCase("DOTTED")) {
				setShadow(4);
			} else if(shadowStr.equalsIgnoreCase("THICK")) {
				setShadow(5);
			} else if(shadowStr.equalsIgnoreCase("DOUBLE")) {
				setShadow(6);
			} else if(shadowStr.equalsIgnoreCase("HAIR")) {
				setShadow(7);
			} else if(shadowStr.equalsIgnoreCase("MEDIUM_DASHED")) {
				setShadow(8);
			} else if(shadowStr.equalsIgnoreCase("DASH_DOT")) {
				setShadow(9);
			} else if(shadowStr.equalsIgnoreCase("MEDIUM_DASHDOT")) {
				setShadow(10);
			} else if(shadowStr.equalsIgnoreCase("DASH_DOT_DOT")) {
				setShadow(11);
			} else if(shadowStr.equalsIgnoreCase("MEDIUM_DASH_DOT_DOT")) {
				setShadow(12);
			} else if(shadowStr.equalsIgnoreCase("SLANT_DASH_DOT")) {
				setShadow(13);
			} else if(shadowStr.equalsIgnoreCase("MIXED_STYLE")) {
				setShadow(14);
			} else {
				throw new  SpreadsheetException("The Enum string value '" + shadowStr + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}


	/**
	 * get style diagonal up border flag.
	 * @return true if the diagonal up border is set.
	*/
	public boolean getDiagonalUpBorder()
	{
		return styleCore.getFormat().getDiagonalUpBorder();
	}

	/**
	 * set style diagonal up border flag.
	 * @param diagonalUp true to set the diagonal up border.
	*/
	public void setDiagonalUpBorder(boolean diagonalUp)
	{
		try {
			// The diagonal up flag is a plain boolean with no name form.
			styleCore.getFormat().setDiagonalUpBorder(diagonalUp);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public String getValue() {
		return styleCore.getValue();
	}

	/**
	 * Get the value type.
	 * @return One of the TYPE_ constants.
	 */
	public int getValueType() {
		return styleCore.getValueType();
	}

	public String getValueTypeName() {
		try {
			// Codes 0 to 4 match the TYPE_ constants at the end of this class; for example
			// TYPE_FORMULA_STRING is 4, which maps to "FORMULA_STRING".
			int valueType = getValueType();
			switch(valueType) {
			case 0: return "STRING";
			case 1: return "NUMBER";
			case 2: return "BOOLEAN";
			case 3: return "ERROR";
			case 4: return "FORMULA_STRING";
			default: throw new SpreadsheetException("The Enum value '" + valueType + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void setValueType(int valueType) {
		try {
			// The int goes to StyleCore without a range check here; a stored value outside 0 to 4
			// makes getValueTypeName throw.
			styleCore.setValueType(valueType);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void setValueTypeName(String valueType) {
		try {
			if(valueType==null) {
				throw new  SpreadsheetException("The Enum string value can't be null.");
			} else if(valueType.equalsIgnoreCase("STRING")) {
				// The literals here are the TYPE_ constant values; keep them the same if the
				// constants change.
				setValueType(0);
			} else if(valueType.equalsIgnoreCase("NUMBER")) {
				setValueType(1);
			} else if(valueType.equalsIgnoreCase("BOOLEAN")) {
				setValueType(2);
			} else if(valueType.equalsIgnoreCase("ERROR")) {
				setValueType(3);
			} else if(valueType.equalsIgnoreCase("FORMULA_STRING")) {
				setValueType(4);
			} else {
				throw new  SpreadsheetException("The Enum string value '" + valueType + "' is invalid.");
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public String getValueString() {
		return styleCore.getValueString();
	}

	public void setValueString(String value) {
		try {
			styleCore.setValueString(value);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public boolean getBooleanValue() {
		return styleCore.getBooleanValue();
	}

	public void setBooleanValue(boolean value) {
		try {
			// The primitive is boxed because StyleCore takes a Boolean.
			styleCore.setBooleanValue(Boolean.valueOf(value));
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public int getRow() {
		return styleCore.getRow();
	}

	public void setRow(int row) {
		try {
			styleCore.setRow(row);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public int getColumn() {
		return styleCore.getColumn();
	}

	public void setColumn(int column) {
		try {
			styleCore.setColumn(column);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public String getTitle() {
		return styleCore.getTitle();
	}

	public void setTitle(String title) {
		try {
			styleCore.setTitle(title);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public boolean isLocked() {
		return styleCore.isLocked();
	}

	public void setLocked(boolean locked) {
		try {
			styleCore.setLocked(locked);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void setActiveSheet(int index) {
		try {
			styleCore.setActiveSheet(index);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void insertRows(int start, int count) {
		try {
			styleCore.insertRows(start, count);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void insertColumns(int start, int count) {
		try {
			styleCore.insertColumns(start, count);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void clearContents() {
		try {
			styleCore.clearContents();
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void selectCell(int row, int column) {
		try {
			styleCore.selectCell(row, column);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Row height is read through both a row and a column, but set through setRowHeight by row
	 * only.
	 */
	public int getRowHeight(int row, int column) {
		try {
			return styleCore.getRowHeight(row, column);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Column width is read through both a row and a column, but set through setColumnWidth by
	 * column only.
	 */
	public int getColumnWidth(int row, int column) {
		try {
			return styleCore.getColumnWidth(row, column);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void setRowHeight(int row, int height) {
		try {
			styleCore.setRowHeight(row, height);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void setColumnWidth(int column, int width) {
		try {
			styleCore.setColumnWidth(column, width);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void deleteRow(int row) {
		try {
			// Deletes a single row; unlike insertRows, it takes no count.
			styleCore.deleteRow(row);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void recalculate() {
		try {
			styleCore.recalculate();
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void setActiveSheetName(String sheetName) {
		try {
			styleCore.setActiveSheetName(sheetName);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void deleteColumn(int column) {
		try {
			// Deletes a single column; unlike insertColumns, it takes no count.
			styleCore.deleteColumn(column);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void copy() {
		try {
			styleCore.copy();
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void paste() {
		try {
			styleCore.paste();
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void cut() {
		try {
			styleCore.cut();
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void addSheet(String sheetName) {
		try {
			styleCore.addSheet(sheetName);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void selectRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
		try {
			// Takes first and last positions, as the parameter names give, not counts.
			styleCore.selectRange(firstRow, firstColumn, lastRow, lastColumn);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void insertCells(int row, int column, int count) {
		try {
			styleCore.insertCells(row, column, count);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * The stream is passed straight to the core; this class neither closes it nor checks it for
	 * null.
	 */
	public void load(InputStream stream) {
		try {
			styleCore.load(stream);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * The stream is passed straight to the core; this class neither closes it nor checks it for
	 * null.
	 */
	public void save(OutputStream stream) {
		try {
			styleCore.save(stream);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void deleteCells(int row, int column, int count) {
		try {
			styleCore.deleteCells(row, column, count);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void flush() {
		try {
			styleCore.flush();
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void removeSheet(String sheetName) {
		try {
			styleCore.removeSheet(sheetName);
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	public void close() {
		try {
			// Guards against a null core before closing, so close does not throw a
			// NullPointerException on that path.
			if (styleCore != null) {
				styleCore.close();
			}
		} catch (SpreadsheetException e) {
			throw new StyleRuntimeException(e);
		}
	}

	/**
	 * Forwards a message to the listener, if one is set.
	 */
	public void onMessage(int code, String message) {
		// Messages are dropped silently when no listener is set.
		if (listener != null) {
			listener.onMessage(code, message);
		}
	}

	/**
	 * Forwards an event to the listener, if one is set.
	 */
	public void onEvent(String name, String value, String[] args) {
		// Events are dropped silently when no listener is set. The args array is passed on as
		// given.
		if (listener != null) {
			listener.onEvent(name, value, args);
		}
	}


	// Constants

	/** String value */
	public static final int TYPE_STRING                       = 0;

	/** Number value */
	public static final int TYPE_NUMBER                       = 1;

	/** Boolean value */
	public static final int TYPE_BOOLEAN                      = 2;

	/** Error value */
	public static final int TYPE_ERROR                        = 3;

	/** Formula string value */
	public static final int TYPE_FORMULA_STRING               = 4;
}
