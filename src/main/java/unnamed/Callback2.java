/*
 * Callback interface that receives a single SessionEvent through onResult.
 */
package unnamed;

public interface Callback2 {
    void onResult(SessionEvent result);
}
