/*
 * Completable that hands a CallbackEmitter to a callback-style source, so the source can signal
 * completion or an error to the subscribed observer. The emitter is an atomic reference to a
 * resource. Swapping in DISPOSED marks it as finished, after which a later error goes to the
 * global error hook and a later completion is dropped.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletableFromSource extends BaseWrapper {

   public final ResultCallback3 source;

   public CompletableFromSource(ResultCallback3 source) {
      this.source = source;
   }

   @Override
   public final void subscribeActual(CompletionObserver observer) {
      CallbackEmitter parent = new CallbackEmitter(observer);
      // onSubscribe comes first so the observer can dispose before the source runs.
      observer.onSubscribe(parent);
      try {
         source.onResult(parent);
      } catch (Throwable ex) {
         // Throwables that pass the fatal check become an error signal.
         ErrorUtils.throwIfFatal(ex);
         parent.error(ex);
      }
   }

   public static final class CallbackEmitter extends AtomicReference<DisposableResource> implements CompletionEmitter, DisposableResource {
      public final CompletionObserver downstream;

      public final void complete() {
         DisposableResource d = get();

         DisposableResource disposed = DisposalState.DISPOSED;
         // Only the caller whose getAndSet swaps out a non-DISPOSED value signals, so complete and
         // error together reach the observer at most once. The held resource is disposed even if
         // onComplete throws.
         if (d != disposed && (d = getAndSet(disposed)) != disposed) {
            try {
               downstream.onComplete();
            } finally {
               if (d != null) {d.dispose();}
            }
         }
      }

      public final void error(Throwable t) {
         DisposableResource d = get();
         DisposableResource disposed = DisposalState.DISPOSED;
         if (d == disposed || (d = getAndSet(disposed)) == disposed) {
            ErrorHooks.onError(t);
         } else {
            try {
               downstream.onError(t);
            } finally {
               if (d != null) {d.dispose();}
            }
         }
      }

      @Override
      public final void dispose() {
         DisposalState.dispose(this);
      }

      @Override
      public final boolean isDisposed() {
         return DisposalState.isDisposed(get());
      }

      @Override
      public final String toString() {
         return CallbackEmitter.class.getSimpleName() + "{" + super.toString() + "}";
      }

      public CallbackEmitter(CompletionObserver downstream) {
         this.downstream = downstream;
      }
   }
}
