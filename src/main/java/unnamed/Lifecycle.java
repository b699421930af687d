/*
 * Contract for objects that can be started, stopped and asked whether they are active.
 */
package unnamed;

public interface Lifecycle {

    void start();

    void stop();

    boolean isActive();
}
