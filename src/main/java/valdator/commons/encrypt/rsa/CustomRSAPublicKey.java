/*
 * Same design as the private key class: the modulus and public exponent are kept as Base64 strings
 * and decoded into non-negative BigIntegers on each getter call. The key has no encoded form or
 * format, since both methods return null.
 */
package valdator.commons.encrypt.rsa;

import valdator.commons.string.StringUtils;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public class CustomRSAPublicKey implements RSAPublicKey
{
	/**
	 * Neither field is ever reassigned after the constructor, and each getter decodes its field
	 * again on every call.
	 */
	private String b64Modulus = null;
	private String b64Exponent = null;
	
	/**
	 * Konstruktor
	 * @param b64Modulus
	 * @param b64Exponent
	 */
	public CustomRSAPublicKey(String b64Modulus, String b64Exponent)
	{
		this.b64Modulus = b64Modulus;
		this.b64Exponent = b64Exponent;
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getAlgorithm()
	 */
	@Override
	public String getAlgorithm()
	{
		return "RSA";
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getEncoded()
	 */
	@Override
	public byte[] getEncoded()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getFormat()
	 */
	@Override
	public String getFormat()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see java.security.interfaces.RSAKey#getModulus()
	 */
	@Override
	public BigInteger getModulus()
	{
		try
		{
			StringUtils stringUtils = new StringUtils();
			byte[] bMod = stringUtils.decodeFromBase64Bytes(b64Modulus);
			// Signum 1 keeps the value positive even when the first byte has its high bit set,
			// e.g. bytes {0x80} give 128.
			return new BigInteger(1, bMod);
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see java.security.interfaces.RSAPublicKey#getPublicExponent()
	 */
	@Override
	public BigInteger getPublicExponent()
	{
		try
		{
			StringUtils stringUtils = new StringUtils();
			byte[] bExp = stringUtils.decodeFromBase64Bytes(b64Exponent);
			return new BigInteger(1, bExp);
		}
		catch(Exception e)
		{
			// Errors are printed and null is returned, so callers must check the result before
			// using it.
			e.printStackTrace(System.err);
			return null;
		}
	}

}
