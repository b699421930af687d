package unnamed;

import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;

/**
 * A page meta together with the frame it was laid out in and the reduction it was rendered at.
 */
public final class PageMetaEx {
    public DifPageMeta meta = null;
    public final Size frameSize = new Size();
    public int foneCount = 1;

    public void update(DifPageMeta meta, Size frameSize, int foneCount) {
        this.meta = meta;
        this.frameSize.width = frameSize.width;
        this.frameSize.height = frameSize.height;
        this.foneCount = foneCount;
    }
}
