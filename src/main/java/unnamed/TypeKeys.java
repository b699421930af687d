/*
 * Holds a shared map holder and a check that rejects null arguments before comparing the list's
 * kind with ElementKind.Expected.
 */
package unnamed;

import java.util.Map;

public final class TypeKeys {

    public static final ObjectCache.Holder<Map<String,Integer>> mapKey = new ObjectCache.Holder<Map<String, Integer>>();

    public static final void checkKind(JsonCodec codec, ElementList list) {
        list.getClass();
        codec.getClass();
        Checks.check(list.getKind(), ElementKind.Expected.INSTANCE);
    }
}
