package TorteBex;

import TorteBex.ResultRow.DataType;

class RowSheet extends Sheet implements ResultSetLike
{


	private SheetReader reader = new SheetReader();
	private Cell[] rowCache;

	private Cell currentCell;

	private String logFile;

  public RowSheet(Parameters adapter,String name) throws ExcelCheckedException {
		super(adapter,name);
		logFile = adapter.getProperty("logfile");
		reader.open(fileName, this.name);
		this.target = CellBounds.parse(reader.getAttribute("Dimension"));

		this.refresh();


		rowCache = new Cell[this.fieldCount];

	}

	@Override
	public boolean nextRecord(boolean skipEmpty)
	{
		synchronized(lock){
		cursor++;
		if (currentCell != null)
		{
			if (cursor < currentCell.rowNumber)
				cursor = currentCell.rowNumber;

			rowCache = new Cell[this.fieldCount];
			// The held-over cell from the previous call starts the new row's cache, indexed
			// relative to range.start.
			rowCache[currentCell.index-this.range.start] = currentCell;
		}


		while(reader.next())
		{
			if (cursor > lastRecord)
				return false;
			if (cursor <= reader.getRow() && this.range.end >= reader.getColumn() && this.range.start <= reader.getColumn())
			{
				currentCell = new Cell();
				currentCell.index = reader.getColumn();
				currentCell.rowNumber = reader.getRow();
				currentCell.value = reader.getValue();
				currentCell.valueType = reader.getValueType();

				// A cell from a later row closes the current row; it stays in currentCell and is
				// placed in the cache on the next call.
				if (cursor < currentCell.rowNumber)
				{
					rowCount++;



					return true;
				}


				rowCache[currentCell.index-this.range.start] = currentCell;

			}
		}

		// Input ran out while the held cell belongs to the current row, so this last row still
		// counts.
		if (currentCell != null && cursor == currentCell.rowNumber)
		{
			rowCount++;
			return true;
		}

		return false;
		}
	}


	@Override
	public void reset()
	{
		reader.close();
	}

	class Cell
	{
		public int rowNumber;
		public int index;
		public String value;
		public String valueType;
	}


	@Override
	public String getFieldValue(int index)
	{
		Cell cell = rowCache[index];
		String retVal = cell == null ? null : cell.value;


		if (retVal == null)
		{
			retVal = this.nullAsEmpty ? "" : null;
		}
		else
		{
			// Blank or whitespace-only values become null only when emptyAsNull is set, otherwise
			// they are kept untrimmed.
			if (retVal.trim().equals(""))
				retVal = this.emptyAsNull ? null : retVal;
			else
				retVal = formatValue(retVal, parseDataType(cell.valueType), this.date1904);
		}

		return retVal;

	}

	@Override
	public DataType getColumnType(int index)
	{
		Cell cell = rowCache[index];
		if (cell == null)
			return DataType.Str;

		return parseDataType(cell.valueType);
	}


	@Override
	public DataType getValueType(int index)
	{

		return parseDataType(reader.getColumnValueType(this.range.start+index));

	}

	@Override
	public void skipTo(int offset)
	{
		synchronized(lock){
		if (offset < cursor)
		{
			reader.close();
			reader.open(fileName, this.name);
			currentCell = null;
			rowCache = new Cell[this.fieldCount];
			this.updateCursor();


		}
		if (offset > cursor)
			cursor = offset;
		}
	}

	private static DataType parseDataType(String valueType)
	{
		if (StringUtils.isNullOrEmpty(valueType))
			return DataType.Str;
		else
		{
			if (valueType.equals("date"))
				return DataType.DateTime;
			else if (valueType.equals("n"))
				return DataType.Number;
			else if (valueType.equals("b"))
				return DataType.Bool;
			else if (valueType.equals("e"))
				return DataType.Error;
			else
				return DataType.Str;
		}

	}

	public void logError(int row,String err)
	{
			if (!StringUtils.isNullOrEmpty(logFile))
			{
				FileLogger.getLogger(logFile).log(1,"Error: {0}",new String[]{err});
			}

	}
}
