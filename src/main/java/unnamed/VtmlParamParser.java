/*
 * Parses tab-separated voice parameter text: from the third line onward, each line gives nine
 * fields in fixed order (speed, pitch, volume, end pause, comma pause, dictionary file name,
 * speaker setting, default speaker, text). A numeric field that fails to parse keeps its default
 * value. A short line stops filling at the first missing field but is still kept. Only the first
 * parsed line is used; without one, item holds all defaults.
 */
package unnamed;

import java.util.ArrayList;

public final class VtmlParamParser {
    /**
     * Left null by the no-argument constructor; the parsing constructor always sets it.
     */
    public VtmlParamItem item = null;

    public static final class VtmlParamItem {
        public int speed = 100;
        public int pitch = 100;
        public int volume = 100;
        public int endPause = 800;
        public int commaPause = 300;
        public String userDicFileName = null;
        public int speakerSetting = 1;
        public int defaultSpeaker = 0;
        public String vtmlTextPtr = null;

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("VtmlParamItem [speed=");
            sb.append(this.speed);
            sb.append(", pitch=");
            sb.append(this.pitch);
            sb.append(", volume=");
            sb.append(this.volume);
            sb.append(", endPause=");
            sb.append(this.endPause);
            sb.append(", commaPause=");
            sb.append(this.commaPause);
            sb.append(", userDicFileName=");
            sb.append(this.userDicFileName);
            sb.append(", speakerSetting=");
            sb.append(this.speakerSetting);
            sb.append(", defaultSpeaker=");
            sb.append(this.defaultSpeaker);
            sb.append(", vtmlTextPtr=");
            return SqlBuilder.appendAll(sb, this.vtmlTextPtr, "]");
        }
    }

    public VtmlParamParser(String str) {
        ArrayList arrayList = new ArrayList();
        // \r\n is tried first so a CRLF counts as one break; trailing empty lines are dropped by
        // split, so "h1\nh2\nx\n" yields three lines and one item.
        String[] lines = str.split("(\r\n|\r|\n)");
        if (lines != null) {
            // the first two lines are skipped
            for (int i = 2; i < lines.length; i++) {
                VtmlParamItem vtmlParamItem = new VtmlParamItem();
                // A line with fewer than nine fields throws when a missing index is read; the
                // catch keeps the fields already set. For example, "120\t90" sets speed and pitch
                // and leaves everything else at its defaults.
                try {
                    // A limit of -1 keeps trailing empty fields, so "1\t2\t\t" gives four fields
                    // instead of two; parseInt rejects an empty field, which falls back to the
                    // default.
                    String[] strArrSplit = lines[i].split("\t", -1);
                    try {
                        vtmlParamItem.speed = Integer.parseInt(strArrSplit[0]);
                    } catch (NumberFormatException unused) {
                        vtmlParamItem.speed = 100;
                    }
                    try {
                        vtmlParamItem.pitch = Integer.parseInt(strArrSplit[1]);
                    } catch (NumberFormatException unused2) {
                        vtmlParamItem.pitch = 100;
                    }
                    try {
                        vtmlParamItem.volume = Integer.parseInt(strArrSplit[2]);
                    } catch (NumberFormatException unused3) {
                        vtmlParamItem.volume = 100;
                    }
                    try {
                        vtmlParamItem.endPause = Integer.parseInt(strArrSplit[3]);
                    } catch (NumberFormatException unused4) {
                        vtmlParamItem.endPause = 800;
                    }
                    try {
                        vtmlParamItem.commaPause = Integer.parseInt(strArrSplit[4]);
                    } catch (NumberFormatException unused5) {
                        vtmlParamItem.commaPause = 300;
                    }
                    // The file name is kept as it appears in the text, with no check.
                    vtmlParamItem.userDicFileName = strArrSplit[5];
                    try {
                        vtmlParamItem.speakerSetting = Integer.parseInt(strArrSplit[6]);
                    } catch (NumberFormatException unused6) {
                        vtmlParamItem.speakerSetting = 1;
                    }
                    try {
                        vtmlParamItem.defaultSpeaker = Integer.parseInt(strArrSplit[7]);
                    } catch (NumberFormatException unused7) {
                        vtmlParamItem.defaultSpeaker = 0;
                    }
                    vtmlParamItem.vtmlTextPtr = strArrSplit[8];
                } catch (IndexOutOfBoundsException unused8) {
                }
                // Every line from the third onward adds an item, even an empty one, which holds
                // only defaults.
                arrayList.add(vtmlParamItem);
            }
        }
        // Items after the first are parsed but discarded.
        if (arrayList.size() > 0) {
            this.item = (VtmlParamItem) arrayList.get(0);
        } else {
            this.item = new VtmlParamItem();
        }
    }

    public VtmlParamParser() {
    }
}
