package unnamed;

public interface MessageLite extends ConfigProvider
{
    public int getSerializedSize();


    void writeTo(CodedWriter output);

    ItemHolder.MetricBuilder newBuilderForType();
}
