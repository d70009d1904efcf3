/*
 * Parses CSV bytes in a given charset into one map per row, keyed by header names or by generated
 * Column_N names. The tests cover quoted fields with doubled quotes and embedded separators or
 * newlines, a byte order mark, and rows shorter or longer than the first. They also cover custom
 * separator and quote characters, and blank lines.
 */
package valdator.commons.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CSVParserTest {

	/**
	 * Uses a parser with default settings, which these inputs show to be semicolon and double
	 * quote.
	 */
	static List<Map<String, String>> parse(String text, boolean header, String charset) throws Exception {
		return new CSVParser().parseCSV(new ByteArrayInputStream(text.getBytes(charset)), header, charset);
	}

	@Test
	void headerNamesColumnsAndQuotesAreHandled() throws Exception {
		List<Map<String, String>> rows = parse("Name;Ort;Notiz\n\"Müller\";\"Köln; Rhein\";\"sagt \"\"hallo\"\" laut\"\r\n"
				+ "Meier;Berlin;\"zwei\nZeilen\"\n;\"\";x\n\"A Normal \"\"DS Field\"\"\";b;c\n", true, "ISO-8859-15");
		// The header is not a data row, and neither the quoted newline nor the CRLF ending splits
		// a row, so there are 4 rows.
		assertEquals(4, rows.size());
		assertEquals("A Normal \"DS Field\"", rows.get(3).get("Name"));
		assertEquals(Map.of("Name", "Müller", "Ort", "Köln; Rhein", "Notiz", "sagt \"hallo\" laut"), rows.get(0));
		assertEquals(Map.of("Name", "Meier", "Ort", "Berlin", "Notiz", "zwei\nZeilen"), rows.get(1));
		assertEquals(Map.of("Name", "", "Ort", "", "Notiz", "x"), rows.get(2));
	}

	@Test
	void withoutHeaderColumnsAreNumberedAndRowsFitted() throws Exception {
		// The BOM is dropped from the first value, and the first row fixes the width at 3: d is
		// padded with empty strings and h is dropped.
		List<Map<String, String>> rows = parse("\uFEFFa;b;c\nd\ne;f;g;h\n", false, "UTF-8");
		assertEquals(Map.of("Column_1", "a", "Column_2", "b", "Column_3", "c"), rows.get(0));
		assertEquals(Map.of("Column_1", "d", "Column_2", "", "Column_3", ""), rows.get(1));
		assertEquals(Map.of("Column_1", "e", "Column_2", "f", "Column_3", "g"), rows.get(2));

		CSVParser comma = new CSVParser(',', '\'');
		List<Map<String, String>> quoted = comma.parseCSV(new ByteArrayInputStream("'x,y',z\n".getBytes("UTF-8")), false, "UTF-8");
		assertEquals(Map.of("Column_1", "x,y", "Column_2", "z"), quoted.get(0));
	}

	@Test
	void markCharactersInTextAndBlankLinesKeepTheRows() throws Exception {
		// The whitespace-only line yields no row.
		List<Map<String, String>> rows = parse("Noël;«ja»\n \t\nx;y\n", false, "ISO-8859-15");
		assertEquals(List.of(Map.of("Column_1", "Noël", "Column_2", "«ja»"), Map.of("Column_1", "x", "Column_2", "y")), rows);
		assertEquals(List.of(Map.of("Column_1", "a", "Column_2", "b")), parse("a;b\n", false, "US-ASCII"));
	}
}
