/*
 * Callback interface that receives the pieces of a JDBC read: table and class metadata rows, data
 * rows, column definitions, indexed string values and boolean flags.
 */
package TorteBex;

import java.sql.ResultSet;

interface ResultSetHandler
{
  public void addColumn( String metaInfo, 
                         ColumnType colType, 
                         boolean unfix ) 
    throws EncodingException;
  
  public void readTable( String tableName, ResultSet metadata ) throws Exception;
  
  public void readMetadata( String className, ResultSet metadata ) throws Exception;
  
  public void readRow( String className, ResultSet row ) throws Exception;
  
  public void setStringAt( int index, String value ) throws EncodingException;
  
  public void addFlag( String className, boolean value ) throws EncodingException;
}
