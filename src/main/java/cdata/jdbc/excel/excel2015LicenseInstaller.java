package cdata.jdbc.excel;

import TorteBex.LicenseKeys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Interactive licence activation: asks for the user's name, e-mail and product key and sends them
 * with this machine's node id to the licence server named by the system property
 * excel.license.server (or the environment variable EXCEL_LICENSE_SERVER).
 */
public class excel2015LicenseInstaller
{
	public static final String SERVER_SETTING = "excel.license.server";

	private BufferedReader responseReader;

	public excel2015LicenseInstaller()
	{
	}

	public void setResponseReader(Reader reader)
	{
		// This must be set before install. Prompts go to System.out and the answers are read from
		// here.
		responseReader = new BufferedReader(reader);
	}

	public void install() throws Exception
	{
		// A set system property wins, even an empty one. An empty property fails below although
		// the environment variable is set.
		String server = System.getProperty(SERVER_SETTING, System.getenv("EXCEL_LICENSE_SERVER"));
		if (server == null || server.trim().isEmpty())
		{
			throw new Exception("No license server is set: give its URL in the system property " + SERVER_SETTING + ".");
		}
		String name = ask("Name: ");
		String email = ask("Email: ");
		String key = ask("Product key (or TRIAL): ");
		// Each answer is URL-encoded as UTF-8, so '&' or '=' typed in an answer cannot split a
		// field.
		String form = "name=" + encode(name) + "&email=" + encode(email) + "&key=" + encode(key)
				+ "&nodeid=" + encode(LicenseKeys.LIC_GETNODEID()) + "&product=" + encode("Excel 2015");
		System.out.println("Activating...");
		HttpURLConnection connection = (HttpURLConnection) new URL(server.trim()).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		// Error statuses carry their body on the error stream, which can be null; then the status
		// alone is reported.
		InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		String answer = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8).trim();
		// Only 200 counts. Other 2xx and 3xx answers are refused as well.
		if (status != HttpURLConnection.HTTP_OK)
		{
			throw new Exception("Activation refused: " + (answer.isEmpty() ? "HTTP " + status : answer));
		}
		// This build holds no key that could verify a licence the server returns.
		throw new Exception("The license server's answer could not be verified: " + answer);
	}

	private String ask(String prompt) throws IOException
	{
		System.out.print(prompt);
		System.out.flush();
		// End of input fails the prompt rather than sending an empty field.
		String line = responseReader.readLine();
		if (line == null)
		{
			throw new IOException("No answer was given for: " + prompt.trim());
		}
		return line.trim();
	}

	private static String encode(String value)
	{
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
