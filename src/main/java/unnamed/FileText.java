/*
 * Reads a whole file as UTF-16 text and parses a version descriptor from such text. readUtf16File
 * returns null when the file cannot be opened, and otherwise decodes whatever bytes it managed to
 * read. parseVersionInfo splits the text on a tab: it reads dot-separated numbers from the first
 * field and an extended number from the second. It returns null unless the first two numbers parse
 * as non-negative.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

final public class FileText {

  final public static class VersionInfo {

    /**
     * parseVersionInfo sets every field to -1 before parsing, so -1 marks a part that is absent or
     * unparsable.
     */
    public int mccMajorVersion;
    public int mccMinorVersion;
    public int makerVersion;
    public int tableVersion;
    public int extended;

    @Override public final String toString() {
      return Preconditions2.appendIntWithSuffix(new StringBuilder("{ mccMajorVersion=").append(mccMajorVersion)
          .append(", mccMinorVersion=").append(mccMinorVersion)
          .append(", makerVersion=").append(makerVersion)
          .append(", tableVersion=").append(tableVersion)
          .append(", extended="),
          " }", extended);
    }
  }

  public static String readUtf16File(String path) {
    FileInputStream is = null;
    byte[] buffer = null;
    try {
      File file = new File(path);
      is = new FileInputStream(file);
      int remainingLength = (int) file.length();                // for up to 2GB file
      int saveLength, readLength, totalReadLength = 0;
      buffer = new byte[remainingLength];

      // The buffer is sized from the file length before reading. A read returning 0 or -1 ends the
      // loop early and leaves the unread tail as zero bytes.
      while (remainingLength > 0) {
        saveLength = remainingLength;
        // Each read continues at totalReadLength, because read may return fewer bytes than
        // requested.
        readLength = is.read(buffer, totalReadLength, saveLength);
        if (readLength <= 0) {
          break;
        }
        totalReadLength += readLength;
        remainingLength -= readLength;
      }
    } catch (FileNotFoundException e) {                        // ignored
    } catch (IOException fie) {                                // ignored
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (IOException fie) {                            // ignored
      }
    }
    // buffer is null only when opening fails before allocation; after a read error the partly
    // filled buffer is still decoded. The UTF-16 charset honours a byte-order mark and reads
    // big-endian when there is none.
    try {
      return buffer != null ? new String(buffer, "UTF-16") : null;
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  public static VersionInfo parseVersionInfo(String fileText) {
    final VersionInfo vInfo = new VersionInfo();
    vInfo.mccMajorVersion = vInfo.mccMinorVersion = vInfo.makerVersion = vInfo.tableVersion = vInfo.extended = -1;

    if (fileText != null) {
      String[] pieces = fileText.split("\t", -1);
      if (pieces.length >= 1) {
        String[] pieces2 = pieces[0].split("\\.", -1);
        // With fewer than three dotted parts the first three fields stay -1, so the method returns
        // null.
        if (pieces2.length >= 3) {
          try {
            vInfo.mccMajorVersion = Integer.parseInt(pieces2[0]);
          } catch (NumberFormatException e) {
            vInfo.mccMajorVersion = -1;
          }
          try {
            vInfo.mccMinorVersion = Integer.parseInt(pieces2[1]);
          } catch (NumberFormatException e) {
            vInfo.mccMinorVersion = -1;
          }
          try {
            vInfo.makerVersion = Integer.parseInt(pieces2[2]);
          } catch (NumberFormatException e) {
            vInfo.makerVersion = -1;
          }
        }
        // tableVersion needs a fourth dotted part: "3.1.2" leaves it at -1 but still returns a
        // result.
        if (pieces2.length >= 4) {
          try {
            vInfo.tableVersion = Integer.parseInt(pieces2[3]);
          } catch (NumberFormatException e) {
            vInfo.tableVersion = -1;
          }
        }
      }
      if (pieces.length >= 2) {
        try {
          vInfo.extended = Integer.parseInt(pieces[1]);
        } catch (NumberFormatException e) {
          vInfo.extended = -1;
        }
      }
    }

    // Only major and minor decide validity, while maker, table and extended may stay -1; "x.1.2"
    // therefore gives null.
    return vInfo.mccMajorVersion >= 0 && vInfo.mccMinorVersion >= 0 ? vInfo : null;
  }
}
