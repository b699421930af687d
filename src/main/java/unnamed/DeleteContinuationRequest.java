package unnamed;

import java.util.Map;

/**
 * The continuations a swipe deletes: each series id mapped to its row's adapter position.
 */
public final class DeleteContinuationRequest {
    public final Map<String, Integer> seriesMap;

    public DeleteContinuationRequest(Map<String, Integer> seriesMap) {
        this.seriesMap = seriesMap;
    }
}
