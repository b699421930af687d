/*
 * Upgrade situations, each paired with a fixed integer code from 0 to 4.
 */
package unnamed;

public enum UpgradeType {
    NOT(0),
    UPGRADE1(1),
    UPGRADE2(2),
    RE_INSTALL(3),
    UPDATE_SAVEPATH_FOR_CHANGED_SD_PATH(4);

    public final int code;

    UpgradeType(int i) {
        this.code = i;
    }
}
