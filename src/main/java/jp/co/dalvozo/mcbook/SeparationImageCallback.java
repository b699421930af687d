/*
 * Holds the MainActivity as a SeparationImageView.OnFinishListener; its body adds nothing beyond
 * the constructor.
 */
package jp.co.dalvozo.mcbook;

import jp.co.dalvozo.mcbook.sheet.SeparationImageView;

public final class SeparationImageCallback implements SeparationImageView.OnFinishListener {

	public final MainActivity activity;

	public SeparationImageCallback(MainActivity that) {
		this.activity = that;
	}

}
