/*
 * Lets one tryAcquire succeed while the value stays set. The first call that atomically swaps the
 * empty value to BookUtil.CLAIMED returns true, later calls return false, and the token is
 * ignored.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

// ---------------------------------------------------------------------------
// OnceGate : 値が未設定の場合のみ設定して成功を返すHolderです。
// ---------------------------------------------------------------------------
public final class OnceGate extends Holder<Token<?>> {

    public final AtomicReference<Object> value = new AtomicReference<>(null);

    @Override
    public final boolean tryAcquire(Token token) {
        if(!value.compareAndSet(null, BookUtil.CLAIMED)){
            return false;
        }else{
            return true;
        }
    }
}
