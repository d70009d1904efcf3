/*
 * Computes the MD5 digest of a stream and returns it as 32 lowercase hex digits; the stream is
 * read to its end and closed.
 */
package valdator.commons.encrypt.md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * This class returns the MD5 representation of an input stream
 * 
 *
 */
public class MD5Encoder {

	public static String getMD5(InputStream is) throws Exception{
		byte[] buffer = new byte[1024];
		MessageDigest md = MessageDigest.getInstance("MD5");
		DigestInputStream dis = new DigestInputStream(is, md);
		// be sure we read all from the inputstream!!
		while (dis.read(buffer) != -1){
		}
		dis.close();
		byte[] digest = md.digest();
		String result =  "";
		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte
			// 0x0a gives 266, "10a", then "0a"; byte 0xff gives 511, "1ff", then "ff".
			result += Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
		}
		return result;
	}
	
	public static void main(String[] args) {
		try {
			// Prints the digest of a fixed local file, or null if hashing threw.
			FileInputStream fis = new FileInputStream(new File("C:\\temp\\test.txt"));
			String md5 = null;
			try {
				md5 = MD5Encoder.getMD5(fis);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(md5);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
