/*
 * Stand-in for the Play Install Referrer library's state listener (com.android.installreferrer), which no
 * registry serves here.
 */
package unnamed;

public interface ReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
