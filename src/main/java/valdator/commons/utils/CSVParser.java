/*
 * Turns delimited text from a stream into a list of maps, one per record, keyed by header names or
 * by generated Column_N names. parseCSV wraps the stream in MyReader, which splits on CR and LF
 * and drops a leading byte-order mark, then calls parseOneLine once per record. parseOneLine joins
 * physical lines while a quote stays open and splits on the delimiter outside quotes. The
 * delimiter and quote characters are instance fields read on every parse, so changing them between
 * calls changes how later input is split. The stream is closed after the last record has been
 * read.
 */
package valdator.commons.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CSVParser {
	private char delimChar = ';';
	private char quoteChar = '"';

	public CSVParser() {

	}

	public CSVParser(char delimChar, char quoteChar) {
		this.delimChar = delimChar;
		this.quoteChar = quoteChar;
	}

	/**
	 * parses CSV data using the charset ISO-8859-15
	 * 
	 */
	public ArrayList<Map<String, String>> parseCSV(InputStream data, boolean withHeader) throws Exception {
		// The cast holds because the three-argument overload builds an ArrayList.
		return (ArrayList<Map<String, String>>) parseCSV(data, withHeader, "ISO-8859-15");
	}

	/**
	 * Only readLine is overridden, and it reads single characters from the wrapped reader directly
	 * rather than from the inherited buffer.
	 */
	public class MyReader extends BufferedReader {

		Reader in;
		String charsetName;
		char bom[];
		// How many characters of the mark the input has begun with so far.
		int bomPos = 0;

		public MyReader(Reader in, String charsetName) {
			super(in);
			this.in = in;
			this.charsetName = charsetName;
			try {
				byte bomArray[] = new byte[3];
				bomArray[0] = (byte) 0xEF;
				bomArray[1] = (byte) 0xBB;
				bomArray[2] = (byte) 0xBF;
				// The bytes of the UTF-8 byte-order mark are decoded with the stream's charset, so
				// readLine compares against the characters this reader will actually produce.
				bom = Charset.forName(charsetName).newDecoder().decode(ByteBuffer.wrap(bomArray)).array();
			} catch (Exception e) {
				e.printStackTrace();
				// An empty mark switches the byte-order mark check in readLine off.
				bom = new char[0];
			}
		}

		public String readLine() throws IOException {
			int k;
			// Leading CR and LF characters are consumed, so blank lines and CRLF pairs never yield
			// empty strings, and null comes back only at end of input.
			for (k = in.read(); k == 10 || k == 13; k = in.read());
			if (k == -1)
				return null;
			StringBuilder sb = new StringBuilder();
			do {
				boolean isBomChar = false;
				// Only the decoded mark at the start of the input is dropped.
				if (bomPos < bom.length && k == bom[bomPos]) {
					isBomChar = true;
					bomPos++;
				} else {
					// Any mismatch ends the mark check for the rest of the input, later lines
					// included.
					bomPos = bom.length;
				}
				if (!isBomChar)
					sb.append((char) k);
				k = in.read();
			} while (k != -1 && k != 10 && k != 13);
			return sb.toString();
		}
	}

	/**
	 * parses CSV data, optionally with a header line
	 * 
	 */
	public List<Map<String, String>> parseCSV(InputStream data, boolean withHeader, String charsetName) throws Exception {
		InputStreamReader iReader = new InputStreamReader(data, charsetName);
		MyReader bReader = new MyReader(iReader, charsetName);
		List<String> oneLine = null;
		List<Map<String, String>> csvList = new ArrayList<Map<String, String>>();
		List<String> header = null;


		// The first non-blank record supplies the keys; duplicate names make later columns
		// overwrite earlier ones in the map.
		if (withHeader) { // header auslesen
			header = parseOneLine(bReader);
		}
		int lineC = 1;
		while ((oneLine = parseOneLine(bReader)) != null) {
			if (header == null) {
				header = new ArrayList<String>();
				// Without a header the first record's width fixes the names, e.g. three fields
				// give Column_1, Column_2, Column_3, and wider later records trigger the warning
				// below.
				for (int size = oneLine.size(), i = 1; i <= size; i++)
					header.add("Column_" + i);
			}
			// Hashtable keeps no column order, so callers see the keys in hash order.
			Map<String, String> hash = new Hashtable<String, String>();
			int size = oneLine.size();
			for (int i = 0; i < size; i++) {
				// Extra fields are dropped; the warning counts data records from 1, not counting
				// the header.
				if (i < header.size())
					hash.put(header.get(i), oneLine.get(i));
				else
					System.err.println("Warn line too large: " + size + ", line: " + lineC);
			}
			// Short records are padded so every map holds all header keys, the missing ones mapped
			// to an empty string.
			for (int i = size; i < header.size(); i++) {
				hash.put(header.get(i), "");
			}
			csvList.add(hash);
			lineC++;
		}
		data.close();
		return csvList;
	}

	/**
	 * Parses one record and pulls further lines while a quote is open. Whitespace-only lines are
	 * skipped. Returns null at end of input.
	 */
	public List<String> parseOneLine(BufferedReader bReader) throws Exception {
		String line = bReader.readLine();
		while ((line != null) && (line.trim().length() == 0))
			line = bReader.readLine();
		if (line == null)
			return null;

		List<String> list = new ArrayList<String>();
		boolean inQuotes = false;
		StringBuffer oneItem = new StringBuffer();
		char[] chars = line.toCharArray();


		int i = 0;
		int inQuotesCount = 0;

		while (true) {
			// inQuotesCount counts loop passes since the last opening quote, which lets the checks
			// below tell an empty quoted field from a doubled quote inside text.
			if (inQuotes)
				inQuotesCount++;

			if (i >= chars.length) {
				// At the end of the characters, an open quote pulls in the next physical line
				// joined by a newline; if the input ends instead, the partial field becomes the
				// last one.
				if (!inQuotes) {
					list.add(oneItem.toString());
					break;
				} else {
					String nextLine = bReader.readLine();
					if (nextLine == null) {
						list.add(oneItem.toString());
						break;
					}
					line += "\n" + nextLine;
					// The rebuilt array keeps i pointing at the newline just added.
					chars = line.toCharArray();
				}
			}

			char oneChar = chars[i];
			boolean keepChar = true;

			if (oneChar == quoteChar) {
				// A quote counts as a boundary when it touches a delimiter or sits at the start or
				// end of the assembled record; the helpers return a space outside the array, so
				// the index checks cover both ends.
				if (((nextChar(chars, i, 0) == delimChar || (prevChar(chars, i, 0) == delimChar)) || ((i + 1 >= chars.length) || (i == 0)))) {
					// A boundary quote right after a single quote is not toggled here but is
					// handled by the empty-field check below; after two quotes it toggles as
					// usual.
					if ((prevChar(chars, i, 0) == quoteChar) && !((prevChar(chars, i, 0) == quoteChar) && (prevChar(chars, i, 1) == quoteChar))) {

					} else {
						inQuotes = !inQuotes;
						if (inQuotes)
							inQuotesCount = 0;
						keepChar = false;
					}
				} else if (((chars[i] == quoteChar) && (nextChar(chars, i, 0) == quoteChar) && (inQuotesCount <= 1))) {
					inQuotes = !inQuotes;
					if (inQuotes)
						inQuotesCount = 0;
					keepChar = false;
				} else if (((chars[i] == quoteChar) && (nextChar(chars, i, 0) == quoteChar)) && (inQuotesCount > 1)) {
					// A doubled quote inside quotes stands for one quote; its second half is
					// skipped, so it can not start another pair or end the field.
					oneItem.append(oneChar);
					keepChar = false;
					i++;
				}
			}

			if (keepChar) {
				// Example with a;"";b: the first quote opens with the count at 0, the second
				// arrives with the count at 1 and a quote before it, so the field resets to empty,
				// quotes close, and the record becomes a, empty, b.
				if (((chars[i] == quoteChar) && (prevChar(chars, i, 0) == quoteChar)) && (inQuotesCount <= 1)) {
					keepChar = false;
					oneItem = new StringBuffer("");
					inQuotes = false;
				}
				// A delimiter ends the field only outside quotes; inside quotes it is kept as
				// text.
				if ((chars[i] == delimChar) && !inQuotes) {
					list.add(oneItem.toString());
					oneItem = new StringBuffer();
					keepChar = false;
				}
				if (keepChar)
					oneItem.append(oneChar);
			}
			i++;
		}
		return list;
	}

	/**
	 * Returns the character offs+1 places after pos, or a space when that lies past the end.
	 */
	private char nextChar(char[] chars, int pos, int offs) {
		char cRet = ' ';
		pos++;
		if ((pos + offs) > (chars.length - 1))
			cRet = ' ';
		else
			cRet = chars[pos + offs];
		return cRet;
	}

	/**
	 * Returns the character offs+1 places before pos, or a space when that lies before the start.
	 */
	private char prevChar(char[] chars, int pos, int offs) {
		char cRet = ' ';
		pos--;
		if ((pos - offs) < 0) {
			cRet = ' ';
		} else {
			cRet = chars[pos - offs];
		}
		return cRet;
	}

	/**
	 * @param delimChar
	 *            The delimChar to set.
	 */
	public void setDelimChar(char delimChar) {
		this.delimChar = delimChar;
	}

	/**
	 * @param quoteChar
	 *            The quoteChar to set.
	 */
	public void setQuoteChar(char quoteChar) {
		this.quoteChar = quoteChar;
	}

	/**
	 * Reads the same file twice with two charsets and prints up to 101 records of each, because
	 * the count check comes after printing.
	 */
	public static void main(String[] args) {
		try {
			FileInputStream fis = new FileInputStream("c:\\tmp\\test.csv");
			CSVParser csvParser = new CSVParser();

			List<Map<String, String>> list = csvParser.parseCSV(fis, true, "ISO-8859-15");

			FileInputStream fis2 = new FileInputStream("c:\\tmp\\test.csv");
			List<Map<String, String>> list2 = csvParser.parseCSV(fis2, true, "UTF-8");

			int c = 0;
			for (Map<String, String> m : list) {
				for (String s : m.keySet()) {
					System.out.println(s + "=" + m.get(s));
				}
				if (c == 100)
					break;
				c++;
			}

			System.err.println("Finished");

			c = 0;
			for (Map<String, String> m : list2) {
				for (String s : m.keySet()) {
					System.out.println(s + "=" + m.get(s));
				}
				if (c == 100)
					break;
				c++;
			}
			System.err.println("Finished");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
