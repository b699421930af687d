package unnamed;

import jp.co.dalvozo.mecl.ViewerInfo;

/**
 * The parts of an opened MCBook content, in order: each part's directory under the cache (e.g.
 * "0001"), where its audio and video files lie.
 */
public final class LoaderInfo {
    public static final class Entry {
        public String path = null;
    }

    public final Entry[] entries;

    public LoaderInfo(ViewerInfo viewerInfo) {
        int count = viewerInfo.getContentCount();
        entries = new Entry[Math.max(count, 0)];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Entry();
            entries[i].path = viewerInfo.getContentDir(i);
        }
    }
}
