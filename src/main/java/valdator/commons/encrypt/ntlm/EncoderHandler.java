/*
 * Reversibly encodes a password. It pads the password with newlines to 126 characters, XORs each
 * byte with a 126-character key built from masterKey followed by key, and renders the bytes as
 * hex. getPassword undoes this by decoding the hex, XORing with the same key and trimming the
 * newline padding, so both directions need the same key pair.
 */
package valdator.commons.encrypt.ntlm;

import valdator.commons.string.StringUtils;

public class EncoderHandler {

  private int PWLENGTH = 126;
  private StringUtils su = new StringUtils();
  private String EXPANDCHAR = "\n";
  private String key = null;
  private String masterKey = null;
  
  public EncoderHandler(String key, String masterKey){
  	this.key = key;
  	this.masterKey = masterKey;
  	
  }
  
  /**
   * 
   * @param encodedPassword
   * @return the cleantext-password from the encoded string encodedPassword
   * @throws Exception
   */
  
  public String getPassword(String encodedPassword) throws Exception{
    
    byte [] b = StringUtils.hexToByte(encodedPassword);
    byte [] bk = getMyKey().getBytes();
    byte [] nb = new byte[PWLENGTH];
    for (int i=0; i < PWLENGTH; i++){
      // XOR with the same key restores the padded bytes, since (p ^ k) ^ k = p.
      nb[i] = (byte)(b[i] ^ bk[i]);
    }
    String pw = new String(nb);
    // Trimming newlines from both ends removes the padding, and also any newlines the password
    // itself began or ended with.
    pw = su.strTrimRight(su.strTrimLeft(pw, EXPANDCHAR), EXPANDCHAR);
    return pw;
  }
  
  public String getMasterKey() throws Exception{
  	return masterKey;
  }
  
  public String getKey() throws Exception{
  	return key;
  }
  
  /**
   * 
   * @param password to expand to length == PWLENGTH
   * @return
   * @throws Exception
   */
    
  public String expandPassword(String password) throws Exception{
    String pw = password;
    int len = pw.length();  
    // Example: "abc" gives lenX 61, so 61 newlines go in front and 64 behind, and the 128
    // characters are cut to 126 (61 + 3 + 62). A password of 126 or more characters gets no
    // leading padding and is cut to its first 126.
    int lenX = (PWLENGTH-len)/2;
    for (int i=0; i < lenX; i++){
      pw = EXPANDCHAR+pw;
    }
    for (int i=0; i <lenX+3; i++){
      pw = pw + EXPANDCHAR;
    }
    pw = pw.substring(0, PWLENGTH);
    return pw;
  }
  
  /**
   * 
   * @return a key of length PWLENGTH built from masterKey and key
   * @throws Exception
   */
  
  public String getMyKey() throws Exception{
    String key = getMasterKey() + getKey();
    int keyLen = key.length();
    // Example: masterKey "MK" and key "k1" give "MKk1" and len 126/4 + 2 = 33, so 34 copies in all
    // (136 characters); substring(4, 130) then returns 126 characters starting at the second copy.
    int len = PWLENGTH/keyLen + 2;
    StringBuffer tmpKey = new StringBuffer(key);
    
    for (int i=0; i < len; i++){
      tmpKey.append(key);
    }
    key = tmpKey.toString();
    key = key.substring(4, PWLENGTH+4);
    return key;
  }
  
  /**
   * 
   * @param password password to encode (expanded to PWLENGTH using the "expandPassword" methode)
   * @return the encoded password as hex string
   * @throws Exception
   */
  
  public String getEncodedPassword(String password) throws Exception{

    byte [] b = expandPassword(password).getBytes();
    byte [] bk = getMyKey().getBytes();
    byte [] nb = new byte[PWLENGTH];
    for (int i=0; i < PWLENGTH; i++){
      nb[i] = (byte)(b[i] ^ bk[i]);
    }
    return su.toHexString(nb);
  }
}
