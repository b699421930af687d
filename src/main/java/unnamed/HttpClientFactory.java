package unnamed;

/**
 * Makes the fetcher every server request goes through (callers name it create, createFetcher,
 * newUrlFetcher or newFetcher).
 */
public final class HttpClientFactory {

	private HttpClientFactory() {
	}

	public static UrlFetcher create() {
		return new UrlFetcher();
	}

	public static UrlFetcher createFetcher() {
		return create();
	}

	public static UrlFetcher newUrlFetcher() {
		return create();
	}

	public static UrlFetcher newFetcher() {
		return create();
	}
}
