package unnamed;

/**
 * One entry of a media (SVG link) list the EPUB importer keeps per image; the importer reads
 * nothing of it.
 */
public final class MediaItem {
}
