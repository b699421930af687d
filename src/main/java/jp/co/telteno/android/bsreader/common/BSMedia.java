/*
 * Plays one sound clip from an in-memory byte array through a single MediaPlayer and drives the
 * device vibrator, with volume, vibration and backlight switches read from shared preferences into
 * static fields. setupSound reads the data's leading bytes to pick a mode, writes the bytes to a
 * private app file and prepares a fresh player on it. startSound then starts playback, and the
 * completion listener replays from the start until the requested loop count runs out. pauseSound,
 * stopSound and closeSound act only when the mode is one of the three playable ones, and player
 * errors lead to closeSound, which releases the player.
 */
package jp.co.telteno.android.bsreader.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.io.OutputStream;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.setting.BSSetting;

public class BSMedia {

	private static final String MEDIAFILE_DIR = "/files/";
	private static final String MEDIAFILE_BASE = "/data/data/";

	private static final int MEDIAMODE_WAV = 1;
	private static final int MEDIAMODE_AAC = 3;
	private static final int MEDIAMODE_MP3 = 4;
	
	private static final int WAVEBIN_HEAD = 0x46464952;
	private static final int SMAFBIN_HEAD = 0x444D4D4D;
	private static final int MIDIBIN_HEAD = 0x6468544D;
	private static final int MP3ID3v2BIN_HEAD = 0x334449;
	private static final int MP3ID3v1BIN_HEAD = 0x474154;
	
	private static int m_nSoundVolume;
	private static boolean m_fDisenableBacklight;
	private static boolean m_fDisenableVibration;
	
	/**
	 * Volume percentages indexed by the stored sound preference value; index 0 is muted, which
	 * isSoundEnable and setSoundVolume treat as off.
	 */
	private static final int[] SNDVOL_TBL = {0, 20, 50, 100};
	
	private Activity m_parent = null;

	private AbstractBSCanvas m_canvas;
	
	public BSMedia(AbstractBSCanvas canvas) {
		m_canvas = canvas;
		m_parent = (Activity)canvas.getContext();
	}
	
	private MediaPlayer m_player = null;
	private boolean m_fReleasePlayer = true;
	private int m_nPlayloop;				// remaining play count, 255 = endless
	
	private int m_nPlayermode;
	private Vibrator m_vibrator = null;
	
	/**
	 * Binds the listener to whatever m_player holds now, so it must run after the player is
	 * created; setupSound calls it once for each new player.
	 */
	private void CompletionListener() {
		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {
				// A count of 255 is never decremented, so the clip repeats until stopped; a count
				// of 3 plays three times, with completions leaving 2, then 1, then 0, which closes
				// the player.
				if(m_nPlayloop != 255) {
					m_nPlayloop--;
				}
				try {
					// stopSound sets m_fReleasePlayer to true, so a completion that arrives after
					// a stop does not restart playback.
					if(m_nPlayloop > 0 && m_fReleasePlayer == false) {
						m_player.seekTo(0);
						Thread.sleep(20);
						startSound();
					}
					else {
						closeSound();
					}
				}
				catch (InterruptedException e) {
					// An interrupt during the short pause closes the player instead of restarting
					// it.
					closeSound();
				}
			}
		});
	}

	private void closeSound() {
		// The loop count and release flag are cleared first, so getPlayloop reads 0 even when no
		// player exists; the flag turns true only when a player is actually torn down.
		m_nPlayloop = 0;
		m_fReleasePlayer = false;
		if (m_nPlayermode == MEDIAMODE_WAV || m_nPlayermode == MEDIAMODE_AAC
				|| m_nPlayermode == MEDIAMODE_MP3) {
			if(m_player != null) {
				m_fReleasePlayer = true;
				try {
					m_player.stop();
					m_player.reset();
					m_player.release();
					m_player = null;
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Static, so the values apply to every instance; it must run before playback because
	 * m_nSoundVolume is used as an index into SNDVOL_TBL. The sound default is the third entry of
	 * the settings list.
	 */
	public static void reflectSetting(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String[] soundSettingValues = BSSetting.getSoundSettingValues(ctx.getResources());
		String item = prefs.getString("sound_setting", soundSettingValues[2]);
		m_nSoundVolume = BSSetting.getValueOfList(item, soundSettingValues);

		// The preferences hold enabled flags, defaulting to true, and they are stored here
		// inverted as disable flags.
		m_fDisenableVibration = !prefs.getBoolean("vibration_setting", true);

		m_fDisenableBacklight = !prefs.getBoolean("backlight_setting", true);
	}
	
	public int getPlayloop() {
		return m_nPlayloop;
	}

	public boolean isBacklightEnable() {
		return !m_fDisenableBacklight;
	}
	
	public boolean isPlayerNull() {
		return m_fReleasePlayer;
	}
	
	public boolean isReleasePlayer() {
		return m_fReleasePlayer;
	}
	
	public boolean isSoundEnable() {
		return m_nSoundVolume != 0;
	}

	public boolean isVibrationEnable() {
		return !m_fDisenableVibration;
	}
	
	public void pauseSound() {
		if (m_nPlayermode == MEDIAMODE_WAV || m_nPlayermode == MEDIAMODE_AAC
				|| m_nPlayermode == MEDIAMODE_MP3) {
			if (m_player != null) {
				try {
					// On success the player stays allocated so startSound can resume it; a failure
					// releases it.
					m_player.pause();
					return;
				} catch (Exception e) {
					closeSound();
				}
			}
		}
	}

	public void setSoundVolume() {
		// Nothing is set when the table entry is 0; otherwise, for example, index 2 gives 50,
		// which becomes 0.5 for both channels.
		if(SNDVOL_TBL[m_nSoundVolume] != 0 ) {
			if (m_nPlayermode == MEDIAMODE_WAV || m_nPlayermode == MEDIAMODE_AAC
						 || m_nPlayermode == MEDIAMODE_MP3) {
				if(m_player != null) {
					float vol = SNDVOL_TBL[m_nSoundVolume];
					vol /= 100.0;
					try {
						m_player.setVolume(vol, vol);
					} catch(Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Returns true only once a player is prepared on the written file and the loop count is
	 * stored; it does not start playback. Any current sound is stopped first, so a zero loop count
	 * or null data leaves playback stopped.
	 */
	public boolean setupSound(byte[] music, int nPlayloop, boolean fWaveMode) {
		stopSound();
		if(nPlayloop == 0 || music == null)
			return false;
		
		m_nPlayermode = 0;
		String baseFileName = "audio.mp4";
		// detect the format from the data header
		if(fWaveMode) {
			// The wave flag forces wave mode without reading the header, and the file keeps the
			// default name.
			m_nPlayermode = MEDIAMODE_WAV;
		}
		else {
			if(music.length < 4) {
				return false;
			}
			
			int head = BSLib.getInt(music, 0);
			if (head == WAVEBIN_HEAD) {
				m_nPlayermode = MEDIAMODE_WAV;
				baseFileName = "audio.wav";
			}
			else if (head == MIDIBIN_HEAD) {
				// MIDI data shares the AAC mode and differs only in its file name.
				m_nPlayermode = MEDIAMODE_AAC;
				baseFileName = "audio.mid";
			}
			else if (head == SMAFBIN_HEAD) {
				// SMAF is not supported
				return false;
			} else {
				// Data that matches none of the first headers must hold at least 128 bytes for the
				// trailer check, even when the leading bytes would match ID3v2.
				if(music.length < 128) {
					return false;
				}
				
				// an ID3v1 tag sits in the last 128 bytes
				int nTemp = BSLib.getInt24(music, music.length - 128);
				// Only the low three bytes of the header word are compared with the ID3v2 marker.
				if((head & 0xFFFFFF) == MP3ID3v2BIN_HEAD) {
					m_nPlayermode = MEDIAMODE_MP3;
					baseFileName = "audio.mp3";
				}
				else if (nTemp == MP3ID3v1BIN_HEAD) {
					m_nPlayermode = MEDIAMODE_MP3;
					baseFileName = "audio.mp3";
				}
				else {
					m_nPlayermode = MEDIAMODE_AAC;	// anything else is treated as AAC
				}
			}
		}
		
		if(m_nPlayermode == MEDIAMODE_WAV 
			|| m_nPlayermode == MEDIAMODE_AAC 
			|| m_nPlayermode == MEDIAMODE_MP3) {
			String fileName = baseFileName;
			OutputStream out = null;
			try {
				// Each call overwrites the same-named private file; the path built below from the
				// package name must point to where openFileOutput writes.
				out = m_parent.openFileOutput(fileName, Context.MODE_PRIVATE);
				out.write(music, 0, music.length);
				out.close();
				try {
					String packname = m_parent.getPackageName();
					if(m_player == null) {
						m_player = new MediaPlayer();
					} else {
						// The earlier player is released before a new one replaces it.
						closeSound();
						m_player = new MediaPlayer();
					}
					
					String settingFile = MEDIAFILE_BASE + packname + MEDIAFILE_DIR + fileName;
					m_player.setDataSource( settingFile );
					m_player.prepare();
					
					CompletionListener();
					m_nPlayloop = nPlayloop;
					
					return true;
				} catch (Exception e) {
					closeSound();
				}
			} catch (Exception e) {
					if (out != null) {
						try {
							out.close();
						} catch (Exception ex) {}
					}
					closeSound();
			} 
		}
		return false;
	}
	
	public void startSound() {
		// Nothing plays while the canvas is suspended, and this also stops replays that the
		// completion listener requests.
		if(m_canvas.isSuspending())
			return;
		if (m_nPlayermode == MEDIAMODE_WAV || m_nPlayermode == MEDIAMODE_AAC
				|| m_nPlayermode == MEDIAMODE_MP3) {
			if(m_player != null) {
				setSoundVolume();
				// Clearing the flag lets the completion listener loop again.
				m_fReleasePlayer = false;
				try {
					m_player.start();
				}catch(Exception ex) {
					closeSound();
				}
			}
		}
	}

	public void startVibration(int duration) {
		if(m_canvas.isSuspending())
			return;
		// The vibrator is kept so that stopVibration can cancel it.
		m_vibrator = (Vibrator) m_parent.getSystemService(Context.VIBRATOR_SERVICE);
		m_vibrator.vibrate(duration);
	}

	public void stopSound() {
		if (m_nPlayermode == MEDIAMODE_WAV || m_nPlayermode == MEDIAMODE_AAC
			|| m_nPlayermode == MEDIAMODE_MP3) {
			if(m_player != null) {
				// A playing player is stopped and reset but not released, so m_player stays set
				// until a later closeSound; an idle or missing player goes straight through
				// closeSound.
				if(m_player.isPlaying()) {
					m_fReleasePlayer = true;
					try {
						m_player.stop();
						m_player.reset();
					} catch (Exception e) {
							closeSound();
					}
				} else {
					closeSound();
				}
			} else {
				closeSound();
			}
		}
	}

	public void stopVibration() {
		if(m_vibrator != null)
			m_vibrator.cancel();
	}
}
