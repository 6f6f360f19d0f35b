package aries;

public final class ProductConstants {
    public final static String START_PACKAGE = "aries.";
    private ProductConstants(){}
}
