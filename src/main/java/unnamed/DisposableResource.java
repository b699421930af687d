/*
 * Contract for a resource that can be disposed and can be asked whether it already has been.
 */
package unnamed;

public interface DisposableResource {
   void dispose();

   boolean isDisposed();
}
