/*
 * Declares one callback that receives a ResultSource, a ResultEvent and a ResultData together.
 */
package unnamed;

public interface ResultCallback {
    void onResult(ResultSource source, ResultEvent event, ResultData data);
}
