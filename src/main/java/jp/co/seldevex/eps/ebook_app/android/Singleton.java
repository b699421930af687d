package jp.co.seldevex.eps.ebook_app.android;

/**
 * シングルトンクラスを表します.<br>
 * 各シングルトンクラスの委譲を行います.
 */
public final class Singleton {

    /**
     * コンストラクタ.
     */
    private Singleton() {

    }

    /** このクラスのインスタンス. */
    public static final Singleton INSTANCE = new Singleton();

    // 本棚状態のインスタンス
    public static final BookShelfState bookShelfState = new BookShelfState();

}
