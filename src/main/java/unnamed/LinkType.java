package unnamed;

/**
 * How the reader reached the store page: by turning past the last page, or by a jump from a
 * thumbnail or the table of contents.
 */
public enum LinkType {
    PAGE_TRANSITION,
    THUMBNAIL_JUMP
}
