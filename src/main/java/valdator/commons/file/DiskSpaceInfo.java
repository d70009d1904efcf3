/*
 * A value holder that FileUtil fills; the free space stays 0 until set, so 0 may also mean not
 * set.
 */
package valdator.commons.file;

/**
 * The result of FileUtil.getDiskSpaceInfo: the free space in bytes.
 */
public class DiskSpaceInfo
{
	private long freeSpace = 0;

	public long getFreeSpace()
	{
		return freeSpace;
	}

	public void setFreeSpace(long freeSpace)
	{
		this.freeSpace = freeSpace;
	}
}
