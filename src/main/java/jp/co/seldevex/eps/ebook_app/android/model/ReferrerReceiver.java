package jp.co.seldevex.eps.ebook_app.android.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.RemoteException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookIndex;
import kotlin.jvm.internal.Intrinsics;
import unnamed.NetUtils;
import unnamed.Preconditions2;
import unnamed.ReferrerClient;
import unnamed.ReferrerClientImpl;
import unnamed.ReferrerStateListener;
import unnamed.StringUtils;

/**
 * インストールリファラのURLパラメータから書籍IDを取得し、
 * アプリに設定するためのモデルクラス。
 */
public final class ReferrerReceiver {


    private ReferrerClient referrerClient;

    public ReferrerReceiver() {
    }

    /**
     * An empty referrer returns without action. A null one throws at length().
     */
    private final void getBookIdAndStartViewer(String referrer, Context appContext) {
        if (referrer.length() == 0) {
            return;
        }

        // The whole string is decoded before splitting, so an encoded '&' or '=' inside a value
        // acts as a separator. Each key and value is then decoded a second time below.
        String decoded;
        try {
            // referrerはエンコードされているため、パラメータを分割する前にデコードしておく。

            decoded = URLDecoder.decode(referrer, "UTF-8");

            decoded.getClass();

        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this return is not expected to run.
            return;
        }

        // キーとバリューのペアをマップに格納
        Map outMap = new LinkedHashMap();

        String str = decoded;

        LinkedHashMap linkedHashMap = new LinkedHashMap();

        if (!StringUtils.isBlank(str)) {
            try {
                String[] strArrayAmp = str.split("&", 0);

                for (String param : strArrayAmp) {
                    String split = param;

                    // With limit 0, trailing empty parts are dropped. "a=" gives 1 part and
                    // "a=b=c" gives 3, so both are skipped. "=b" gives 2 parts and is stored with
                    // an empty key.
                    String[] strArrayEqual = split.split("=", 0);

                    if (strArrayEqual.length == 2) {
                        // A repeated key replaces the earlier value. Pairs stored before a decode
                        // failure are kept.
                        linkedHashMap.put(URLDecoder.decode(strArrayEqual[0], "UTF-8"), URLDecoder.decode(strArrayEqual[1], "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // デコードに失敗した場合は無視する
            }
        }

        outMap = linkedHashMap;

        // 書籍IDを取得
        Context context = appContext;

        String key = context.getResources().getString(R.string.h_get_referrer_book_id);
        String bookId = (String) outMap.get(key);

        // Without the key, nothing is stored. The value stored is the result of appendTrialSuffix,
        // not the raw parameter.
        if (bookId != null) {
            String trialBookId = BookIndex.appendTrialSuffix(1, bookId);

            EBookShelfApplication ebookShelfApplication = new EBookShelfApplication();
            ebookShelfApplication.setReferrerBookId(context, trialBookId);
        }

    }

    public final void referrerConnection(Context appContext) {
        appContext.getClass();

        ReferrerClientImpl referrerClient = new ReferrerClientImpl(appContext);

        ReferrerClient apply = referrerClient;
        // Kept in the field because the listener reads the client back from it.
        this.referrerClient = apply;

        ReferrerStateListener installReferrerStateListener = new ReferrerStateListener() {

            // The cast to T is erased, so checked exceptions are thrown without a throws clause.
            // The return type lets callers write "throw rethrow(...)".
            private <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
                throw (T) th;
            }

            @Override // ReferrerStateListener
            public void onInstallReferrerServiceDisconnected()
            {
                return;
            }

            @Override // ReferrerStateListener
            public void onInstallReferrerSetupFinished(int responseCode)
            {
                // Only response code 0 reads the referrer. Every other code is ignored.
                switch (responseCode)
                {
                    case 0:
                    {

                        String referrerUrl;

                        ReferrerClient client;
                        client = ReferrerReceiver.this.referrerClient;

                        if(client == null) {
                            Intrinsics.throwUninitializedProperty("referrerClient");

                            throw null;
                        }

                        ReferrerClientImpl clientImpl = (ReferrerClientImpl) client;

                        // The referrer is requested only in state 2 with both service and
                        // connection set. Otherwise illegalState is raised.
                        if ((clientImpl.clientState != 2) || (clientImpl.service == null) || (clientImpl.connection == null))
                        {
                            Preconditions2.fail("Service not connected. Please start a connection before using the service.");
                        }
                        else
                        {
                            Bundle data = new Bundle();
                            data.putString("package_name", clientImpl.context.getPackageName());
                            try
                            {
                                Bundle engineResult = clientImpl.service.requestReferrer(data);
                                referrerUrl = engineResult.getString("install_referrer");

                                // referrer取得したので書籍IDを取得する
                                ReferrerReceiver.this.getBookIdAndStartViewer(referrerUrl, appContext);

                                // サービス切断
                                ReferrerClient full;
                                full = ReferrerReceiver.this.referrerClient;

                                if(full == null) {
                                    Intrinsics.throwUninitializedProperty("referrerClient");

                                    throw null;
                                }

                                clientImpl = (ReferrerClientImpl) full;

                                // After a successful read, the state becomes 3 and the service is
                                // unbound. The state-3 branch below refuses any reuse of this
                                // client.
                                clientImpl.clientState = 3;
                                if (clientImpl.connection != null)
                                {
                                    NetUtils.logVerbose("Unbinding from service.");
                                    clientImpl.context.unbindService(clientImpl.connection);
                                    clientImpl.connection = null;
                                }
                                clientImpl.service = null;
                                return;
                            }
                            catch (Exception exception)
                            {
                                // A RemoteException resets the state to 0 before being rethrown.
                                // All exceptions leave the listener.
                                if (exception instanceof RemoteException) {
                                    NetUtils.logWarning("RemoteException getting install referrer information");
                                    clientImpl.clientState = 0;
                                }

                                throw rethrow(exception);
                            }
                        }

                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }

        };

        // From the log messages: 1 is connecting, 2 is connected and 3 is closed. When already
        // connected, the listener is called at once with code 0.
        int i = referrerClient.clientState;
        if ((i != 2) || (referrerClient.service == null) || (referrerClient.connection == null))
        {
            if (i == 1)
            {
                NetUtils.logWarning("Client is already in the process of connecting to the service.");
                // Code 3 reaches the listener synchronously and is ignored there.
                installReferrerStateListener.onInstallReferrerSetupFinished(3);
            }
            else if (i == 3)
            {
                NetUtils.logWarning("Client was already closed and can't be reused. Please create another instance.");
                installReferrerStateListener.onInstallReferrerSetupFinished(3);
            }
            else
            {
                NetUtils.logVerbose("Starting install referrer service setup.");

                // サービス接続
                Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");

                intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
                // An empty result means no matching referrer service is installed.
                List pm = referrerClient.context.getPackageManager().queryIntentServices(intent, 0);

                if ((pm == null) || (pm.isEmpty()))
                {
                    referrerClient.clientState = 0;
                    NetUtils.logVerbose("Install Referrer service unavailable on device.");
                    installReferrerStateListener.onInstallReferrerSetupFinished(2);
                }
                else
                {
                    ServiceInfo serviceInfo = ((ResolveInfo) pm.get(0)).serviceInfo;
                    if (serviceInfo != null)
                    {
                        String pkg = serviceInfo.packageName;
                        String cls = serviceInfo.name;

                        block33: {
                            // Binds only if the resolved service belongs to com.android.vending
                            // and has a class name.
                            if((!"com.android.vending".equals(pkg)) || (cls == null)) {
                                break block33;
                            }

                            Context packageManager = referrerClient.context;

                            PackageManager manager = packageManager.getPackageManager();

                            String vendingPackage = "com.android.vending";

                            try {
                                PackageInfo packageInfo = manager.getPackageInfo(vendingPackage, 128);

                                int minVersionCode = 80837300;

                                // An older version, like a missing package, falls through to the
                                // incompatible branch with code 2.
                                if (packageInfo.versionCode < minVersionCode) {
                                    break block33;
                                }

                            } catch (PackageManager.NameNotFoundException unused)
                            {
                                break block33;
                            }

                            Intent bindIntent = new Intent(intent);

                            ReferrerClientImpl.ReferrerServiceConnection serviceConnection = referrerClient.new ReferrerServiceConnection(installReferrerStateListener);

                            // Stored before bindService so the state check and the later unbind
                            // can reach it.
                            referrerClient.connection = serviceConnection;

                            boolean z;
                            try
                            {
                                // On success the result arrives later through the connection's
                                // listener, not here.
                                z = referrerClient.context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

                            }
                            catch (SecurityException e) {
                                NetUtils.logWarning("No permission to connect to service.");

                                referrerClient.clientState = 0;
                                installReferrerStateListener.onInstallReferrerSetupFinished(4);

                                return;
                            }
                            if (z)
                            {
                                NetUtils.logVerbose("Service was bonded successfully.");
                                return;
                            } else {
                                NetUtils.logWarning("Connection to service is blocked.");

                                referrerClient.clientState = 0;
                                installReferrerStateListener.onInstallReferrerSetupFinished(1);

                                return;
                            }
                        }

                        // Every break out of block33 ends here with code 2.
                        NetUtils.logWarning("Play Store missing or incompatible. Version 8.3.73 or later required.");
                        referrerClient.clientState = 0;
                        installReferrerStateListener.onInstallReferrerSetupFinished(2);

                    }
                    else
                    {
                        referrerClient.clientState = 0;
                        NetUtils.logVerbose("Install Referrer service unavailable on device.");
                        installReferrerStateListener.onInstallReferrerSetupFinished(2);
                    }
                }
            }
        }
        else
        {
            NetUtils.logVerbose("Service connection is valid. No need to re-initialize.");
            installReferrerStateListener.onInstallReferrerSetupFinished(0);
        }
    }

}
