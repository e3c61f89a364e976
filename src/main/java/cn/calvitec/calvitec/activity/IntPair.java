/*
 * Mutable holder for two public ints, both starting at zero.
 */
package cn.calvitec.calvitec.activity;

public class IntPair {
    public int first;
    public int second;

    public IntPair() {
    }

}
