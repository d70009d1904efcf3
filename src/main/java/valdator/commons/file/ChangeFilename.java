/*
 * Walks a directory tree and rewrites German umlauts and "ß" in names as two-letter ASCII
 * spellings, e.g. "Größe.txt" becomes "Groesse.txt". change renames a directory first and then
 * lists the renamed directory. It recurses into subdirectories and renames plain files directly
 * through changeName.
 */
package valdator.commons.file;

import java.io.File;

/**
 * Diese Klasse benennt alle Umlaute und "ß" in Dateinamen um.
 */
public class ChangeFilename
{
  /**
   * Konstruktor
   */
  public ChangeFilename()
  {

  }

  /**
   * change
   *
   * @param startPath String
   */
  public void change(String startPath) throws Exception
  {
    File f = new File(startPath);

    // A start path that is a plain file, or that does not exist, does nothing; only directories
    // are handled.
    if (f.isDirectory())
    {
      // The directory is renamed before it is listed, because listing under its old path would
      // find nothing once it is renamed.
      f = changeName(f);

      File[] items = f.listFiles();

      if (items != null)
      {
        int len = items.length;

        for (int i = 0; i < len; i++)
        {
          if (items[i].isDirectory())
          {
            change(items[i].getAbsolutePath());
          }
          else
          {
          	changeName(items[i]);
          }
        }
      }
    }
  }

  private File changeName(File f) throws Exception
  {
  	String name = f.getName();

  	String[][] ca = {	{"ö", "oe"},
    									{"ä", "ae"},
    									{"ü", "ue"},
    									{"Ö", "Oe"},
    									{"Ä", "Ae"},
    									{"Ü", "Ue"},
    									{"ß", "ss"} };

  	int len = ca.length;
		boolean hasChanged = false;

		for(int i=0; i<len; i++)
		{
			if(name.indexOf(ca[i][0]) >= 0)
			{
				hasChanged = true;

				// replaceAll takes a regex, but these single letters have no special meaning, so
				// each is replaced literally; "Größe" becomes "Groeße" and then "Groesse".
				name = name.replaceAll(ca[i][0], ca[i][1]);
			}
		}

		File file = f;

		if(hasChanged)
		{
			String path = f.getParent() + File.separator + name;

			// If the rename fails, the original File is returned and the name stays as it was,
			// with no error.
			if (f.renameTo(new File(path)))
				file = new File(path);
		}

		return file;
  }

  /**
   * Main
   */
  public static void main(String[] args)
  {
    if (args != null && args.length == 1)
    {
      ChangeFilename changeFilename = new ChangeFilename();

      try
      {
        changeFilename.change(args[0]);
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
    }

    // Printed in every case, even with the wrong argument count or after an error.
    System.err.println("Fertig");
  }
}
