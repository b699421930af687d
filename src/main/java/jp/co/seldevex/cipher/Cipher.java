/*
 * Wraps a natively loaded library that provides AES, SHA-256, key-slot selection and an
 * initialize/authenticate handshake. Callers fill a CipherRequest and pass it to transform.
 * transform adds block padding when encrypting, calls the native Aes and removes the padding count
 * when decrypting. It returns a CipherResult that holds a status and the output bytes.
 * verifyLibrary performs the Initialize then Authenticate handshake, and helpers call it before
 * using the other native methods.
 */
package jp.co.seldevex.cipher;

public class Cipher {
    // 共通クラスのロード処理
    static {
        try{
            // A failed load is swallowed here, so the first call to any native method then throws
            // UnsatisfiedLinkError instead of failing at class initialization.
            System.loadLibrary("Common");
        }
        catch(UnsatisfiedLinkError ignored){
        }
        catch(SecurityException ignored){
        }
    }

    /**
     * Mutable input for transform. data must hold at least length bytes, and the setters store
     * copies so that later changes to the caller's arrays do not reach the request.
     */
    public static final class CipherRequest {
        public int mode;
        public byte[] data;
        public int length;
        public boolean padding;
        public byte[] iv;
        public byte[] chain;

        public final void setData(byte[] src) {
            data = (src == null) ? null : src.clone();
        }

        public final void setIv(byte[] src) {
            iv = (src == null) ? null : src.clone();
        }

        public final void setChain(byte[] src) {
            chain = src.clone();
        }
    }

    /**
     * status is negative when the native call or padding removal failed; otherwise it is the
     * usable output length, which can be shorter than bytes.
     */
    public static final class CipherResult {
        public final int status;
        public final byte[] bytes;

        public CipherResult(int l, byte[] b) {
            status = l;
            bytes = b.clone();
        }

        public final byte[] getBytes() {
            return bytes == null ? null : bytes.clone();
        }
    }

    /**
     * Works on copies of the request arrays. On encryption with padding the input is extended
     * before Aes; on decryption with padding the last output byte is read as the pad count.
     */
    public final CipherResult transform(CipherRequest request) {
        int l;
        int paddingLength = 0;
        boolean padding = false;
        byte[] p = null;
        byte[] data;

        int mode = request.mode;
        data = (request.data == null) ? null : request.data.clone();
        l = request.length;
        if (mode == Cipher.ENCRYPTION && request.padding) {
            padding = true;
            // Padding always adds between 1 and 16 bytes, each holding the count: a length of 20
            // gets 12 bytes of value 12 (total 32), and a length of 32 gets a full extra block of
            // 16 (total 48).
            paddingLength = 16 - (l % 16);
            l += paddingLength;
            p = new byte[l];
            System.arraycopy(data, 0, p, 0, l - paddingLength);
            for (int i = l - paddingLength; i < l; ++i) {
                p[i] = Integer.valueOf(paddingLength & 0xff).byteValue();
            }
        }

        byte[] iv = (request.iv == null) ? null : request.iv.clone();
        byte[] chain = (request.chain == null) ? null : request.chain.clone();

        byte[] result;
        if (padding) {
            result = new byte[l];
            // Aes writes into result and returns the number of bytes produced, or a negative error
            // code.
            l = Aes(mode, iv, iv.length, chain, chain.length, p, l, result, 0);
        } else {
            result = new byte[l];
            l = Aes(mode, iv, iv.length, chain, chain.length, data, l, result, 0);
        }

        if (l < 0) {
            return new CipherResult(l, new byte[]{});
        } else if (mode == Cipher.DECRYPTION && request.padding && l > 0) {
            // A pad byte above 127 is negative as a Java byte and is returned as the status with
            // empty bytes.
            byte padRemoveLength = result[l - 1];
            if (padRemoveLength < 0) {
                return new CipherResult(padRemoveLength, new byte[]{});
            } else {
                // Example: 32 decrypted bytes ending in 12 give status 20, but bytes keeps all 32,
                // so callers must trim using the status or the trailing byte.
                return new CipherResult(l - padRemoveLength, result);
            }
        }
        return new CipherResult(l, result);
    }

    /**
     * Returns 0 on success, 0x01A10101 if Initialize fails, and 0x01A10102 if Authenticate rejects
     * the response. The response is built from the first 16 bytes of the random value XORed with
     * challenge.
     */
    public final int verifyLibrary() {

        // authentication key, combined with the random value from Initialize
        byte[] challenge = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        byte[] temp1 = new byte[17];
        byte[] temp2 = new byte[17];

        int result = Initialize(temp1);
        if(result==0) {
            for (int i = 0; i < 16; ++i) {
                temp2[i] = Integer.valueOf((challenge[i]) ^ (temp1[i])).byteValue();
            }
        }else{
            return 0x01A10101;
        }

        result = Authenticate(temp2);
        if(result==0){
            return 0;
        }else{
            return 0x01A10102;
        }
    }

    public native int SHA256(byte[] src,int length,byte[] sha256,int offset);
    public native int Initialize(byte[] random);
    public native int Authenticate(byte[] key);
    public native int DesignateKey(int index);
    public native int Aes(int mode, byte[] iv, int ivl, byte[] key, int kl, byte[] src, int length, byte[] dst,int ofs);

    /**
     * Mode values passed straight to the native Aes and compared in transform.
     */
    public static final int ENCRYPTION = 1;
    public static final int DECRYPTION = 0;

}
