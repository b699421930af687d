package unnamed;

/** An image of a continuation-list book: its size code ("324" is the thumbnail) and URL. */
public final class BookImage {
	public String imageSize = "";
	public String imagePath = "";
}
