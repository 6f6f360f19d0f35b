package aries.lang;

/** Writes and reads one T in a byte array at the offset the INT keeps, moving it on. */
public interface ObjectSerializer<T> {
	int getLength(T v);

	void write(byte[] out, INT offsetKeeper, T v);

	T read(byte[] in, INT offsetKeeper);
}
