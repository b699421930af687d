/*
 * Callback that holds an event name, timestamp and payload and delivers all three to the EventSink
 * returned by the provider it is handed.
 */
package unnamed;

public final class DeliverToServiceCallback implements ResultCallbacks.ResultCallback {

    public final String name;
    public final long timestamp;
    public final EventData payload;

    public DeliverToServiceCallback(String name, long timestamp, EventData payload) {
        this.name = name;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @Override
    public final void onResult(Provider2 provider) {
        ((EventSink) provider.get()).deliver(this.name, this.timestamp, this.payload);
    }
}
