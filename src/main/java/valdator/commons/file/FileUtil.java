/*
 * Gathers file-system helpers: recursive copy and delete, free disk space read from the output of
 * an OS command, chmod through a shell, a name-sorted directory listing, and literal text
 * replacement in files. The disk-space and chmod paths branch on OsTool.getOs(). Replacement
 * across a tree relies on WildcardFilterUtils to pick the files by name.
 */
package valdator.commons.file;

import valdator.commons.string.StringUtils;
import valdator.commons.utils.ExecuteProcess;
import valdator.commons.utils.OsTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

public class FileUtil
{
	/**
	 * A file is copied into destFolder. A directory becomes destFolder/name and, when not
	 * recursive, is created empty.
	 */
	public void copy(File source, File destFolder, boolean recursive) throws Exception
	{
		if(source.isFile())
		{
			copyFile(source, destFolder);
		}
		else
		{
			File newDest = new File(destFolder.getAbsolutePath() + "/" + source.getName());

			newDest.mkdirs();

			if(recursive)
			{
				File[] files = source.listFiles();

				if(files != null)
				{
					int len = files.length;

					for(int i=0; i<len; i++)
					{
						copy(files[i], newDest, recursive);
					}
				}
			}
		}
	}

	/**
	 * Copies the children of source into destFolder, but not source itself.
	 */
	public void copyContent(File source, File destFolder, boolean recursive) throws Exception
	{
		destFolder.mkdirs();

		File[] files = source.listFiles();

		if(files != null)
		{
			int len = files.length;

			for(int i=0; i<len; i++)
			{
				copy(files[i], destFolder, recursive);
			}
		}
	}

	public void copyFile(File source, File destFolder) throws Exception
	{
		File newFile = new File(destFolder.getAbsolutePath() + "/" + source.getName());
		FileOutputStream fos = new FileOutputStream(newFile);
		FileInputStream fis = new FileInputStream(source);

		// Copies in 10 KB chunks; a negative read count marks end of file, and only the bytes
		// actually read are written.
		byte[] buffer = new byte[10240];

		while(true)
		{
			int read = fis.read(buffer);

			if(read < 0)
			{
				break;
			}

			fos.write(buffer, 0, read);
		}

		fis.close();
		fos.close();
	}

	/**
	 * Works depth-first, so a directory is emptied before its own delete; a false result from
	 * delete is ignored.
	 */
	public void delete(File file) throws Exception
	{
		if(file.isDirectory())
		{
			File[] files = file.listFiles();

			if(files != null)
			{
				int len = files.length;

				for(int i=0; i<len; i++)
				{
					delete(files[i]);
				}
			}
		}

		file.delete();
	}

	public DiskSpaceInfo getDiskSpaceInfo(String dir) throws Exception
	{
		DiskSpaceInfo info = new DiskSpaceInfo();

		String os = OsTool.getOs();
		if(os.equals("WINDOWS"))
		{
			StringUtils stu = new StringUtils();
			dir = stu.strReplace(dir, "\\\\", "\\");

		  String output = windowsRunGetDiskSpaceInfoCommand(dir);

		  String[] lines = output.split("\n");
		  if(lines != null)
		  {
		  	// Letzte Zeile: freier Speicher steht vor dem vorletzten Wort
		  	String line = lines[lines.length-1];

		  	// The free-space line ends like "123456789 Bytes frei". blank2 is the space before the
		  	// second-to-last word, and the substring runs from the space before that up to blank2,
		  	// giving "123456789". The /-C switch leaves out thousands separators, so parseLong
		  	// accepts it.
		  	int blank2 = line.lastIndexOf(" ", line.lastIndexOf(" ")-1);
		  	String free = line.substring(line.lastIndexOf(" ", blank2-1)+1, blank2);
				info.setFreeSpace(Long.parseLong(free));
		  }
		}
		else
		{
		  String output = linuxRunGetDiskSpaceInfoCommand(dir);

		  // Zweite Zeile, vierte Spalte: verfügbare 1k-Blöcke

		  String[] lines = output.split("\n");
		  if(lines != null)
		  {
		  	// The df -P output has a header line, so the data row is index 1. The fourth token is
		  	// the available space in 1024-byte blocks, so 2048 gives 2097152 bytes.
		  	String line = lines[1];
		  	StringTokenizer stt = new StringTokenizer(line, " ");
		  	stt.nextElement();
		  	stt.nextElement();
		  	stt.nextElement();
		  	String free = (String) stt.nextElement();

				info.setFreeSpace( Long.parseLong(free) * 1024);
		  }
		}

		return info;
	}

	public void chmod(String file) throws Exception
	{
		chmod(file, null, null, null);
	}

  /**
   * Does nothing unless the OS is LINUX. Null arguments fall back to rights 740 run through
   * "/bin/sh -c".
   */
  public void chmod(String file, String rights, String shellCommand, String shellParameter) throws Exception
  {
		if(OsTool.getOs().equals("LINUX"))
		{
			if(rights==null)
			{
				rights = "740";
			}

			if(shellCommand==null)
			{
				shellCommand = "/bin/sh";
			}

			if(shellParameter==null)
			{
				shellParameter = "-c";
			}

			String[] cmd = { shellCommand, shellParameter, "chmod " + rights + " " + shellQuote(file) };

			ExecuteProcess ep = new ExecuteProcess();
			ep.execute(cmd, null, true);
		}
  }

  private static String shellQuote(String value)
  {
    // Wraps the value in single quotes and turns each embedded quote into '\'' so sh reads the
    // whole name as one literal word, e.g. it's becomes 'it'\''s'.
    return "'" + value.replace("'", "'\\''") + "'";
  }

	private String windowsRunGetDiskSpaceInfoCommand(String dir) throws IOException
  {
		IOException err = null;
    Process p = Runtime.getRuntime().exec("cmd /c dir /-C \"" + dir + "\""  /* /c= close window, /k= keep window */);

    InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

    StringBuffer buffer = new StringBuffer();
    String s = null;
    try
    {
      for (;;)
      {
        // Reads stdout byte by byte and casts each byte to char; the digits and spaces that are
        // parsed later come through unchanged.
        int c = stdoutStream.read();
        if (c == -1)
        {
          break;
        }
        buffer.append((char) c);
      }
      s = buffer.toString();
    }
    catch (IOException e)
    {
      err = e;
    }

    try
    {
      stdoutStream.close();
    }
    catch (Exception e)
    {}

    // After a read error the stream is already closed; the process is destroyed and the original
    // IOException is rethrown.
    if (err != null)
    {
      try
      {
        p.destroy();
      }
      catch (Exception e)
      {}
      throw err;
    }
    return s;
  }

  private String linuxRunGetDiskSpaceInfoCommand(String dir) throws IOException
  {
    // The arguments are passed as an array, so dir reaches df as a single argument even if it
    // contains spaces.
    Process p = Runtime.getRuntime().exec(new String[]
                                          { "df"
                                          , "-P" // POSIX-Ausgabeformat
                                          , dir });

    InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

    StringBuffer buffer = new StringBuffer();
    String s = null;

      for (;;)
      {
        int c = stdoutStream.read();
        if (c == -1)
        {
          break;
        }
        buffer.append((char) c);
      }
      s = buffer.toString();

      stdoutStream.close();

    return s;
  }

  public static void main(String[] args)
	{
		try
		{
			FileUtil fu = new FileUtil();

			File dir = new File("c:\\");
			File[] files = fu.listFilesNameOrdered(dir, null);

			if(files != null)
			{
				int len = files.length;

				for(int i=0; i<len; i++)
				{
					System.err.println( files[i].getName() );
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}

	}

	/**
	 * Sorts File objects by name, ignoring case. If a cast or another error occurs, it is printed
	 * and the pair counts as equal.
	 */
	private class ResultSortComparator implements Comparator
	{
	  public ResultSortComparator()
	  {
	  }

	  @Override
	  public int compare(Object o1, Object o2)
	  {
	    int iRet = 0;

	    try
	    {
	      File f1 = (File)o1;
	      File f2 = (File)o2;

	      String s1 = f1.getName();
	      String s2 = f2.getName();

	      iRet = s1.toUpperCase().compareTo(s2.toUpperCase());
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace(System.err);
	    }

	    return iRet;
	  }
	}

	/**
	 * Returns null when dir cannot be listed. Otherwise the same array comes back, sorted in
	 * place, and the stable sort keeps names that differ only in case in their listing order.
	 */
	public File[] listFilesNameOrdered(File dir, FilenameFilter fileFilter)
	{
		File[] result = null;

		if(fileFilter != null)
		{
			result = dir.listFiles(fileFilter);
		}
		else
		{
			result = dir.listFiles();
		}

		ArrayList al = new ArrayList();

		if(result != null)
		{
			int len = result.length;

			for(int i=0; i<len; i++)
			{
				al.add(result[i]);
			}

			ResultSortComparator rsc = new ResultSortComparator();
			Collections.sort(al, rsc);

			for(int i=0; i<len; i++)
			{
				result[i] = (File) al.get(i);
			}
		}

		return result;
	}

	/**
	 * Ersetzt alle übergebenen Zeichen in der Datei
	 * @param file
	 * @param search
	 * @param replace
	 * @throws Exception
	 */
	public static void replaceInFile(File file, String search, String replace) throws Exception
	{
		Path path = Paths.get(file.getAbsolutePath());
		Charset charset = StandardCharsets.UTF_8;

		// Reads the whole file as UTF-8, replaces every literal occurrence (no regex) and
		// overwrites the file in place.
		String content = new String(Files.readAllBytes(path), charset);
		content = content.replace(search, replace);
		Files.write(path, content.getBytes(charset));
	}

	/**
	 * Rekursives ersetzen von Strings in Dateien
	 * @param directory
	 * @param wildCard
	 * @param search
	 * @param replace
	 * @throws Exception
	 */
	public static void replaceInFiles(File directory, String wildCard, String search, String replace) throws Exception
	{
		File[] files = directory.listFiles();

		if (files != null)
		{
			for(File file : files)
			{
				// Directories are always entered; the wildcard filter only decides which plain
				// files are rewritten.
				if(file.isDirectory())
				{
					replaceInFiles(file, wildCard, search, replace);
				}
				else
				{
					WildcardFilterUtils wcu = new WildcardFilterUtils(wildCard);

					if(wcu.matches(file.getName()))
					{
						replaceInFile(file, search, replace);
					}
				}
			}
		}
	}
}
