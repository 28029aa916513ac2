/*
 * Builds JDBC statements over the DbConnectionHandle held by the base class, and leaves the actual
 * construction to StatementFactory with this connection as owner. Each statement method first
 * reads the handle's rtk property and passes it, with a fixed product number, to
 * LicenseKeys.checkRuntimeKey. It then clears the handle's active flag before creating the
 * statement. getMetaData skips the key check.
 */
package cdata.jdbc.excel;

import TorteBex.DbConnectionHandle;
import TorteBex.AbstractConnection;
import TorteBex.LicenseKeys;
import TorteBex.StatementFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/** 
 * Creates statements, prepared statements and callable statements.
 *
 */
public class ExcelConnection extends AbstractConnection implements Connection
{
	/* (non-Javadoc)
	 * @see TorteBex.AbstractConnection#AbstractConnection(TorteBex.DbConnectionHandle)
	 */
	public ExcelConnection(DbConnectionHandle internalConnection)
	{
		super(internalConnection);
	}
	
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		// Only this overload validates the requested cursor type, concurrency and holdability, and
		// it does so before the key check.
		checkCursorOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
		int[] status = new int[1];
		String rtk = internalConnection.getProperty("rtk");
		// The one-element status array is handed to the check and is not read afterwards here.
		LicenseKeys.checkRuntimeKey(14, getClass(), rtk, status);
		internalConnection.active = false;
		return StatementFactory.createStatement(this);
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		// A new metadata object is created on each call and is bound to this connection.
		return new ExcelDatabaseMetaData(this);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		int[] status = new int[1];
		String rtk = internalConnection.getProperty("rtk");
		LicenseKeys.checkRuntimeKey(14, getClass(), rtk, status);
		internalConnection.active = false;
		internalConnection.log("PrepareStatement: [" + sql + "]",5);
		return StatementFactory.prepareStatement(sql,this);
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		int[] status = new int[1];
		String rtk = internalConnection.getProperty("rtk");
		LicenseKeys.checkRuntimeKey(14, getClass(), rtk, status);
		internalConnection.active = false;
		internalConnection.log("PrepareCall: [" + sql + "]",5);
		return StatementFactory.prepareCall(sql,this);
	}
}
