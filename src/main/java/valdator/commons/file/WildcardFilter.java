/*
 * Tests a file name against a pattern with one chosen wildcard character, where each wildcard
 * matches any run of characters, including an empty one. The constructor records the wildcard
 * positions plus the fixed prefix and suffix. accept checks those ends and then searches for each
 * middle segment from left to right.
 */
package valdator.commons.file;

import java.io.File;
import java.io.FilenameFilter;

public final class WildcardFilter implements FilenameFilter
{
	private String pattern;

	private char wildCard;

	private int[] wildIndex;

	private String prefix;

	private String suffix;

	public WildcardFilter(String pattern, char wildCard)
	{
		this.pattern = pattern;
		this.wildCard = wildCard;

		int wilds = 0;
		for (int i = 0; i < pattern.length(); ++i)
		{
			if (wildCard == pattern.charAt(i))
				++wilds;
		}
		wildIndex = new int[wilds];
		for (int j = 0, i = 0; j < wilds; ++i)
		{
			if (wildCard == pattern.charAt(i))
				wildIndex[j++] = i;
		}
		if (wilds == 0)
		{ // won't compare names in that case
			prefix = null;
			suffix = null;
		}
		else
		{
			prefix = pattern.substring(0, wildIndex[0]);
			suffix = pattern.substring(wildIndex[wilds - 1] + 1);
		}
	}

	@Override
	public boolean accept(File dir, String name)
	{
		if (wildIndex.length == 0)
			return pattern.equals(name);
		// The length check stops the prefix and suffix from overlapping: "ab*ba" starts and ends
		// correctly on "aba", but 3 < 4, so it is rejected.
		if (!(name.startsWith(prefix) && name.endsWith(suffix)) || name.length() < prefix.length() + suffix.length())
			return false;
		if (wildIndex.length == 1)
			return true;
		// f starts right after the prefix and flen is where the suffix begins. For "a*b*c" on
		// "axbyc", the segment "b" fails at f=1, matches at f=2, f becomes 3, and the result is
		// true.
		int flen = name.length() - suffix.length(), j = wildIndex[0], f = j, i = 1;
		while (i < wildIndex.length)
		{
			int pstart = j + 1;
			j = wildIndex[i];
			int plen = j - pstart;
			for (;;)
			{
				if (plen + f > flen)
				{
					return false;
				}
				if (name.regionMatches(f, pattern, pstart, plen))
				{
					f += plen;
					break;
				}
				++f;
			}
			++i;
		}
		return true;
	}
}
