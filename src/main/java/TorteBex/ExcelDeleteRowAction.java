package TorteBex;

/**
 * This action is used to delete rows identified by index from a worksheet.
 * 
 * @see ExcelConnector
 */

public class ExcelDeleteRowAction extends ExcelConnector implements ConnectorAction {
  /**
   * Returns the metadata for this action
   * 
   * @return the XML string representing the metadata for this action
   */
  public String getInfo() {
    return "<rsb:info desc='Delete the row by RowId in an Excel worksheet.'>"
        + "<input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' />"
        + "<input name=file desc='The path to the Excel workbook.'/>"
        + "<input name=sheet desc='The name of the Excel worksheet.' required='true' />"
        + "<input name=handle          desc='The handle for the Excel file.' />"
        + "<input name=headerlocation  desc='Location of the column headers.' default='NONE'/>"
        + "<input name=RowId           desc='The start row index to be deleted from the document. Starts from 1.' required='true'/>"
        + "<input name=count           desc='The count of rows to be deleted from the document.' required='true'/>"
        + "<input name=recalculate     desc='If true, the cell formulas that depend on the changed cells will be recalculated. If not, they will be calculated on the first opening in Excel.' default='true'/>"
        + "<input name=Ignorecalcerror desc='If IgnoreCalcError is set to True any errors that occur due to formula calculation will be ignored. If this happens the formula result may be unreliable but other data will be accurate.' default='false' />"
        + "<input name=logfile         desc='The log file used to log any errors that occurred during the calculation.' default='' />"
        + "<input name=CloseFile       desc='Indicates whether to close the file now or wait until the connection is closed.' />"
        + "<output name=file           desc='The name of the Excel workbook updated.'/>"
        + "<output name=sheet          desc='The name of the Excel worksheet updated.'/>"
        + "</rsb:info>";
  }
  
  /**
   * Executes this action
   * 
   * @param props the properties for this action
   */
  public void execute(OperationContext props) throws EncodingException {
	// Verify the Excel file version is supported
    if (!ExcelConnector.isVersionSupported(props))  throw ExcelErrors.create ("DeleteRowException", "This Excel file version is not supported.");

    // Sheet name cannot be empty
    String sheetName = props.get ("sheet");
    if(NameUtils.isNullOrEmpty(sheetName)) {
      throw ExcelErrors.create("DeleteRowException", "You must specify a sheet");
    }
    
    // Without a RowId, all data rows are deleted.
    int deleteAllRows = 0;
    // An empty RowId deletes the whole data range. In that case count is not validated.
    if(NameUtils.isNullOrEmpty(props.get ("RowId"))) {
      deleteAllRows = 1;
    }
    
    
    int rowId = -1; //The start row index to be deleted from the document. Starts from 1.
    int count = NameUtils.toInt(props.get ("count"), -1); //the count of rows to be deleted from the document.
   
    // RowId is 1-based.
    if(deleteAllRows == 0) {
      rowId = NameUtils.toInt(props.get ("RowId"), -1);
      
      //Wrong value RowId.
      if(rowId < 1) {
        throw ExcelErrors.create("DeleteRowException", "The RowId [{0}] is invalid.",
          new Object[] { Integer.valueOf(rowId) });
      }
      
      // Wrong count for deleting
      if(count <= 0) {
        throw ExcelErrors.create("DeleteRowException", "The row count to delete from the document was not a positive integer."); 
      }
    }
    //Open the excel file
    
    Workbook workbook = openWorkbook ( props, 
                                        getWorkbookFile ( props ),
                                        true,
                                        NameUtils.toBoolean ( props.get ("CloseFile"), 
                                                      false ) );
    // The sheet rectangle is taken before loading the sheet. The data range is derived from it and
    // from the workbook dimension.
    RangeBounds sheetRect = RangeBounds.parse(findSheetRange(sheetName, workbook));
    
    // Make sure the worksheet is loaded
   workbook.ensureLoaded();
   
   HeaderLocation headerLocation = parseHeaderLocation ( props.get ("headerlocation"));
   if(deleteAllRows != 0) { //delete all the rows
       RangeBounds headerRect = getDataRange ( sheetRect, RangeBounds.parse ( workbook.getDimension() ) );
       switch (headerLocation) 
       {
         // With vertical headers (Left, NoneVertical), records are columns, so columns are
         // deleted. Left keeps the first column as the header.
         case Left:
           workbook.deleteColumns (headerRect.column + 1, count = headerRect.columnCount() - 1);
           break;
         case NoneVertical:
           workbook.deleteColumns (headerRect.column, count = headerRect.columnCount()); 
           break;
         // Top keeps the header row, deleting rowCount-1 rows below it. None deletes every row in
         // the range.
         case Top:
           workbook.deleteRows (headerRect.row + 1, count = headerRect.rowCount() - 1);
           break;
         case None:
           workbook.deleteRows (headerRect.row, count = headerRect.rowCount()); 
           break;
         default:
           break;
       } 

     }
   else {  //delete specified rows
     switch (headerLocation) 
     {
       // For specific rows, RowId is converted to a 0-based index. For example, RowId=3 with
       // count=2 deletes indexes 2 and 3.
       case Left:
         workbook.deleteColumns (rowId - 1, count);
         break;
       case NoneVertical:
         workbook.deleteColumns (rowId - 1, count); 
         break;
       case Top:
         workbook.deleteRows (rowId - 1, count);
         break;
       case None:
         workbook.deleteRows (rowId - 1, count); 
         break;
       default:
         break;
     } 
   }
   
    // Calculate the whole worksheet if is wished  
    if ( NameUtils.toBoolean ( props.get ("recalculate"), 
        false ) ) 
    {
      workbook.recalculate ();
    }
        
    // Save the workbook and add data to the props
    String fileName = props.get ("file");
    // Saving to disk happens only when CloseFile is true. Otherwise changes are committed to the
    // open handle.
    if ( NameUtils.toBoolean ( props.get ("CloseFile"), 
                       false ) ) 
    {
      workbook.prepareSave (false);
      saveWorkbook ( workbook, fileName, true );
    } 
    else 
    {
      workbook.commitChanges (false);
    }
    
    props.set ("file", fileName);
    props.set ("sheet", workbook.getSheetName ());

    // Log successful completion
    String summary = "Updated workbook: " + fileName;
    // When all rows are deleted, count is the number the delete above took.
    String details = count + " rows deleted from " + workbook.getSheetName ();
    props.log (summary, details );
  }
}
