/*
 * Matches a file or name against several '*' patterns separated by ";", and is true as soon as any
 * one pattern accepts. A new WildcardFilter is built for each pattern on every call.
 */
package valdator.commons.file;

import java.io.File;

/**
 * Nutzt die Klasse des WildcardFilter um ein File auf mehrere Wildcards hin zu untersuchen.
 */
public class WildcardFilterUtils
{
	// String mit File-Patterns mit Wildcards, getrennt mit ";"
	String[] patts = null;

	public WildcardFilterUtils(String pattern)
	{
		// "x*.*;a*" gives the two patterns "x*.*" and "a*".
		patts = pattern.split(";");
	}

	public boolean matches(File file)
	{
		boolean bRet = false;

		int len = patts.length;

		for(int i=0; i<len; i++)
		{
			WildcardFilter wc = new WildcardFilter(patts[i], '*');

			bRet = wc.accept(file.getParentFile(), file.getName());
			if(bRet)
			{
				break;
			}
		}

		return bRet;
	}

	public boolean matches(String name)
	{
		boolean bRet = false;

		int len = patts.length;

		for(int i=0; i<len; i++)
		{
			WildcardFilter wc = new WildcardFilter(patts[i], '*');

			// Passing null as the directory works because accept only looks at the name.
			bRet = wc.accept(null, name);

			if(bRet)
			{
				break;
			}
		}

		return bRet;
	}

	/**
	 * Demonstration that prints the names in the root of drive C that start with "a" or that start
	 * with "x" and contain a dot.
	 */
	public static void main(String[] args)
	{
		WildcardFilterUtils wcu = new WildcardFilterUtils("x*.*;a*");

		File[] files = new File("c:\\").listFiles();

		int len = files.length;
		for(int i=0; i<len; i++)
		{
			if(wcu.matches(files[i]))
			{
				System.err.println("matches: " + files[i].getName());
			}
		}
	}

}
