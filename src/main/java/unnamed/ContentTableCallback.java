package unnamed;

/**
 * Resolves the media files a sheet names into paths of the opened book (implemented by the MCBook
 * screen), and carries the images of a popup (Payload).
 */
public interface ContentTableCallback {
	/** Where the audio file of that name is unpacked. */
	String audioPath(String fname);

	/** The audio file to play for that name, as the sound table gives it. */
	String audioPathFromTable(String fname);

	/** The video file to play for that name, as the video table gives it. */
	String videoPathFromTable(String fname);

	/** The images of a popup with their name and caption. */
	final class Payload {
		public byte[][] images;
		public String name;
		public String caption;
	}
}
