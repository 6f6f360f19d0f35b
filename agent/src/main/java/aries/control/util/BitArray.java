/*
 * Packs booleans eight to a byte, with the first index in the high bit, and set grows the array on
 * demand; every method except the constructors is synchronized.
 */
package aries.control.util;

/**
 * ビット列。1要素が1ビットとしてバイト配列に保持される。
 */
public class BitArray {
    private byte[] bits = null;

    /**
     * 指定した数のbitを保持するインスタンスを生成する。
     * 全要素はOFFとなる。
     * @param size 要素数
     */
    public BitArray(int size) {
        // Rounds up to whole bytes: size 10 gives 10/8 + 1 = 2 bytes, while size 16 gives exactly
        // 2.
        bits = new byte[size / 8 + (size % 8 == 0 ? 0 : 1)];
    }

    /**
     * ビットの列で初期化する。ビット列の先頭が0番目に対応する。
     * こちらが保持するリストの変更は返されるリストに影響を与え、逆も同じとなる。
     * @param bits 
     */
    public BitArray(byte[] bits) {
        this.bits = bits;
    }

    /**
     * 指定したインデックスのビットを返却する。
     * @param index 指定のビットが＞＝要素数の場合、false
     * @return 指定したビット
     */
    public synchronized boolean get(int index) {
        // A null array or an index past its end reads as false. For example, index 9 is byte 1
        // with mask 0x80 >> 1 = 0x40.
        if (bits != null && bits.length > (index / 8)) {
            // 各バイトの最上位ビットが先頭のビットに対応する
            return (((byte) (0x80 >> (index % 8))) & bits[index / 8]) != 0;
        }
        return false;
    }

    /**
     * 指定したインデックスのビットを適用する。
     * @param index 指定するインデックス
     * @param valve 適用するビット
     */
    public synchronized void set(int index, boolean valve) {
        if (bits == null) {
            bits = new byte[(index / 8) + 1];
        }
        else if (bits.length <= (index / 8)) {
            byte[] old = bits;
            bits = new byte[(index / 8) + 1];
            System.arraycopy(old, 0, bits, 0, old.length);
        }

        if (valve) {
            bits[index / 8] |= 0x80 >> (index % 8);
        }
        else {
            // Clearing ANDs with the inverted mask, e.g. 0xff ^ 0x40 = 0xbf for index 9.
            bits[index / 8] &= (byte) (0xff ^ 0x80 >> (index % 8));
        }
    }

    /**
     * ビットの列をバイト列で取得する。
     * @return ビットのバイト列 null可
     */
    public synchronized byte[] getBytes() {
        return bits;
    }

    public synchronized void setBytes(byte[] t) {
        bits = t;
    }

    /**
     * 指定した値を論理和を取る。
     * @param operand 
     */
    public synchronized void or(byte[] operand) {
        if (bits == null) {
            // With no array yet, the operand array itself is adopted, so later changes made
            // through either reference are shared.
            bits = operand;
            return;
        }

        // Grows to the operand's length; a shorter operand leaves the higher bytes as they were.
        if (bits.length < operand.length) {
            byte[] old = bits;
            bits = new byte[operand.length];
            System.arraycopy(old, 0, bits, 0, old.length);
        }

        for (int i = 0; i < operand.length; i++) {
            bits[i] |= operand[i];
        }
    }
}
