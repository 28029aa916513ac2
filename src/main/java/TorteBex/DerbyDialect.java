/*
 * Adapts generic cache SQL to embedded Apache Derby. It maps abstract column types to Derby type
 * names, rewrites parsed CREATE TABLE and SELECT statements in buildSql, and manages the embedded
 * engine's lifetime. connect registers a JVM shutdown hook, at most once per instance, before it
 * delegates to the base class. shutdown stops the whole Derby system through the special shutdown
 * URL. buildSql changes the parsed column definitions in place before it renders them with toSql.
 */
package TorteBex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

class DerbyDialect extends CacheDialect
{
  public static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

  /**
   * Set on the first connect, so later connects through the same instance add no further hook;
   * each instance keeps its own flag.
   */
  private boolean shutdownHookRegistered;

  public DerbyDialect()
  {
  }

  @Override
  public String getTimestampType()
  {
    return "timestamp";
  }
  
  @Override
  public String getDoubleType() 
  {
    return "double";
  }
  
  @Override
  public String getTimeType()
  {
    return "time";  
  }
  
  @Override
  protected int getMaxNameLength()
  {
    return 31;
  }
  
  @Override
  public String getIntegerType()
  {
    return "integer";  
  }
  
  @Override
  public String getBigintType()
  {
    return "bigint";
  }
  
  @Override
  public String getSmallintType()
  {
    return "smallint";
  }
  
  @Override
  public String getByteType()
  {
    // Does not have tiny integer
    return "smallint";
  }

  @Override
  public String getVarcharType( int size )
  {
    // For example, size 40000 yields LONG VARCHAR, while 32672 itself still yields varchar(32672).
    if ( size > 32672 )
    {
      // Longer than the largest VARCHAR Derby allows
      return "LONG VARCHAR";
    }
    else
    {
      return "varchar(" + size + ")";
    }
  }
  
  @Override
  public String getDriverClassName()
  {
    return DRIVER;
  }

  @Override
  public boolean supportsSchemas()
  {
    return false;
  }

  @Override
  public boolean supportsTransactions()
  {
    return false;
  }
  
  @Override
  public boolean supportsReturningKeys()
  {
    return false;
  }
  
  @Override
  public boolean supportsFetchFirst()
  {
    return true;
  }
  
  @Override
  protected CacheDialect createDialect()
  {
    // Each new dialect starts with its own unset hook flag, so it registers its own hook on its
    // first connect.
    return new DerbyDialect();
  }

  @Override
  public String quote( String name, String tablespace ) throws Exception
  {
    return StandardSqlDialect.quoteIdentifier( name, tablespace, getQuoteStyle() );
  }

  @Override
  public String buildSql( ParsedStatement table )
    throws Exception
  {
    if (table.getCreateTable() != null )
    {
      // Convert DATETIME and TEXT to Derby-supported types.
      DDColumnList ddCols = table.getCreateTable();
      ColumnDefinition idCol = null;
      int idCount = 0;
      // Identity columns are checked here and are not type-mapped; only non-identity columns get
      // DATETIME mapped to the timestamp type and TEXT mapped to CLOB. An identity column must be
      // a primary key and must be INTEGER, and only one may exist; each failed check throws a
      // distinct dialect error.
      for ( ColumnDefinition col : ddCols.columns )
      {
        if ( col.identityClause != null && col.identityClause.length() > 0 )
        {
          if ( !col.primaryKey )
          {
            throw DialectErrors.create( 406 );
          }
          if ( idCol != null )
          {
            throw DialectErrors.create( 407 );
          }
          if ( !col.dataType.equalsIgnoreCase( "INTEGER" ) )
          {
            throw DialectErrors.create( 408 );
          }
          idCol = col;
        }
        else if ( col.dataType.equalsIgnoreCase( "DATETIME" ) )
        {
          col.dataType = getTimestampType();
        }
        else if ( col.dataType.equalsIgnoreCase( "TEXT" ) )
        {
          col.dataType = "CLOB";
        }
        // Counts every primary-key column, the identity column included, so a composite key that
        // contains the identity column is caught below.
        if ( col.primaryKey )
          idCount++;
      }
      // Provide special syntax for identity.
      if ( idCol != null )
      {
        // For example, an identity id plus a second primary-key column gives idCount 2 and fails,
        // because the identity syntax replaces the key flag of this one column only.
        if ( idCount > 1 )
        {
          throw DialectErrors.create( 409 );
        }
        // Set the identity syntax.
        idCol.primaryKey = false;
        // toSql later renders this clause in place of the primary-key flag that was cleared on the
        // line before.
        idCol.identityClause = "GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)";
      }
    }
    else if (table.getSelect() != null )
    {
      SelectQuery select = table.getSelect();
      // Only a positive limit or offset triggers the rewrite; zero or negative values fall through
      // to plain toSql. For limit 10 and offset 20 the appended suffix is " OFFSET 20 ROWS  FETCH
      // FIRST 10 ROWS ONLY".
      if ( select.limit > 0 || select.offset > 0 )
      {
        StringBuilder sb = new StringBuilder();
        sb.append( table.toSql( getQuoteStyle() ) );

        // OFFSET must come before FETCH
        if ( select.offset > 0 )
        {
          sb.append( " OFFSET " + select.offset + " ROWS " );
        }
        
        // FETCH
        if ( select.limit > 0 )
        {
          sb.append( " FETCH FIRST " + select.limit + " ROWS ONLY" );
        }
        return sb.toString();
      }
    }
    
    return table.toSql( getQuoteStyle() );
  }

  @Override
  public Connection connect( String dbName ) throws java.sql.SQLException
  {
    // The hook is registered before the base connect, so it is in place even if connecting fails.
    this.registerShutdownHook();
    return super.connect( dbName );
  }

  public void shutdown() throws SQLException
  {
    try
    {
      // Connecting with the "shutdown" parameter shuts down the Derby system.
      DriverManager.getConnection( "jdbc:derby:;shutdown=true" );
    }
    catch ( SQLException qex )
    {
      // A successful shutdown is reported through an SQLException; any other one is a failure.
      if ( !( qex.getErrorCode() == 50000 && "XJ015".equals( qex.getSQLState() ) ) )
      {
        throw qex;
      }
    }
  }

  /**
   * Register a shutdown hook for the Derby database, once.
   */
  private void registerShutdownHook()
  {
    // This guard keeps repeated connects on this instance from stacking up hooks.
    if ( this.shutdownHookRegistered )
      return;
    Runtime.getRuntime().addShutdownHook( new DerbyShutdownHook( this ) );
    this.shutdownHookRegistered = true;
  }


}
