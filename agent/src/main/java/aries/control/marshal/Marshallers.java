/*
 * Encodes agent records into ImmutableByteArray payloads. Each record marshaller encodes its
 * fields one at a time with RawDataMarshaller and joins them with marshallVarLengthList, so the
 * field order in each array is the order a reader must decode. Fields that can be null are wrapped
 * by NullableMarshaller around an inner marshaller. Arrays of stamps or keys are wrapped as
 * immutable lists and encoded element by element with the matching record marshaller.
 */
package aries.control.marshal;

import aries.base.util.RawDataMarshaller;
import aries.control.resource.ResourceKey;
import aries.control.resource.ResourceStamp;
import aries.lang.record.DeployEvent;
import aries.lang.record.DeployResource;
import aries.util.ImmutableByteArray;
import aries.util.ImmutableListMarshaller;
import aries.util.ImmutableListUsingArray;
import aries.util.Marshaller;
import aries.util.NullableMarshaller;
import aries.util.StringMarshaller;

public class Marshallers {

    /**
     * A deploy event becomes seven fields in this order: key as a full 64-bit value, start time,
     * end time, nullable file name, file size, last-modified time and the event type byte.
     */
    public static final Marshaller deployEventMarshaller = new Marshaller() {
        public ImmutableByteArray marshallEvent(DeployEvent e) {
            ImmutableByteArray b0 = RawDataMarshaller.marshallInt64(e.key);
            ImmutableByteArray b1 = RawDataMarshaller.marshallShrankInt64(e.startTime);
            ImmutableByteArray b2 = RawDataMarshaller.marshallShrankInt64(e.endTime);
            // stringMarshaller is declared further down, but it is only read when this method
            // runs, after static initialisation has assigned it.
            ImmutableByteArray b3 = NullableMarshaller.marshall(stringMarshaller, e.fileName);
            ImmutableByteArray b4 = RawDataMarshaller.marshallShrankInt64(e.fileSize);
            ImmutableByteArray b5 = RawDataMarshaller.marshallShrankInt64(e.fileLastModified);
            ImmutableByteArray b6 = RawDataMarshaller.marshallByte(e.deployEventType);
            ImmutableByteArray payload = RawDataMarshaller.marshallVarLengthList(
                    new ImmutableByteArray[]{b0, b1, b2, b3, b4, b5, b6});
            return payload;
        }

        @Override
        public ImmutableByteArray marshall(Object obj) {
            return marshallEvent((DeployEvent) obj);
        }

    };

    /**
     * Inner encoder for strings that can be null; it casts its argument, so anything other than a
     * String throws ClassCastException.
     */
    private static final Marshaller stringMarshaller = new Marshaller() {
        public ImmutableByteArray marshallString(String obj) {
            return RawDataMarshaller.marshallString(obj);
        }
        @Override
        public ImmutableByteArray marshall(Object obj) {
            return marshallString((String) obj);
        }
    };

    /**
     * Inner encoder for the byte array of a deploy resource that can be null.
     */
    private static final Marshaller byteArrayMarshaller = new Marshaller() {
        public ImmutableByteArray marshallBytes(byte[] bytes) {
            return RawDataMarshaller.marshallBytes(bytes);
        }
        @Override
        public ImmutableByteArray marshall(Object obj) {
            return marshallBytes((byte[]) obj);
        }
    };

    /**
     * A deploy resource also has seven fields. Name and contents go through
     * StringMarshaller.INSTANCE rather than the nullable wrapper; only the trailing byte array is
     * wrapped as nullable.
     */
    public static final Marshaller deployResourceMarshaller = new Marshaller() {
        public ImmutableByteArray marshallResource(DeployResource r) {
            ImmutableByteArray b0 = RawDataMarshaller.marshallInt64(r.deployEventKey);
            ImmutableByteArray b1 = StringMarshaller.INSTANCE.marshall(r.resourceName);
            ImmutableByteArray b2 = StringMarshaller.INSTANCE.marshall(r.contents);
            ImmutableByteArray b3 = RawDataMarshaller.marshallShrankInt64(r.lastModified);
            ImmutableByteArray b4 = RawDataMarshaller.marshallByte(r.type);
            ImmutableByteArray b5 = RawDataMarshaller.marshallShrankInt64(r.size);
            ImmutableByteArray b6 = NullableMarshaller.marshall(byteArrayMarshaller, r.binaryResourceTypeOfClassOrNull);
            return RawDataMarshaller.marshallVarLengthList(
                    new ImmutableByteArray[]{b0, b1, b2, b3, b4, b5, b6});
        }

        @Override
        public ImmutableByteArray marshall(Object obj) {
            return marshallResource((DeployResource) obj);
        }
    };

    /**
     * Each float is encoded as a 32-bit value, and the argument order f0 to f3 is the order of the
     * list.
     */
    public static ImmutableByteArray marshallFloats(float f0, float f1, float f2, float f3) {
        ImmutableByteArray b0 = RawDataMarshaller.marshallFloat32(f0);
        ImmutableByteArray b1 = RawDataMarshaller.marshallFloat32(f1);
        ImmutableByteArray b2 = RawDataMarshaller.marshallFloat32(f2);
        ImmutableByteArray b3 = RawDataMarshaller.marshallFloat32(f3);
        final ImmutableByteArray payload = RawDataMarshaller.marshallVarLengthList(
                new ImmutableByteArray[]{b0, b1, b2, b3});
        return payload;
    }

    /**
     * Each stamp becomes a two-field list of name then time.
     */
    private static final Marshaller entryMarshaller = new Marshaller() {
        public ImmutableByteArray marshallStamp(ResourceStamp stamp) {
            ImmutableByteArray b0 = RawDataMarshaller.marshallString(stamp.name);
            ImmutableByteArray b1 = RawDataMarshaller.marshallShrankInt64(stamp.time);
            ImmutableByteArray payload = RawDataMarshaller.marshallVarLengthList(
                    new ImmutableByteArray[]{b0, b1});
            return payload;
        }

        @Override
        public ImmutableByteArray marshall(Object obj) {
            return marshallStamp((ResourceStamp) obj);
        }
    };

    /**
     * Entries are encoded in array index order. GcTimeReporter passes one stamp per garbage
     * collector here.
     */
    public static ImmutableByteArray marshallEntries(final ResourceStamp[] stamps) {
        return marshallList(entryMarshaller, stamps);
    }

    /**
     * The array is wrapped as is, without reordering, and the list marshaller applies
     * keyMarshaller to each element.
     */
    private static ImmutableByteArray marshallList(Marshaller keyMarshaller, final Object[] objects) {
        return ImmutableListMarshaller.wrap(keyMarshaller).marshall(ImmutableListUsingArray.wrap(objects));
    }

    /**
     * Each key becomes name, last-modified, size and created, in that order. Unlike the public
     * marshallers, this field is visible only within the package.
     */
    static final Marshaller statMarshaller = new Marshaller() {
        public ImmutableByteArray marshallKey(ResourceKey key) {
            ImmutableByteArray b0 = RawDataMarshaller.marshallString(key.name);
            ImmutableByteArray b1 = RawDataMarshaller.marshallShrankInt64(key.lastModified);
            ImmutableByteArray b2 = RawDataMarshaller.marshallShrankInt64(key.size);
            ImmutableByteArray b3 = RawDataMarshaller.marshallShrankInt64(key.created);
            ImmutableByteArray payload = RawDataMarshaller.marshallVarLengthList(
                    new ImmutableByteArray[]{b0, b1, b2, b3});
            return payload;
        }
        @Override
        public ImmutableByteArray marshall(Object obj) {
            return marshallKey((ResourceKey) obj);
        }
    };

    /**
     * StatsReporter supplies these keys already sorted by StatsCollector, and that order is kept.
     */
    public static ImmutableByteArray marshallStats(final ResourceKey[] keys) {
        return marshallList(statMarshaller, keys);
    }

    /**
     * Booleans use the shrank boolean form of RawDataMarshaller.
     */
    public static ImmutableByteArray marshallBoolean(boolean b) {
        return RawDataMarshaller.marshallShrankBoolean(b);
    }

    public static ImmutableByteArray marshallByte(byte b) {
        return RawDataMarshaller.marshallByte(b);
    }

}
