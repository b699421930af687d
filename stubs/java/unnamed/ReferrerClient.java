/*
 * Stand-in for the Play Install Referrer library's client type (com.android.installreferrer), which no registry
 * serves here.
 */
package unnamed;

public abstract class ReferrerClient {
}
