package unnamed;

/** The request for a series' content list (R.string.h_url_series_list): series and category. */
public final class DownloadRequest {
    public String url = "";
    public String deviceType = "";
    public String appId = "";
    public String seriesKey = "";
    public String category = "";
}
