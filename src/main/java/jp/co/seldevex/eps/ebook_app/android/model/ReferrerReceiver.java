/*
 * Reads the install referrer from the Play install referrer service, URL-decodes it, splits it
 * into key and value pairs and looks up the book id under a key taken from a string resource. A
 * found id gets the trial suffix and is stored through the application object. referrerConnection
 * opens the connection and its listener does the read, then ends the connection on both success
 * and failure.
 */
package jp.co.seldevex.eps.ebook_app.android.model;

import android.content.Context;
import android.os.RemoteException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookIndex;
import unnamed.NetUtils;
import unnamed.StringUtils;

/**
 * インストールリファラのURLパラメータから書籍IDを取得し、
 * アプリに設定するためのモデルクラス。
 */
public final class ReferrerReceiver {


    /**
     * Built fresh by each referrerConnection call and used by its listener to read the referrer
     * and end the connection.
     */
    private InstallReferrerClient referrerClient;

    public ReferrerReceiver() {
    }

    private final void getBookIdAndStartViewer(String referrer, Context appContext) {
        // An empty referrer leaves the stored book id unchanged.
        if (referrer.length() == 0) {
            return;
        }

        String decoded;
        try {
            // referrerはエンコードされているため、パラメータを分割する前にデコードしておく。

            decoded = URLDecoder.decode(referrer, "UTF-8");

            decoded.getClass();

        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as a '%' without two hex digits returns here.
            return;
        }

        // キーとバリューのペアをマップに格納
        Map outMap = new LinkedHashMap();

        String str = decoded;

        LinkedHashMap linkedHashMap = new LinkedHashMap();

        // A blank decoded string leaves the map empty, so no book id is found.
        if (!StringUtils.isBlank(str)) {
            try {
                // A limit of 0 drops trailing empty pieces, so a trailing "&" adds nothing.
                String[] strArrayAmp = str.split("&", 0);

                for (String param : strArrayAmp) {
                    String split = param;

                    String[] strArrayEqual = split.split("=", 0);

                    // Only pieces with exactly two parts are kept: "id=123" is stored, while "id",
                    // "id=" and "a=b=c" are dropped.
                    if (strArrayEqual.length == 2) {
                        // Each key and value is decoded a second time, and a repeated key
                        // overwrites the earlier value.
                        linkedHashMap.put(URLDecoder.decode(strArrayEqual[0], "UTF-8"), URLDecoder.decode(strArrayEqual[1], "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // デコードに失敗した場合は無視する
            }
        }

        outMap = linkedHashMap;

        // 書籍IDを取得
        Context context = appContext;

        String key = context.getResources().getString(R.string.h_get_referrer_book_id);
        String bookId = (String) outMap.get(key);

        if (bookId != null) {
            // The trial suffix is always added to the id before it is stored.
            String trialBookId = BookIndex.appendTrialSuffix(1, bookId);

            // The id is stored through a newly constructed application object, with the context
            // passed in.
            EBookShelfApplication ebookShelfApplication = new EBookShelfApplication();
            ebookShelfApplication.setReferrerBookId(context, trialBookId);
        }

    }

    public final void referrerConnection(Context appContext) {
        appContext.getClass();

        this.referrerClient = InstallReferrerClient.newBuilder(appContext).build();

        InstallReferrerStateListener installReferrerStateListener = new InstallReferrerStateListener() {

            @Override // InstallReferrerStateListener
            public void onInstallReferrerServiceDisconnected()
            {
                // A disconnect is ignored and no reconnect is attempted.
                return;
            }

            @Override // InstallReferrerStateListener
            public void onInstallReferrerSetupFinished(int responseCode)
            {
                // Any response other than OK ends the connection without reading a referrer.
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                    ReferrerReceiver.this.referrerClient.endConnection();
                    return;
                }
                InstallReferrerClient client = ReferrerReceiver.this.referrerClient;
                try {
                    String referrerUrl = client.getInstallReferrer().getInstallReferrer();
                    // referrer取得したので書籍IDを取得する
                    ReferrerReceiver.this.getBookIdAndStartViewer(referrerUrl, appContext);
                } catch (RemoteException e) {
                    NetUtils.logWarning("RemoteException getting install referrer information");
                    client.endConnection();
                    return;
                }
                // サービス切断
                client.endConnection();
            }
        };

        // サービス接続
        this.referrerClient.startConnection(installReferrerStateListener);
    }

}
