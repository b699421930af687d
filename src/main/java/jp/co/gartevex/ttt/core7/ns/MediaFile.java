/*
 * Loads data chunks out of a book file and undoes a byte-wise XOR scramble on them. The head-based
 * getters find an entry by index in a record table and read its bytes through floaddata, at a base
 * offset from the header plus the entry offset. They run dbscrambleBlk5 when bit 0 of the entry's
 * optionBits is set. The scramble start depends on the static magicNumber, so setMasterKeyValue
 * must run before keyed data is decoded, and its value applies to every instance. Date parsing,
 * sound extraction, cache purging and a separate reversible scramble for short buffers sit
 * alongside these getters.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

import unnamed.CommonHelpers;

public class MediaFile {
	private static final Tlog log = new Tlog("MediaFile");

    private static final short[] dbscramblemask0 = {
        150,168,145,189,142,158,143,198,140,169,140,220,229, 93,138, 70,139,243,147,120,136,234,144,216,139,234,150,239,
        142,201,151,152,142,113,144, 70,149,115,136,217,139,243,139,243,149,115,136,217,144, 70,144, 70,145,166,144,165,
        139,243,139,243,145,166,144,165                                                                                };

    /**
     * XOR table that dbscrambleBlk5 cycles through; where it starts depends on the data length and
     * on magicNumber.
     */
    private static final short[] dbscramblemask = {
        26,120,167,93,241,22,167,1,185,212,111,139,219,193,27,165,47,105,126,150,72,243,145,166,144,165,144,70,142,243,145,
        138,194,21,1,99,27,113,184,228,15,64,191,237,86,53,42,150,122,141,115,142,175,150,146,149,156,148,64,222,157,55,
        201,139,182,149,115,150,197,149,115,141,67,149,115,143,242,149,115,145,157,149,115,140,184,144,165,140,204,139,
        243,146,134,150,179,144,70,150,179,142,243,145,122,141,115,142,175,150,179,138,225,142,168,149,64,144,227,144,103,
        136,211,150,179,144,70,144,186,141,234,143,87,150,197,147,185,150,179,146,113,150,146,150,179,147,190,136,200,150,
        179,143,138,147,190,140,204,149,236,146,241,142,70,157,120,136,203,148,202,142,225,148,103,151,133,150,168,145,189,
        140,204,144,83,150,179,140,114,226,71,150,179,140,114,226,71,140,204,150,179,151,76,139,176,149,124,137,147,151,163,
        136,234,144,149,167,144,224,150,128,230,100,148,202,142,225,148,103,151,133,150,168,145,189,144,83,140,111,138,207,
        142,169,141,221,149,236,142,70,141,115,144,91,148,202,142,225,148,103,151,133 };

    private static final short[] dbscramblemask1 = {
        146,109,148,202,142,225,148,103,151,133,150,168,145,189,144,165,145,229,144,95,142,244,144,165,145,229,150,190,
        142,244,144,165,122,141,115,142,175,150,146,149,156,148,64,222,157,55,201,139,150,179,143,227,142,244,144,165,150,179,227,
                                            185,146,250,227,185 };

    /**
     * XOR table used by ipmm_scramble.
     */
    private static final short[] scramblemask = {
        80,108,83,208,28,207,141,51,46,200,74,70,45,79,192,190,85,229,160,146,254,57,46,47,1,
        177,189,138,195,246,13,169,212,157,38,104,140,60,80,50,196,15,237,147,155,231,195,222,
        232,220,32,37,55,83,57,249,202,193,90,133,12,207,113,180,185,16,129,82,77,253,11,52,32,
        20,4,14,182,255,233,97 };

    /**
     * Holds the CRC32 of the master key, or 0 when no key is set. It is static, so one key applies
     * to all instances.
     */
    public static long magicNumber = 0;

    /**
     * Parses a timestamp in the form yyyy-MM-dd'T'HH:mm:ss followed by a zone. Returns null on any
     * failure, including null input.
     */
    public Date date(String input) {
        try {
            // GMTをタイムゾーンとして取得する
            String dateStr = input;
            if(dateStr != null) {
                int pos = dateStr.indexOf('Z');
                // Only the first Z is checked, and it is rewritten to GMT only when it is the last
                // character. An empty string also matches here (-1 equals -1), and its substring
                // call throws, so it returns null.
                if (pos == dateStr.length() - 1) {
                    // Zが最終文字の場合はZをGMTに変換する
                    String s1 = dateStr.substring(0, dateStr.length() - 1);
                    dateStr = s1 + "GMT";
                }
            }

            // ##フォーマットの文字列と照合しつつ値を取り出す。
            // GMTを指定する場合は"ZZZ"をタイムゾーンの部分に記載する。
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
            return sdf.parse(dateStr);
        } catch (Exception e) {
            CommonHelpers.logException(e, new StringBuilder("date: "), log);
            return null;
        }

    }

    /**
     * XORs the first length bytes in place with dbscramblemask, stepping one entry per byte, so
     * applying it twice restores the data. For example, with magicNumber 0 and length 10, byte 0
     * uses entry 10 and byte 1 uses entry 11, modulo the table length.
     */
    public void dbscrambleBlk5(byte[] dat,
                        int     length) {
        int iCnt;
        short pattern;
        // The sum is narrowed to int and can wrap negative when magicNumber is large. The next
        // masking reads it back as unsigned 32 bits, which keeps the modulo non-negative. For
        // example, magicNumber 0xFFFFFFFF with length 1 gives 0, so byte 0 uses entry 0.
        int    dbscrambleCount = (int)(length + magicNumber);
        int dbscramblemask_len  = dbscramblemask.length;

        for( iCnt = 0 ; iCnt < length ; iCnt++ ) {
            long i = (iCnt + dbscrambleCount) & 0xFFFFFFFFL;

            pattern = (short) ((short) dat[iCnt] & 0xFF);
            pattern ^= (short) dbscramblemask[(int) (i % dbscramblemask_len)];

            pattern = (short) (pattern & 0x00FF);
            dat[iCnt] = (byte) pattern;
        }
    }

    /**
     * Returns a scrambled copy of the whole array and leaves dat unchanged. Returns null if the
     * copy or the scramble throws.
     */
    public byte[] dataWithEncyptData(byte[] dat) {
        byte[] retData;

        int length = dat.length;

        try{
            retData = new byte[length];
            System.arraycopy(dat , 0 , retData , 0 , length);

            dbscrambleBlk5(retData, length);
        }
        catch (Exception e) {
            CommonHelpers.logException(e, new StringBuilder("dataWithEncyptData: "), log);
            return null;
        }
        return retData;
    }

    /**
     * Scrambles a copy of only the first length bytes. Because the mask start depends on length, a
     * prefix does not match the start of a full-array call. A length larger than content makes
     * arraycopy throw, and the result is null.
     */
    public byte[] dataWithEncyptPData(byte[] content, int length) {
        byte[] retData;

        try{
            retData = new byte[length];
            System.arraycopy(content , 0 , retData , 0 , length);

            dbscrambleBlk5(retData, length);
        }
        catch (Exception e) {
            CommonHelpers.logException(e, new StringBuilder("dataWithEncyptPData() :"), log);
            return null;
        }
        return retData;
    }

    /**
     * Reads size bytes at off into data through an already open reader. Returns 1 for a null
     * reader and 11 on an exception. Otherwise it returns bytes read minus size, which is 0 only
     * on a full read; callers treat any non-zero value as failure.
     */
    public int floaddata(BookReader reader, int off, int size, byte[] data) {
        int len=0;
        if(reader==null)
            return 1;
        try
        {
            long offset = off;
            reader.seek(offset);
            len = reader.read(data, 0, size);
        }catch(Exception e) {
            CommonHelpers.logException(e, new StringBuilder("loaddata(): "), log);
            return 11;
        }
        return len - size;
    }

    /**
     * Index of the last chunk setSoundFile wrote, with 0xffffffffL meaning none. It is static, so
     * it is shared by all instances.
     */
    private static long lastPN = 0xffffffffL; //１つは常にキャッシュしておく

    public boolean rStrCmp(char[] txtPat, int pos1, int stLang, char[] txtData) {
        return false;
    }

    public long rStrLong(char[] txt, int pos, int len) {
        return 0L;
    }

    //.bookファイルからのデータがスクランブルされている場合、ここで元に戻します。
    //取得データがスクランブルされているかどうかは、各ChunkのoptionBitLongValue参照すること。
    public byte[] getDotBookTextMedia(ttvDotBookHeader_ex head, long pn, ttvDataRec rec)
    {
        // Returns null when pn is past the table, when a negative pn makes the array access throw,
        // or when the read comes up short. The file is opened once and kept in head.f for later
        // calls.
        try{
            if(pn>=rec.count)return null;
            //数個キャッシュしても面白いが、どう管理するか。
            byte data[] = new byte[(int) rec.data[(int)pn].size];
            if(head.f==null) {
                head.f = new BookReader(head.path, "r");
            }
            // Text chunks sit at offset_media plus the entry offset, both narrowed to int.
            if (floaddata(head.f, (int) (head.offset_media + rec.data[(int)pn].offset), (int)rec.data[(int)pn].size, data) != 0)
                return null;
            if((rec.data[(int)pn].optionBits&1)!=0)
                dbscrambleBlk5(data,  (int)rec.data[(int)pn].size);
            return data;
        }catch (Exception e) {
            CommonHelpers.logException(e, new StringBuilder("getDotBookTextMedia: "), log);
            return null;
        }
    }

    //.bookファイルからのデータがスクランブルされている場合、ここで元に戻します。
    //取得データがスクランブルされているかどうかは、各ChunkのoptionBitLongValue参照すること。
    public byte[] getDotBookHTMLMedia(ttvDotBookHeader_ex head, long pn, ttvDataRec rec)
    {
        // Follows the same path as getDotBookTextMedia, except that entries are based at
        // offset_rsrc.
        try {
            if (pn >= rec.count) return null;
            //数個キャッシュしても面白いが、どう管理するか。
            byte data[] = new byte[(int)rec.data[(int)pn].size];
            if (head.f == null) {
                head.f = new BookReader(head.path, "r");
            }
            if (floaddata(head.f, (int)(head.offset_rsrc + rec.data[(int)pn].offset), (int)rec.data[(int)pn].size, data) != 0)
                return null;
            if ((rec.data[(int)pn].optionBits & 1) != 0)
                dbscrambleBlk5(data, (int)rec.data[(int)pn].size);
            return data;
        } catch (Exception e) {
            CommonHelpers.logException(e, new StringBuilder("getDotBookHTMLMedia: "), log);
            return null;
        }
    }

    //.bookファイルからのデータがスクランブルされている場合、ここで元に戻します。
    //取得データがスクランブルされているかどうかは、各ChunkのoptionBitLongValue参照すること。
    public byte[] getDotBookMedia(ttvDotBookHeader_ex head, long pn, ttvPicsRec rec)
    {
        try {
            byte data[];

            // An index past the table is clamped to the last entry. With count 0 it becomes -1,
            // the array access throws, and the method returns null.
            if (pn >= rec.count)
                pn = rec.count - 1;
                //数個キャッシュしても面白いが、どう管理するか。
                if (rec.pics[(int) pn].cache != null) {
                    // A non-null cache is returned as it is, without reading or unscrambling. This
                    // method itself never stores into cache.
                    data = (byte[]) rec.pics[(int) pn].cache;
                } else {
                    data = new byte[(int)rec.pics[(int) pn].size];
                    rec.pics[(int) pn].cache = (Object) null;
                    if (head.f == null) {
                        head.f = new BookReader(head.path, "r");
                    }
                    if (floaddata(head.f, (int) (head.offset_media + rec.pics[(int) pn].offset), (int) rec.pics[(int) pn].size, data) != 0)
                        return null;
                    if ((rec.pics[(int) pn].optionBits & 1) != 0)
                        dbscrambleBlk5(data, (int)rec.pics[(int) pn].size);
                }
                return data;
        } catch (Exception e) {
            CommonHelpers.logException(e, new StringBuilder("getDotBookMedia: "), log);
            return null;
        }
    }

    //.bookファイルからのデータがスクランブルされている場合、ここで元に戻します。
    //取得データがスクランブルされているかどうかは、各ChunkのoptionBitLongValue参照すること。
    public byte[] getDotBookMediaCache(ttvDotBookHeader_ex head, long pn, ttvPicsRec rec) {
        byte data[];
        try {
            // Uses the same clamp as getDotBookMedia but neither reads nor writes the cache field,
            // so every call reads the file again.
            if (pn >= rec.count)
                pn = rec.count - 1;
            //キャッシュはしない。
            data = new byte[(int)rec.pics[(int) pn].size];
            if (head.f == null) {
                head.f = new BookReader(head.path, "r");
            }
            if (floaddata(head.f, (int) (head.offset_media + rec.pics[(int) pn].offset), (int) rec.pics[(int) pn].size, data) != 0)
                return null;
            if ((rec.pics[(int) pn].optionBits & 1) != 0)
                dbscrambleBlk5(data, (int)rec.pics[(int) pn].size);
            return data;
        } catch (Exception e) {
            CommonHelpers.logException(e, new StringBuilder("getDotBookMediaCache: "), log);
        return null;
        }
    }

    /**
     * Opens the file at path for this call only and reads the entry at the given base offset. The
     * bytes come back as stored, because optionBits are not checked here.
     */
    public byte[] getDotBookMediaWithPath(String path, int pn, ttvPicsRec rec, int offset)
    {
        byte data[];

        try {
            if (pn >= rec.count)
                pn = (int) rec.count - 1;

            data = new byte[(int)rec.pics[pn].size];

            loaddata(path, (int) (offset + rec.pics[pn].offset), (int) rec.pics[pn].size, data);

            return data;
        } catch (Exception e) {
            CommonHelpers.logException(e, new StringBuilder("getDotBookMediaWithPath: "), log);
            return null;
        }
    }

    /**
     * Drops the cache of one entry; head is not used. A null record or an index past count does
     * nothing.
     */
    public void purgeDotBookMedia(ttvDotBookHeader_ex head, long pn, ttvPicsRec rec) {
        if (rec==null || pn>=rec.count) return;

        if (rec.pics[(int) pn].cache != null) {
            rec.pics[(int) pn].cache = (Object) null;
        }
    }

    /**
     * Clears the cache of each picture entry up to count. Any exception is logged and ends the
     * loop.
     */
    public void purgeDotBookMediaCache(ttvPicsRec rec) {
        try {
            if (rec == null || rec.pics == null) return;

            for (int i = 0; i < (int) rec.count; i++) {
                if (rec.pics[i].cache != null) {
                    rec.pics[i].cache = (Object) null;
                }
            }
        } catch (Exception e) {
            CommonHelpers.logException(e, new StringBuilder("purgeDotBookMediaCache: "), log);
        }
    }

    public void purgeDotBookDataCache(ttvDataRec rec) {
        try {
            if (rec == null || rec.data == null) return;

            for (int i = 0; i < (int) rec.count; i++) {
                if (rec.data[i].cache != null) {
                    rec.data[i].cache = (Object) null;
                }
            }
        } catch (Exception e) {
            CommonHelpers.logException(e, new StringBuilder("purgeDotBookDataCache: "), log);
        }
    }

    //.bookファイルからのデータがスクランブルされている場合、ここで元に戻します。
    //取得データがスクランブルされているかどうかは、各ChunkのoptionBitLongValue参照すること。
    public int setSoundFile(ttvDotBookHeader_ex head, long pn, ttvDataRec rec, String filePath) {
        // Writes one unscrambled chunk to filePath and returns 0. Returns -1 on an empty table, a
        // bad index, a short read or a write error. head.f is not opened here, so a getter must
        // have opened it first; otherwise floaddata returns 1.
        try {
            if (rec.count < 1 || pn >= rec.count) return -1;
            //数個キャッシュしても面白いが、どう管理するか。
            if (pn == lastPN) return 0;

            byte data[] = new byte[(int) rec.data[(int) pn].size];
            if (floaddata(head.f, (int) ( head.offset_media + rec.data[(int) pn].offset), (int)rec.data[(int) pn].size, data) != 0)
                return -1;

            if ((rec.data[(int) pn].optionBits & 1) != 0)
                dbscrambleBlk5(data, (int)rec.data[(int) pn].size);

            BookReader writer = new BookReader(filePath, "rw");
            writer.write(data, 0, data.length);
            writer.close();
            // lastPN is set only after the write succeeds. Later calls with the same pn then
            // return 0 without writing, even for a different filePath, until initSoundFile resets
            // it.
            lastPN = pn;
            return 0;
        }catch(Exception e){
            CommonHelpers.logException(e, new StringBuilder("setSoundFile: "), log);
            return -1;
        }
    }

    public void initSoundFile(){
        lastPN = 0xffffffffL;
    }

    /**
     * Opens fileName on each call, reads size bytes at off, then closes the file. Returns bytes
     * read minus size, which is 0 on a full read, or -1 on an exception.
     */
    public int loaddata(String fileName, int off, int size, byte[] data) {
        int len=0;
        try
        {
            BookReader reader = new BookReader(fileName, "r");
            long offset = off;
            reader.seek(offset);
            len = reader.read(data, 0, size);
            reader.close();
        }catch(Exception e) {
            CommonHelpers.logException(e, new StringBuilder("loaddata(): "), log);
            return -1;
        }
        return len - size;
    }

    /**
     * Sets the shared magicNumber to the CRC32 of masterKey, a value from 0 to 0xFFFFFFFF; a null
     * or empty key gives 0. This moves the mask start for every later dbscrambleBlk5 call.
     */
    public void setMasterKeyValue(byte[] masterKey) {
        CRC32 crc = new CRC32();
        if (masterKey != null && masterKey.length > 0) {
            crc.update(masterKey);
            MediaFile.magicNumber = crc.getValue();
        }else{
            MediaFile.magicNumber = 0;
        }
    }

    /**
     * XORs the first iv_len bytes in place. The index k starts at iv_len and moves forward by each
     * plain byte's value. Encrypting reads the plain byte before the XOR and decrypting reads it
     * after, so both step k the same way and undo each other. For example, with iv_len 2 and a
     * plain first byte of 5, byte 0 uses entry 2 and byte 1 uses entry 7.
     */
    public void ipmm_scramble(byte[] iv, int iv_len, boolean encrypt) {

        int cmlen = scramblemask.length;
        if (encrypt) {
            for (int i = 0, k = iv_len; i < iv_len; i++) {
                short t = (short) ((short) iv[i] & 0x00FF);
                iv[i] ^= (byte) (scramblemask[(k % cmlen)] & 0xFF);
                k += t;
            }
        } else {
            for (int i = 0, k = iv_len; i < iv_len; i++) {
                short t = (short) ((short) iv[i] & 0x00FF);
                iv[i] = (byte) ((short) (t ^ scramblemask[(k % cmlen)]) & 0x00FF);
                k += (short) (iv[i] & 0x00FF);
            }
        }
    }
}
