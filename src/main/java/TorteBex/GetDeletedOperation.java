/*
 * Runs the "getdeleted" query and turns any failure into an ExcelCheckedException. The query runs
 * either over a new connection opened from a given URL or over one obtained from the parameters.
 */
package TorteBex;

/**
 * GetDeletedOperation runs the "getdeleted" query for the given parameters.
 */
public class GetDeletedOperation {
    
    static public void runGetDeleted(ConnectionContainer container, Parameters spParams, String url) throws ExcelCheckedException {
        DbConnectionHandle connection = null;
        String sTable = "";
        boolean closeConnection = false;
        QueryHandle qry = null;
        Exception ex = null;
        try {
            // A non-empty URL gets its own connection, which is registered with the container and
            // disconnected in finally. Otherwise the connection comes from the parameters and is
            // left open.
            if (url != null && url.length() > 0) {
                connection = SqlOperations.openConnection(url);
                container.addConnection(connection);
                connection.open();
                closeConnection = true;
            } else 
                connection = SqlOperations.getConnection(spParams);
            qry = SqlOperations.prepareQuery(connection,"getdeleted",SqlOperations.getArguments(spParams), 4);
            sTable = spParams.get("param:table");
            SqlOperations.runQuery(qry, spParams);
        } catch (Exception ex3) {
            // Before rethrowing, endOperation receives the table name, which is still "" if the
            // error happened before the table parameter was read.
            if (connection != null) connection.endOperation(sTable, false);
            throw new ExcelCheckedException("getdeleted", ex3.getMessage());
        } finally {
            // cleanup failures are only reported when the query itself succeeded
            try {
                if (qry != null) qry.close();
            } catch (Exception e) { ex = e; }
            // If both close and disconnect fail, ex keeps only the disconnect error, so that is
            // the one reported.
            try {
                if (closeConnection && connection != null) connection.disconnect();
            } catch (Exception e) { ex = e; }
        }
        if (ex != null) {
            throw new ExcelCheckedException("getdeleted", ex.getMessage());
        }
    }

}
