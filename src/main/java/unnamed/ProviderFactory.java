package unnamed;

import java.util.concurrent.Executor;

public final class ProviderFactory implements ValueSource2, Supplier2 {

    // selects what get() builds: 0 an EventDispatcher, any other value an Uploader
    public final int mode;

    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;

    public ProviderFactory(Provider first, Provider second, ServiceClient fifth, Provider third, Provider fourth) {
        mode = 0;
        this.first = first;
        this.second = second;
        this.fifth = fifth;
        this.third = third;
        this.fourth = fourth;
    }

    public ProviderFactory(ProviderSource first, ViewOverlayProvider second, ProviderSource third, ProviderSource fourth, ProviderSource fifth) {
        mode = 1;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    public ProviderFactory() {
        mode = 2;
        first = "";
        second = "";
        third = "";
        fourth = "";
        fifth = PriceType.FREE;
    }

    @Override
    public Object get() {
        switch (mode) {
            case 0: {
                Executor executor = (Executor) ((Provider) first).get();
                TimerPolicy timerPolicy = (TimerPolicy) ((Provider) second).get();
                SyncClient syncClient = (SyncClient) ((ServiceClient) fifth).get();
                EventStore eventStore = (EventStore) ((Provider) third).get();
                CollectionAction collectionAction = (CollectionAction) ((Provider) fourth).get();
                return new EventDispatcher(executor, timerPolicy, syncClient, eventStore, collectionAction);
            }
            default: {
                DownloadManager downloadManager = (DownloadManager) ((Provider) first).get();
                ResultParser resultParser = (ResultParser) ((Provider) second).get();
                ApplicationInfo2 applicationInfo2 = (ApplicationInfo2) ((Provider) third).get();
                ObjectFactory objectFactory = (ObjectFactory) ((Provider) fourth).get();
                ConfigProvider configProvider = (ConfigProvider) ((ProviderSource) fifth).get();
                return new Uploader(downloadManager, resultParser, applicationInfo2, objectFactory, configProvider);
            }
        }
    }
}
