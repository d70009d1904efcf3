/*
 * Builds a connection string by joining args[0] and "||" to the value
 * DesEncryption.getBaseDESPassword derives from args[1], then prints it base64-encoded to stdout.
 */
package valdator.commons.pwd;

import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.commons.string.StringUtils;

public class PwdTest {
	
	public static void main(String[] args) {
		
		try {
			
			DesEncryption des = new DesEncryption();
			// With fewer than two arguments this throws ArrayIndexOutOfBoundsException, printed to
			// stdout by the catch.
			String lmHash = des.getBaseDESPassword(args[1]);
			
			StringUtils su = new StringUtils();
			String connString = args[0] + "||" + lmHash;
            connString = su.encodeToBase64(connString);
            
            System.out.println(connString);
			
		} catch(Exception e) {
			e.printStackTrace(System.out);
		}
	}

}
