/*
 * Static helpers that run every native cipher operation under one shared lock. Each call creates a
 * Cipher, runs verifyLibrary, selects the native key slot with DesignateKey(key.index), and then
 * calls transform or SHA256. Decrypted output is trimmed by its trailing pad byte and decoded as
 * UTF-8. Failures give null strings, empty arrays or 0 rather than exceptions. decryptFile handles
 * large input in fixed-size chunks, carrying the chaining IV from one chunk to the next.
 */
package jp.co.seldevex.cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import unnamed.CipherLock;

public final class CipherHelper {
    /**
     * Accepts null and ignores close errors, so it can be used in a finally block.
     */
    public static void closeQuietly(FileInputStream stream){
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns null when library verification, key selection or decryption fails, because the empty
     * buffer gives an unpadded length of 0. The lock is released on every branch before the string
     * is decoded.
     */
    public static String decryptToString(byte[] bytes, int length, CipherKey key){
        lock.lock();

        byte[] buffer = new byte[]{};

        Cipher cipher = new Cipher();
        int init_result = cipher.verifyLibrary();
        if(init_result!=0){
            lock.unlock();
        }else{
            int index_result = cipher.DesignateKey(key.index);
            if(index_result!=0){
                lock.unlock();
            }else{
                byte[] iv_temp = new byte[16];
                byte[] tempkey = new byte[16];
                // The IV is the first 16 bytes of the key's string bytes; the key itself is chosen
                // natively by index. Encryption must use the same IV, as encryptString does.
                System.arraycopy(key.getKeyBytes(),0,iv_temp,0,16);

                Cipher.CipherRequest request = new Cipher.CipherRequest();
                request.mode = Cipher.DECRYPTION;
                request.setIv(iv_temp);
                request.setChain(tempkey);
                request.setData(bytes);
                request.length = length;
                request.padding = true;


                Cipher.CipherResult result = cipher.transform(request);
                lock.unlock();
                buffer = result.getBytes();
            }
        }
        String r = null;
        int index = getUnpaddedLength(buffer);
        if(index > 0) {
            try {
                r = new String(buffer, 0, index, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return r;
    }

    /**
     * The file size must be a multiple of 16, or null is returned before the lock is taken. The
     * whole file is read into buffer and decrypted in place, one FILE_PADDING_WORK_SIZE chunk at a
     * time, with padding removed only on the last chunk.
     */
    public static String decryptFile(String path, CipherKey key) {
        File resourceFile = new File(path);
        int size = (int)resourceFile.length();
        boolean isPadding = false;

        byte[] buffer = new byte[]{};

        if(size % 16 != 0){
            return null;
        }

        lock.lock();
        try {

        byte[] iv_temp = new byte[16];
        byte[] tempkey = new byte[16];

        byte[] temp = new byte[FILE_PADDING_WORK_SIZE];

        byte[] file_bytes = null;
        buffer = new byte[size];
        Cipher cipher = new Cipher();

        int init_result = cipher.verifyLibrary();
        if(init_result!=0){
        }else {
            int index_result = cipher.DesignateKey(key.index);
            if(index_result!=0){
            }else {
                int r = 0;
                FileInputStream fis = null;

                try {
                    System.arraycopy(key.getKeyBytes(), 0, iv_temp, 0, 16);

                    fis = new FileInputStream(resourceFile);
                    r = fis.read(buffer, 0, size);
                    if (r == size) {
                        file_bytes = buffer;
                    }
                } catch (IOException e) {
                } finally {
                    closeQuietly(fis);
                }

                if (file_bytes != null) {
                    int loop_length = 0;
                    int fbs = FILE_PADDING_WORK_SIZE;
                    do{
                        // Detects the last chunk. For a size of 25600, the first two chunks are
                        // 10240 bytes each; at loop 2, 3*10240 >= 25600, so fbs becomes
                        // 25600-20480 = 5120. For a size of exactly 20480, the second chunk is
                        // already last, with fbs 10240.
                        if((loop_length+1)*fbs >= size){
                            isPadding = true;
                            fbs = size - loop_length*fbs;
                        }

                        // temp is reused across chunks; only the first fbs bytes are meaningful
                        // because request.length limits what Aes reads.
                        System.arraycopy(file_bytes, loop_length*FILE_PADDING_WORK_SIZE, temp, 0, fbs);
                        Cipher.CipherRequest request = new Cipher.CipherRequest();
                        request.mode = Cipher.DECRYPTION;
                        request.setIv(iv_temp);
                        request.setChain(tempkey);
                        request.setData(temp);
                        request.length = fbs;
                        request.padding = isPadding;

                        Cipher.CipherResult result = cipher.transform(request);

                        // A failure in any chunk discards the whole output, so the method returns
                        // null.
                        if (result.status < 0) {
                            buffer = new byte[]{};
                            break;
                        }

                        // Copies fbs bytes, including the final chunk's padding, back over the
                        // ciphertext. getUnpaddedLength later cuts the padding from the end of the
                        // whole buffer.
                        System.arraycopy(result.getBytes(), 0, file_bytes, loop_length*FILE_PADDING_WORK_SIZE, fbs);
                        // the last cipher block of this chunk is the IV of the next one
                        System.arraycopy(temp,FILE_PADDING_WORK_SIZE-16,iv_temp,0,16);

                        loop_length++;
                    }while(!isPadding);

                } else {
                    buffer = new byte[]{};
                }
            }
        }
        } finally {
            // Runs even if reading or decryption throws, so the shared lock is never left held by
            // this method.
            lock.unlock();
        }
        String r = null;

        int index = getUnpaddedLength(buffer);
        if(index > 0) {
            try {
                r = new String(buffer, 0, index, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return r;
    }

    /**
     * Uses a zero IV, unlike encryptString and the decrypt helpers, which derive the IV from the
     * key bytes. Output is padded to the next multiple of 16 and is always at least one byte
     * longer than the input.
     */
    public static byte[] encryptBytes(byte[] bytes,CipherKey key){
        lock.lock();

        Cipher cipher = new Cipher();

        if(cipher.verifyLibrary()!=0){
            lock.unlock();
            return new byte[]{};
        }

        if(cipher.DesignateKey(key.index)!=0){
            lock.unlock();
            return new byte[]{};
        }

        byte[] iv_temp = new byte[16];
        byte[] tempkey = new byte[16];
        Arrays.fill(iv_temp,(byte)0);

        Cipher.CipherRequest request = new Cipher.CipherRequest();
        request.mode = Cipher.ENCRYPTION;
        request.setIv(iv_temp);
        request.setChain(tempkey);
        request.setData(bytes);
        request.length = bytes.length;
        request.padding = true;

        Cipher.CipherResult result = cipher.transform(request);
        lock.unlock();

        return result.getBytes();
    }

    /**
     * Same as encryptBytes.
     */
    public static byte[] encrypt(byte[] bytes,CipherKey key){
        return encryptBytes(bytes,key);
    }

    /**
     * Encodes the text as UTF-8 and uses the key-derived IV, so decryptToString with the same key
     * reverses it.
     */
    public static byte[] encryptString(String s,CipherKey key){
        lock.lock();

        Cipher cipher = new Cipher();

        if(cipher.verifyLibrary()!=0){
            lock.unlock();
            return new byte[]{};
        }

        if(cipher.DesignateKey(key.index)!=0){
            lock.unlock();
            return new byte[]{};
        }

        byte[] temp_string;
        try {
            temp_string = s.getBytes("UTF-8");
        }catch(UnsupportedEncodingException ignored){
            lock.unlock();
            return new byte[]{};
        }

        byte[] iv_temp = new byte[16];
        byte[] tempkey = new byte[16];
        System.arraycopy(key.getKeyBytes(),0,iv_temp,0,iv_temp.length);

        Cipher.CipherRequest request = new Cipher.CipherRequest();
        request.mode = Cipher.ENCRYPTION;
        request.setIv(iv_temp);
        request.setChain(tempkey);
        request.setData(temp_string);
        request.length = temp_string.length;
        request.padding = true;

        Cipher.CipherResult result = cipher.transform(request);
        lock.unlock();

        return result.getBytes();
    }

    /**
     * Example: a 32-byte array ending in 12 gives 20. Null or empty input gives 0, which callers
     * treat as no result.
     */
    public static int getUnpaddedLength(byte[] source){
        if(source == null || source.length == 0){
            return 0;
        }
        byte padLength = source[source.length-1];
        return source.length - padLength;
    }

    /**
     * Returns 0 when verification fails or the native hash returns a negative code; otherwise it
     * returns the native result unchanged.
     */
    public static int computeSha256(byte[] src,int length,byte[] sha256,int offset){
        lock.lock();

        Cipher cipher = new Cipher();

        int r = cipher.verifyLibrary();
        if(r!=0) {
            lock.unlock();
            return 0;
        }

        r = cipher.SHA256(src,length,sha256,offset);
        if(r < 0){
            r = 0;
        }
        lock.unlock();

        return r;
    }

    /**
     * index selects the native key slot, and the string's UTF-8 bytes fill a 16-byte array used
     * for the IV. The copy length is the string's char count, and shorter strings leave the
     * trailing bytes at their default value.
     */
    public enum CipherKey {
        KEY0(0,"1561a2fae18cb054"),
        KEY1(1,"07fa6c1a971ed723"),
        KEY2(2,"Ag+wG]EKBdIF^6Ao"),
        KEY3(3,"5ecu0iw41u7j7v8s"),
        KEY4(4,"m6dBkoEMVcPnwy7"),
        KEY5(5,"tMUfWQao7HmStAn8"),
        KEY6(6,"");

        public final int index;
        public final byte[] keyBytes;

        CipherKey(int i,String ks){
            index = i;
            keyBytes = new byte[16];
            try {
                byte[] b = ks.getBytes("UTF-8");
                System.arraycopy(b, 0, keyBytes, 0, ks.length());
            }catch(java.io.UnsupportedEncodingException ignored){
            }
        }

        public final byte[] getKeyBytes(){
            // Returns a copy so callers cannot change the shared enum array.
            return keyBytes.clone();
        }
    }

    /** State of the cipher lock; the application sets it to 0 when it starts. */
    public static final class LockState {
        public static int value;
    }

    /**
     * Shared by every helper in this class; each one takes it before creating its Cipher, so
     * native calls from different threads do not interleave.
     */
    public static final CipherLock lock = new CipherLock();

    /**
     * A multiple of 16, so chunk boundaries in decryptFile fall on AES block boundaries.
     */
    private static final int FILE_PADDING_WORK_SIZE = 10240;

}
