/*
 * Receives records one at a time, each as an offset paired with a ResumeContinuation.
 */
package unnamed;

public interface RecordConsumer
{
    public void onRecord(long offset, ResumeContinuation sign);

}
