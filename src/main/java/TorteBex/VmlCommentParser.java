/*
 * Parses VML drawing XML through start and end element callbacks, keeping the shape layout and
 * shape type elements as captured XML and building a VmlShape for each v:shape. An int section
 * tracks nesting: 1 inside the layout, 2 inside the shape type, 3 inside a v:shape, 4 inside that
 * shape's x:ClientData; most child handlers act only in their matching section. A shape whose
 * ClientData carries ObjectType Note is handed to the worksheet by row and column when it closes.
 * toXml later rebuilds a document from the captured parts plus the sheet's shapes XML, so it
 * reflects parsing only once parsing has run.
 */
package TorteBex;

/**
 * This class is used to process VML comments
 */

public class VmlCommentParser extends VmlPartParser {

    // XML section
    private int section = 0;

    // VML Shape being built
    private VmlShape shape;

    // Layout XML
    private String layoutXml;

    // ShapeType XML
    private String shapeTypeXml;

    // Worksheet
    private Worksheet sheet;

    /**
     * Creates parser instance
     */

    public VmlCommentParser(Worksheet sheet) {
        // Note shapes found while parsing are handed to this sheet, and toXml reads them back
        // from it.
        this.sheet = sheet;
    }

    /**
     * Sets the section for container elements and starts capture for elements whose raw XML is
     * kept; x:ClientData only counts inside a shape.
     */
    @Override
    protected void startElement(String uri, String name, String tag, boolean bEmpty) {
        if ( name.equals("o:shapelayout") ) {
            section = 1;
            // Capture begins at the opening tag so the matching endElement can read this element
            // back with getCapturedXml.
            startCapture();
        } else if ( name.equals("v:shapetype") ) {
            section = 2;
            startCapture();
        } else if ( name.equals("v:shape") ) {
            section = 3;
            // Each v:shape replaces the current shape; the previous one survives only if it was
            // already passed to the sheet as a Note.
            shape = new VmlShape();
            shape.setId(getAttribute("id"));
            shape.setFillColor(getAttribute("fillcolor"));
            shape.setType(getAttribute("type"));
            shape.setStyle(getAttribute("style"));
            shape.setInsetMode(getAttribute("o:insetmode"));
        } else if ( name.equals("x:ClientData") && section == 3 ) {
            // Section 4 confines x:Anchor, x:Row, x:Column and x:AutoFill handling to a shape's
            // client data.
            section = 4;
        } else if ( name.equals("v:textbox")
                || name.equals("v:fill")
                || name.equals("v:shadow")
                || name.equals("v:path")
                || name.equals("x:AutoFill") ) {
            // Capture starts whatever the section, but endElement stores v:textbox, v:fill,
            // v:shadow and v:path only in section 3 and x:AutoFill only in section 4.
            startCapture();
        }
    }

    /**
     * Closes sections and stores captured or read values; the section checks stop same-named
     * elements outside a shape from writing into the current shape.
     */
    @Override
    protected void endElement(String uri, String name, String tag, boolean bEmpty) {
        if ( name.equals("o:shapelayout") ) {
            section = 0;
            // A later o:shapelayout overwrites this, so only the last one reaches toXml; the same
            // holds for v:shapetype below.
            layoutXml = getCapturedXml();
        } else if ( name.equals("v:shapetype") ) {
            section = 0;
            shapeTypeXml = getCapturedXml();
        } else if ( name.equals("v:shape") ) {
            section = 0;
            // A shape without x:ClientData has a null object type, which "Note".equals rejects; a
            // Note without x:Row or x:Column is passed with row or column -1.
            if ( "Note".equals(shape.getObjectType()) ) {
                sheet.setComment(shape.getRow(), shape.getColumn(), shape);
            }
        } else if ( name.equals("x:ClientData") && section == 4 ) {
            // ObjectType is read when x:ClientData closes, then section returns to 3 so the
            // shape's remaining children still match.
            shape.setObjectType(getAttribute("ObjectType"));
            section = 3;
        } else if ( name.equals("x:Anchor") && section == 4 ) {
            // Parts 0, 2, 4, 6 feed the from anchor and 1, 3, 5, 7 the to anchor; for "1, 15, 0,
            // 10, 3, 15, 4, 4" from is built from 0, 1, 4, 3 and to from 10, 15, 4, 15, and toXml
            // writes them back in the same interleaved order.
            String[] parts = StringUtils.split(getText(), ",");

            // Fewer than eight parts throws an index exception; any exception here is swallowed
            // and both anchors keep their previous values, Anchor.EMPTY by default.
            try {
                Anchor from = new Anchor(
                        StringUtils.toInt(parts[2]),
                        StringUtils.toInt(parts[0]),
                        StringUtils.toInt(parts[6]),
                        StringUtils.toInt(parts[4])
                );

                Anchor to = new Anchor(
                        StringUtils.toInt(parts[3]),
                        StringUtils.toInt(parts[1]),
                        StringUtils.toInt(parts[7]),
                        StringUtils.toInt(parts[5])
                );

                // Both anchors are set only after both were built, so a failed parse never leaves
                // one end set and the other not.
                shape.setAnchorFrom(from);
                shape.setAnchorTo(to);
            } catch ( Exception ex ) { /* ignore */ }

        } else if ( name.equals("x:Row") && section == 4 ) {
            // Row and column stay -1 when these elements never appear.
            shape.setRow(StringUtils.toInt(getText()));
        } else if ( name.equals("x:Column") && section == 4 ) {
            shape.setColumn(StringUtils.toInt(getText()));
        } else if ( name.equals("v:textbox") && section == 3 ) {
            // Child XML is stored as captured and written back verbatim by VmlShape.toXml.
            shape.setTextbox(getCapturedXml());
        } else if ( name.equals("v:fill") && section == 3 ) {
            shape.setFill(getCapturedXml());
        } else if ( name.equals("v:shadow") && section == 3 ) {
            shape.setShadow(getCapturedXml());
        } else if ( name.equals("v:path") && section == 3 ) {
            shape.setPath(getCapturedXml());
        } else if ( name.equals("x:AutoFill") && section == 4 ) {
            shape.setAutoFill(getCapturedXml());
        }
    }

    /**
     * Outputs comments to XML
     *
     * @return result
     */

    public String toXml() {
        // The root declares the o, v and x prefixes used by the captured parts; null or empty
        // captures are skipped.
        StringBuffer result = new StringBuffer();
        result.append("<xml xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">");

        if ( !StringUtils.isEmpty(layoutXml) ) {
            result.append(layoutXml);
        }

        if ( !StringUtils.isEmpty(shapeTypeXml) ) {
            result.append(shapeTypeXml);
        }

        // Shape XML comes from the worksheet at call time, not from the shape this parser last
        // built.
        result.append(sheet.getShapesXml());
        result.append("</xml>");
        return result.toString();
    }

    /**
     * Individual VML shape encapsulation.
     */

    public class VmlShape {

        /**
         * Set from x:ClientData's ObjectType; only "Note" sends the shape to the sheet.
         */
        private String objectType;


        /**
         * -1 until an x:Row value is read; toXml writes it even then.
         */
        private int row = -1;


        /**
         * -1 until an x:Column value is read; toXml writes it even then.
         */
        private int column = -1;


        /**
         * Anchor.EMPTY until a full x:Anchor parses; shiftColumns and shiftRows move only this
         * end.
         */
        private Anchor anchorFrom = Anchor.EMPTY;


        /**
         * Left as parsed by the shift methods; toXml needs both ends non-empty to write an anchor.
         */
        private Anchor anchorTo = Anchor.EMPTY;


        /**
         * id, type, style, fillColor and insetMode are copied from the v:shape start tag and
         * written back as attributes when non-empty.
         */
        private String id;


        private String type;


        private String style;


        private String fillColor;


        private String insetMode;


        /**
         * fill, shadow, path, textbox and autoFill hold raw captured XML, appended unchanged in
         * toXml.
         */
        private String fill;


        private String shadow;


        private String path;


        private String textbox;


        private String autoFill;


        /**
         * Gets shape's object type
         *
         * @return object type
         */

        public String getObjectType() {
            return objectType;
        }


        /**
         * Gets shape's row
         *
         * @return shape's row
         */

        public int getRow() {
            return row;
        }


        /**
         * Gets shape's column
         *
         * @return shape's column
         */

        public int getColumn() {
            return column;
        }


        /**
         * Sets shape's object type
         *
         * @param objectType object type
         */

        public void setObjectType(String objectType) {
            this.objectType = objectType;
        }


        /**
         * Sets shape's row
         *
         * @param row row
         */

        public void setRow(int row) {
            this.row = row;
        }


        /**
         * Sets shape's column
         *
         * @param column column number
         */

        public void setColumn(int column) {
            this.column = column;
        }


        /**
         * Sets anchor from
         *
         * @param anchorFrom from anchor
         */

        public void setAnchorFrom(Anchor anchorFrom) {
            this.anchorFrom = anchorFrom;
        }


        /**
         * Sets anchor to
         *
         * @param anchorTo to anchor
         */

        public void setAnchorTo(Anchor anchorTo) {
            this.anchorTo = anchorTo;
        }


        /**
         * Sets unique id
         *
         * @param id id
         */

        public void setId(String id) {
            this.id = id;
        }


        /**
         * Sets type
         *
         * @param type type
         */

        public void setType(String type) {
            this.type = type;
        }


        /**
         * Sets fill color
         *
         * @param fillColor fill color
         */

        public void setFillColor(String fillColor) {
            this.fillColor = fillColor;
        }


        /**
         * Sets inset mode
         *
         * @param insetMode inset mode
         */

        public void setInsetMode(String insetMode) {
            this.insetMode = insetMode;
        }


        /**
         * Sets fill
         *
         * @param fill fill
         */

        public void setFill(String fill) {
            this.fill = fill;
        }


        /**
         * Sets shadow
         *
         * @param shadow shadow
         */

        public void setShadow(String shadow) {
            this.shadow = shadow;
        }


        /**
         * Sets path
         *
         * @param path path
         */

        public void setPath(String path) {
            this.path = path;
        }


        /**
         * Sets textbox
         *
         * @param textbox textbox
         */

        public void setTextbox(String textbox) {
            this.textbox = textbox;
        }


        /**
         * Sets auto fill
         *
         * @param autoFill autofill
         */

        public void setAutoFill(String autoFill) {
            this.autoFill = autoFill;
        }


        /**
         * Sets shapes style
         *
         * @param style style
         */

        public void setStyle(String style) {
            this.style = style;
        }


        /**
         * Shifts shape by column
         *
         * @param col  shift column
         * @param step step
         */

        public void shiftColumns(int col, int step) {
            // Shifts only at or after col: with col 3 and step 2, column 5 becomes 7 while column
            // 2 stays.
            if ( column >= col )
                column += step;

            if ( !anchorFrom.isEmpty() ) {
                // The from anchor moves its first and last column together when it starts at or
                // after col, keeping its width.
                if ( anchorFrom.firstColumn >= col ) {
                    anchorFrom.firstColumn += step;
                    anchorFrom.lastColumn += step;
                    // A shift that pushes the anchor below zero clears it, which also drops
                    // x:Anchor from toXml.
                    if ( anchorFrom.firstColumn < 0 )
                        anchorFrom = Anchor.EMPTY;
                }
            }
        }


        /**
         * Shifts rows by step
         *
         * @param row  row
         * @param step step to shift
         */

        public void shiftRows(int row, int step) {
            // Same rule on rows: with row 10 and step -1, a shape at row 12 moves to 11.
            if ( this.row >= row )
                this.row += step;

            if ( !anchorFrom.isEmpty() ) {
                // With row 0 and step -1, an anchor starting at row 0 moves to -1 and is cleared
                // below.
                if ( anchorFrom.firstRow >= row ) {
                    anchorFrom.firstRow += step;
                    anchorFrom.lastRow += step;
                    if ( anchorFrom.firstRow < 0 )
                        anchorFrom = Anchor.EMPTY;
                }
            }
        }


        /**
         * Builds VML for the shape
         *
         * @return VML
         */

        public String toXml() {
            // Rebuilds one v:shape: attributes only when non-empty, then captured children in the
            // fixed order fill, shadow, path, textbox, then the client data.
            StringBuffer result = new StringBuffer();

            result.append("<v:shape");

            if ( !StringUtils.isEmpty(fillColor) )
                result.append(ExcelFormatUtils.fillTemplate(" fillcolor=\"{0}\"", fillColor));

            if ( !StringUtils.isEmpty(id) )
                result.append(ExcelFormatUtils.fillTemplate(" id=\"{0}\"", id));

            if ( !StringUtils.isEmpty(insetMode) )
                result.append(ExcelFormatUtils.fillTemplate(" o:insetmode=\"{0}\"", insetMode));

            if ( !StringUtils.isEmpty(style) )
                result.append(ExcelFormatUtils.fillTemplate(" style=\"{0}\"", style));

            if ( !StringUtils.isEmpty(type) )
                result.append(ExcelFormatUtils.fillTemplate(" type=\"{0}\"", type));

            result.append(">");

            if ( !StringUtils.isEmpty(fill) )
                result.append(fill);

            if ( !StringUtils.isEmpty(shadow) )
                result.append(shadow);

            if ( !StringUtils.isEmpty(path) )
                result.append(path);

            if ( !StringUtils.isEmpty(textbox) )
                result.append(textbox);

            // ObjectType is always written as Note, whatever was parsed.
            result.append("<x:ClientData ObjectType=\"Note\">");
            // The eight numbers pair from and to values: first columns, first rows, last columns,
            // then last rows.
            if ( !anchorFrom.isEmpty() && !anchorTo.isEmpty() ) {
                result.append("<x:Anchor>");
                result.append(anchorFrom.firstColumn).append(", ").append(anchorTo.firstColumn).append(", ").
                        append(anchorFrom.firstRow).append(", ").append(anchorTo.firstRow).append(", ");

                result.append(anchorFrom.lastColumn).append(", ").append(anchorTo.lastColumn).append(", ").
                        append(anchorFrom.lastRow).append(", ").append(anchorTo.lastRow);
                result.append("</x:Anchor>");
            }

            // AutoFill goes after the anchor and before row and column inside ClientData.
            if ( !StringUtils.isEmpty(autoFill) )
                result.append(autoFill);

            // Row and column are always written, as -1 when never set.
            result.append("<x:Row>").append(row).append("</x:Row>");

            result.append("<x:Column>").append(column).append("</x:Column>");

            result.append("</x:ClientData>");

            result.append("</v:shape>");

            return result.toString();
        }

    }

}
