/*
 * Holds RSA keys and uses them for PKCS#1 v1.5 string encryption. encodeString encrypts UTF-8
 * bytes with the public key and returns base64. decodeString reverses that with the private key.
 * Keys come either from generateKeys or from X.509 (public) and PKCS#8 (private) encoded bytes
 * passed to the setters. The getters return those same encodings, so keys can be stored and later
 * reloaded. Each key starts as null, so the matching one must be set before the call that uses it.
 */
package valdator.commons.rsakeys;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import valdator.commons.string.StringBase64Utils;

/**
 * Generating RSA KeyPairs and encoding/decoding stuff.</br></br>
 * 
 * Encoding and decoding is done by the BouncyCastle provider.</br></br>
 * 
 * Privatekeys will be encoded in PKCS#8 standard, publickey in X509 standard.</br>
 */
public class RSAKeysUtils {
	
	/**
	 * Used for KeyPairGenerator and KeyFactory; the cipher names its own transformation.
	 */
	private String algorithm = "RSA";
	/**
	 * Static, so all instances share it, and getMaxEncodingLength derives from it.
	 */
	private static int keyLen = 2048;
	
	private PrivateKey privateKey = null;
	private PublicKey publicKey = null;
	
    public RSAKeysUtils() {
        
    	// Needed because the cipher methods request the "BC" provider by name;
    	// Security.addProvider does nothing if a provider with that name is already installed.
    	Security.addProvider(new BouncyCastleProvider());
    }
   
    public void generateKeys()
    	throws Exception {
    
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithm);
        keyGen.initialize(keyLen, new SecureRandom());
        KeyPair keyPair = keyGen.generateKeyPair();
        this.privateKey = keyPair.getPrivate();
        this.publicKey = keyPair.getPublic();
    }
   
    public String encodeString(String str)
    	throws Exception {
    
    	// One RSA block: input longer than getMaxEncodingLength() bytes makes doFinal fail.
    	Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
        // The limit applies to UTF-8 bytes, not characters, so non-ASCII text reaches it sooner.
        return StringBase64Utils.encode(cipher.doFinal(str.getBytes("UTF-8")));
    }
   
    public String decodeString(String str) 
    	throws Exception {
    
    	Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(StringBase64Utils.decode(str)), "UTF-8");
    }
   
    public byte[] getPublicKey() {
    	// Throws NullPointerException if no public key has been generated or set.
    	return this.publicKey.getEncoded();
    }
   
    public void setPublicKey(byte[] publicKey) 
    	throws Exception {
    
        KeyFactory keyFactory = KeyFactory.getInstance(this.algorithm);
        EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey);
        
        this.publicKey = keyFactory.generatePublic(publicKeySpec);
    }
    
    /**
     * Parses only the given bytes and leaves this.publicKey untouched.
     */
    public String getModulusFromPublicKey(byte[] publicKey) 
    	throws Exception {
    
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey);
        RSAPublicKey rsaPub = (RSAPublicKey)keyFactory.generatePublic(publicKeySpec);
        
        // BigInteger.toByteArray adds a sign byte of 0 when the top bit is set, so a 2048-bit
        // modulus gives 257 bytes. Stripping leaves the unsigned 256-byte big-endian form.
        byte[] modulus = rsaPub.getModulus().toByteArray();
        modulus = stripLeadingZeros(modulus);
        
        return StringBase64Utils.encode(modulus);
    }
    
    private byte[] stripLeadingZeros(byte[] a) {
    
    	// Trace: {0,0,5,0} sets lastZero to 1, then 2, giving {5,0}. An all-zero input gives an
    	// empty array, and so does an empty input.
    	int lastZero = -1;
        for (int i = 0; i < a.length; i++) {
            if (a[i] == 0)
            	lastZero = i;
            else
                break;
        }
        
        lastZero++;
        byte[] result = new byte[a.length - lastZero];
        System.arraycopy(a, lastZero, result, 0, result.length);
        
        return result;
    }

    public byte[] getPrivateKey() {
    	return this.privateKey.getEncoded();
    }
   
    public void setPrivateKey(byte[] privateKey) 
    	throws Exception {
    
    	KeyFactory keyFactory = KeyFactory.getInstance(this.algorithm);
        EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKey);
        
        this.privateKey = keyFactory.generatePrivate(privateKeySpec);
    }
    
    public void setCustomPrivateKey(PrivateKey cPrivKey) 
    	throws Exception {

    	// The key is stored without checks; decodeString later uses it with the RSA cipher.
    	this.privateKey = cPrivKey;
    }

    public static int getKeyLen() {
    	return keyLen;
    }
    
    /**
     * Getting the Maximum Length of a Message which can be encrypted
     * @return maximum message length in bytes
     */
    public static int getMaxEncodingLength() {
    	// With 2048 bits this gives 256 minus the 11 bytes of PKCS#1 v1.5 padding overhead, i.e.
    	// 245.
    	return (keyLen / 8) - 11;
    }
   
    /**
     * Demonstrates both directions with hard-coded material: it encrypts "test" with one key and
     * decrypts a separate fixed ciphertext with another.
     */
    public static void main(String[] args) {
    
    	try {
    		
            RSAKeysUtils keyUtils = new RSAKeysUtils();
            String key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApP/a5M2oq5mbXkVj8ZcZvWqp83nXQoLo\n40sPRZMRkJkSHFooynqs35BnediQPdmH7dA5oazB2kITIEj9/eJdYGkH+xrKfKA7eBudZUmWAVfI\nLx4twgMu5TZUiiGkQZw09J+ZdXKyUZN7t8/iwcKZjbXxGDpEl3TtfII33var8Hg+gz9kF+ZAo3Eb\nVDOdVzag4UK7jBB2dPzSoHJCFhuHh4j7XgZHug9/F3Z1/X+j0jsIhhwweDwqgzzkKSR1HwdUL8Jl\nfBiwI9GCfHJpjQcfkH3Ic2NPPs9WNau3Sg7OdR7vGA7BvTo3C6RLhOeNiMAEugKunOF/TFRQ6/y/\nojv1WwIDAQAB";

            byte[] publicKey = StringBase64Utils.decode(key);
            
            keyUtils.setPublicKey(publicKey);

            String encoded = keyUtils.encodeString("test");

            System.out.println("Encoded: " + encoded + ", len: " + encoded.length());
            
            String privKey = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCk/9rkzairmZteRWPxlxm9aqnz\r\neddCgacpRj0LurGVkTOnOblPninqqQz78LE23Xai7TwuvRGkSiNdNA372i4tcSv8Mvb3hRr1L30o\r\nEMOKC7ktPh4KJa0hMsPUPhAFzJH2f2s0akBXc8s6b+ZJpfdNtaAGTlJWpF71aaba0wxmuT3XY5VB\r\n8mWjxImHT62BMfIpQhgGPAA5/YAjxfFGY5gUpNdoHap6Y28HvuQ3l9VKIpaRYMN1UMzCIGNbTKTq\r\nT5SfhbS8EOJd4WS3uztATb+AkytkS43+a5C7e5nBRa02Ra1ATyH3IjjOqGxY418VdUD0Qx8c2G9C\r\nJAFh/O+sC/YpChYIPWRQxcCVozkrp/z3AnI8/BeZ6rtMKTrmPle9alwRHH/lYG60TMEWKpp1hsir\r\n2VWvfqPPtJk8+gN4iivun+LOUcH9ammnjXiTverROorHQc/hyElX8MXDIVJeQQcauoQeI0cQKBLD\r\nFutvv9no/S3C3lajwABgoY6x0NAc3d9dl3tZ1JiTL/18pimiRg0NCwmg9S/H3bnXiX+smXz7LHL2\r\niL4MWqD89V9j060J3h8gYi/j29caQd4jXItALRuKSc/i02re9fG2JbUt8A4T1sOze62r0R7eyRoJ\r\naUs5bf/uuMVjgLv1JNCm8+oZjFNWRG6Q9d9Ws2cMMvSSgQsoMdFCGK7bdd56tDJNgCMVeT2ql650\r\n9AFL3mpPiolgv2RF6rY6Ksrlh3YYCJZuxH9O6JB3zsqKA3qxxB47JVadMW+jLfBSV7dzriAap/ot\r\nnamB0GctO+O3Ln4jUZ1a/ysZddBxLv74quhzHAaL4hwHABcTboF6wbPD4AULDU1HTzWDqRy0HPDT\r\nO/MszNW7xlLQxQRQcydhuiwxjmk7Al31hG7VXS49cnlNvzdy0TroQMUY/0KGUIP2k5ksMX18KXP1\r\nluBDv5oebjhOhmeyuRTA/EkUiln0aBX0kZhwcrm/qv7pe1lT3nQFZAfpJGww4SroLvttv91obpPQ\r\n9HrL8Th64H350OAeuLBZ5lANT5doAn/JOQDPbSLPN6UR5eXOOw3H7RYrQa5H4VMO+jkuC/rmBDyK\r\nG3lNL4JkcQTtZk2AcedXQFDjDBcm3vUzfgnD7MgqFCZgC+iMiT7EbX3kl7/URBIureS8D3qZLPay\r\nUeaJHrgBarcDevuDcImcMC6onbs0wE69pDButVHWHdxlCK35mdml/JOyObNNRNIEE6YT539yEb4S\r\ndICraa6RM6+vqjGJpMbauyVyYzB3STKW6PPtRWcqs3OaJ5ANRwbUi/TkG1XHiCBibbHfqwTCGRku\r\nVPnXBhGoHLlo1ManpfkZrJhGCt2xoKarkwDH6UlDhVoI1mMtWLerGd5edjzbQCN6Re5AKGsVVl8E\r\nRWPClOYMp6G99dN6cL15sI4qdU/iiMMgHPQKnkc5AxSQPkgV3jVQ5X7aY4E5mQxvFrr00n7mhxkN\r\nyG0zcvHHKy5BrDi/CfO9iqXnL8Od2uNyLeHAxaCDFmNaVf2gACwuftpgRLBfgx8cxaQodgrQhsLG\r\ndu5PH3+UO256tpI3PMxM7Oouia==";
            
            // This replaces the ciphertext produced above, so the decryption below works on this
            // fixed value.
            encoded = "fyXAAwkWPjKWLmV311ohLXsjqUNtOMvgYFqhuaoi240EmdRlCciIei+186JQtXsL7Ls7u03XflWXC0rZN1TkVLzH1+HZCYLeDUzYpjAAwP8YcMN3bEjyQkuly2CBu3gsuERbiPBRO5p3N5s5v2jX22sn84TnXtUib5rX6PRG1y8+FnvatItauIk5QlalSFIbdFEV7jKFyFfVHagXwV22enQeDxCm7b7haezmwvp+dqcLKdQ1Q7z7p96i16LJsNPC6AAzJo3p/C6r2hM5MEqcOwGS5zq/7RweT5PqYbWKhLgYll0DSkDupFJwCQvNztSngtEcbbpL0b7cgDPYJ7Rvvg==";

            System.out.println("Encoded: " + encoded + ", len: " + encoded.length());
            
            byte[] privateKey = StringBase64Utils.decode(privKey);

            // A fresh instance, so only the private key is set for decodeString.
            keyUtils = new RSAKeysUtils();
            keyUtils.setPrivateKey(privateKey);

            String decoded = keyUtils.decodeString(encoded);
            
            System.out.println("Decoded: " + decoded);
            
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
}
