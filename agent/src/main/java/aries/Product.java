package aries;

public final class Product {
	public static final String NAME = "Jennifer";

	private Product() {
	}
}
