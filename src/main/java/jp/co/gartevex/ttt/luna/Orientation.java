/*
 * Keeps the screen orientation choice as ROTATE_LANDSCAPE, ROTATE_PORTRAIT or ROTATE_NONE. The
 * choice is stored under separate keys for regular and comic reading, and the last value read or
 * written is mirrored in one static field shared by all callers. The one-argument getters refresh
 * that field: the getOrientationSetting forms read the private "LunaViewer_Pref" file, while the
 * getDefault forms read the default shared preferences. The delete methods remove keys only from
 * the default preferences. setOrientationSetting also applies the choice to the activity.
 */
package jp.co.gartevex.ttt.luna;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class Orientation
	{
	public final static int ROTATE_LANDSCAPE = 0;
	public final static int ROTATE_PORTRAIT = 1;
	public final static int ROTATE_NONE = -1;

	private static final String PREF_KEY_NAME = "vj_ORIENTATION";
	private static final String PREF_KEY_NAME_v2 = "vj_ORIENTATION_v2";
	private static final String PREF_KEY_NAME_COMIC_v2 = "vj_ORIENTATION_COMIC_v2";

	/**
	 * Holds the last direction read or set. startOrientation puts ROTATE_NONE here, and both
	 * setters fall back to this value when they are asked for ROTATE_NONE.
	 */
	static private int		currentRorateDirection = ROTATE_PORTRAIT;


	public static void deleteOldPreferencesKey( Context context )
		{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.remove( PREF_KEY_NAME_v2 );
	    editor.commit();
		}

	public static void deleteOldPreferencesKeyForComic( Context context )
		{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.remove( PREF_KEY_NAME_COMIC_v2 );
	    editor.commit();
		}

	public static void deleteOldVersionKey( Context context )
		{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.remove( PREF_KEY_NAME );
	    editor.commit();
		}

	static public int getCurrentRotateDirection()
		{
		return currentRorateDirection;
		}

	/**
	 * Derives the direction from the live configuration rather than from preferences. Any
	 * orientation value other than landscape or portrait maps to ROTATE_PORTRAIT.
	 */
	static public int getCurrentRotateDirectionForComic( Activity activity )
		{
		switch ( activity.getResources().getConfiguration().orientation )
			{
			case Configuration.ORIENTATION_LANDSCAPE:
				return ROTATE_LANDSCAPE;
			case Configuration.ORIENTATION_PORTRAIT:
				return ROTATE_PORTRAIT;
			}
		return ROTATE_PORTRAIT;
		}

	static public int getDefaultOrientationSetting( Context context )
		{
		currentRorateDirection = PreferenceManager.getDefaultSharedPreferences( context ).getInt( PREF_KEY_NAME_v2, ROTATE_PORTRAIT );
		return currentRorateDirection;
		}

	static public int getDefaultOrientationSettingForComic( Context context )
		{
		currentRorateDirection = PreferenceManager.getDefaultSharedPreferences( context ).getInt( PREF_KEY_NAME_COMIC_v2, ROTATE_PORTRAIT );
		return currentRorateDirection;
		}

	static public int getOrientationSetting( Context context )
		{
		currentRorateDirection = context.getSharedPreferences( "LunaViewer_Pref", Context.MODE_PRIVATE ).getInt( PREF_KEY_NAME_v2, ROTATE_PORTRAIT );
		return currentRorateDirection;
		}

	static public int getOrientationSettingForComic( Context context )
		{
		currentRorateDirection = context.getSharedPreferences( "LunaViewer_Pref", Context.MODE_PRIVATE ).getInt( PREF_KEY_NAME_COMIC_v2, ROTATE_PORTRAIT );
		return currentRorateDirection;
		}

	/**
	 * Unlike the one-argument forms, these overloads leave the cached direction unchanged and
	 * return the caller's default when the key is absent.
	 */
	static public int getOrientationSetting( Context context, int default_direction )
		{
		return context.getSharedPreferences( "LunaViewer_Pref", Context.MODE_PRIVATE ).getInt( PREF_KEY_NAME_v2, default_direction );
		}

	static public int getOrientationSettingForComic( Context context, int default_direction )
		{
		return context.getSharedPreferences( "LunaViewer_Pref", Context.MODE_PRIVATE ).getInt( PREF_KEY_NAME_COMIC_v2, default_direction );
		}

	static public void setOrientationSetting( Activity activity, final int direction )
		{
	    SharedPreferences.Editor editor = activity.getSharedPreferences( "LunaViewer_Pref", Context.MODE_PRIVATE ).edit();
	    // ROTATE_NONE keeps the cached direction. If that is itself ROTATE_NONE, as right after
	    // startOrientation, -1 is stored and the switch below requests portrait.
	    final int newDirection = direction == ROTATE_NONE ? currentRorateDirection : direction;
	    editor.putInt( PREF_KEY_NAME_v2, newDirection );
		editor.commit();
		currentRorateDirection = newDirection;
		// Only ROTATE_LANDSCAPE requests landscape; portrait and any other stored value request
		// portrait.
		switch ( newDirection )
			{
			case ROTATE_LANDSCAPE:
				activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
				break;
			default:
				activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				break;
			}
		}

	static public void setOrientationSettingForComic( Activity activity, final int direction )
		{
	    SharedPreferences.Editor editor = activity.getSharedPreferences( "LunaViewer_Pref", Context.MODE_PRIVATE ).edit();
	    final int newDirection = direction == ROTATE_NONE ? currentRorateDirection : direction;
	    editor.putInt( PREF_KEY_NAME_COMIC_v2, newDirection );
		editor.commit();
		// The comic setter stops after caching and requests no orientation from the activity.
		currentRorateDirection = newDirection;
		}

	static public void setRorateDirection( int direction )
		{
		currentRorateDirection = direction;
		}


	/**
	 * Reports whether the system auto-rotate setting is on. A missing setting counts as off.
	 */
	public boolean rotationSetting( Activity activity )
		{
		try
			{
			if ( android.provider.Settings.System.getInt( activity.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION ) == 1 )
				return true;
			}
		catch ( Settings.SettingNotFoundException e )
			{
			}

		return false;
		}


	/**
	 * Releases the orientation request so the system decides, and marks the cached direction as
	 * ROTATE_NONE.
	 */
	public void startOrientation( Activity activity )
		{
		activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
		currentRorateDirection = ROTATE_NONE;
		}

	}
