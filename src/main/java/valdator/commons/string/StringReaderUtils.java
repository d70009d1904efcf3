package valdator.commons.string;

import java.util.ArrayList;
import java.util.List;

public final class StringReaderUtils {

  /**
   * Liefert einen String aus mehreren Strings, getrennt durch splitter
   * 
   * @param strArr
   * @param splitter
   * @return
   */
  public static String getString(String[] strArr, String splitter){

    if(strArr == null)
      return "";

    int i = 0;
    // The splitter goes after every item except the last. Null items are appended as "null".
    int maxLength = strArr.length - 1;
    StringBuilder sb = new StringBuilder();
    for(String item: strArr){
      sb.append(item);
      if(i < maxLength)
        sb.append(splitter);
      i++;
    }
    return sb.toString();
  }

  /**
   * Liefert ein Stringarray aus einem String, getrennt durch delimiter
   * 
   * @param str
   * @param delimiter
   * @return
   */
  public static String[] getStringArray(String str, String delimiter){
    List<String> strList = tokenizer(str, delimiter);
    String[] strArr = new String[strList.size()];
    int index = 0;
    for(String item: strList){
      strArr[index] = item;
      index++;
    }
    return strArr;
  }

  /**
   * Liefert den Text in einem Text 1..n-ten Ebene.
   * 
   * @param org - Text zum suchen
   * @param trenn - Begrenzer zum Finden
   * @param pos - 1..n-te Ebene
   * @return Gefundener Text oder null wenn nicht gefunden
   */
  public static String getStringFromPos(String org, String trenn, int pos){
    String sret = null;
    // Wrapping org in trenn delimits the first and last fields like the rest. Example: ("a;b;c",
    // ";", 2) gives "b", pos 4 gives null, and a pos of 1 or less gives the first field.
    String orgIntern = trenn + org + trenn;
    int lenTrenn = trenn.length();
    int pos1 = 0;
    int pos2 = orgIntern.indexOf(trenn, pos1 + lenTrenn);
    int i;
    for(i = 1; ((i < pos) && (pos1 >= 0) && (pos2 >= 0)); i++){
      pos1 = pos2;
      pos2 = orgIntern.indexOf(trenn, pos1 + lenTrenn);
    }
    if((pos1 >= 0) && (pos2 >= 0)){
      sret = orgIntern.substring(pos1 + lenTrenn, pos2);
    }
    return sret;
  }

  public static String getStrValue(String value){
    if(value != null)
      return value;
    else
      return "";
  }

  public static boolean isEmpty(String s){
    // Whitespace-only strings count as empty.
    return s == null || s.trim().length() == 0;
  }

  /**
   * Teilt einen String in mehrere Strings auf
   * 
   * @param str
   * @param delimiter
   * @return
   */
  public static List<String> tokenizer(String str, String delimiter){
    List<String> tokens = new ArrayList<>();
    // delimiter must not be empty, since indexOf("") is always 0.
    int index = str.indexOf(delimiter);
    while(index != -1){
      tokens.add(str.substring(0, index));
      str = str.substring(index + delimiter.length());
      index = str.indexOf(delimiter);
    }
    // Empty tokens between delimiters are kept, but a trailing one is dropped. Example: "a;;b;"
    // gives ["a", "", "b"].
    if(!str.isEmpty())
      tokens.add(str);
    return tokens;
  }
}
