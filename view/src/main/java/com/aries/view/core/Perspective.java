/*
 * Names the platforms with their byte codes and keeps a shared, mutable current choice that
 * defaults to java.
 */
package com.aries.view.core;

public class Perspective {
    public static Platform currentPlatform = Platform.java;
    /**
     * The order here is java, php, net, which differs from the declaration order of the enum.
     */
    public static Platform[] ALL = {Platform.java, Platform.php, Platform.net}; // Array for iteration

    public enum Platform {
        java((byte)1), php((byte)3), net((byte)2);

        private byte value;

        Platform(byte i) {
            value = i;
        }

        public byte getValue() {
            return value;
        }
    }
}
