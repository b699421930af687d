/*
 * Wraps a possibly null value: null yields the shared ObservableEmpty instance; otherwise it
 * returns a GeneratedSequence built from a ConstantValue of the value and the mapper.
 */
package unnamed;

public class ObservableUtils extends BridgeFileUtils {

    /**
     * 初期値がnullの場合は空のインスタンスを返す
     */
    public static <T> ObservableSource<T> mapNullable(T nullable, ValueMapper<? super T, ? extends T> flatMapper) {
        if (nullable == null) {
            return ObservableEmpty.INSTANCE;
        } else {
            return new GeneratedSequence<>(new ConstantValue(nullable), flatMapper);
        }
    }

}
