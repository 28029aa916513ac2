package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamsAndBuffersTest {
	@TempDir
	Path dir;

	/**
	 * Reads until read returns 0 or -1. ISO-8859-1 turns each byte into one character.
	 */
	private static String readAll(InputStream in, int chunk) throws IOException {
		StringBuilder sb = new StringBuilder();
		byte[] b = new byte[chunk];
		int n;
		while ((n = in.read(b, 0, chunk)) > 0) {
			sb.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
		}
		return sb.toString();
	}

	@Test
	void numberedSeriesAndWindowedReads() throws Exception {
		Files.writeString(dir.resolve("part00.txt"), "abc");
		Files.writeString(dir.resolve("part01.txt"), "def");
		Files.writeString(dir.resolve("part02.txt"), "g");
		// The ?? pattern joins the numbered files in order, so 4-byte reads cross file ends.
		try (NumberedFileInputStream in = new NumberedFileInputStream(dir.resolve("part??.txt").toString())) {
			assertEquals("abcdefg", readAll(in, 4));
		}
		WriteException missing = assertThrows(WriteException.class,
				() -> new NumberedFileInputStream(dir.resolve("none??.txt").toString()));
		// No matching file gives code 4, and a plain missing name also fails.
		assertEquals(4, missing.getCode());
		assertThrows(WriteException.class, () -> new NumberedFileInputStream(dir.resolve("none.txt").toString()));

		Path file = Files.writeString(dir.resolve("w.bin"), "0123456789");
		try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
			// Offset 2 and length 7 give bytes 2 to 8.
			assertEquals("2345678", readAll(new WindowedInputStream(raf, 2, 7), 100));
			// A reader that hands out at most 2 bytes a call: the window moves by what was read.
			RandomAccessReader shortReads = new RandomAccessReader(raf) {
				@Override
				int read(byte[] b, int off, int len) throws IOException {
					return super.read(b, off, Math.min(len, 2));
				}
			};
			WindowedInputStream window = new WindowedInputStream(shortReads, 1, 5);
			// available reports all 5 bytes even though reads return at most 2.
			assertEquals(5, window.available());
			assertEquals("12345", readAll(window, 5));
		}
		// Boundary checking on, a source that gives the data up to the first boundary in one read.
		InputStream twoReads = new java.io.SequenceInputStream(new java.io.ByteArrayInputStream("ab\r\n--XyZ".getBytes()),
				new java.io.ByteArrayInputStream("\r\ncd\r\n--XyZ--".getBytes()));
		DelimitedStream parts = new DelimitedStream(twoReads, "\r\n--XyZ".getBytes());
		parts.setCheckBoundary(true);
		parts.resetBoundary("\r\n--XyZ".getBytes());
		StringBuilder split = new StringBuilder();
		for (int c = parts.read(); c != -1; c = parts.read()) {
			split.append(c == -2 ? '|' : (char) c);
		}
		// -2 marks each boundary, whose bytes are consumed. The line break after a boundary is
		// passed through as data.
		assertEquals("ab|\r\ncd|--", split.toString());
		// Both slash kinds separate, a trailing one is dropped, and an absolute second part wins.
		assertEquals("a" + File.separator + "b" + File.separator + "c", PathUtils.joinPath("a\\b/", "c"));
		assertEquals("/abs", PathUtils.joinPath("a", "/abs"));
	}

	@Test
	void memoryRecordsAndIntStack() {
		MemoryBuffer memory = new MemoryBuffer(16);
		WriteCursor first = memory.newWriter();
		WriteCursor second = new WriteCursor(memory, first.getPosition() + 6);
		RecordRef record = new RecordRef(memory, first.getPosition());
		record.setRow((short) 7);
		record.setColumn((short) 3);
		// Shifting adds 2 to column 3, giving 5.
		record.shiftColumn((short) 2);
		assertNull(record.getPointer());
		record.setPointer(second);
		assertEquals(second.getPosition(), record.getPointer().getPosition());
		assertEquals(5, record.copy().getColumn());
		// The pointer is stored little-endian, one byte a slot.
		assertEquals(second.getPosition() & 0xFF, memory.readChar(first.getPosition() + 2));
		memory.writeUnsignedShort(second.getPosition(), 0x1234);
		assertEquals(0x34, memory.readChar(second.getPosition()));
		memory.writeUnsignedInt(second.getPosition(), 0xF1020304L);
		assertEquals(0xF1020304L, memory.readUnsignedInt(second.getPosition()));
		memory.copyBytes(new WriteCursor(memory, second.getPosition() + 1), second, 3);
		// The copy runs forward over overlapping bytes. 0xF1020304 is stored as 04 03 02 F1, so
		// the 04 repeats into every byte.
		assertEquals(0x04040404L, memory.readUnsignedInt(second.getPosition()));

		IntStack stack = new IntStack();
		for (int i = 0; i < 40; i++) {
			stack.push(i);
		}
		assertEquals(39, stack.peek());
		assertEquals(39, stack.pop());
		assertEquals(39, stack.size());
		stack.clear();
		// pop on an empty stack throws ArrayIndexOutOfBoundsException.
		assertThrows(ArrayIndexOutOfBoundsException.class, stack::pop);
	}
}
