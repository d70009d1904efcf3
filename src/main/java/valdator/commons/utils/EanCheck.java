/*
 * Validates 13-digit EAN codes and computes the check digit of a 12-digit body. Digits with an
 * even 1-based position get weight 3 and the others weight 1, and the check digit raises the sum
 * to the next multiple of ten. check delegates to getCheckSum, while check_old repeats the same
 * sum inline.
 */
package valdator.commons.utils;

public class EanCheck {

	public static boolean check_old(String ean) {
		boolean bRet = false;

		if (ean != null && ean.length() == 13) {
			byte[] eanBytes = ean.getBytes();

			int iSum = 0;

			for (int i = 11; i >= 0; i--) {
				int iChar = eanBytes[i] - 48;
				if (iChar < 0 || iChar > 9) {
					iSum = 0;
					break;
				}
				if ((i + 1) % 2 == 0) {
					iChar = iChar * 3;
				}
				iSum = iSum + iChar;
			}

			if (iSum > 0) {
				int iCheck = 0;

				// A sum that is already a multiple of ten gives check digit 0.
				if ((iSum % 10) > 0) {
					iCheck = 10 - (iSum % 10);
				}

				if (iCheck == (eanBytes[12] - 48)) {
					bRet = true;
				}
			}
		}

		return bRet;
	}

	public static boolean check(String ean) {
		boolean bRet = false;

		if (ean != null && ean.length() == 13) {
			byte[] eanBytes = ean.getBytes();
			int iCheck = -1;

			try {
				// A non-digit or all-zero body gives -1, which fails for any digit in the last
				// position.
				iCheck = getCheckSum(ean.substring(0, 12));
			} catch (Exception e) {
				iCheck = -1;
			}

			if (iCheck == (eanBytes[12] - 48)) {
				bRet = true;
			}
		}

		return bRet;
	}

	public static int getCheckSum(String ean) throws Exception {
		int iCheck = -1;

		if (ean != null && ean.length() == 12) {
			byte[] eanBytes = ean.getBytes();
			int iSum = 0;

			// A non-digit sets the sum to zero, and an all-zero body also sums to zero; both leave
			// the result at -1.
			for (int i = 11; i >= 0; i--) {
				int iChar = eanBytes[i] - 48;
				if (iChar < 0 || iChar > 9) {
					iSum = 0;
					break;
				}
				// Example 000010073889: the weight-3 digits 0,0,0,7,8,9 give 72, the others
				// 0,0,1,0,3,8 give 12, the total 84 leaves 4, so the check digit is 6, matching
				// 0000100738896.
				if ((i + 1) % 2 == 0) {
					iChar = iChar * 3;
				}
				iSum = iSum + iChar;
			}

			if (iSum > 0) {
				if ((iSum % 10) > 0) {
					iCheck = 10 - (iSum % 10);
				} else {
					iCheck = 0;
				}
			}

		} else {
			throw new Exception("EAN (" + ean + ") has not 12 Chars");
		}
		return iCheck;
	}

	public static void main(String[] args) throws Exception {

		System.err.println(check("3398915738895"));
		System.err.println(check("0000100738896"));
		System.err.println(check("5452000908339"));

		System.err.println("CheckSum : " + getCheckSum("000010073889"));
		System.err.println("CheckSum : " + getCheckSum("000010173889"));
		System.err.println("CheckSum : " + getCheckSum("000010273889"));
		System.err.println("CheckSum : " + getCheckSum("000010373889"));
		System.err.println("CheckSum : " + getCheckSum("000010473889"));
		System.err.println("CheckSum : " + getCheckSum("000010573889"));
		System.err.println("CheckSum : " + getCheckSum("000010673889"));
		System.err.println("CheckSum : " + getCheckSum("000010773889"));
		System.err.println("CheckSum : " + getCheckSum("000010873889"));

		System.err.println("CheckSum : " + getCheckSum("000010973898"));

	}

}
