package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.seldevex.dnpiv.view.StoreInductionView;

/**
 * Fetches the store page of StoreInductionView on a background thread and hands the result to
 * the view on the main thread.
 */
public final class StoreInductionLoader extends AsyncTask<StoreInductionLoader.Params, Void, StoreInductionLoader.Result> {
    public Context context;
    public StoreInductionView view;

    /** What the store page is asked for. */
    public static final class Params {
        public String userAgent = "";
        public String storeUrl = "";
        public String bookId = "";
        /** setting user id */
        public String bookName = "";
        /** device id */
        public String bookAuthor = "";
        /** device type */
        public String bookImageUrl = "";
        /** app password */
        public String extraUrl = "";
        /** app id */
        public String extraInfo = "";
        /** 1: a sample */
        public int errorType;
    }

    /** The fetched page: its url, html and cookies, and the request's error code (0: none). */
    public static final class Result {
        public final String url;
        public final String html;
        public final ArrayList<String> cookies;
        public final int errorCode;

        public Result(String url, String html, ArrayList<String> cookies, int errorCode) {
            this.url = url;
            this.html = html;
            this.cookies = cookies;
            this.errorCode = errorCode;
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        Params p = params[0];
        String query = WebRequestUtil.buildRequestQuery(p.bookName, p.bookAuthor, p.bookImageUrl, p.extraInfo, p.extraUrl,
                p.bookId, p.errorType == 1 ? "sample" : "product");
        StringBuilder sb = new StringBuilder();
        ArrayList<String> cookies = new ArrayList<>();
        int result = WebRequestUtil.requestWebPage(this.context, p.userAgent, p.storeUrl, query, sb, cookies);
        return new Result(p.storeUrl, result == 0 ? sb.toString() : "", cookies, result);
    }

    @Override
    protected void onPostExecute(Result result) {
        StoreInductionView inductionView = this.view;
        synchronized (inductionView) {
            inductionView.loadResult = result;
            inductionView.loadFinished = true;
        }
        inductionView.refresh(false);
    }
}
