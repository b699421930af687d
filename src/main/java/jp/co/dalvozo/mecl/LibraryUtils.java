/*
 * Loads a native library by name, and when the system loader cannot find it, extracts the matching
 * .so entry from the app's own package archive into a given directory and loads it from there by
 * absolute path. loadLibraryWithUnzip drives the flow: it asks findNativeLibEntry for the archive
 * entry, compares any existing extracted file with that entry by MD5 through isSameContent and
 * computeMd5, copies with copyStream only when they differ, and releases streams and the archive
 * with closeQuietly.
 */
package jp.co.dalvozo.mecl;

import android.content.Context;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.SharedHelpers;

public class LibraryUtils {

    /**
     * Tries "lib/" plus each of the device's ABIs, in its order of preference, plus the file name
     * first. Otherwise it returns the first entry, in the archive's own enumeration order, whose
     * name ends with libName. Returns null when nothing matches.
     */
    private static ZipEntry findNativeLibEntry(ZipFile zf, String libName) {
        ZipEntry ze = null;
        // The loop stops at the first ABI that has an entry, so a more preferred ABI wins over
        // later ones.
        for ( int i = 0; ze == null && i < Build.SUPPORTED_ABIS.length; i++ ) {
            ze = zf.getEntry("lib/" + Build.SUPPORTED_ABIS[i] + "/" + libName);
        }
        if ( ze == null ) {
            // fall back to any entry whose name ends with the library file name
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while ( entries.hasMoreElements() ) {
                ZipEntry candidate = entries.nextElement();
                if ( candidate.getName().endsWith(libName) ) {
                    return candidate;
                }
            }
        }
        return ze;
    }

    /**
     * Returns true only when the library file was written out in this call; a successful
     * System.loadLibrary, a reused identical copy, a null soPath or an archive that cannot be
     * opened all give false.
     */
    public static boolean loadLibraryWithUnzip(Context context, String libName, File soPath) {
        boolean unzipped = false;
        try {
            System.loadLibrary(libName);
        } catch ( UnsatisfiedLinkError e ) {
            // With a null soPath the link error is swallowed and nothing is loaded.
            if ( soPath != null ) {
                String soName = SharedHelpers.concatAll("lib", libName, ".so");
                final File soFile = new File(soPath, soName);
                final String packagePath = context.getPackageResourcePath();
                ZipFile zf = null;
                try {
                    zf = new ZipFile(packagePath);
                } catch ( IOException e1 ) {
                    // The archive could not be opened, so the method gives up without calling
                    // System.load.
                    return unzipped;
                }

                final ZipEntry entry = findNativeLibEntry(zf, soName);
                if ( entry != null ) {
                    // an already extracted copy with the same content is reused as is
                    boolean sameContent = false;
                    // Both streams are read to the end and their MD5 digests compared; any read
                    // error forces a fresh extraction.
                    if ( soFile.exists() ) {
                        InputStream is = null;
                        InputStream is2 = null;
                        try {
                            is = zf.getInputStream(entry);
                            is2 = new FileInputStream(soFile);
                            sameContent = isSameContent(is, is2);
                        } catch ( IOException e1 ) {
                            sameContent = false;
                        } finally {
                            closeQuietly(is);
                            closeQuietly(is2);
                        }
                    }
                    if ( !sameContent ) {
                        File parentDir = soFile.getParentFile();
                        if ( parentDir != null ) {
                            if ( !parentDir.exists() ) {
                                // The result of mkdirs is not checked; if the directory is still
                                // missing, the FileOutputStream below throws and the copy is
                                // skipped.
                                parentDir.mkdirs();
                            }
                        }
                        InputStream is = null;
                        OutputStream os = null;
                        try {
                            is = zf.getInputStream(entry);
                            os = new FileOutputStream(soFile);
                            copyStream(is, os);
                            unzipped = true;
                        } catch ( IOException e1 ) {
                            // extraction failed; loading is still attempted below
                        } finally {
                            closeQuietly(is);
                            closeQuietly(os);
                        }
                    }
                }
                // The archive is closed before loading, and System.load runs even when no entry
                // was found or the copy failed; an UnsatisfiedLinkError it throws is not caught
                // here and reaches the caller.
                closeQuietly(zf);
                System.load(soFile.getAbsolutePath());
            }
        }

        return unzipped;
    }

    /**
     * Reads the stream to its end through a DigestInputStream so every byte updates the MD5
     * digest, then returns the 16-byte digest, or null if MD5 is unavailable or a read fails.
     * Closing the wrapper also closes the given stream.
     */
    private static byte[] computeMd5(InputStream in) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch ( NoSuchAlgorithmException e ) {
            return null;
        }

        DigestInputStream dis = null;
        try {
            dis = new DigestInputStream(in, messageDigest);
            int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ( true ) {
                // The bytes read into the buffer are discarded; only the digest update matters.
                int byteCount = dis.read(buffer);
                if ( byteCount == -1 ) {
                    break;
                }
            }
            return messageDigest.digest();
        } catch ( IOException e ) {
            return null;
        } finally {
            closeQuietly(dis);
        }
    }

    private static boolean isSameContent(InputStream is1, InputStream is2) {
        byte[] digest1 = computeMd5(is1);
        byte[] digest2 = computeMd5(is2);
        return Arrays.equals(digest1, digest2);
    }

    /**
     * Writes only byteCount bytes per pass because the final read is usually partial: a 20000-byte
     * entry is copied as 8192, 8192 and 3616 bytes. Neither stream is closed here.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        int BUFFER_SIZE = 8192;
        byte[] buffer = new byte[BUFFER_SIZE];
        while ( true ) {
            int byteCount = is.read(buffer);
            if ( byteCount == -1 ) {
                break;
            }
            os.write(buffer, 0, byteCount);
        }
    }

    /**
     * Accepts null and prints an IOException instead of throwing it, so cleanup in finally blocks
     * cannot replace the method's own result.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if ( closeable != null ) {
                closeable.close();
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

}
