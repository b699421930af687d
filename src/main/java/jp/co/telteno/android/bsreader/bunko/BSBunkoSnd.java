/*
 * Plays the bunko's background music and sound effects from packed byte buffers. BGM clips come
 * from the buffer passed to setBunkoBgm and SE clips from the bunko binary at a given offset; both
 * use records of a 4-byte size followed by that many bytes. Starting an SE moves the current BGM
 * number into m_nBunkoPlayBgmResumeNo, and resumeBunkoBgm replays that number later.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;

public class BSBunkoSnd {

    private BSMedia m_media = null;        // 音・バイブレーション制御

    private byte[] m_pbBunkoBgm = null;            // BGMデータ
    private int m_nBunkoBgmDataSize;                // BGM 個別データサイズ
    private int m_nBunkoBgmDataOff;                // BGM 個別データオフセット
    private int m_nBunkoSEDataSize;                // SE 個別データサイズ
    private int m_nBunkoSEDataOff;                // SE 個別データオフセット
    /**
     * 0 means no BGM is playing; 255 is never stored here, because setupBunkoPageBgm treats it as
     * a stop request.
     */
    private int m_nBunkoPlayBgmNo;                // 現在受信されている音声・バイブ(0なし,1〜99)
    private int m_nBunkoPlayBgmResumeNo;        // 現在受信されている音声・バイブ(再開用)

    private BSBunko m_bunko = null;


    public BSBunkoSnd(BSBunko bunko) {
        this.m_bunko = bunko;
        m_media = m_bunko.m_media; // 音声・バイブレーション
    }

    /***
     * BGM個別データオフセット計算
     */
    private boolean getBunkoBgmDataOff(int nBgmNo, int nMax) {
        int index = 0;
        int nDataSize = 0;
        boolean bRet = false;
        do {
            try {
                if (m_pbBunkoBgm == null) {
                    break;    // データ異常
                }

                for (int i = 0; i < nMax; i++) {
                    nDataSize = BSLib.getInt(m_pbBunkoBgm, index);
                    index += 4; // BGM サイズ
                    // A negative size or one that runs past the buffer ends the walk with false.
                    if (nDataSize < 0 || nDataSize > m_pbBunkoBgm.length - index) {
                        break;    // データ異常
                    }
                    if (i == nBgmNo) {
                        m_nBunkoBgmDataOff = index;
                        m_nBunkoBgmDataSize = nDataSize;
                        bRet = true;
                        break;
                    }
                    index += nDataSize; // 次
                }
            } catch (Exception e) {
                break;
            }
        } while (false);
        return bRet;
    }

    private boolean getBunkoSEDataOff(int nOff, int nMax, int nSEno) {
        boolean bRet = false;

        int nDataSize = 0;
        int nDataOff = nOff;

        // An offset of 0 means the bunko has no SE section.
        if (nDataOff == 0) {
            return false;                // SE なし
        }
        do {
            try {
                for (int i = 0; i < nMax; i++) {
                    // Unlike the BGM walk, the SE sizes are read in the byte order that isVT
                    // selects.
                    if (m_bunko.isVT()) {
                        nDataSize = BSLib.getInt(
                                m_bunko.getBunkobin(), nDataOff);
                    } else {
                        nDataSize = BSLib.getIntR(
                                m_bunko.getBunkobin(), nDataOff);
                    }

                    nDataOff += 4; // SE サイズ
                    if (nDataSize < 0 || nDataSize > m_bunko.getBunkobin().length - nDataOff) {
                        break;    // データ異常
                    }

                    if (i == nSEno) {
                        m_nBunkoSEDataOff = nDataOff;
                        m_nBunkoSEDataSize = nDataSize;
                        bRet = true;
                        break;
                    }
                    nDataOff += nDataSize; // 次
                }
            } catch (Exception e) {
                break;
            }
        } while (false);
        return bRet;
    }

    public int getBunkoPlayBgmNo() {
        return m_nBunkoPlayBgmNo;
    }

    public void resumeBunkoBgm(int nMax) {
        // Resumes only a stored BGM (neither 0 nor 255), and only while playback is not looping or
        // the player has been released; the stored number is cleared only when the resume is
        // attempted.
        if (m_nBunkoPlayBgmResumeNo != 0 && m_nBunkoPlayBgmResumeNo != 255) {
            if (m_media.getPlayloop() <= 0 || m_media.isReleasePlayer()) {
                // ループ再生中は再開しない
                setupBunkoPageBgm(m_nBunkoPlayBgmResumeNo, nMax);
                m_nBunkoPlayBgmResumeNo = 0;
            }
        }
    }

    public void setBunkoBgm(byte[] pbBgm) {
        m_pbBunkoBgm = pbBgm;
    }

    /**
     * 文庫ページ背景音声設定
     *
     * @param nBgmNo 0,1〜99
     */
    public boolean setupBunkoPageBgm(int nBgmNo, int nMax) {
        boolean bRet = false;
        do {
            if (nBgmNo == 0) {
                break;
            }
            if (nBgmNo != 255) {
                if (nBgmNo != m_nBunkoPlayBgmNo) { // 同じ№設定なら変更しない

                    if (!getBunkoBgmDataOff(nBgmNo - 1, nMax)) {
                        break;    // データ無し
                    }

                    if (m_pbBunkoBgm == null) {
                        break;
                    }
                    byte[] buff = new byte[m_nBunkoBgmDataSize];
                    System.arraycopy(m_pbBunkoBgm, m_nBunkoBgmDataOff,
                            buff, 0, m_nBunkoBgmDataSize);

                    // 255 and false take the positions that setupBunkoSE uses for volume and loop.
                    // The number is recorded after a successful setup even when sound is disabled
                    // and nothing starts.
                    if (m_media.setupSound(buff, 255, false)) {
                        if (m_media.isSoundEnable()) {
                            m_media.startSound();
                        }
                        m_nBunkoPlayBgmNo = nBgmNo;
                        bRet = true;
                    }

                }
            } else {
                m_media.stopSound();
                m_nBunkoPlayBgmNo = 0;
                bRet = false;
            }
        } while (false);
        return bRet;
    }

    /**
     * nData packs bit 7 as the loop flag, bits 4 to 6 as the one-based SE number, and bits 0 to 3
     * as volume minus one; for example, 0xA5 gives loop on, SE 2 and volume 6. A zero nData plays
     * nothing.
     */
    public boolean setupBunkoPageSE(int nOff, int nMax, byte[] extData, int nData) {

        boolean bRet = false;

        int nLoop = 0;
        int nSEno = 0;

        if (nData != 0) {

            nLoop = (nData & 0x80) != 0 ? 1 : 0; // loop flg
            nSEno = (nData & 0x70) >> 4; // SE and VIB
            nData &= 0x0f;
            nData++; // SE音量
            bRet = setupBunkoSE(nOff, nMax, nSEno, nData, (nLoop > 0));
        }
        return bRet;
    }

    /**
     * nNo is one-based; with 0 the walk looks for index -1, finds nothing and returns false.
     */
    public boolean setupBunkoSE(int nOff, int nMax, int nNo, int nVol, boolean bLoop) {

        if (!getBunkoSEDataOff(nOff, nMax, nNo - 1)) {
            return false;
        }
        byte[] buff = new byte[m_nBunkoSEDataSize];
        System.arraycopy(
                m_bunko.getBunkobin(), m_nBunkoSEDataOff, buff, 0, m_nBunkoSEDataSize);

        boolean bRet = false;
        // The playing BGM is moved into the resume slot before the SE plays, even when sound is
        // disabled or setup fails.
        if (m_nBunkoPlayBgmNo != 0) {
            m_nBunkoPlayBgmResumeNo = m_nBunkoPlayBgmNo;
            m_nBunkoPlayBgmNo = 0;
        }
        if (m_media.isSoundEnable()) {
            if (m_media.setupSound(buff, nVol, bLoop)) {
                m_media.startSound();
                bRet = true;
            }
        }
        return bRet;
    }
}
