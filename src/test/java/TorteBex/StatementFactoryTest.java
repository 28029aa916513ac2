package TorteBex;

import org.junit.jupiter.api.Test;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What stands behind the licence check: statements, result tables and the provider table. */
class StatementFactoryTest {
	@Test
	void factoryMakesTheDriversStatements() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:excel:ExcelFile=/tmp/a.xlsx")) {
			AbstractConnection ac = conn.unwrap(AbstractConnection.class);
			Statement st = StatementFactory.createStatement(ac);
			assertSame(conn, st.getConnection());
			assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Sheet1"));
			assertEquals(-1, st.getUpdateCount());

			PreparedStatement ps = StatementFactory.prepareStatement("SELECT * FROM Sheet1 WHERE a = ?", ac);
			ps.setInt(2, 7);
			ps.setString(1, "x");
			assertEquals(Arrays.asList("x", 7), ((DbStatement)ps).parameters);
			assertThrows(SQLException.class, () -> ps.setString(0, "y"));
			assertFalse(ps.getGeneratedKeys().next());

			CallableStatement cs = StatementFactory.prepareCall("SELECT 1", ac);
			assertThrows(SQLFeatureNotSupportedException.class, () -> cs.registerOutParameter(1, Types.INTEGER));
			cs.close();
			assertTrue(cs.isClosed());
			assertThrows(SQLException.class, cs::execute);
			conn.close();
			assertThrows(SQLException.class, () -> ps.setString(1, "z"));
		}
	}

	@Test
	void resultTableConvertsItsTextValues() throws Exception {
		ColumnDefinition[] cols = {new ColumnDefinition("Name", 255, Types.VARCHAR), new ColumnDefinition("N", 10, Types.INTEGER),
				new ColumnDefinition("At", 23, Types.TIMESTAMP)};
		ResultTable rs = StatementFactory.createResultTable(new String[] {"a", "3.0", "2015-11-12T10:20:30", "b", null, ""}, cols, null);
		ResultSetMetaData md = rs.getMetaData();
		assertEquals("INTEGER", md.getColumnTypeName(2));
		assertEquals(Integer.class.getName(), md.getColumnClassName(2));
		assertThrows(SQLException.class, () -> rs.getString(1));
		assertTrue(rs.next());
		assertEquals(3, rs.getInt("n"));
		assertEquals(3, rs.getObject(2));
		assertEquals(Timestamp.valueOf("2015-11-12 10:20:30"), rs.getObject(3));
		assertEquals("2015-11-12", rs.getDate(3).toString());
		assertThrows(SQLException.class, () -> rs.getDouble(1));
		assertTrue(rs.next());
		assertEquals(0, rs.getInt(2));
		assertTrue(rs.wasNull());
		assertNull(rs.getObject("At"));
		assertThrows(SQLException.class, () -> rs.findColumn("missing"));
		assertThrows(SQLException.class, () -> rs.absolute(1));
		assertThrows(SQLException.class, () -> rs.updateString(1, "c"));
		assertFalse(rs.next());
		assertFalse(rs.next());
		assertThrows(SQLException.class, () -> rs.getString(1));
	}

	@Test
	void providerPropertiesAreSortedByCategoryThenName() throws Exception {
		ResultSet rs = ProviderMetadata.getProviderProperties();
		assertEquals(6, rs.getMetaData().getColumnCount());
		assertEquals("VALUES", rs.getMetaData().getColumnName(4));
		int count = 0;
		String last = "";
		while (rs.next()) {
			String key = rs.getString("Category") + "\u0000" + rs.getString("NAME");
			assertTrue(key.compareTo(last) > 0, key);
			last = key;
			count++;
			if (count == 1) {
				assertEquals("Other", rs.getString(1));
			}
			if (rs.getString(1).equals("Empty Value Mode")) {
				assertEquals("ReadAsEmpty,ReadAsNull", rs.getString("VALUES"));
				assertEquals("ReadAsEmpty", rs.getString("DEFAULT"));
			}
		}
		assertEquals(29, count);
	}

	@Test
	void urlParserRejectsMalformedPairs() throws Exception {
		assertEquals("a=b", UrlParser.parseParameters(" x = 'a=b' ;;y=;").get("x"));
		assertEquals("", UrlParser.parseParameters("y=").get("y"));
		assertThrows(DriverException.class, () -> UrlParser.parseParameters("ExcelFile=a.xlsx;Header"));
	}
}
