/*
 * Parses tab-separated voice settings text into VoiceSettings records and keeps only the first
 * one, or null when there is none. Each field gets its default set just before its own parse, so a
 * column that is malformed or missing leaves that field at its default while earlier columns keep
 * their parsed values.
 */
package unnamed;

import java.util.ArrayList;

public final class VoiceSettingsParser {
    public VoiceSettings settings = null;

    public static final class VoiceSettings {
        public int endPause = 1000;
        public float speed = 1.0f;
        public float pitch = 1.0f;
        public float volume = 1.0f;
        public String userDicFileName = null;
        public int speakerSetting = 1;
        public int defaultSpeaker = 0;
        public String ttsTextPtr = null;

        /**
         * Lists every field, and SqlBuilder.appendAll adds the last value and the closing brace.
         */
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("{ speed=");
            sb.append(this.speed);
            sb.append(", pitch=");
            sb.append(this.pitch);
            sb.append(", volume=");
            sb.append(this.volume);
            sb.append(", endPause=");
            sb.append(this.endPause);
            sb.append(", userDicFileName=");
            sb.append(this.userDicFileName);
            sb.append(", speakerSetting=");
            sb.append(this.speakerSetting);
            sb.append(", defaultSpeaker=");
            sb.append(this.defaultSpeaker);
            sb.append(", ttsTextPtr=");
            return SqlBuilder.appendAll(sb, this.ttsTextPtr, " }");
        }
    }

    public VoiceSettingsParser(String text) {
        ArrayList arrayList = new ArrayList();
        // Splits on CRLF, CR or LF, so mixed line endings still give one entry per line. Trailing
        // empty lines are dropped by split, so a final newline does not add a record.
        String[] lines = text.split("(\r\n|\r|\n)");
        if (lines != null) {
            // The first two lines are skipped; each further line holds tab-separated values
            for (int i = 2; i < lines.length; i++) {
                // The -1 limit keeps trailing empty columns, so a line ending in tabs still yields
                // those empty strings.
                String[] columns = lines[i].split("\t", -1);
                VoiceSettings voiceSettings = new VoiceSettings();
                // A line with fewer than eight columns throws ArrayIndexOutOfBoundsException at
                // the first missing index, which is caught below, and the record is still added.
                // For example, the line "1.5", tab, "x" gives speed 1.5, pitch 1.0 because "x"
                // fails to parse, and defaults from volume onward.
                try {
                    String speedText = columns[0];
                    voiceSettings.speed = 1.0f;
                    try {
                        voiceSettings.speed = Float.parseFloat(speedText);
                    } catch (NumberFormatException ignored) {
                    }
                    String pitchText = columns[1];
                    voiceSettings.pitch = 1.0f;
                    try {
                        voiceSettings.pitch = Float.parseFloat(pitchText);
                    } catch (NumberFormatException ignored) {
                    }
                    String volumeText = columns[2];
                    voiceSettings.volume = 1.0f;
                    try {
                        voiceSettings.volume = Float.parseFloat(volumeText);
                    } catch (NumberFormatException ignored) {
                    }
                    String endPauseText = columns[3];
                    voiceSettings.endPause = 1000;
                    try {
                        voiceSettings.endPause = Integer.parseInt(endPauseText);
                    } catch (NumberFormatException ignored) {
                    }
                    voiceSettings.userDicFileName = columns[4];
                    String speakerSettingText = columns[5];
                    voiceSettings.speakerSetting = 1;
                    try {
                        voiceSettings.speakerSetting = Integer.parseInt(speakerSettingText);
                    } catch (NumberFormatException ignored) {
                    }
                    String defaultSpeakerText = columns[6];
                    voiceSettings.defaultSpeaker = 0;
                    try {
                        voiceSettings.defaultSpeaker = Integer.parseInt(defaultSpeakerText);
                    } catch (NumberFormatException ignored) {
                    }
                    voiceSettings.ttsTextPtr = columns[7];
                } catch (IndexOutOfBoundsException ignored) {
                }
                arrayList.add(voiceSettings);
            }
        }
        // Only the first data line, which is the third line of the text, is kept. settings stays
        // null when the text has two lines or fewer.
        if (arrayList.size() > 0) {
            this.settings = (VoiceSettings) arrayList.get(0);
        }
    }
}
