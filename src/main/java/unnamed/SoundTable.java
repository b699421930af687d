package unnamed;

/**
 * A content's Sound/sound.tbl (the media overlay's sync table): each row two names (column0,
 * column1) and two numbers (column2, column3).
 */
public final class SoundTable {
    public static final class Sound {
        public String column0 = null;
        public String column1 = null;
        public int column2 = 0;
        public int column3 = 0;
    }
}
