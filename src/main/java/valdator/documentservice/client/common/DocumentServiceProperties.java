/*
 * Supplies the user name and password for document service login from a reloadable resource
 * bundle, cached in static fields shared by every instance. Each constructor call runs init, which
 * reloads the bundle at most once per 20 seconds. If the primary bundle cannot be loaded, init
 * switches to a fallback bundle whose key names differ. Passwords from the primary bundle may be
 * encoded and are decoded before they are returned.
 */
package valdator.documentservice.client.common;

import valdator.commons.string.StringBase64Utils;
import valdator.commons.utils.ReloadablePropertyResourceBundle;

public class DocumentServiceProperties
{

	private static ReloadablePropertyResourceBundle property = null;
	private static long lastLoadTime = 0;
	/**
	 * A load at time t sets lastLoadTime to t + 20000, so calls before then reuse the cached
	 * bundle.
	 */
	private static long timerOffset = 20000;
	/**
	 * Chooses which key names the getters read, and stays true until a later reload of the primary
	 * bundle succeeds.
	 */
	private static boolean useFallBack = false;

	public DocumentServiceProperties()
	{
		init();
	}

	private static synchronized void init()
	{
		long currentTime = System.currentTimeMillis();
		if (lastLoadTime < currentTime)
		{
			lastLoadTime = currentTime + timerOffset;
			try
			{
				property = (ReloadablePropertyResourceBundle)
					ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.properties.Roi");
				useFallBack = false;
			}
			catch (Exception e)
			{
				useFallBack = true;
				property = (ReloadablePropertyResourceBundle)
					ReloadablePropertyResourceBundle.getResourceBundle("valdator.agceptit.dynawebservices.properties.DynaWebServicesClient");
			}
		}
	}

	public String getMetaDbUser()
	{
		if (!useFallBack)
		{
			return property.getString("valdator.roi.system.user.User");
		}
		return property.getString("valdator.agceptit.dynawebservices.configmanager.MetaDbUser");
	}

	public String getMetaDbPassword()
	{
		if (!useFallBack)
		{
			return decrypt(property.getString("valdator.roi.system.user.Password"));
		}
		// Fallback passwords are returned as stored, without going through decrypt.
		return property.getString("valdator.agceptit.dynawebservices.configmanager.MetaDbPassword");
	}

	// values prefixed with "==" are Base64 of XOR-obfuscated bytes; anything else is returned as is
	private String decrypt(String encrypted)
	{
		if (!encrypted.startsWith("=="))
			return encrypted;
		try
		{
			return new String(xor(StringBase64Utils.decode(encrypted.substring(2))), "UTF-8");
		}
		catch (Exception e)
		{ }
		return encrypted;
	}

	private static final byte[] key = new byte[]
	{
		'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L',
		'D', 'E', 'R', '_', 'K', 'E', 'Y', '0'
	};

	/**
	 * Cycles through the key, so byte i is combined with key[i % 16]; for example, byte 17 uses
	 * key[1].
	 */
	private byte[] xor(byte[] in)
	{
		int len = in.length;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++)
			out[i] = (byte) (in[i] ^ (key[i % key.length]));
		return out;
	}
}
