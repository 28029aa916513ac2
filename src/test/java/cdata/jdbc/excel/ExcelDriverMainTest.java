package cdata.jdbc.excel;

import org.junit.jupiter.api.Test;
import stubs.LicenseServerStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs the command line as a user does, in its own JVM, and reads what it prints. */
class ExcelDriverMainTest {
	private record Run(int status, String out) {
	}

	private static Run run(String input, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().close();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(process.waitFor(), out);
	}

	private static Run main(String... args) throws Exception {
		List<String> all = new ArrayList<>(List.of(ExcelDriverMain.class.getName()));
		all.addAll(Arrays.asList(args));
		return run("", all.toArray(new String[0]));
	}

	@Test
	void versionPrintsTheBuildBanner() throws Exception {
		Run run = main("--version");
		assertEquals(0, run.status());
		assertTrue(run.out().contains("(Build: 15.0.5816.0)"), run.out());
	}

	@Test
	void nodeIdIsTheSameOnEveryRun() throws Exception {
		Run first = main("-nodeid");
		assertEquals(0, first.status());
		assertTrue(first.out().trim().matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"), first.out());
		assertEquals(first.out(), main("-nodeid").out());
	}

	@Test
	void installAsksAndEndsInTheServersRefusal() throws Exception {
		try (LicenseServerStub server = new LicenseServerStub(0)) {
			Run run = run("Ann\nann@example.com\nTRIAL\n", "-Dexcel.license.server=" + server.url(),
					ExcelDriverMain.class.getName(), "-install");
			assertEquals(255, run.status());
			assertTrue(run.out().contains("Name: Email: Product key"), run.out());
			assertTrue(run.out().contains("Error: Activation refused: No license can be activated"), run.out());
		}
	}

	@Test
	void daemonRefusesWithoutALicense() throws Exception {
		for (Run run : new Run[] {main(), main("-url", "mysql://127.0.0.1:0", "-connection", "ExcelFile=/tmp/a.xlsx")}) {
			assertEquals(255, run.status());
			assertTrue(run.out().startsWith("Error: No valid license is installed"), run.out());
		}
	}

	@Test
	void badOptionsEndInAnError() throws Exception {
		assertEquals(new Run(255, "Error: Unknown option: -bogus\n"), main("-bogus"));
		assertEquals(new Run(255, "Error: Missing value for option: -url\n"), main("-url"));
	}
}
