/*
 * Builds certificate chain cleaners for TLS on Android. createCleaner prefers a cleaner backed by
 * the platform's X509TrustManagerExtensions, and when those cannot be built for the given trust
 * manager it wraps a trust root index instead. findTrustRootIndex looks for a declared
 * findTrustAnchorByIssuerAndSignature method on the trust manager's class by reflection and falls
 * back to the superclass index when the method is absent.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;

import java.lang.reflect.Method;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class AndroidChainCleanerFactory extends TlsPlatform {
    /**
     * True only on Android below API level 30; evaluated once when the class loads.
     */
    public static final boolean supportsTrustAnchorLookup = (TlsPlatform.Companion.isAndroid() && Build.VERSION.SDK_INT < 30);

    @Override
    public final BaseWrapper createCleaner(X509TrustManager trustManager) {
        ExtensionsChainCleaner cleaner = null;
        X509TrustManagerExtensions trustManagerExtensions = null;
        try {
            // The constructor throws IllegalArgumentException for trust managers it cannot wrap;
            // that case is swallowed and leaves the extensions null.
            trustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        }
        catch(IllegalArgumentException ignored) {
        }
        if(trustManagerExtensions != null) {
            cleaner = new ExtensionsChainCleaner(trustManager, trustManagerExtensions);
        }
        // Without the platform extensions, fall back to a trust-root lookup.
        return cleaner == null ? new ValueWrapper(this.findTrustRootIndex(trustManager)) : cleaner;
    }

    @Override
    public final TrustRootIndex findTrustRootIndex(X509TrustManager trustManager) {
        try {
            // getDeclaredMethod sees only methods declared on the trust manager's own class, not
            // inherited ones, so a subclass without its own declaration takes the fallback.
            Method method = trustManager.getClass().getDeclaredMethod("findTrustAnchorByIssuerAndSignature", X509Certificate.class);
            // Made accessible so the index can invoke it even when it is not public.
            method.setAccessible(true);
            return new CustomTrustRootIndex(trustManager, method);
        }
        catch(NoSuchMethodException ignored) {
            return super.findTrustRootIndex(trustManager);
        }
    }

    public static final class CustomTrustRootIndex implements TrustRootIndex {
        public final Method findByIssuerAndSignatureMethod;
        public final X509TrustManager trustManager;

        public CustomTrustRootIndex(X509TrustManager trustManager, Method method) {
            this.trustManager = trustManager;
            this.findByIssuerAndSignatureMethod = method;
        }

        @Override
        public final boolean equals(Object other) {
            if(this == other) {
                return true;
            }
            if(!(other instanceof CustomTrustRootIndex)) {
                return false;
            }
            // Two indexes are equal only when both the trust manager and the reflected method are
            // equal.
            return this.trustManager.equals(((CustomTrustRootIndex)other).trustManager) && this.findByIssuerAndSignatureMethod.equals(((CustomTrustRootIndex)other).findByIssuerAndSignatureMethod);
        }

        @Override
        public final int hashCode() {
            // Uses the same two fields as equals, so equal indexes hash alike: method hash plus 31
            // times the trust manager hash.
            return this.findByIssuerAndSignatureMethod.hashCode() + this.trustManager.hashCode() * 0x1F;
        }

        @Override
        public final String toString() {
            return "CustomTrustRootIndex(trustManager=" + this.trustManager + ", findByIssuerAndSignatureMethod=" + this.findByIssuerAndSignatureMethod + ")";
        }
    }

}
