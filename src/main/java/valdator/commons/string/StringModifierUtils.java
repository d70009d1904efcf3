package valdator.commons.string;

public final class StringModifierUtils {

  private static String[] htmlCharList = {"ü", "Ü", "ö", "Ö", "ä", "Ä", "ß", "€"};
  private static String[] htmlCharReplList = {"&uuml;", "&Uuml;", "&ouml;", "&Ouml;", "&auml;", "&Auml;", "&szlig;", "&#x80;"};

  /**
   * Ersetzt für HTML wichtige Sonderzeichen durch ihre HTML-Entitäten
   * 
   * @param str
   * @return kodierter String
   */
  public static String deReplaceHtmlChars(String str){
    if(null == str)
      return str;

    for(int i = 0; i < htmlCharList.length; i++){
      str = str.replaceAll(htmlCharList[i], htmlCharReplList[i]);
    }
    return str;
  }

  /**
   * Entfernt Sonderzeichen die nicht im XML enthalten sein können
   * 
   * @param str
   * @return gefilterter String
   */
  public static String filterXmlChars(String str){
    String xml10pattern = "[^" + "\u0009\r\n" + "\u0020-\uD7FF" + "\uE000-\uFFFD" + "\ud800\udc00-\udbff\udfff" + "]";

    return str.replaceAll(xml10pattern, "");
  }

  /**
   * Entfernt Sonderzeichen die nicht im Dateinamen enthalten sein können
   * 
   * @param str
   * @return gefilterter String
   */
  public static String filterFileNameChars(String str, String replStr){
    return new StringUtils().strReplaceToFilename(str, replStr);
  }

  /**
   * Entfernt Sonderzeichen die nicht im Dateinamen enthalten sein können
   * 
   * @param str
   * @return gefilterter String
   */
  public static String filterFileNameChars(String str){
    return filterFileNameChars(str, "");
  }

  /**
   * Liefert den Text in einem Text 1..n-ten Ebene ohne Berücksichtigung der tiefer geschachtelten Bereiche. getInner("abc[CP]123[CP]rrr",
   * "[C","]",1)->"P"
   * 
   * @param str
   * @param firstDelim - Erster Begrenzer zum Finden
   * @param lastDelim - Letzter Begrenzer zum Finden
   * @param pos - 1..n-te Ebene
   * @return Gefundener Text oder null wenn nicht gefunden
   */
  public static String getInner(String str, String firstDelim, String lastDelim, int pos){
    String sret = null;
    try{
      String orgIntern = str;
      int lenFirstDelim = firstDelim.length();
      int pos1 = orgIntern.indexOf(firstDelim, 0);
      int pos2 = orgIntern.indexOf(lastDelim, pos1 + lenFirstDelim);
      int i;
      for(i = 1; ((i < pos) && (pos1 >= 0) && (pos2 >= 0)); i++){
        pos1 = orgIntern.indexOf(firstDelim, pos1 + lenFirstDelim);
        pos2 = orgIntern.indexOf(lastDelim, pos1 + lenFirstDelim);
      }
      if((pos1 >= 0) && (pos2 >= 0)){
        sret = orgIntern.substring(pos1 + lenFirstDelim, pos2);
      }
    }catch(Exception e){
    }
    return sret;
  }

  public static String removeAllControlChars(String str){
    return str.replaceAll("\\p{Cntrl}", "");
  }

  public static String replaceHtmlChars(String str){
    if(null == str)
      return str;

    for(int i = 0; i < htmlCharList.length; i++){
      str = str.replaceAll(htmlCharReplList[i], htmlCharList[i]);
    }
    return str;
  }

  /**
   * Entfernt im String s alle Leerzeichen am Anfang und am Ende
   * 
   * For example, trim("     e l v i s    ") returns "e l v i s".
   * 
   * @param s
   *          The String to trim
   * @return The trimmed String
   */
  public static String trim(String s) {
    return trim(s, " ");
  }

  /**
   * Entfernt im String s alle Leerzeichen (oder beliebige Zeichenfolgen) am Anfang und am Ende
   * 
   * For example, trim("     e l v i s    ") returns "e l v i s".
   * 
   * @param str
   *          The String to trim
   * @param removeStr
   *          The String to functions as "blank"
   * @return The trimmed String
   */
  public static String trim(String str, String removeStr) {
    return trimLeft(trimRight(str, removeStr), removeStr);
  }

  /**
   * Entfernt im String s alle Zeichenfolgen am Anfang
   * 
   * @param s
   *          is the source String to trim.
   * @param st
   *          is a String that will be removed
   * @return The trimmed String
   */
  public static String trimLeft(String s, String st) {
    String sRet = s;
    if (null != sRet) {
      int sLen = s.length();
      int stLen = st.length();
      int pos = 0;
      int trimmPos = 0;

      if (stLen > 0 && sLen >= stLen) {
        while ((pos + stLen <= sLen) && (s.substring(pos, pos + stLen)).equals(st)) {
          pos = pos + stLen;
          trimmPos = pos;
        }
      }

      if ((trimmPos != 0) && (trimmPos <= sLen)) {
        sRet = s.substring(trimmPos);
      }
    }
    return sRet;
  }

  /**
   * Entfernt im String s alle Zeichenfolgen am Ende
   * 
   * @param str
   *          is the source String to trim.
   * @param removeStr
   *          is a String that will be removed
   * @return The trimmed String
   */
  public static String trimRight(String str, String removeStr) {
    String sRet = str;
    if (null != sRet) {
      int sLen = str.length();
      int stLen = removeStr.length();
      int pos;
      int trimmLen = sLen;
      if (stLen > 0 && sLen >= stLen) {
        for (pos = sLen - stLen; pos >= 0 && str.substring(pos, pos + stLen).equals(removeStr); pos = pos - stLen) {
          trimmLen = pos;
        }
      }
      if (trimmLen != sLen) {
        sRet = str.substring(0, trimmLen);
      }
    }
    return sRet;
  }

  /**
   * Macht den ersten Buchstaben des Strings zum Großbuchstaben
   *
   * @param string
   * @return
   */
  public static String upperCaseFirstChar(String string) {
    if (string.isEmpty())
      return string;
    return Character.toUpperCase(string.charAt(0)) + string.substring(1);
  }

}
