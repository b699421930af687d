/*
 * Plays or stops sounds tied to a koma through the shared media object. setupKomaSound arms a
 * one-shot flag from a nonzero value, and komaSound starts the sound once and clears the flag, so
 * later calls return false until set up again. startKomaSound finds the sound section after the
 * sheet and balloon sections and decodes the repeat mode from its control byte.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.common.BSMedia;

public class BSKomaSnd {
	private BSKoma m_koma;
	private BSMedia m_media = null;
	private boolean m_fStartSnd;

	public BSKomaSnd(BSKoma koma) {
		m_koma = koma;
		m_media = m_koma.m_media;
	}

	/*
	 * サウンドを開始
	 */
	public boolean komaSound(int nToNum, int nLR) {
		if (m_fStartSnd == true) {
			startKomaSound(nToNum, nLR);
			m_fStartSnd = false;
			return true;
		}
		return false;
	}

	public boolean setupKomaSound(int nToNum) {
		// コマSNDイベントなし
		m_fStartSnd = false;

		// 再生データ設定
		if (nToNum != 0) {
			// コマSNDイベントあり
			m_fStartSnd = true;
		}
		return m_fStartSnd;
	}

	/*
	 * サウンド再生 to : イベント番号 lr : サウンドコントロール
	 */
	public boolean startKomaSound(int to, int lr) {
		if (to != 0) {
			// サウンドデータのセクション番号を算出
			int komabin = m_koma.getKomaSheetCount();
			// Sounds are stored after balloons and sheets and numbered from 1, so with 3 balloons,
			// 2 sheets and to = 1 the section is 5.
			int nSoundNum = m_koma.getKomaBlnCnt() + komabin + (to - 1);

			if (m_koma.getSectionKomabin(nSoundNum) == true) {
				boolean fStarted = false;

				// リピート解析
				boolean bInfinitePlay = ((lr & 0x10) != 0) ? true : false;
				// Bit 0x10 asks for endless play, sent as 0xff; otherwise the low nibble plus one
				// is the play count, so 0x02 plays three times.
				int nlen = (lr & 0x0f) + 1;

				// サウンド設定
				if (m_media.setupSound(m_koma.getKomasec(), bInfinitePlay ? 0xff
						: nlen, false)) {
					// 初期化OK ?
					if (m_media.isSoundEnable()) {
						// 再生開始
						m_media.startSound();
						fStarted = true;
					}
				}

				// The loaded section is released whether or not playback started.
				m_koma.setKomasecNull();

				return fStarted;
			}
		} else if ((lr & 0x80) != 0) {
			m_media.stopSound();
		}

		return false;
	}
}
