/*
 * Reads cells or rows from an Excel worksheet and pushes them as outputs through the Parameters
 * object. query first checks the file version and the sheet name. If any map:* inputs exist, it
 * reads just those cells or ranges into keyed outputs and sends once. Otherwise it opens the sheet
 * by name and handle, optionally skipping to rows@next, and writes each record as a row whose
 * column 0 is a 1-based row id, sending after every row. Paging stops at the first record whose
 * offset is a multiple of count; that row also carries rows@next and nextrow so the position can
 * be passed back in.
 */
package TorteBex;

import java.util.HashMap;
import java.util.Vector;

public class ExcelQuery extends ExcelConnector implements ExcelAction
{
    public ExcelQuery()
    {
    }

    /**
     * Returns the self-description markup, which covers the version, file, sheet, handle and map:*
     * inputs and a wildcard output.
     */
    public String describe()
    {
        return "<rsb:info desc='Queries the specified Excel worksheet.'>" +
               "<input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' />" +
               "<input name=file desc='The path to the Excel workbook.'/>" +
               "<input name=sheet desc='The name of the Excel worksheet.' required='true' />" +
               "<input name=handle             desc='The handle for the Excel file.' />" +
               "<input name=map:*              desc='This set of inputs contains a mapping of the attribute name and the name of the cell whose value is to be retrieved from the spreadsheet. For example, the attribute name map:MyValue which has a value of C1 will push an attribute named MyValue with the value found in the cell at C1 in the sheet. A range of cell names can also be specified to retrieve a range of cell values.'/>" +
               "<output name=*                 desc='Dependent on the content of the sheet and the query specified. If column headers are present they will be used to name the output attributes.' />" +
               "</rsb:info>";
    }

    /**
     * Throws ExcelCheckedException when the version is unsupported, the sheet name is empty, or
     * criteria/orderby is given without SupportEnhancedSQL enabled.
     */
    public void query(Parameters pa) throws ExcelCheckedException
    {
        if (super.isSupported(pa) == false)
        {
            throw ExcelErrors.create("QueryException", "This Excel file version is not supported.");
        }

        String    sheetName   = pa.getInput("sheet");

        //throw an exception if no sheet name was provided
        if (StringUtils.isEmpty(sheetName))
        {
            throw ExcelErrors.create("QueryException", "You must specify a sheet");
        }

        // Falls back to 100 rows per page and -1, meaning no limit, when count or limit is not
        // given.
        int       batchSize   = StringUtils.parseIntOr(pa.getInput("count"), 100);
        int       rowLimit    = StringUtils.parseIntOr(pa.getInput("limit"), -1);
        String    criteria    = pa.getInput("criteria");
        String    orderby     = pa.getInput("orderby");
        String    handle      = getSheetHandle(pa);

        if (!StringUtils.isEmpty(criteria) || !StringUtils.isEmpty(orderby))
        {
            if (!StringUtils.parseBoolOr(pa.getInput("SupportEnhancedSQL"), false))
            {
                throw ExcelErrors.create("QueryException", "Enable SupportEnhancedSQL to support queries.");
            }

            //queries ignore the row limit
            rowLimit = -1;
        }

        // All input names are scanned, and only those with the map: prefix switch on the
        // cell-mapping mode below.
        ItemAccessor pr          = pa.getInputs();
        String []  headers     = pr.getNames("*");
        Vector     mapHeaders  = new Vector(); //will hold the name of the provided mapped headers

        //find all of the mapping headers
        for (int i = 0; i < headers.length; i++)
        {
            if (headers[i].startsWith("map:"))
            {
                mapHeaders.add(headers[i]);
            }
        }

        if (mapHeaders.size() > 0)
        {
            //user is only interested in retrieving cell values using the special
            //mapping syntax
            ColumnSheet cs = new ColumnSheet(pa, handle);

            for (int i = 0; i < mapHeaders.size(); i++)
            {
                String headerName  = (String) mapHeaders.get(i);
                String cellAddress = pr.getValue(headerName);
                // The output name is the input name after map:, e.g. map:MyValue gives MyValue.
                String key         = headerName.substring("map:".length());

                if (!StringUtils.isEmpty(cellAddress))
                {
                    // A single cell such as C1 has no colon, so it is turned into a range against
                    // the workbook before parsing.
                    if (cellAddress.indexOf(":") < 0)
                    {
                        //no range separator given
                        cellAddress = toRangeAddress(cellAddress, cs.workbook);
                    }

                    CellBounds bounds = CellBounds.parse(cellAddress);

                    if (!bounds.isEmpty())
                    {
                        // index counts cells across the whole range, so each value becomes a
                        // separate indexed item under the same output name. For example, A1:B2
                        // yields A1, B1, A2, B2 as indexes 0 to 3, row by row.
                        int index = 0;
                        bounds = cs.resolveRange(bounds); //attempt to get actual range info

                        for (int rowIndex = bounds.firstRow; rowIndex <= bounds.lastRow; rowIndex++)
                        {
                            for (int colIndex = bounds.firstColumn; colIndex <= bounds.lastColumn; colIndex++)
                            {
                                pa.addOutput(key, cs.getStringAt(rowIndex, colIndex), index);
                                index++;
                            }
                        }
                    }
                }
            }

            // Mapping mode sends once and returns, so the row-paging path below is skipped.
            pa.send(); //send document
            return;
        }

        // A missing or negative rows@next means a fresh read from the start of the sheet.
        int skipToIndex = StringUtils.parseIntOr(pa.getInput("rows@next"), -1);

        //without a start row and with headers, close the sheet so the cursor gets reset
        if (skipToIndex < 0 && !StringUtils.isEmpty(handle))
        {
            closeSheet(sheetName, handle);
        }

        Sheet sr = openSheet(sheetName, handle, pa);

        if (skipToIndex >= 0)
        {
            sr.skipTo(skipToIndex);  //put the pointer where the user is interested
        }

        ItemAccessor writer = pa.getOutput();
        writer.setEnabled(true);

        // Column 0 is reserved for rowid, and the lower-cased sheet headers take columns 1..n in
        // header order. This matches the order in which values are added to each row below.
        HashMap columnIndexes = new HashMap();
        columnIndexes.put("rowid", 0);

        String[] currentHeaders = sr.getHeaderNames();

        for (int i = 0; i < currentHeaders.length; i++)
        {
            columnIndexes.put(currentHeaders[i].toLowerCase(), i + 1); //save headers in lower case
        }

        writer.setColumns(columnIndexes);

        boolean noData = true;
        int headerLength = currentHeaders.length;

        while (sr.nextRecord(true))
        {
            int rowPosition = sr.getCursor();
            Vector v = new Vector();

            //add the row id
            v.add((rowPosition + 1) + "");

            for (int i = 0; i < headerLength; i++)
            {
                v.add(sr.getFieldValue(i));
            }

            // With the default count of 100, the record at offset 100 triggers this. Two extra
            // columns are registered after the headers, both holding the current cursor; with 3
            // headers, rows@next becomes column 4 and nextrow column 5.
            if (sr.getOffset() % batchSize == 0)
            {
                //batch is full: add the position to continue from
                columnIndexes.put("rows@next", columnIndexes.size());
                columnIndexes.put("nextrow", columnIndexes.size());

                v.add(rowPosition + "");
                v.add(rowPosition + "");

                noData = false;
                writer.setColumns(columnIndexes);
            }

            writer.addRow(v);

            // Each row is sent as soon as it is added, not once at the end.
            pa.send(); //send accumulated document

            if (noData == false)
            {
                break; //end the processing we are all done for now
            }

            // Only a positive limit ends the loop here; the loop stops once the offset reaches it,
            // e.g. after the record at offset 10 for a limit of 10.
            if (rowLimit > 0 && rowLimit <= sr.getOffset())
            {
                break; //end of processing
            }
        }

        if (noData && !StringUtils.isEmpty(handle))
        {
            closeSheet(sheetName, handle);  //close the sheet so that a reset is done
        }
    }
}
