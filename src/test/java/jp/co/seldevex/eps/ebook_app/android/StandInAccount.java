package jp.co.seldevex.eps.ebook_app.android;

import android.content.Context;

import java.util.ArrayList;

import org.w3c.dom.Element;

import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

import standin.StoreStandInServer;
import unnamed.AppSettings;
import unnamed.BookDatabaseHelper;
import unnamed.HttpClientFactory;
import unnamed.QueryParam;
import unnamed.UrlFetcher;
import unnamed.XmlUtils;

/** Test setup: a fresh install signed in to the stand-in store with an account of its own. */
final class StandInAccount {

	private StandInAccount() {
	}

	/** Drops the process-wide settings, database and bound download service that an earlier test left. */
	static void freshInstall() {
		AppSettings.initialize();
		BookDatabaseHelper.instance = null;
		DownloadServiceFacade.service = null;
		DownloadServiceFacade.serviceLock = null;
	}

	/** Makes the account on the store and logs this device in with it, the way the login screen does. */
	static StoreStandInServer signIn(Context context, String userId) throws Exception {
		freshInstall();
		StoreStandInServer store = StoreStandInServer.start();
		store.addAccount(userId, "secret");
		ArrayList<QueryParam> params = new ArrayList<>();
		params.add(new QueryParam("userId", userId));
		params.add(new QueryParam("userPasswd", "secret"));
		params.add(new QueryParam("deviceId", "device-" + userId));
		UrlFetcher fetcher = HttpClientFactory.create();
		fetcher.post = true;
		Element root = XmlUtils.getRootElement(fetcher.execute(context.getString(R.string.h_url_app_regist), "", params));
		AppSettings settings = AppSettings.getInstance(context);
		settings.userId = XmlUtils.getChildText(root, "UserId");
		settings.appPassword = XmlUtils.getChildText(root, "AppPasswd");
		settings.deviceId = "device-" + userId;
		settings.memberStatus = 2;
		settings.save();
		return store;
	}
}
