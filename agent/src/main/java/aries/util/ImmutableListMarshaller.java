package aries.util;

import java.util.List;

/** A list written by {@link ByteArrayListMarshaller}, each element by the wrapped marshaller. */
public class ImmutableListMarshaller<T> implements Marshaller<List<T>> {

    private final Marshaller<T> elementMarshaller;

    private ImmutableListMarshaller(Marshaller<T> elementMarshaller) {
        this.elementMarshaller = elementMarshaller;
    }

    public static <T> ImmutableListMarshaller<T> wrap(Marshaller<T> elementMarshaller) {
        return new ImmutableListMarshaller<T>(elementMarshaller);
    }

    @Override
    public ImmutableByteArray marshall(List<T> list) {
        ImmutableByteArray[] items = new ImmutableByteArray[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = elementMarshaller.marshall(list.get(i));
        }
        return ByteArrayListMarshaller.marshall(items);
    }
}
