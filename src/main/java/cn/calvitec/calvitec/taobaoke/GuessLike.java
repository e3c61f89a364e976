package cn.calvitec.calvitec.taobaoke;

/**
 * Outer class that GuessLikeItemsCallback holds a reference to.
 */
public class GuessLike {
}
