package TorteBex;

/**
 * Gets run-time info about an Excel workbook with an unknown schema.
 *
 */
public class DescribeExcelSheetCommand extends ExcelConnector implements CommandHandler
{
	/**
	 * Constructor.
	 */
	public DescribeExcelSheetCommand()
	{
		super();
	}

	/**
	 * Gets the XML defining the command input and out parameters.
	 *
	 * @return The XML contents.
	 */
	public String getDescriptionXml()
	{
		return (
			"<rsb:info desc='Describe the specified Excel worksheet.'>" +
				"<input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' />" +
				"<input name=file desc='The path to the Excel workbook.'/>" +
				"<input name=sheet desc='The name of the Excel worksheet.' required='true' />" +
				"<input name=handle               desc='The handle for the Excel file.' />" +
				"<input name=headerlocation       desc='Location of the column headers.' default='NONE'/>" +
				"<input name=headernames          desc='Comma-delimited list of column or row headers that you want to use (i.e. firstName, lastName).'/>" +
				"<input name=recalculate          desc='If true, recalculate the formulas and save the results before returning values.' default='true'/>" +
				"<input name=Ignorecalcerror      desc='If ignorecalcerror is set to True any errors that occur due to formula calculation will be ignored. If this happens the formula result may be unreliable but other data will be accurate.' default='false' />" +
				"<input name=logfile              desc='The log file used to log any errors that occurred during the calculation.' default='' />" +
				"<input name=typedetectionscheme  desc='The schema to detect the data type.' default='' />" +
				"<input name=rowScandepth         desc='The row scan depth.' />" +
				"<output name=*                   desc='Dependent on the content of the sheet and the range specified.'/>" +
				"<output name=meta:row            desc='The index of the row in the Excel document.'/>" +
			"</rsb:info>"
		);
	}

	/**
	 * Describes the specified sheet.
	 *
	 * @param parameters The commands parameters.
	 */
	public void describeSheet(Parameters parameters) throws ExcelCheckedException
	{
		// check the file version is supported
		if(!isVersionSupported(parameters))
		{
			throw ExcelErrors.create("GetException", "This Excel file version is not supported.");
		}

		// get the sheet name
		if(TextUtil.isEmpty(parameters.getValue("sheet")))
		{
			// The error code here, "GetExceptions", is different from the "GetException" used
			// above.
			throw ExcelErrors.create("GetExceptions", "You must specify a sheet");
		}

		// get the scan depth
		String schemeStr;
		int scanDepth = -1;
		schemeStr = parameters.getValue("typedetectionscheme");
		if(!TextUtil.isEmpty(schemeStr))
		{
			// get the scheme and scan depth
			schemeStr = schemeStr.toLowerCase();
			if(schemeStr.equals("none"))
			{
				// "none" turns off scanning, so every column stays a string. An unknown scheme
				// keeps the default of -1, which means column-format typing.
				scanDepth = 0;
			}
			else if(schemeStr.equals("rowscan"))
			{
				// If rowScandepth is missing or not a number, the depth falls back to -1, which is
				// column-format typing.
				scanDepth = TextUtil.toInt(parameters.getValue("rowScandepth"), -1);
			}
			else if(schemeStr.equals("columnformat"))
			{
				scanDepth = -1;
			}
		}

		// get the headers
		String headers = parameters.getValue("headernames");
		String[] headerNames = new String[0];
		if(!TextUtil.isEmpty(headers))
		{
			// Header names are not trimmed, so "a, b" gives the name " b" with a leading space.
			headerNames = TextUtil.split(headers, ",");
		}
		String[] name;
		DataType[] types;
		int rowDepth;
		DataType current;
		int ii;
		Sheet sheet;
		boolean firstTime;

		// get the header location
		HeaderLocation headerLoc = parseHeaderLocation(parameters.getValue("headerlocation"));

		// read by columns or by rows depending on the header location
		if(headerLoc == ExcelConnector.HeaderLocation.NoneVertical ||
			headerLoc == ExcelConnector.HeaderLocation.Left)
		{
			// Headers that are vertical or on the left are read as columns; every other location
			// is read as rows.
			sheet = new ColumnSheet(parameters, getWorkbookHandle(parameters));
		}
		else
		{
			sheet = new RowSheet(parameters, getWorkbookHandle(parameters));
		}

		// prepare to build columns
		name = new String[sheet.getFieldCount()];
		types = new DataType[sheet.getFieldCount()];
		rowDepth = sheet.getFieldCount();

		// get the header names
		String[] sheetHeaders = sheet.getHeaderNames();

		// if we have headers at top, but they are mapped to left column names
		// or vice-versa, show the information but make sure we do move to first position
		if((sheet.getHeaderLocation() == ExcelConnector.HeaderLocation.Top ||
			sheet.getHeaderLocation() == ExcelConnector.HeaderLocation.Left) &&
			sheet.nextRecord(true) && sheet.isOnHeader())
		{
			for(ii = 0; ii < rowDepth; ii++)
			{
				name[ii] = sheet.getFieldValue(ii);
			}
		}

		// populate column names based on header types
		for(ii = 0; ii < rowDepth; ii++)
		{
			// get column name
			if(ii < headerNames.length)
			{
				name[ii] = headerNames[ii];
			}
			// A supplied name that is empty falls back to the sheet's own header for that
			// position.
			if(TextUtil.isEmpty(name[ii]))
			{
				name[ii] = sheetHeaders[ii];
			}

			// get the type
			types[ii] = DataType.Str;
		}

		// now start scanning values if we are formatting columns or adjusting as we go
		firstTime = true;
		// A negative depth reads the type once from the first data record, as each column is
		// formatted.
		if(scanDepth < 0)
		{
			sheet.nextRecord(true);
			for(ii = 0; ii < rowDepth; ii++)
			{
				types[ii] = sheet.getValueType(ii);
			}
		}
		while(scanDepth > 0 && sheet.nextRecord(true))
		{
			scanDepth--;
			for(ii = 0; ii < rowDepth; ii++)
			{
				// if we are already a string, do not continue
				// or if we have no current name to use, we do not care
				if((!firstTime && types[ii] == DataType.Str) ||
					TextUtil.isEmpty(sheet.getFieldValue(ii)))
				{
					continue;
				}

				// first time does not use this logic, since we set type initially
				current = sheet.getColumnType(ii);
				if(firstTime)
				{
					types[ii] = current;
				}
				else if(types[ii] != current)
				{
					// If a column's types disagree between scanned rows, it is widened to a
					// string.
					types[ii] = DataType.Str;
				}
			}
			firstTime = false;
		}

		// set back to top
		sheet.reset();

		// now finalize the column names to ensure we have unique and valid names
		String[] finalName = new String[name.length + 1];
		// "RowId" is put in front before names are made unique, so a sheet column named RowId gets
		// a different name.
		finalName[0] = "RowId";
		System.arraycopy(name, 0, finalName, 1, name.length);
		finalName = makeUniqueNames(finalName);
		System.arraycopy(finalName, 1, name, 0, name.length);

		// push the id row
		parameters.setOutput("ColumnName", "RowId");
		parameters.setOutput("InternalColumnName", "RowId");
		parameters.setOutput("SystemDataType", "int");
		parameters.setOutput("IsKey", "true");
		parameters.setOutput("IsReadOnly", "true");
		parameters.setOutput("Description", "The auto generated primary key of the table");
		parameters.pushRow();

		// push one row per column
		for(ii = 0; ii < name.length; ii++)
		{
			parameters.setOutput("ColumnName", name[ii]);
			// The internal name is always the sheet's own header, even when a caller-supplied name
			// was used.
			parameters.setOutput("InternalColumnName", sheetHeaders[ii]);
			parameters.setOutput("SystemDataType", toSystemDataType(types[ii]));
			parameters.setOutput("IsKey", "false");
			parameters.setOutput("IsReadOnly", "false");
			parameters.setOutput("Description", "The column is auto generated and mapped to a column in the worksheet");
			parameters.pushRow();
		}
	}
}
