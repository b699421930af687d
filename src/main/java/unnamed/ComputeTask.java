package unnamed;

import java.util.concurrent.Callable;

/**
 * Saves the reading position (the book's BOOK_READ_TBL row) off the caller's thread: 0 when it
 * was written, 4341763 when the store refused it.
 */
public final class ComputeTask implements Callable<Integer> {
    public final PageCacheUpdater updater;
    public final VolumeRecord volume;

    public ComputeTask(PageCacheUpdater updater, VolumeRecord volume) {
        this.updater = updater;
        this.volume = volume;
    }

    @Override
    public Integer call() {
        BookshelfStore store = updater.store;
        if (store == null || store.updateVolume(volume) == null) {
            return 4341763;
        }
        return 0;
    }
}
