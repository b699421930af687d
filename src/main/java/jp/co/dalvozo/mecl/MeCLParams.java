/*
 * Holds two integer settings, direction and ruby, that can be copied from another instance and
 * compared with it to detect a change.
 */
package jp.co.dalvozo.mecl;

public class MeCLParams {

	private int direction;
	private int ruby;

	public MeCLParams() { }

	public MeCLParams(MeCLParams params) {
		set(params);
	}

	public int getDirection() {
		return direction;
	}

	public int getRuby() {
		return ruby;
	}

	/**
	 * True when either setting differs from params; a null params counts as no change.
	 */
	public boolean isReComposition(MeCLParams params) {
		if ( params == null ) {
			return false;
		}
		return direction != params.direction || ruby != params.ruby;
	}

	public void set(MeCLParams params) {
		direction = params.direction;
		ruby = params.ruby;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setRuby(int ruby) {
		this.ruby = ruby;
	}

	@Override
	public String toString() {
		return String.format("direction=%d;ruby=%d", direction, ruby);
	}

}
