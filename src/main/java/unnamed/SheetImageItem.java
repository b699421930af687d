package unnamed;

import jp.co.dalvozo.mecl.SheetDrawUtils;
import jp.co.dalvozo.mecl.SheetImgInfo;

/**
 * One image of a sheet as the zoom view and the page buttons see it: either an image of the
 * book (its SheetImgInfo, with the page of a multi-page group now shown) or plain image data
 * with a name and caption (footnote and popup images).
 */
public final class SheetImageItem {
	public final SheetImgInfo imgInfo;
	public final byte[] imageBytes;
	public final String name;
	public final String caption;
	/** Pages of the image: the group's image count for a transition group, else 1. */
	public final int count;
	/** The page now shown. */
	public int index = 0;

	public SheetImageItem(SheetImgInfo imgInfo) {
		this.imgInfo = imgInfo;
		this.imageBytes = null;
		this.name = null;
		this.caption = null;
		this.count = Math.max(1, imgInfo.getTransitionNum());
	}

	public SheetImageItem(byte[] imageBytes, String name, String caption) {
		this.imgInfo = null;
		this.imageBytes = imageBytes;
		this.name = name;
		this.caption = caption;
		this.count = 1;
	}

	/** The data of the page now shown: through the callback for a book image, else the own data. */
	public byte[] getBytes(SheetDrawUtils.SheetDrawCallback callback) {
		if (imgInfo == null) {
			return imageBytes;
		}
		return callback != null ? callback.getImageByteArray(imgInfo, index) : null;
	}
}
