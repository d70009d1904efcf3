package valdator.documentservice.client.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DynaServer;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.commons.statistic.SystemStatisticLog;

class DocumentServiceWSUtilsTest {

	@TempDir
	static Path dir;

	static MetaDb metaDb;

	@BeforeAll
	static void start() throws Exception {
		Properties users = new Properties();
		users.setProperty("docuser", "docpass");
		// Port 0 lets the system pick a free port, and start returns the one actually bound.
		int port = new DynaServer(dir.resolve("server"), users).start(0);
		Path metaDbFile = dir.resolve("metadb.properties");
		Files.writeString(metaDbFile, "MAIN_SERVER_MANAGEMENT/DEFAULTSERVER/Protocol=http\nMAIN_SERVER_MANAGEMENT/DEFAULTSERVER/ServerAddress=127.0.0.1\n"
				+ "MAIN_SERVER_MANAGEMENT/DEFAULTSERVER/ServerPort=" + port + "\n");
		System.setProperty("metadb.file", metaDbFile.toString());
		metaDb = MetaDb.getInstance(new MetaDbEnvironment());
	}

	@AfterAll
	static void clear() {
		// Clears the property so later test classes do not pick up this file.
		System.clearProperty("metadb.file");
	}

	@Test
	void convertFileUploadsConvertsAndDownloads() throws Exception {
		DocumentServiceWSUtils ws = new DocumentServiceWSUtils(new DefaultDocumentServiceStatisticHolder());
		Path input = dir.resolve("letter.txt");
		Files.writeString(input, "line one\r\nline two\r\n");
		File output = dir.resolve("letter.out").toFile();
		ws.convertFile(metaDb, ws.getDefaultServer(), "convertToText", input.toFile(), output);
		assertEquals("line one\nline two\n", Files.readString(output.toPath()));

		Map<String, String> values = new HashMap<>(Map.of("name", "Anna"));
		File form = dir.resolve("form.out").toFile();
		ws.generateFormDocument(metaDb, ws.getDefaultServer(), values, new ByteArrayInputStream("Dear ${name}".getBytes()), 12, form);
		assertEquals("Dear Anna", Files.readString(form.toPath()));
		assertTrue(ws.checkServiceAvailable(metaDb, ws.getDefaultServer(), "convertToText"));
		assertFalse(ws.checkServiceAvailable(metaDb, ws.getDefaultServer(), "unknownService"));
	}

	@Test
	void failedConversionIsAnErrorOnTheStatistic() throws Exception {
		DocumentServiceWSUtils ws = new DocumentServiceWSUtils(new DefaultDocumentServiceStatisticHolder());
		File output = dir.resolve("broken.out").toFile();
		ws.convertFile(metaDb, ws.getDefaultServer(), "convertToText", new ByteArrayInputStream(new byte[] { (byte) 0xff, 0 }), 2, output);
		assertFalse(output.exists());
		List<SystemStatisticLog> logs = DocumentServiceStatistic.getInstance().getLastLogs();
		assertEquals("Conversion failed: serviceName=convertToText", logs.get(0).getMessage());
		assertEquals("Input is not UTF-8 text\n\nInput has 2 bytes", logs.get(0).getDetail());
		assertNull(ws.requestStatus(metaDb, ws.getDefaultServer(), "unknownService"));
	}

	@Test
	void serverAddressComesFromMetaDb() throws Exception {
		String address = new DocumentServiceWSUtils(new DefaultDocumentServiceStatisticHolder()).getServerAddress(metaDb, "DEFAULTSERVER");
		assertTrue(address.matches("http://127\\.0\\.0\\.1:\\d+"), address);
	}

	@Test
	void loginUsesThePropertiesCredentials() throws Exception {
		DocumentServiceWSUtils ws = new DocumentServiceWSUtils(new DefaultDocumentServiceStatisticHolder());
		String address = ws.getServerAddress(metaDb, "DEFAULTSERVER");
		assertEquals("docuser", new DocumentServiceProperties().getMetaDbUser());
		assertNotNull(ws.login(metaDb, address));
		Exception e = assertThrows(Exception.class,
				() -> new DocumentServiceWSUtils(new DefaultDocumentServiceStatisticHolder(), "docuser", "wrong").login(metaDb, address));
		assertEquals("Login failed for user docuser", e.getMessage());

		// the calls that take a file report the failure too
		DocumentServiceWSUtils refused = new DocumentServiceWSUtils(new DefaultDocumentServiceStatisticHolder(), "docuser", "wrong");
		File input = Files.writeString(dir.resolve("in.txt"), "x").toFile();
		File output = dir.resolve("never.out").toFile();
		// Each call that takes a file first logs in with the wrong password, so each throws.
		assertThrows(Exception.class, () -> refused.convertFile(metaDb, "DEFAULTSERVER", "convertToText", input, output));
		assertThrows(Exception.class, () -> refused.generateFormDocument(metaDb, "DEFAULTSERVER", new HashMap<>(), input, output));
		assertThrows(Exception.class, () -> refused.printDocument(metaDb, "DEFAULTSERVER", "printDocument", "lp", input));
	}
}
