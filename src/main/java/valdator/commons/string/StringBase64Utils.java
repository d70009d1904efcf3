package valdator.commons.string;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;

public final class StringBase64Utils {

  private StringBase64Utils() {}

  public static String encode(byte[] bytes){
    return DatatypeConverter.printBase64Binary(bytes);
  }

  public static byte[] decode(String encoded){
    return DatatypeConverter.parseBase64Binary(encoded);
  }

  /**
   * decodiert und base64-kodiertes Item von einem inputstream in einen outputstream
   * 
   * @param is
   * @param os
   * @throws IOException
   */
  public static void decodeFromBase64(InputStream is, OutputStream os) throws IOException {
    // The whole stream is read into memory before decoding. Neither stream is closed here, so the
    // caller keeps ownership of both.
    byte[] buffer = StringConverterUtils.toByteArray(is);
    os.write(Base64.decodeBase64(buffer));
  }

  /**
   * kodiert zu base64 und schreibt den Text in einen OutputStream
   * 
   * @param is
   * @param os
   * @throws IOException
   */
  public static void encodeToBase64(InputStream is, OutputStream os) throws IOException {
    byte[] buffer = StringConverterUtils.toByteArray(is);
    // The non-chunked encoder is used, so the written output has no line breaks.
    os.write(Base64.encodeBase64(buffer));
  }

  /**
   * Decodiert von base64 zu einem InputStream
   * 
   * @param str
   * @return
   */
  public static InputStream decodeFromBase64ToStream(String str){
    return new ByteArrayInputStream(decodeFromBase64Bytes(str));
  }

  /**
   * decodiert einen base64 String zu ihrer Byte-Darstellung
   * 
   * @param str
   * @return
   */
  public static byte[] decodeFromBase64Bytes(String str){
    return DatatypeConverter.parseBase64Binary(str);
  }


  /**
   * decodiert einen base64 String und liefert das Ergebnis als String im Standard-Zeichensatz der Plattform zurück.
   * 
   * @deprecated Bitte nutzen Sie {@link valdator.commons.string.StringBase64Utils#decodeFromBase64Bytes(String)}.
   * @param str
   * @return
   */
  @Deprecated
  public static String decodeFromBase64(String str){
    // Decodes with the platform default charset, so non-ASCII text can come out differently on
    // another platform.
    return new String(decodeFromBase64Bytes(str));
  }

  /**
   * kodiert den Inhalt eines InputStreams zu base64
   * 
   * @param is
   * @return
   * @throws IOException
   */
  public static String encodeToBase64(InputStream is) throws IOException {
    // The stream is read to its end but not closed; the caller keeps ownership.
    try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {

      int nRead;
      byte[] data = new byte[16384];

      while ((nRead = is.read(data, 0, data.length)) != -1) {
        buffer.write(data, 0, nRead);
      }

      return DatatypeConverter.printBase64Binary(buffer.toByteArray());
    }
  }

  /**
   * kodiert einen String zu base64
   * 
   * @deprecated Nutzt den Standard-Zeichensatz der Plattform. Bitte nutzen Sie
   *             {@link valdator.commons.string.StringBase64Utils#encodeToBase64(byte[])}
   * @param str
   * @return String in base64 kodiert
   */
  @Deprecated
  public static String encodeToBase64(String str){
    // str.getBytes() uses the platform default charset, so the same text can encode differently on
    // another platform.
    return DatatypeConverter.printBase64Binary(str.getBytes());
  }

  /**
   * kodiert ein Byte-Array zu base64
   * 
   * @param byteArr
   * @return String in base64 kodiert
   */
  public static String encodeToBase64(byte[] byteArr){
    return DatatypeConverter.printBase64Binary(byteArr);
  }

  /**
   * Testet, ob der übergebene String weitegehend nur aus Base64-Characters besteht
   * 
   * @param str
   * @return True, wenn der String Base64 ist, False wenn nicht.
   */
  public static boolean isBase64(String str){
    // wenn eine Zeichenkette andere als die 64 ASCII-Zeichen A-Z a-z 0-9 + / =
    // enthält gehen wir davon aus, dass es nicht Base64 kodiert ist

    // Zeilenumbruchzeichen sind erlaubt
    // append-Zeichen = sind erlaubt

    // die Länge dürfte dann ein Vielfaches von 4 sein, da dieses Verfahren immer
    // 4 Byte in 3 Byte umrechnet.

    boolean bRet = true;
    if(null != str){
      try{
        // The bytes come from the platform charset. Non-ASCII characters give negative byte values
        // and so always fall into the rejecting branch.
        byte[] bBuf = str.getBytes();
        int b64Count = 0;
        int bCrLfCount = 0;
        int anz = bBuf.length;

        if(anz > 0){
          for(int i = 0; i < anz; i++){
            int ascii = bBuf[i];
            if(((ascii >= 65) && (ascii <= 90)) || ((ascii >= 97) && (ascii <= 122)) || ((ascii >= 48) && (ascii <= 57)) || (ascii == 47)
                || (ascii == 43) || (ascii == 61)){
              b64Count++;
            }else{
              if((ascii == 10) || (ascii == 13)){
                bCrLfCount++;
                // Line breaks may never outnumber the data characters seen so far, so input that
                // starts with a line break is rejected.
                if(bCrLfCount > b64Count){ // mehr CrLf als tatsächliche Daten?
                  bRet = false;
                  break;
                }
              }else{
                bRet = false;
                break;
              }
            }
          }
        }

        if(bRet){
          if(b64Count > 0){
            // Only data characters count towards the multiple-of-4 rule; line breaks are ignored.
            // Example: "QUJD\r\n" has 4 data characters and 2 line breaks and is accepted.
            if((b64Count % 4) != 0){
              bRet = false;
            }
          }else{
            // An empty string is not Base64.
            bRet = false;
          }
        }
      }catch(Exception e){
        e.printStackTrace();
      }
    }else{
      bRet = true; // null-Objekt kann durchgehen, da es sonst an dieser Stelle nicht mehr auffällt
    }
    return (bRet);
  }

  /**
   * Testet, ob ** weitgehend ** NUR Base64 codierte Nutzdaten bis zur EOF des Streams enthalten sind
   * 
   * @param is
   * @return True, wenn der String Base64 ist
   */
  public static boolean isBase64(InputStream is){
    // wenn eine Zeichenkette andere als die 64 ASCII-Zeichen A-Z a-z 0-9 + / =
    // enthält gehen wir davon aus, dass es nicht Base64 kodiert ist

    // die Länge dürfte ein Vielfaches von 4 sein, da dieses Verfahren immer
    // 4 Byte in 3 Byte umrechnet.

    boolean bRet = true;
    if(null != is){
      try{
        int maxBuff = 1024 * 10;
        byte[] bBuf = new byte[maxBuff];
        int b64Count = 0;
        int bCrLfCount = 0;

        // Reading stops at end of stream or at the first rejected byte. The stream is not closed
        // and may be left partly read.
        while(bRet){
          int anz = is.read(bBuf);
          // A read of 0 bytes is treated like end of stream.
          if(anz > 0){
            for(int i = 0; i < anz; i++){
              int ascii = bBuf[i];
              if(((ascii >= 65) && (ascii <= 90)) || ((ascii >= 97) && (ascii <= 122)) || ((ascii >= 48) && (ascii <= 57)) || (ascii == 47)
                  || (ascii == 43) || (ascii == 61)){
                b64Count++;
              }else{
                if((ascii == 10) || (ascii == 13)){
                  bCrLfCount++;
                  if(bCrLfCount > b64Count){ // mehr CrLf als tatsächliche Daten?
                    bRet = false;
                    break;
                  }
                }else{
                  bRet = false;
                  break;
                }
              }
            }
          }else{
            break;
          }
        }

        if(bRet){
          if(b64Count > 0){
            // The count runs across all chunks, so a 4-character group may span two reads.
            if((b64Count % 4) != 0){
              bRet = false;
            }
          }else{
            bRet = false;
          }
        }
      }catch(IOException ioe){
        ioe.printStackTrace();
        bRet = false;
      }
    }else{
      bRet = true; // null-Objekt kann durchgehen, da es sonst an dieser Stelle nicht mehr auffällt
    }
    return (bRet);
  }

}
