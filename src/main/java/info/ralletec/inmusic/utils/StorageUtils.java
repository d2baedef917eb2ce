/*
 * Reports the external storage state and creates the app's cache directory tree on it.
 */
package info.ralletec.inmusic.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SD卡工具类
 *
 */
public class StorageUtils {
	/** SD卡是否存在 */
	public static boolean isSDCardPresent() {
		String state = Environment.getExternalStorageState();
		// Read-only mounted storage counts as present but not as writable. Use isSdCardWritable
		// before any write.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** SD卡是否可写 */
	public static boolean isSdCardWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 创建缓存目录: the m3u8 directory and, above it, the root directory */
	public static void mkdir() throws IOException {
		File dir = new File(MyConstants.M3U8DIR);
		// mkdirs also creates the missing root directory above. If the directory already exists
		// nothing happens, and if creation fails an IOException is thrown.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
	}
}
