package TorteBex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One client session of the service, in the MySQL client/server protocol (text form): the
 * handshake and login, then COM_QUERY, COM_PING, COM_INIT_DB and COM_QUIT. Each query runs on a
 * statement of the session's own driver connection; its outcome goes back as a result set, an
 * OK packet or an ERR packet with the driver's message.
 */
class ServiceSession extends Thread {
	/**
	 * These are the command codes carried in the first payload byte of each client packet.
	 */
	private static final int COM_QUIT = 1, COM_INIT_DB = 2, COM_QUERY = 3, COM_PING = 14;
	/** LONG_PASSWORD, LONG_FLAG, CONNECT_WITH_DB, PROTOCOL_41, TRANSACTIONS, SECURE_CONNECTION, PLUGIN_AUTH. */
	private static final int CAPABILITIES = 0x1 | 0x4 | 0x8 | 0x200 | 0x2000 | 0x8000 | 0x80000;
	/**
	 * SERVER_STATUS_AUTOCOMMIT, sent in every OK and EOF packet.
	 */
	private static final int STATUS_AUTOCOMMIT = 2;
	/**
	 * Collation ids: 45 is utf8mb4_general_ci, used for text columns, and 63 is binary, used for
	 * all others.
	 */
	private static final int UTF8MB4 = 45, BINARY = 63;
	private static final AtomicInteger ids = new AtomicInteger();

	private final Socket socket;
	private final ServiceBase service;
	/**
	 * The connection id sent in the handshake, unique within the JVM and counting from 1.
	 */
	private final int id = ids.incrementAndGet();
	private DataInputStream in;
	private OutputStream out;
	/**
	 * The next sequence number to send; each reply continues from the number of the packet it
	 * answers.
	 */
	private int sequence;
	private AbstractConnection connection;

	ServiceSession(Socket socket, ServiceBase service) {
		super("Service session " + socket.getRemoteSocketAddress());
		this.socket = socket;
		this.service = service;
	}

	public void run() {
		try {
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new BufferedOutputStream(socket.getOutputStream());
			sendHandshake();
			readPacket(); // the login: any user and password are let in
			try {
				// The connection opens only after the login packet, so a failure goes back as an
				// ERR packet in place of the login OK.
				connection = service.openConnection();
			} catch (SQLException e) {
				sendError(e.getMessage());
				return;
			}
			sendOk(0);
			// An empty packet or COM_QUIT ends the session; a closed stream ends it through
			// EOFException.
			for (byte[] packet = readPacket(); packet.length > 0 && packet[0] != COM_QUIT; packet = readPacket()) {
				if (packet[0] == COM_QUERY) {
					// The statement text is the rest of the packet, read as UTF-8 to match the
					// utf8mb4 announced in the handshake.
					query(new String(packet, 1, packet.length - 1, StandardCharsets.UTF_8));
				} else if (packet[0] == COM_PING) {
					ping();
				} else if (packet[0] == COM_INIT_DB) {
					// The schema name is ignored, since the session has a single connection.
					sendOk(0);
				} else {
					// packet[0] is a signed byte, so command codes above 127 are reported as
					// negative numbers.
					sendError("The command " + packet[0] + " is not supported.");
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			// Closing the socket also releases a client still waiting on it; errors here are
			// dropped.
			try {
				if (connection != null) {
					connection.close();
				}
				socket.close();
			} catch (Exception e) {
				// nothing is left to tell the client
			}
		}
	}

	private void query(String sql) throws IOException {
		try {
			Statement statement = StatementFactory.createStatement(connection);
			try {
				// true means a result set. Otherwise getUpdateCount gives the count, which is -1
				// when there is none, so the OK then reports 0.
				if (statement.execute(sql)) {
					sendResultSet(statement.getResultSet());
				} else {
					sendOk(Math.max(0, statement.getUpdateCount()));
				}
			} finally {
				// Closed even when sending fails, so statements do not pile up on the connection.
				statement.close();
			}
		} catch (SQLException e) {
			sendError(e.getMessage());
		}
	}

	private void ping() throws IOException {
		try {
			connection.testConnection();
			sendOk(0);
		} catch (SQLException e) {
			sendError(e.getMessage());
		}
	}

	private void sendHandshake() throws IOException {
		// Twenty printable ASCII bytes, 33 to 126, so none is 0, which would end the scramble
		// early.
		byte[] scramble = new byte[20];
		Random random = new Random();
		for (int i = 0; i < scramble.length; i++) {
			scramble[i] = (byte) (33 + random.nextInt(94));
		}
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		// Protocol version 10.
		p.write(10);
		writeNulString(p, "5.7.0-15.0.5816");
		writeInt(p, id, 4);
		// The scramble is split: 8 bytes here with a 0 filler, and the other 12 after the reserved
		// bytes.
		p.write(scramble, 0, 8);
		p.write(0);
		// Capability flags go out as the low 16 bits here and the high 16 bits after the status.
		writeInt(p, CAPABILITIES & 0xffff, 2);
		p.write(UTF8MB4);
		writeInt(p, STATUS_AUTOCOMMIT, 2);
		writeInt(p, CAPABILITIES >>> 16, 2);
		// Length of the auth data: 20 scramble bytes plus the terminating 0, which is 21.
		p.write(scramble.length + 1);
		// Ten reserved zero bytes.
		p.write(new byte[10], 0, 10);
		p.write(scramble, 8, 12);
		p.write(0);
		writeNulString(p, "mysql_native_password");
		// The handshake opens the exchange at sequence 0.
		sequence = 0;
		sendPacket(p);
		out.flush();
	}

	private void sendOk(long affectedRows) throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		// The OK header is 0, followed by affected rows and last insert id as length-encoded
		// integers, then status and warnings.
		p.write(0);
		writeLength(p, affectedRows);
		writeLength(p, 0);
		writeInt(p, STATUS_AUTOCOMMIT, 2);
		writeInt(p, 0, 2);
		sendPacket(p);
		out.flush();
	}

	private void sendError(String message) throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		// ERR header, then error code 1105 (unknown error), the # marker with SQL state HY000, and
		// the message running to the end of the packet.
		p.write(0xff);
		writeInt(p, 1105, 2);
		writeBytes(p, "#HY000".getBytes(StandardCharsets.US_ASCII));
		// String.valueOf sends a null message as "null" instead of failing.
		writeBytes(p, String.valueOf(message).getBytes(StandardCharsets.UTF_8));
		sendPacket(p);
		out.flush();
	}

	private void sendEof() throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		// EOF packet: header 0xfe, warnings 0, then status. It is not flushed here; the caller
		// flushes after the packets that follow.
		p.write(0xfe);
		writeInt(p, 0, 2);
		writeInt(p, STATUS_AUTOCOMMIT, 2);
		sendPacket(p);
	}

	/**
	 * Column count, column definitions, EOF, one text row per row, EOF.
	 */
	private void sendResultSet(ResultSet rs) throws SQLException, IOException {
		ResultSetMetaData md = rs.getMetaData();
		int count = md.getColumnCount();
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		// The first packet holds the column count alone.
		writeLength(p, count);
		sendPacket(p);
		for (int i = 1; i <= count; i++) {
			int type = md.getColumnType(i);
			int mysqlType = mysqlType(type);
			p = new ByteArrayOutputStream();
			// The catalog is always def and the schema is left empty; table and original table are
			// both the table name.
			writeLengthString(p, "def");
			writeLengthString(p, "");
			writeLengthString(p, md.getTableName(i));
			writeLengthString(p, md.getTableName(i));
			writeLengthString(p, md.getColumnLabel(i));
			writeLengthString(p, md.getColumnName(i));
			// 0x0c is the length of the fixed fields that follow.
			p.write(0x0c);
			writeInt(p, mysqlType == 0xfd ? UTF8MB4 : BINARY, 2);
			// A negative display size is sent as 0.
			writeInt(p, Math.max(0, md.getColumnDisplaySize(i)), 4);
			p.write(mysqlType);
			// The BINARY flag 0x80 is set on every column that is not text.
			writeInt(p, mysqlType == 0xfd ? 0 : 0x80, 2);
			// A decimals value of 31 marks floating-point columns as having no fixed scale.
			p.write(type == Types.FLOAT || type == Types.DOUBLE || type == Types.REAL ? 31 : md.getScale(i));
			// Two filler bytes end the definition.
			writeInt(p, 0, 2);
			sendPacket(p);
		}
		sendEof();
		while (rs.next()) {
			p = new ByteArrayOutputStream();
			for (int i = 1; i <= count; i++) {
				Object value = rs.getObject(i);
				if (value == null) {
					// 0xfb is the NULL marker in a text row.
					p.write(0xfb);
				} else if (value instanceof Boolean) {
					// Booleans go out as 1 and 0, the form clients read for TINYINT.
					writeLengthString(p, (Boolean) value ? "1" : "0");
				} else if (value instanceof BigDecimal) {
					// toPlainString sends 1E+3 as 1000.
					writeLengthString(p, ((BigDecimal) value).toPlainString());
				} else {
					writeLengthString(p, value.toString());
				}
			}
			sendPacket(p);
		}
		sendEof();
		// Flushed only once at the end, although the buffer may send earlier parts as it fills.
		out.flush();
	}

	/**
	 * The MySQL column type that a JDBC type is sent as; text for all the others.
	 */
	private static int mysqlType(int sqlType) {
		// These are MySQL type codes: 1 TINY, 2 SHORT, 3 LONG, 4 FLOAT, 5 DOUBLE, 8 LONGLONG, 10
		// DATE, 11 TIME, 12 DATETIME, 0xf6 NEWDECIMAL and 0xfd VAR_STRING.
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
			return 1;
		case Types.SMALLINT:
			return 2;
		case Types.INTEGER:
			return 3;
		case Types.REAL:
			return 4;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 5;
		case Types.BIGINT:
			return 8;
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 11;
		case Types.TIMESTAMP:
			return 12;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 0xf6;
		default:
			return 0xfd;
		}
	}

	/**
	 * Reads one packet: a 3-byte length, the sequence number, the payload.
	 */
	private byte[] readPacket() throws IOException {
		// read returns -1 when the client closes between packets, and that becomes EOFException.
		int length = in.read();
		if (length < 0) {
			throw new EOFException();
		}
		// Little-endian, low byte first: the bytes 05 01 00 give 261.
		length |= in.readUnsignedByte() << 8 | in.readUnsignedByte() << 16;
		// Replies continue from the client's sequence number.
		sequence = in.readUnsignedByte() + 1;
		// length is at most 0xffffff, that is 16777215 bytes.
		byte[] payload = new byte[length];
		in.readFully(payload);
		return payload;
	}

	private void sendPacket(ByteArrayOutputStream payload) throws IOException {
		writeInt(out, payload.size(), 3);
		// The sequence wraps to 0 after 255.
		out.write(sequence++ & 0xff);
		payload.writeTo(out);
	}

	private static void writeInt(OutputStream p, long value, int bytes) throws IOException {
		for (int i = 0; i < bytes; i++) {
			// Least significant byte first, as the protocol's fixed-size integers are.
			p.write((int) (value >>> (8 * i)) & 0xff);
		}
	}

	private static void writeLength(ByteArrayOutputStream p, long value) throws IOException {
		// Length-encoded integer: below 251 it is one byte, since 0xfb marks NULL; 300 becomes fc
		// 2c 01.
		if (value < 251) {
			p.write((int) value);
		} else if (value < 0x10000) {
			p.write(0xfc);
			writeInt(p, value, 2);
		} else if (value < 0x1000000) {
			p.write(0xfd);
			writeInt(p, value, 3);
		} else {
			p.write(0xfe);
			writeInt(p, value, 8);
		}
	}

	private static void writeLengthString(ByteArrayOutputStream p, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		writeLength(p, bytes.length);
		writeBytes(p, bytes);
	}

	/**
	 * A 0-terminated string, so text must not contain a 0 character.
	 */
	private static void writeNulString(ByteArrayOutputStream p, String text) {
		writeBytes(p, text.getBytes(StandardCharsets.UTF_8));
		p.write(0);
	}

	private static void writeBytes(ByteArrayOutputStream p, byte[] bytes) {
		p.write(bytes, 0, bytes.length);
	}
}
