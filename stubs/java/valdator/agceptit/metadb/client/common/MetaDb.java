/*
 * Stand-in for the MetaDb client library, which no registry serves; written from the calls of
 * DocumentServiceWSUtils and TestSampleReport.
 * It answers getSimplePropertyValue from a properties file: the system property metadb.file, else
 * stubs/dynaweb/metadb.properties. A value holding several entries separates them with commas.
 */
package valdator.agceptit.metadb.client.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class MetaDb
{
    private final Properties properties = new Properties();

    private MetaDb() throws Exception
    {
        try (InputStream in = new FileInputStream(System.getProperty("metadb.file", "stubs/dynaweb/metadb.properties")))
        {
            properties.load(in);
        }
    }

    public static MetaDb getInstance(MetaDbEnvironment environment) throws Exception
    {
        return new MetaDb();
    }

    /**
     * @return the values stored under key, none for an unknown key
     */
    public String[] getSimplePropertyValue(String key)
    {
        String value = properties.getProperty(key);
        return value == null ? new String[0] : value.split(",");
    }
}
