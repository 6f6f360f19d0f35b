package aries.lang;

public interface NUMBER {
	byte byteValue();

	short shortValue();

	int intValue();

	float floatValue();

	long longValue();

	double doubleValue();

	void set(byte n);

	void set(short n);

	void set(int n);

	void set(float n);

	void set(long n);

	void set(double n);

	void set(TYPE type);
}
