package jp.co.telteno.android.bsreader.common;

import jp.co.telteno.android.bsreader.terminal.BSTerminalInfo;

public class BSObfuscate implements BSDef {

	private static boolean m_fObfuscate;
	/**
	 * Position of the matching BSTerminalInfo entry, used to fetch the permutation table; it keeps
	 * its old value when a header carries no match.
	 */
	private static int m_nObfuscateTblIndex;

	/**
	 * 難読化されたデータを、元に戻します。
	 * 
	 * @param data
	 * @param offset
	 *            offsetは復号するバイナリデータの開始位置
	 * @param numIsLong
	 *            復号するデータの長さ。0が指定された場合はデータ全体の長さを使用します。
	 * @param fileFormat
	 *            ファイル形式を指定します。
	 */
	public static void fileDecryption(BSFace face, byte[] data, int offset, int numIsLong, int fileFormat) {

		if (m_fObfuscate && data != null) {
			int max_len = 0;
			// Zero selects the whole array length as the loop limit.
			if (numIsLong == 0) {
				max_len = data.length;
			} else {
				max_len = numIsLong;
			}
			switch (fileFormat) {
				case 1:
					// Format 1 starts 8 bytes past offset, e.g. offset 100 decodes from index 108.
					_fileDecryption42(data, 8, offset, max_len);
					break;

				case 2:
					_fileDecryption42(data, 0, offset, max_len);
					break;

				case 3:
					// When this check holds, viewer mode decides: 2 uses size-prefixed chunks, 3
					// uses page blocks (or the scaled-page walk when the version equals 5.0), 4
					// uses the flat run; any other mode leaves data unchanged.
					if (face.checkFileVersionLarge(4, 2)) {
						int writerver = face.getViewerMode();
						if (writerver == 2) {
							_fileDecryptionJ43(data, offset, max_len);
						}
						else if (writerver == 3) {
							if (face.checkFileVersionEqual(
								5,
								0)) {
								_fileDecryptionR50(data, offset, max_len);
							}
							else {
								_fileDecryptionR43(data, offset, max_len);
							}

						}
						else if (writerver == 4) {
							_fileDecryption42(data, 0, offset, max_len);
						}
					}
					else if (face.checkFileVersionEqual(
						4,
						2)) {
						int writerver = face.getViewerMode();
						if (writerver == 3) {
							_fileDecryption42(data, 0, offset, max_len);
						}
					}
					break;

				case 4:
					if (face.checkFileVersionLarge(4, 2)) {
						_fileDecryption42(data, 0, offset, max_len);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * CELSIA 4.2用復号化
	 * 
	 * @param data
	 * @param offset
	 */
	private static void _fileDecryption42(byte[] data, int longIdx, int offset,
			int maxLen) {

		// Decodes indices offset+longIdx up to offset+maxLen-1, but stops after cnt 5119; e.g.
		// longIdx 8 and maxLen 10000 decode 5112 bytes. An exception ends the loop quietly, and
		// bytes already rewritten stay rewritten.
		try {
			for (int cnt = longIdx; cnt < maxLen; cnt++) {
				BSLib.setByte(data, offset + cnt, (byte) byteDecryption(BSLib.getByte(data, offset + cnt)));
				// 1ブロック分(5120バイト)で終了
				if (cnt + 1 == 5120)
					break;
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * j-BLADE4.3用復号化
	 * 
	 * @param data
	 * @param offset
	 * @param maxLen
	 */
	private static void _fileDecryptionJ43(byte[] data, int offset, int maxLen) {

		try {
			int datasize = 0;
			// cnt1 is an absolute index compared against maxLen. Each chunk is a 4-byte size plus
			// data: cnt1 moves 4 past the size, then by the full size, so a 6000-byte chunk at 0
			// decodes 4..5123 and the next size is read at 6004. A zero size ends the walk.
			for (int cnt1 = offset; cnt1 < maxLen; cnt1 += datasize) {
				// データサイズを取得する
				datasize = BSLib.getInt(data, cnt1);
				if (datasize == 0) {
					break;
				}
				cnt1 += 4;
				for (int cnt = 0; cnt < datasize; cnt++) {
					BSLib.setByte(data, cnt1 + cnt, (byte) byteDecryption(BSLib.getByte(data, cnt1 + cnt)));
					if (cnt + 1 == 5120)
						break;
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * R-BLADE4.3用復号化
	 * 
	 * @param data
	 * @param longIdx
	 * @param maxLen
	 * 
	 */
	private static void _fileDecryptionR43(byte[] data, int longIdx, int maxLen) {

		try {
			// オフセットの取得
			int offset = BSLib.getInt(data, BSLib.getInt(data, 0) + 8);
			// ページ数の取得
			int dwPageMax = BSLib.getInt(data, offset);
			offset += 4;
			// Rejects negative counts and counts whose entries would not fit in the rest of the
			// buffer, before the array is allocated.
			if (dwPageMax < 0 || dwPageMax > (data.length - offset) / 4) {
				return;
			}

			int dwPageInfo[] = new int[dwPageMax];
			for (int cnt = 0; cnt < dwPageMax; cnt++) {

				dwPageInfo[cnt] = BSLib.getInt(data, offset);
				offset += 4;

				// ページデータ情報所得
				int nWidth = BSLib.getShort(data, dwPageInfo[cnt] + 8);// nWidth:ページ幅
				int nHeight = BSLib.getShort(data, dwPageInfo[cnt] + 10);// nHeight:ページ高さ
				int nBlockWidth = BSLib.getShort(data, dwPageInfo[cnt] + 12);// nBlockWidth:ブロック幅
				int nBlockHeight = BSLib.getShort(data, dwPageInfo[cnt] + 14);// nBlockHeight:ブロック高さ

				// ブロック画像の横数、縦数を計算
				int dwBlockXNum = (nWidth + nBlockWidth - 1) / nBlockWidth;
				int dwBlockYNum = (nHeight + nBlockHeight - 1) / nBlockHeight;

				// [RefData]データの復号化
				// [RefData] の始まりのアドレス
				int dwRefDataF = getRScrlPlaneBlkimgOffDec(cnt, 0, dwPageInfo,
						data);
				// [RefData] の終わりのアドレス
				int dwRefDataE = 0;
				// Slot 0 of the page's offset list gives where RefData starts and slot 1 where it
				// ends; a zero start leaves the size 0, so the decode loop below is skipped.
				int dwRefDataSize = 0;
				if (dwRefDataF != 0) {
					dwRefDataE = getRScrlPlaneBlkimgOffDec(cnt, 1, dwPageInfo,
							data);
					dwRefDataSize = dwRefDataE - dwRefDataF;
				}
				// [RefData] 復号
				for (int crypCnt = 0; crypCnt < dwRefDataSize; crypCnt++) {
					BSLib.setByte(data, dwRefDataF + crypCnt, (byte) byteDecryption(BSLib.getByte(data, dwRefDataF
							+ crypCnt)));
					if (crypCnt + 1 == 5120)
						break;
				}

				// Block slots start at 1 and each block's end slot is the next block's start, so
				// slots 1..n+1 bound n blocks.
				int longCnt = 1;

				// 全ブロックのデータ復号化
				for (int cnt1 = 0; cnt1 < dwBlockYNum; cnt1++) {

					for (int cnt2 = 0; cnt2 < dwBlockXNum; cnt2++) {
						// データの先頭インデックスを取得
						int dwPlaneF = getRScrlPlaneBlkimgOffDec(cnt, longCnt,
								dwPageInfo, data);
						longCnt++;
						// データの終了インデックスを取得
						int dwPlaneE = getRScrlPlaneBlkimgOffDec(cnt, longCnt,
								dwPageInfo, data);
						int datasize = dwPlaneE - dwPlaneF;

						// データ復号
						for (int crypCnt = 0; crypCnt < datasize; crypCnt++) {
							// とりあえずintにしてから1か0かを判定
							int xB = (data[dwPlaneF + crypCnt] & 0xFF);
							// Same permutation as byteDecryption, done inline: result bit k is set
							// when input bit rblade43[k] is set.
							int i_work = 0;
							int[] rblade43 = BSTerminalInfo.getObfusvateTable(m_nObfuscateTblIndex);
							for (int counts_work = 0; counts_work < 8; counts_work++) {
								if ((xB & (1 << rblade43[counts_work])) != 0) {
									i_work |= (1 << counts_work);
								}
							}
							// ここでbyte に戻す
							data[dwPlaneF + crypCnt] = (byte) i_work;
							if (crypCnt + 1 == 5120)
								break;
						}
					}
					// Pauses after each row of blocks; an interruption lands in the catch and ends
					// decoding.
					Thread.sleep(40); // sleep 40 ms
				}
			}
		}
		catch (Exception e) {
		}

	}

	/**
	 * R-BLADE5.0用復号化
	 * 
	 * @param data
	 * @param offset
	 * @param maxLen
	 */
	private static void _fileDecryptionR50(byte[] data, int offset, int maxLen) {

		// Scalingページ数の取得
		int scalingpages = getScalingPageCount(data);

		// ScalingページのJPEG情報の取得
		int[] scalingjpgNo = new int[scalingpages];
		int[] scalingjpgoff = new int[scalingpages];
		int jpegOffset = 0;
		// Each scaled page is a 4-byte length followed by its data; the data is copied out,
		// decoded by the page-block routine on its own buffer, then copied back to the same place.
		// getScalingPageCount has already checked each length against the buffer.
		for (int cnt = 0; cnt < scalingpages; cnt++) {
			scalingjpgNo[cnt] = BSLib.getInt(data, jpegOffset);
			jpegOffset += 4;
			scalingjpgoff[cnt] = jpegOffset;

			byte[] jpegData = new byte[scalingjpgNo[cnt]];
			System.arraycopy(data, scalingjpgoff[cnt], jpegData, 0, scalingjpgNo[cnt]);

			// jpeg復号
			_fileDecryptionR43(jpegData, scalingjpgoff[cnt], scalingjpgNo[cnt]);

			// jpegデータのコピー
			System.arraycopy(jpegData, 0, data, jpegOffset, scalingjpgNo[cnt]);

			jpegOffset += scalingjpgNo[cnt];
		}

	}

	// [RefData]１バイト分の復号化ファンクション
	private static int byteDecryption(int nNumber) {

		// Builds the result one bit at a time: bit cnt is set when input bit celsia42[cnt] is set.
		// Only the low 8 input bits are tested, so the sign of the byte does not matter.
		int number = 0;
		int dwData = nNumber;
		int[] celsia42 = BSTerminalInfo.getObfusvateTable(m_nObfuscateTblIndex);
		for (int cnt = 0; cnt < 8; cnt++) {
			if (((1 << celsia42[cnt]) & dwData) != 0) {
				number |= (1 << cnt);
			}
		}

		return number;
	}

	/**
	 * 難読化されているか判断します。
	 * 
	 * @param header
	 * @return false 難読化されていない場合
	 */
	public static boolean chkObfuscate(final byte[] header) {

		// Cleared first, so a header without the marker turns decoding off.
		m_fObfuscate = false;
		try {
			// Byte 6 equal to 0xFF marks a scrambled file and byte 7 holds its ID; an ID of 0
			// counts as unscrambled.
			if (BSLib.getByte(header, 6) == 0xFF) {
				int id = BSLib.getByte(header, 7);
				if (id != 0) {
					boolean isMatch = false;
					int count = BSTerminalInfo.getTerminalCount();
					int cnt = 0;
					// Linear search; the first entry with the same ID supplies the table index.
					for (; cnt < count; cnt++) {
						if (BSTerminalInfo.getObfusvateID(cnt) == id) {
							isMatch = true;
							break;
						}
					}

					// 対象でないので難読化されていないと　判断して終了
					if (!isMatch) {
						// An unknown ID is the only path that returns false; no marker, ID 0, a
						// match or a caught exception all return true.
						return false;
					}
					m_fObfuscate = true;
					m_nObfuscateTblIndex = cnt;
				}
			}

		}
		catch (Exception ex) {
		}

		return true;
	}

	public static int getObfuscateTblIndex() {
		return m_nObfuscateTblIndex;
	}

	/**
	 * リニアサイズ、オフセット情報を取得します。
	 * 
	 * @param data
	 *            行ベースで開いたfacebin
	 * @return Object[] リニアサイズ、オフセット
	 */
	public static Object[] getR50fileInfo(byte[] data) {

		// Scalingページ数の取得
		int scalingpages = getScalingPageCount(data);

		// ScalingページのJPEG情報の取得
		int[] scalingjpgNo = new int[scalingpages];
		int[] scalingjpgoff = new int[scalingpages];
		int jpegOffset = 0;
		// Same walk as _fileDecryptionR50 without decoding; lengths 100 and 50 give data offsets 4
		// and 108.
		for (int cnt = 0; cnt < scalingpages; cnt++) {
			scalingjpgNo[cnt] = BSLib.getInt(data, jpegOffset);
			jpegOffset += 4;
			scalingjpgoff[cnt] = jpegOffset;
			jpegOffset += scalingjpgNo[cnt];
		}

		return new Object[] {
				scalingjpgNo,
				scalingjpgoff };
	}

	private static int getRScrlPlaneBlkimgOffDec(int dwpage, int dwIndex,
			int[] dwPageInfo, byte[] data) {

		// Reads slot dwIndex of the int list that starts 18 bytes into the page record; e.g.
		// record at 500 and slot 2 read at 526.
		return BSLib.getInt(data, dwIndex * 4 + 18 + dwPageInfo[dwpage]);

	}

	private static int getScalingPageCount(byte[] data) {
		int pages = 0;
		int size = 0;
		int offset = 0;

		// Scalingの時ページサイズが0番目にJPEGデータになるので そのサイズ 0のところまで飛ぶ
		size = BSLib.getInt(data, offset);
		// Counts length-prefixed records from index 0 until a zero length. A negative length, or
		// one running past the buffer, also ends the count without counting that record.
		while (size != 0) {
			if (size < 0 || size > data.length - offset - 4) {
				break;
			}
			offset += 4;
			offset += size;
			pages++;
			size = BSLib.getInt(data, offset);
		}
		return pages;
	}

}
