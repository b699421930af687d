/*
 * Reads the fixed header of a book file and checks it against an expected file size. Load reads 96
 * raw bytes, 120 extra bytes, six ints, a 4-byte type tag and three more ints in that order, which
 * adds up to the 256 bytes GetHeaderSize reports. The constructors fill the fields through Load,
 * and Check works only on those loaded fields, so a header must be loaded before Check is called.
 * The flag constants are single bits tested against flgs.
 */
package jp.co.gartevex.ttt.core7.ns;

public class FileHeader {
    static int ttzFlgNewType = 1;
    static int ttzFlgNewType2 = 2;
    static int ttzFlgEncrypted = 4;
    static int ttzFutureUse2 = 32;
    static int ttzFutureUse3 = 64;
    static int ttzFutureUse4 = 128;
    static int ttzFlgPersonalized = 16;
    static int ttzFlgExEncrypted = 8;
    static int ttzFutureUse08 = 256;
    static int ttzFutureUse09 = 512;
    static int ttzFutureUse10 = 1024;
    static int ttzFutureUse11 = 2048;
    static int ttzFutureUse12 = 4096;
    static int ttzFutureUse13 = 8192;
    static int ttzFutureUse14 = 16384;
    static int ttzFutureUse15 = 32768;
    /**
     * Covers the bits 64 through 32768, which is 0xFFC0. The value 32 (ttzFutureUse2) is left out,
     * so that bit on its own does not make Check reject a header.
     */
    static int ttzFutureUseMask = ttzFutureUse3 + ttzFutureUse4 + ttzFutureUse08 + ttzFutureUse09 + ttzFutureUse10 + ttzFutureUse11 + ttzFutureUse12 + ttzFutureUse13 + ttzFutureUse14 + ttzFutureUse15;;

    byte[] head = new byte[96];
    byte[] extra = new byte[120];
    String strType;
    int fileSize;
    int headerSize;
    int flgs;
    int personalInfo;
    int personalCheck; //暗号化テスト用値
    int counter;
    int fileCreatedDate;
    int fileModDate;
    int fileType;
    int fileID;

    /**
     * Opens the file, loads the header and closes the file. If opening or closing throws, the
     * exception is swallowed and the fields keep whatever Load had set, or their defaults if Load
     * never ran.
     */
    public FileHeader(String path) {
        BookReader reader = null;
        try {
            reader = new BookReader(path, "r");
            Load(reader);
            reader.close();
        } catch(Exception e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception closeErr) {}
            }
        }
    }

    /**
     * Returns 0 when the stored size matches filesize and 1 otherwise. For TTTz and TTTy tags, the
     * flags decide which encodings of fileSize are accepted. They are tested in this order:
     * personalized, unknown future bits, ExEncrypted, Encrypted. A header with none of these flags
     * passes without any size test.
     */
    public int Check(int filesize, int optionsize) {
        int filesize_plain;
        int filesize_encrypted;
        int filesize_encrypted_noned;

        if (strType.equals("TTTz") ||
                strType.equals("TTTy")) {
            // 新方式の場合
            if ((flgs & ttzFlgPersonalized) != 0) {
                // The XOR of optionsize with the constant must equal personalCheck; otherwise the
                // header is rejected before any size test.
                if (personalCheck != (optionsize ^ 0xfd37bc56)) {
                    return 1;
                }

                // headerSize is XORed in place with optionsize, so each call changes the stored
                // field, and the result is not compared here.
                headerSize ^= optionsize;
                // Three forms are accepted: the low 28 bits, an XOR with a constant, or the
                // bitwise NOT. For example, filesize 1000 passes when fileSize is ~1000, that is
                // -1001.
                filesize_plain = fileSize & 0x0fffffff;
                filesize_encrypted = fileSize ^ 0xf7bd563c;
                filesize_encrypted_noned = ~fileSize;
                if (filesize_encrypted == filesize) return 0;
                if (filesize_encrypted_noned == filesize) return 0;
                if (filesize_plain == filesize) return 0;
                return 1;
            } else if ((flgs & ttzFutureUseMask) != 0) {
                return 1;
            } else if ((flgs & ttzFlgExEncrypted) != 0) {
                filesize_plain = fileSize & 0x0fffffff;
                filesize_encrypted = fileSize ^ 0xf7bd563c;
                if (filesize_encrypted == filesize) return 0;
                if (filesize_plain == filesize) return 0;
                return 1;
            } else if ((flgs & ttzFlgEncrypted) != 0) {
                filesize_plain = fileSize & 0x0fffffff;
                filesize_encrypted_noned = ~fileSize;
                if (filesize_encrypted_noned == filesize) return 0;
                if (filesize_plain == filesize) return 0;
                return 1;
            }
            return 0;
        }

        // Older tags accept the low 28 bits or the negated size times 1, 2 or 3. For example,
        // filesize 500 passes when fileSize is -500, -1000 or -1500.
        if ((((fileSize & 0x0fffffff) != filesize) &&
                fileSize != -filesize) &&
                ((fileSize != -filesize * 2) &&
                        (fileSize != -filesize * 3))) {
            return 1;
        }

        // The stored header size must also be at least 256.
        if (headerSize < GetHeaderSize()) return 1;

        return 0;
    }

    /**
     * Seeks to offset 0 so the header is read from the start of the file, whatever the reader's
     * current position. Errors are ignored, and the reader stays open for the caller.
     */
    public FileHeader(BookReader reader) {
        super();

        try {
            reader.seek(0);
            Load(reader);
        } catch (Exception err) {}
    }

    public int GetHeaderSize() {
        return 256;
    }

    public int GetSize() {
        return 256;
    }

    /**
     * Returns 0 on success and 1000 if any read or the Shift_JIS decode throws. Fields read before
     * the failure keep their new values.
     */
    public int Load(BookReader reader) {
        try {
            byte[] bType = new byte[4];

            reader.read(head);
            reader.read(extra);

            personalInfo = reader.readInt();
            personalCheck = reader.readInt();
            counter = reader.readInt();

            fileCreatedDate = reader.readInt();
            fileModDate = reader.readInt();
            fileID = reader.readInt();
            reader.read(bType);
            fileSize = reader.readInt();
            flgs = reader.readInt();
            headerSize = reader.readInt();

            strType = new String(bType, "Shift_JIS");
        } catch (Exception e) {
            return 1000;
        }

        return 0;
    }

    /**
     * A size of 0 selects the default of 96 or 120 bytes. Load passes these arrays to reader.read.
     */
    public FileHeader(int nHeadSize, int nExtraSize) {
        if (nExtraSize == 0) nExtraSize = 120;
        if (nHeadSize == 0) nHeadSize = 96;

        head = new byte[nHeadSize];
        extra = new byte[nExtraSize];
    }
}
