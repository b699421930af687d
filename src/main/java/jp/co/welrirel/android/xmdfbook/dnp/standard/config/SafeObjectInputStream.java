/*
 * Deserializes objects but resolves only four listed class names, rejecting every other class with
 * ClassNotFoundException before it is loaded.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;


/**
 * 許可したクラスのみ復元するObjectInputStream
 */
public class SafeObjectInputStream extends ObjectInputStream {
    private List<String> resoleveList = null;

    /**
     * コンストラクタ
     *
     * @param in
     * @throws IOException
     */
    public SafeObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    /**
     * リスト初期化
     */
    public void initList() {
        // Must be called before reading any object, since resolveClass checks this list; matching
        // is on exact names, so subclasses and array types of these classes are rejected.
        resoleveList = new ArrayList<>();
        //以下のクラスは許可
        resoleveList.add("jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.MarkInfo");
        resoleveList.add("jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.BookmarkInfo");
        resoleveList.add("java.util.Date");
        resoleveList.add("jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.CloseInfo");
    }


    @Override
    public Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String className = desc.getName();
        // The name is checked before super.resolveClass, so a rejected class is never loaded.
        if (!resoleveList.contains(className)) {
            throw new ClassNotFoundException("Unsupported Class: ".concat(className));
        }

        return super.resolveClass(desc);
    }
}
