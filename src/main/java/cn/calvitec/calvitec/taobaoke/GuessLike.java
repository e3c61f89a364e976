package cn.calvitec.calvitec.taobaoke;

/**
 * Outer class that GuessLike$1 holds a reference to.
 */
public class GuessLike {
}
