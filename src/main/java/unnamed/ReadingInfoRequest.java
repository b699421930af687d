package unnamed;

/**
 * The sync request for the reading information of the bookshelf's books.
 */
public final class ReadingInfoRequest extends SyncRequest {
}
