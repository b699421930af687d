/*
 * Static helpers for reading, writing and deleting files, either by name in the app's private file
 * area taken from the Context or by an explicit path. Except for getFileRoot, each method catches
 * its own exceptions and returns false or null instead. Most of them also pass a distinct code to
 * LastErrorManager.setLastError. The path-based and Context-based read and write pairs share one
 * pattern: open, transfer, then close in a finally block.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jp.co.welrirel.xmdf.xmdfng.util.LastErrorManager;

public class FileManager {

	private FileManager() {
	}

	public static File getFileRoot(Context context) {
		return context.getFilesDir();
	}

	public static boolean delete(Context context, String name) {
		try {
			File file = context.getFileStreamPath(name);
			// A name that resolves to no file gives false. File.delete also returns false when the
			// file does not exist.
			if (file == null) {
				return false;
			}
			return file.delete();
		} catch (Exception e) {
			LastErrorManager.setLastError(1, 755, 5);
			return false;
		}
	}

	public static boolean delete(String file_name) {
		try {
			File file = new File(file_name);
			return file.delete();
		} catch (Exception e) {
			LastErrorManager.setLastError(1, 755, 6);
			return false;
		}
	}

	public static File getFile(Context context, String name) {
		try {
			// A failure here gives null without reporting an error code, and getFilePath does the
			// same.
			return context.getFileStreamPath(name);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The open stream goes to the caller, who must close it. Null means the open failed.
	 */
	public static FileOutputStream getFileOutputStream(Context context, String name, int mode) {
		try {
			return context.openFileOutput(name, mode);
		} catch (Exception e) {
			LastErrorManager.setLastError(1, 755, 0);
		}
		return null;
	}

	public static String getFilePath(Context context, String name) {
		try {
			File file = context.getFileStreamPath(name);
			if (file != null) {
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static boolean write(String w_path, byte[] w_data) {
		FileOutputStream stream = null;
		try {
			try {
				stream = new FileOutputStream(w_path);
				stream.write(w_data);
				// The finally block still closes the stream after this return. A failure in
				// opening or writing falls through to return false.
				return true;
			} catch (Exception e) {
				LastErrorManager.setLastError(1, 755, 2);
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	public static byte[] read(String file_name) {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file_name);
			// The buffer is sized by available() and filled by one read call. An empty file gives
			// a zero-length array rather than null.
			byte[] data = new byte[stream.available()];
			stream.read(data);
			return data;
		} catch (Exception e) {
			LastErrorManager.setLastError(1, 755, 4);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	public static boolean write(Context context, String w_name, byte[] w_data) {
		// Uses Context.MODE_PRIVATE, which replaces any existing file with that name.
		return write(context, w_name, w_data, Context.MODE_PRIVATE);
	}

	public static boolean write(Context context, String w_name, byte[] w_data, int mode) {
		FileOutputStream stream = null;
		try {
			// The mode goes straight to openFileOutput, so Context.MODE_APPEND adds to the file
			// instead of replacing it.
			stream = context.openFileOutput(w_name, mode);
			stream.write(w_data);
			return true;
		} catch (Exception e) {
			LastErrorManager.setLastError(1, 755, 1);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	public static byte[] read(Context context, String r_name) {
		FileInputStream stream = null;
		try {
			stream = context.openFileInput(r_name);
			// Sized the same way as the path-based read: an empty file gives an empty array, and a
			// failure gives null.
			byte[] r_data = new byte[stream.available()];
			stream.read(r_data);
			return r_data;
		} catch (Exception e) {
			LastErrorManager.setLastError(1, 755, 3);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

}
