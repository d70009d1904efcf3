package valdator.commons.string;

import valdator.commons.logging.Log;
import valdator.commons.system.SystemProperties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Stringxxx Klassen Wrapper
 * 
 * 
 * @Deprecated
 */
@Deprecated
public class StringUtils {

	/**
	 * Read once at class load, so a later change of the system charset is not seen here.
	 */
	private static final String ENCODING = SystemProperties.getCharsetName();

	private static final Pattern CDATA_BREAKS = Pattern.compile("]]>|<!");

	/**
	 * Characters replaced in file names by strReplaceToFilename.
	 */
	private static final String[] entityFile = { "\\", "/", ":", "?", "\"", "<", ">", "|", "\n", "\r", "*" };

	/**
	 *
	 * str is null oder hat keinen Wert -->true sonst -->false
	 *
	 * @param str
	 * @return boolean (String str is null)
	 */
	public static boolean isEmpty(String str) {
		return StringReaderUtils.isEmpty(str);
	}

	/**
	 * ersetzt alle Vorkommen von oldStr in orgStr durch repStr
	 *
	 * @param orgStr
	 * @param oldStr
	 * @param repStr
	 * @return modifiedString
	 */
	public String strReplace(String orgStr, String oldStr, String repStr) {
		return strReplace(orgStr, oldStr, repStr, false);
	}

	/**
	 * @param orgStr
	 * @param oldStr
	 * @param repStr
	 * @param vergleichMitUpper
	 * @return String
	 */
	private String strReplace(String orgStr, String oldStr, String repStr, boolean vergleichMitUpper) {
		// Works on the bytes of both strings in ENCODING. iv counts how many bytes of the pattern
		// have matched so far. Bytes of a partial match are held back and written only once the
		// match fails or the input ends. Example: ("aab", "ab", "X") gives "aX". A null argument
		// returns orgStr unchanged. An empty oldStr with a non-empty orgStr throws inside the
		// loop, and the catch also returns orgStr.
		String newStr = orgStr;
		try {
			// Ist String eigentlich NULL
			if ((orgStr != null) && (oldStr != null) && (repStr != null)) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte bOrg[] = orgStr.getBytes(ENCODING);
				byte bOld[] = (vergleichMitUpper) ? oldStr.toUpperCase().getBytes(ENCODING) : oldStr.getBytes(ENCODING);
				byte bRep[] = repStr.getBytes(ENCODING);
				int iOrgLen = bOrg.length;
				int iOldLen = bOld.length;
				int iv = 0;
				byte vgl[] = new byte[1];
				byte bb[] = new byte[1];
				int k;
				int i = 0;
				for (; i < iOrgLen; i++) {
					vgl[0] = bOrg[i];
					if (vergleichMitUpper) {
						vgl = new String(vgl).toUpperCase().getBytes(ENCODING);
					}
					if (vgl[0] == bOld[iv]) {// i-ter Character im alten String?
						iv++;
						if (iv == iOldLen) {
							writeToStream(baos, bRep);
							iv = 0;
						}
					} else {
						// A new match may start inside the held-back bytes, so only the first of
						// them is written and the search goes on from the byte after it.
						// Output is always copied from bOrg, so in case-insensitive mode
						// unmatched text keeps its original case.
						if (iv > 0) {
							bb[0] = bOrg[i - iv];
							writeToStream(baos, bb);
							i = i - iv;
							iv = 0;
						} else {
							bb[0] = bOrg[i];
							writeToStream(baos, bb);
						}
					}
				}
				// After the loop i equals iOrgLen. Stepping back makes i the last index, so the
				// trailing partial match is flushed as bytes i-iv+1 to i.
				i--;
				if (iv > 0) {
					for (k = iv - 1; k >= 0; k--) {
						bb[0] = bOrg[i - k];
						writeToStream(baos, bb);
					}
				}
				newStr = baos.toString(ENCODING);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return newStr;
	}

	/**
	 * Hilfsmethode fuer strReplace = Stream schreiben
	 * 
	 * @param baos
	 * @param b
	 */
	public void writeToStream(ByteArrayOutputStream baos, byte[] b) {
		try {
			// ByteArrayOutputStream keeps the checked IOException of OutputStream.write(byte[]) in
			// its signature, hence the catch.
			baos.write(b);
		} catch (IOException e) {
			Log.error(e);
		}
	}

	/**
	 * Hilfsmethode fuer strReplace = Stream schreiben
	 * 
	 * @param baos
	 * @param s
	 */
	public void writeToStream(ByteArrayOutputStream baos, String s) {
		try {
			// Uses the platform default charset, not ENCODING.
			baos.write(s.getBytes());
		} catch (IOException e) {
			Log.error(e);
		}
	}

	/**
	 * Ersetzt alle Vorkommen von sStr in orgStr durch strId, ohne Beachtung der
	 * Gross-/Kleinschreibung
	 * 
	 * @param orgStr
	 * @param sStr
	 * @param strId
	 * @return modifizierter String
	 */
	public String str(String orgStr, String sStr, String strId) {
		return strReplace(orgStr, sStr, strId, true);
	}

	/**
	 * Entfernt im String alle Zeichen, die nicht Dateinamenkonform sind
	 * 
	 * @param s
	 * @return String
	 */
	public String strReplaceToFilename(String s) {
		return strReplaceToFilename(s, "");
	}

	/**
	 * Ersetzt im String alle Zeichen, die nicht Dateinamenkonform sind durch den Parameter replacement.
	 * Zeichen, die das System-Charset nicht kodieren kann, werden ebenfalls ersetzt.
	 * 
	 * @param s
	 * @param replacement
	 * @return String
	 */
	public String strReplaceToFilename(String s, String replacement) {
		if(s == null) {
			return null;
		}
		
		// Steuerzeichen raus
		s = delAllSteuerZeichen(s);
		
		// Zeichenersetzung
		for (int i = 0; i < entityFile.length; i++) {
			// Runs after control characters are removed. Each forbidden character becomes
			// replacement, which with "" deletes it.
			s = s.replace(entityFile[i], replacement);
		}
		
		// Punkte am Ende heraus
		s = s.replaceAll("\\.+$", replacement);
		
		// System-Charset ermitteln
		Charset cs = SystemProperties.getCharset();
		// A new encoder is made per call, as CharsetEncoder instances must not be shared between
		// threads.
		CharsetEncoder encoder = cs.newEncoder();	
		
		// kann der Encoder alle Zeichen im String encoden
		if(encoder.canEncode(s)) {
			// dann zurueck!
			return s;
		} else {
			// gehe durch alle Zeichen im String
			StringBuilder sb = new StringBuilder(s.length());
			// canEncode(char) is false for any surrogate, so a character outside the BMP becomes
			// two replacements here. This path is reached only when the whole string failed
			// canEncode.
			for(char c : s.toCharArray()) {
				// teste, ob deine encodierung das Zeichen umwandeln kann
				if(encoder.canEncode(c)) {
					// und fuege es hinten an
					sb.append(c);
				} else {
					// ansonsten nutze den Replacer
					sb.append(replacement);
				}
			}
			// jez zurueck
			return sb.toString();
		}
	}
	
	/**
	 * Entfernt alle Steuerzeichen aus String
	 * 
	 * @param s
	 * @return String
	 * 
	 */
	public String delAllSteuerZeichen(String s) {
		return StringModifierUtils.removeAllControlChars(s);
	}

	/**
	 * ersetzt alle Vorkommen von aOldPattern in aInput durch aNewPattern.
	 * 
	 * @param aInput
	 * @param aOldPattern
	 * @param aNewPattern
	 * @param ignoreCase
	 * @return String
	 */
	public String strReplaceNew(final String aInput, final String aOldPattern, final String aNewPattern,
			final boolean ignoreCase) {
		// indexOf with an empty pattern matches at startIdx every time, so the loop would never
		// advance. aInput and aOldPattern must not be null.
		if (aOldPattern.equals("")) {
			throw new IllegalArgumentException("Old pattern must have content.");
		}

		final StringBuffer result = new StringBuffer();
		// startIdx and idxOld delimit various chunks of aInput; these
		// chunks always end where aOldPattern begins
		int startIdx = 0;
		int idxOld = 0;
		// The case-insensitive search runs on a lowercased copy, and its indexes are applied to
		// aInput.
		if (ignoreCase) {
			idxOld = aInput.toLowerCase().indexOf(aOldPattern.toLowerCase(), startIdx);
		} else {
			idxOld = aInput.indexOf(aOldPattern, startIdx);
		}
		while (idxOld >= 0) {
			// grab a part of aInput which does not include aOldPattern
			result.append(aInput.substring(startIdx, idxOld));
			// add aNewPattern to take place of aOldPattern
			result.append(aNewPattern);

			// reset the startIdx to just after the current match, to see
			// if there are any further matches
			startIdx = idxOld + aOldPattern.length();
			if (ignoreCase) {
				idxOld = aInput.toLowerCase().indexOf(aOldPattern.toLowerCase(), startIdx);
			} else {
				idxOld = aInput.indexOf(aOldPattern, startIdx);
			}
		}
		// the final chunk will go to the end of aInput
		result.append(aInput.substring(startIdx));
		return result.toString();
	}

	/**
	 * ersetzt nur das erste Vorkommen von sStr in orgStr durch strId
	 *
	 * @param orgStr
	 * @param sStr
	 * @param strId
	 * @return String
	 */
	public String strReplaceFirst(String orgStr, String sStr, String strId) {
		String retStr = orgStr;
		if ((orgStr != null) && (sStr != null) && (strId != null)) {
			if (orgStr.indexOf(sStr) >= 0) {
				int pos = 0;
				int posStart = 0;
				retStr = "";
				int osLen = sStr.length();
				// With an empty sStr the match is at 0, so strId is prepended: ("ab", "", "X")
				// gives "Xab".
				if ((pos = orgStr.indexOf(sStr, posStart)) >= 0) {
					retStr += orgStr.substring(posStart, pos) + strId;
					posStart = pos + osLen;
					// pos is set one before posStart so that the shared substring(pos + 1) below
					// copies the rest after the match.
					pos = posStart - 1;
				}
				retStr += orgStr.substring(pos + 1);
			}
		}
		return retStr;
	}

	/**
	 * DEPRECATED wandelt einen String in eine ByteArrayInputStream um.
	 *
	 * @param s
	 * @return ByteArrayInputStream
	 */
	@Deprecated
	public ByteArrayInputStream stringToStream(String s) {
		ByteArrayInputStream bi = null;
		try {
			// Uses the platform default charset. Any failure returns null.
			bi = new ByteArrayInputStream(s.getBytes());
		} catch (Exception e) {
		}
		return bi;
	}
	
	/**
	 * Wandelt einen String in eine ByteArrayInputStream um.
	 *
	 * @param s
	 * @param charset
	 * @return ByteArrayInputStream
	 */
	public ByteArrayInputStream stringToStream(String s, String charset) {
		return StringConverterUtils.toByteArrayInputStream(s, charset);
	}	

	/**
	 * Wandelt einen String in eine InputStream
	 *
	 * @param str
	 * @param charset
	 * @return InputStream
	 * @throws UnsupportedEncodingException
	 */
	public static InputStream toStream(String str, String charset) throws UnsupportedEncodingException {
		return StringConverterUtils.toStream(str, charset);
	}
	
	/**
	 * Wandelt einen InputStream in einen String
	 * 
	 * @param is
	 * @param charset
	 * @return String
	 */
	public static String toString(InputStream is, String charset) {
		return StringConverterUtils.toString(is, charset);
	}

	/**
	 * Kopiert den InputStream is in den OutputStream os
	 * 
	 * @param is
	 * @param os
	 * @throws IOException
	 */
	public static void stream(InputStream is, OutputStream os) throws IOException {
		stream(is, os, 8192);
	}
	
	/**
	 * Kopiert den InputStream is in den OutputStream os; mit der Angabe der Buffergroesse
	 * @param is
	 * @param os
	 * @param bufLen
	 * @throws IOException
	 */
	public static void stream(InputStream is, OutputStream os, int bufLen) throws IOException {
		StringConverterUtils.pipe(is, os, bufLen);
	}

	/**
	 * wandelt einen InputStream zeilenweise in einen String, jede Zeile mit "\n" abgeschlossen.
	 *
	 * @param theStream
	 * @param encoding
	 * @return String
	 */
	public String streamToStringEncoded(InputStream theStream, String encoding) {
		try {
			InputStreamReader isr = new InputStreamReader(theStream, encoding);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			StringBuilder sb = new StringBuilder();
			// Every line, the last one too, ends with "\n", whatever line ending the input used.
			// Any failure yields "" and discards what was read.
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
			return sb.toString();
		} catch (Exception e) {
			Log.error(e);
		}
		return "";
	}

	/**
	 * wandelt einen InputStream in einen String.
	 *
	 * @param theStream
	 * @return String
	 */
	@Deprecated
	public String streamToString(InputStream theStream) {
		String ret = "";
		byte[] bytes = streamToByteArray(theStream);
		if (bytes != null) {
			// Decodes with the platform default charset.
			ret = new String(bytes);
		}
		return ret;
	}

	/**
	 * wandelt einen InputStream in einen String.
	 *
	 * @param theStream
	 * @param encoding
	 * @return String
	 */
	public String streamToString(InputStream theStream, String encoding) {
		byte[] bytes = streamToByteArray(theStream);
		if (bytes != null) {
			try{
				return new String(bytes, encoding);
			}catch(IOException ioe){
				Log.error(ioe);				
			}			
		}
		return "";
	}

	/**
	 * Wandelt stream in byte array um
	 * @param theStream
	 * @return byte Array
	 */
	public byte[] streamToByteArray(InputStream theStream) {
		return StringConverterUtils.toByteArray(theStream);
	}

	/**
	 * ersetzt in s fuer jede Zeile von sArr den Eintrag an fromPos durch den Eintrag an toPos
	 *
	 * @param s
	 * @param fromPos
	 * @param toPos
	 * @param sArr
	 * @return String
	 */
	public String strReplaceWithStringArray(String s, int fromPos, int toPos, String[][] sArr) {
		String sRet = s;
		if ((sRet != null) && (sArr != null)) {
			int len = sArr.length;
			for (int i = 0; i < len; i++) {
				// Rows are applied in order, each to the previous result, so a later row can
				// rewrite text inserted by an earlier one. Every row needs the indexes fromPos and
				// toPos.
				sRet = strReplace(sRet, sArr[i][fromPos], sArr[i][toPos]);
			}
		}
		return sRet;
	}

	/**
	 * Entfernt die Leerzeichen rechts im String
	 *
	 * @param s
	 * @return String
	 */
	public String strTrimRight(String s) {
		return StringModifierUtils.trimRight(s, " ");
	}

	/**
	 * Entfernt rechts das Trennzeichen st
	 *
	 * @param s
	 * @param st
	 * @return String
	 */
	public String strTrimRight(String s, String st) {
		return StringModifierUtils.trimRight(s, st);
	}

	/**
	 * Entfernt die Leerzeichen links im String
	 *
	 * @param s
	 * @return String
	 */
	public String strTrimLeft(String s) {
		return StringModifierUtils.trimLeft(s, " ");
	}

	/**
	 * Entfernt links das Trennzeichen st
	 *
	 * @param s
	 * @param st
	 * @return String
	 */
	public String strTrimLeft(String s, String st) {
		return StringModifierUtils.trimLeft(s, st);
	}
	
	/**
	 * Trimmt den String
	 *
	 * @param s
	 * @return String
	 */
	public String strTrim(String s) {
		return StringModifierUtils.trim(s);
	}

	/**
	 * Entfernt links das Trennzeichen st (nur links)
	 *
	 * @param s
	 * @param st
	 * @return String
	 */
	public String strTrim(String s, String st) {
		return strTrimLeft(s, st);
	}

	/**
	 * Liefert gewuenschten Abschnitt des Orginal Strings anhand des Trennzeichens
	 *
	 * @param org
	 * @param trenn
	 * @param pos
	 * @return String
	 */
	public String getStringFromPos(String org, String trenn, int pos) {
		return StringReaderUtils.getStringFromPos(org, trenn, pos);
	}
	
	/**
	 * Liefert den Inhalt zwischen trenn_first und trenn_last an der Position pos
	 * 
	 * @param org
	 * @param trenn_first
	 * @param trenn_last
	 * @param pos
	 * @return String
	 */
	public String getStringFrommTrenner(String org, String trenn_first, String trenn_last, int pos) {
		return StringModifierUtils.getInner(org, trenn_first, trenn_last, pos);
	}

	/**
	 * @param d
	 * @param lang
	 * @return String
	 */
	public String formatDateAndTime(Date d, String lang) {
		return StringConverterUtils.formatDate(d, lang);
	}

	/**
	 * @param d
	 * @param lang
	 * @return String
	 */
	public String formatDate(Date d, String lang) {
		return StringConverterUtils.formatDate(d, lang);
	}

	/**
	 * @param d
	 * @param lang
	 * @return String
	 */
	public String formatTime(Date d, String lang) {
		return StringConverterUtils.formatTime(d, lang);
	}

	/**
	 * Zerlegt den String s anhand des Trennzeichens trenn in ein Array
	 * 
	 * @param s
	 * @param trenn
	 * @return String[]
	 */
	public String[] getStringArrayFromString(String s, String trenn) {
		return StringReaderUtils.getStringArray(s, trenn);
	}

	/**
	 * Zerlegt den String s anhand des Trennzeichens trenn in ein Array,
	 * optional getrimmt und ohne leere Eintraege
	 *
	 * @param s
	 * @param trenn
	 * @param withTrimm
	 * @param trimChar
	 * @param strSizeGT_0
	 * @return String[] oder null, wenn keine Eintraege gefunden wurden
	 */
	public String[] getStringArrayFromString(String s, String trenn, boolean withTrimm, String trimChar,
			boolean strSizeGT_0) {
		String[] sRet = null;
		if (s != null) {
			Vector v = new Vector();
			int pos = 0;
			String myString = "";
			// getStringFromPos is called with 1-based positions until it returns null. The result
			// is null, not an empty array, when nothing is collected. Trimming goes through
			// strTrim(String, String), which trims the left side only.
			while ((myString = getStringFromPos(s, trenn, ++pos)) != null) {
				if (withTrimm) {
					myString = strTrim(myString, trimChar);
				}
				if (strSizeGT_0) {
					if (myString.length() > 0) {
						v.addElement(myString);
					}
				} else {
					v.addElement(myString);
				}
			}
			if (!v.isEmpty()) {
				sRet = new String[v.size()];
				for (int i = 0; i < v.size(); i++) {
					sRet[i] = (String) v.elementAt(i);
				}
			}
			return sRet;
		}
		return sRet;
	}

	/**
	 * Fuegt die Elemente des Arrays mit dem Trennzeichen zu einem String zusammen
	 *
	 * @param s
	 * @param trenn
	 * @return String
	 */
	public String getStringFromStringArray(String[] s, String trenn) {
		return StringReaderUtils.getString(s, trenn);
	}

	/*
	 * Ermittelt das Ende eines Blockes. Voraussetzung: 1. in dem Bereich
	 * zwischen Start und Ende sind gleich viele Anfang und Ende Strings
	 * 2. der Start und Ende String haben keinen gemeinsamen Substring
	 *
	 */
	/**
	 * @param org
	 * @param trennStart
	 * @param trennEnd
	 * @param startPos
	 * @return int
	 */
	public int getEndPos(String org, String trennStart, String trennEnd, int startPos) {
		// Returns the index of the trennEnd that closes the block opened by trennStart at
		// startPos, or -1 when the counts never balance. its starts at 1 because the opening
		// delimiter is already counted and scanning begins after it. Example: ("(a(b)c)", "(",
		// ")", 0) gives 6.
		int iRet = -1;
		int its = 1;
		int ite = 0;
		int iEnde = org.length();
		int iAts = trennStart.length();
		int iAte = trennEnd.length();
		int iAnz = 0;
		int iStart = startPos + iAts;
		byte bOrg[] = null;
		byte bts[] = null;
		byte bte[] = null;
		int iPos = 0;
		// Offsets are byte indexes in the default charset. They equal char indexes only when every
		// char encodes to one byte.
		bOrg = org.getBytes();
		bts = trennStart.getBytes();
		bte = trennEnd.getBytes();
		// Suche nach Start und Ende
		for (int i = iStart; (i < iEnde) && (its != ite); i++) {
			iAnz = 0;
			// Start Match
			int k = 0;
			// A start match is tested first, so a position matching both delimiters counts as a
			// start.
			for (; (k < iAts) && (k + i < iEnde) && (bOrg[i + k] == bts[k]); k++) {
				iAnz++;
			}
			if (iAnz == iAts) {
				its++;
			} else {
				iAnz = 0;
				// Ende Match
				for (k = 0; (k < iAte) && (k + i < iEnde) && (bOrg[i + k] == bte[k]); k++) {
					iAnz++;
				}
				if (iAnz == iAte) {
					ite++;
					iPos = i;
				}
			}
		}
		if (its == ite) {
			iRet = iPos;
		}
		return iRet;
	}

	/**
	 * Erzeugt aus einen String, einen CDATA String, ohne umwege und direkt in
	 * XML eingebunden zu werden. Ersetzt "<!" durch "<]]>!<![CDATA[" und "]]>"
	 * durch "]]]]><![CDATA[>".
	 *
	 * @param s
	 * @return String
	 */
	public String cdataString(String s) {
		// Both are replaced in one pass: the text inserted for "<!" contains "]]>", and the text
		// inserted for "]]>" contains "<!".
		String sRet = s;
		if (sRet != null)
			sRet = CDATA_BREAKS.matcher(sRet)
				.replaceAll(m -> m.group().equals("]]>") ? "]]]]><![CDATA[>" : "<]]>!<![CDATA[");
		return sRet;
	}
	
	/**
	 * Erzeuge aus dem String Datum ein Date Objekt
	 * info : pattern
	 * @see SimpleDateFormat
	 * 
	 * @param pattmp
	 * @param Datum
	 * @return Date
	 */
	public Date getDateFromPattern(String pattmp, String Datum) {
		// Fields are fixed width, at the offsets where "dd", "MM" and "yyyy" appear in pattmp, so
		// Datum must share that exact layout. A missing field or non-digits throws. Other pattern
		// letters are ignored.
		Date dRet = null;
		if ((pattmp != null) && (Datum != null)) {
			int pos = pattmp.indexOf("dd");
			int day = Integer.parseInt(Datum.substring(pos, pos + 2));
			pos = pattmp.indexOf("MM");
			int month = Integer.parseInt(Datum.substring(pos, pos + 2));
			pos = pattmp.indexOf("yyyy");
			// Date(int, int, int) takes the year minus 1900 and a zero-based month, in the local
			// time zone.
			int year = Integer.parseInt(Datum.substring(pos, pos + 4)) - 1900;
			dRet = new Date(year, month - 1, day);
		}
		return dRet;
	}

	/**
	 * liefert Exception als String
	 * 
	 * @param e
	 * @return String
	 */
	public String exceptionToString(Exception e) {
		return StringConverterUtils.toString(e);
	}

	/**
	 * liefert Exception als String
	 * 
	 * @param e
	 * @return String
	 */
	public static String exceptionToStringStatic(Exception e) {
		return StringConverterUtils.toString(e);
	}

	/**
	 * liefert Exception als String
	 *
	 * @param e
	 * @return String
	 */
	public String exceptionToString(Throwable e) {
		return StringConverterUtils.toString(e);
	}

	/**
	 * Gibt die ersten lines Zeilen der Exception mit dem Praefix text auf System.err aus
	 *
	 * @param e
	 * @param lines
	 * @param text
	 */
	public void exeptionPrintLines(Exception e, int lines, String text) {
		String[] strArr = exceptionToStringArray(e);
		if (strArr != null) {
			int len = strArr.length;
			// Prints at most lines entries, and nothing when the exception text gives no lines.
			for (int i = 0; (i < len) && (i < lines); i++) {
				System.err.println(text + strArr[i]);
			}
		}
	}

	/**
	 * Erzeuge aus dem e ein String Array
	 *
	 * @param e
	 * @return String[]
	 */
	public String[] exceptionToStringArray(Exception e) {
		return getStringArrayFromString(exceptionToString(e), "\n");
	}

	/**
	 * prueft, ob der String source mit dem String check beginnt; '*' in check ist ein Platzhalter
	 *
	 * @param source
	 * @param check
	 * @return boolean
	 */
	public boolean startsWith(String source, String check) {
		// A '*' in check followed by another char skips that char and exactly one byte of source
		// without comparing them. A trailing '*' accepts whatever follows. An empty check always
		// matches, an empty source matches only an empty check, and a source shorter than the
		// fixed part of check gives false.
		boolean bRet = false;
		if ((source != null) && (check != null)) {
			byte[] bSource = source.getBytes();
			byte[] bCheck = check.getBytes();
			// Lengths are char counts used as byte indexes. They agree only for single-byte
			// characters.
			int len = check.length();
			int lenSource = source.length();
			int posSource = 0;
			int posCheck = 0;
			bRet = false;
			if ((len > 0) && (lenSource > 0)) {
				int cSource = 0;
				do {
					if (bCheck[posCheck] == '*') { // Wildcard Check/Wiederholungen
						if ((posCheck + 1) < len) {
							posCheck += 2;
							posSource++;
						} else {
							bRet = true;
							break;
						}
					} else {
						if (bCheck[posCheck] == bSource[posSource]) {
							posCheck++;
							posSource++;
						} else {
							bRet = false;
							break;
						}
					}
					if (posCheck >= len) {
						bRet = true;
						break;
					}
				} while (++cSource < lenSource);
			} else if ((len == 0) && (lenSource == 0)) {
				bRet = true;
			} else if ((len == 0) && (lenSource > 0)) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Liefert den pos-ten Abschnitt zwischen trenn_first und trenn_last;
	 * verschachtelte trenn_first werden dabei beruecksichtigt.
	 * @param org
	 * @param trenn_first
	 * @param trenn_last
	 * @param pos
	 * @return String
	 */
	public String getStringFrommTrenneRecursivr(String org, String trenn_first, String trenn_last, int pos) {
		// pos is 1-based, and values below 1 behave like 1. Each round takes the first block,
		// moving pos2 on to a later trenn_last for every trenn_first nested before it, then cuts
		// the text after the block. Example: "[a[b]][c]" with "[" and "]" gives "a[b]" for pos 1
		// and "c" for pos 2. A missing block and any exception both give null.
		String orgIntern = org;
		String sret = null;
		try {
			int count = 0;		
			int lenTrenn_first = trenn_first.length();
			int lenTrenn_last = trenn_last.length();			
			int pos1 = 0;
			int pos2 = 0;
			int pos3 = 0;
			while(true){
				pos1 = orgIntern.indexOf(trenn_first, 0);
				pos2 = orgIntern.indexOf(trenn_last, pos1+lenTrenn_first);
				if ((pos1 >= 0) && (pos2 >= 0)) {
					pos3 = pos1;
					while (true) {
						pos3 = orgIntern.indexOf(trenn_first, pos3+lenTrenn_first);
						if ((pos3 >= 0) && (pos3 < pos2)) {
							pos2 = orgIntern.indexOf(trenn_last, pos2+lenTrenn_last);
						} else {
							break;
						}
					}
				}
				if((pos1 >= 0) && (pos2 >= 0)){
					count++;
					if(count >= pos){
						break;
					}
					orgIntern = orgIntern.substring(pos2+lenTrenn_last);
				}else{
					break;
				}
			}			
			if ((pos1 >= 0) && (pos2 >= 0)) {
				sret = orgIntern.substring(pos1+lenTrenn_first, pos2);
			}
			return sret;			
		}catch(Exception e){			
		}
		return sret;
	}
	
	/**
	 * Liefert die Anzahl der gefundenen subStr im str
	 *
	 * @param str
	 * @param subStr
	 * @return int
	 */
	public int getSubstrCount(String str, String subStr) {
			int iRet = 0;
			// Counts non-overlapping matches on default-charset bytes. subStr must not be empty
			// when str is non-empty.
			if((str != null) && (subStr != null)){
				byte bStr[] = str.getBytes();
				byte bSub[] = subStr.getBytes();
				int iStrLen = bStr.length;
				int iSubLen = bSub.length;
				int iv = 0;
				byte vgl[] = new byte[1];
				for(int i=0; i < iStrLen; i++){
					vgl[0] = bStr[i];
					if(vgl[0] == bSub[iv]){
						iv++;
						if(iv == iSubLen){
							iv = 0;
							iRet++;
						}
					}else{
						// A match may start inside the bytes matched so far, so the search goes on
						// from the byte after the failed match's start.
						i = i - iv;
						iv = 0;
					}					
				}
			}
			return iRet;
	}
	
	/**
	 * Extrahiert den MIME codierten String aus dem String s <br>
	 * 
	 * Form:<br>
	 * =?charset?B?...?= oder =?charset?Q?...?=
	 * 
	 * @param s
	 * @return String
	 */
	public String getMimeCodedString(String s) {
		// The first loop finds "=?", keeping in start the index of the '=' directly before a '?'.
		// The second loop counts '?' from there. Once four have been seen, a directly following
		// '=' closes the word. Example: "x =?cs?B?abc?= y" yields "=?cs?B?abc?=". The indexes are
		// byte positions applied to the String, so they line up only with single-byte characters.
		String sRet = null;
		if ((s != null)) {
			byte b[] = s.getBytes();
			int len = b.length;
			int start = -1;
			boolean found = false;
			for (int i = 0; (i < len) && !found; i++) {
				switch (b[i]) {
				case '=':
					start = i;
					break;
				case '?':
					if (start >= 0) {
						found = true;
					}
					break;
				default:
					start = -1;
				}
			}
			if (found) {
				found = false;
				int anzF = 0;
				int ende = -1;
				for (int i = start; (i < len) && !found; i++) {
					switch (b[i]) {
					case '?':
						anzF++;
						if (anzF > 3) {
							ende = i;
						}
						break;
					case '=':
						if (ende >= 0) {
							found = true;
							ende = i;
						} else {
							ende = -1;
						}
						break;
					default:
						ende = -1;
					}
				}
				if (found) {
					sRet = s.substring(start, ende + 1);
				}
			}
		}
		return sRet;
	}

	/**
	 * Pruefen ob InputStream eine Base64 codierter String ist
	 * 
	 * @param theStream
	 * @return boolean
	 */
	public boolean isBase64(InputStream theStream) {
		return StringBase64Utils.isBase64(theStream);
	}

	/**
	 * Pruefen ob String eine Base64 codierter String ist
	 * 
	 * @param s
	 * @return boolean
	 */
	public boolean isBase64(String s) {
		return StringBase64Utils.isBase64(s);
	}

	/**
	 * Zerlegt einen String anhand eines Delimiters in eine gewisse Anzahl von Tokens
	 * 
	 * @param s
	 * @param delim
	 * @return ArrayList
	 */
	public ArrayList tokenizer(String s, String delim) {
		ArrayList tokens = new ArrayList();
		String sub = null;

		int i = 0;
		// delim must not be empty, because indexOf("", i) returns i and the loop would never end.
		// Adjacent or trailing delimiters give empty tokens: "a,,b," with "," gives a, "", b, "".
		// An input without delim gives one token.
		for (int j = s.indexOf(delim); j >= 0; j = s.indexOf(delim, i)) {
			sub = s.substring(i, j);
			tokens.add(sub);
			i = j + delim.length();
		}
		sub = s.substring(i);
		tokens.add(sub);
		return tokens;
	}
	
	/**
	 * byte array auf string mit 2 char pro hex byte
	 *
	 * @param b
	 * @return String (hex)
	 */
	public String toHexString(byte b[]) {
		return StringConverterUtils.toHexString(b);
	}

	/**
	 * String (hex) auf byte array
	 *
	 * @param s
	 * @return byte array
	 */
	public static byte[] hexToByte(String s) {
		return StringConverterUtils.toByte(s);
	}

	/**
	 * encodieren
	 *
	 * @param input
	 * @return String
	 * @throws Exception
	 */
	public String encodeToBase64(byte[] input) throws Exception {
		return StringBase64Utils.encodeToBase64(input);
	}

	/**
	 * encodieren
	 *
	 * @param input
	 * @return String
	 * @throws Exception
	 */
	public String encodeToBase64(String input) throws Exception {
		return StringBase64Utils.encodeToBase64(input);
	}

	/**
	 * encodieren
	 *
	 * @param input
	 * @return String
	 * @throws Exception
	 */
	public String encodeToBase64(InputStream input) throws Exception {
		return StringBase64Utils.encodeToBase64(input);
	}

	/**
	 * dekodieren
	 *
	 * @param input
	 * @return String
	 * @throws Exception
	 */
	public String decodeFromBase64(String input) throws Exception {
		return StringBase64Utils.decodeFromBase64(input);
	}

	public byte[] decodeFromBase64Bytes(String input) throws Exception {
		return StringBase64Utils.decodeFromBase64Bytes(input);
	}

	/**
	 * dekodieren
	 *
	 * @param input
	 * @return InputStream
	 * @throws Exception
	 */
	public InputStream decodeFromBase64ToStream(String input) throws Exception {
		return StringBase64Utils.decodeFromBase64ToStream(input);
	}

	/**
	 * encodieren input -> output
	 *
	 * @param input
	 * @param output
	 * @throws Exception
	 */
	public void encodeToBase64(InputStream input, OutputStream output) throws Exception {
		StringBase64Utils.encodeToBase64(input, output);
	}

	/**
	 * dekodieren input -> output
	 *
	 * @param input
	 * @param output
	 * @throws Exception
	 */
	public void decodeFromBase64(InputStream input, OutputStream output) throws Exception {
		StringBase64Utils.decodeFromBase64(input, output);
	}

	public String encodeHtml(String s) {
		return s.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public String getStrValue(String s){
		return StringReaderUtils.getStrValue(s);
	}
	
	public String upperCaseFirstChar(String s){
		return StringModifierUtils.upperCaseFirstChar(s);
	}
	
	public String toUtf8(String s) throws Exception{
		return new String(s.getBytes("UTF-8"));
	}
	
	/**
	 * ersetzt HTML-Sonderzeichen (z.B. " < >) durch Entities
	 * für XML
	 * 
	 * @param s
	 * @return String
	 */
	public String replaceHtmlChars(String s) {
		return StringModifierUtils.deReplaceHtmlChars(s);
	}
	
	/**
	 * wie replaceHtmlChars(String)
	 * 
	 * @param s
	 * @return String
	 */
	public String deReplaceHtmlChars(String s) {
		return StringModifierUtils.replaceHtmlChars(s);
	}

	public static void main(String[] args) {
	}

	/**
	 * erkennt das encoding des Inputstreams
	 *
	 * @param is
	 * @return String
	 * @throws Exception
	 */
	public String getEncodingFromStream(InputStream is) throws Exception {
		byte[] buf = new byte[4096];
		UniversalDetector detector = new UniversalDetector(null);
		int nread;
		// read runs before isDone is checked, so one more chunk may be consumed and dropped. The
		// stream is read but neither closed nor reset. The result is null when no charset was
		// detected.
		while ((nread = is.read(buf)) > 0 && !detector.isDone()) {
			detector.handleData(buf, 0, nread);
		}
		detector.dataEnd();
		String encoding = detector.getDetectedCharset();
		detector.reset();
		return encoding;
	}
	
	/**
	 * filtert illegale Zeichen nach XML aus dem String raus.
	 *
	 * @param string
	 * @return String
	 */
	public String filterXmlChars(String string) {
        return StringModifierUtils.filterXmlChars(string);
    }

}
