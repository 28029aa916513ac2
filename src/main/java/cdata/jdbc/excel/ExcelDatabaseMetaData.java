/*
 * Supplies fixed product-name and version answers for the connection's database metadata, and
 * leaves every other metadata query to DatabaseMetaDataBase. These values are literal constants,
 * so they change only when edited here.
 */
package cdata.jdbc.excel;

import TorteBex.AbstractConnection;
import TorteBex.DatabaseMetaDataBase;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class ExcelDatabaseMetaData extends DatabaseMetaDataBase implements DatabaseMetaData 
{
	public ExcelDatabaseMetaData(AbstractConnection conn)
	{
		super(conn);
	}

	public String getDatabaseProductName() throws SQLException
	{
		return "Example JDBC Driver for Excel 2015";
	}

	public String getDatabaseProductVersion() throws SQLException
	{
		return "15.0.5816";
	}

	public int getDriverMajorVersion()
	{
		return 15;
	}

	public int getDriverMinorVersion() 
	{
		return 0;
	}

	public String getDriverVersion() throws SQLException 
	{
		return "15.0";
	}
}
