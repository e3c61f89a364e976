package cn.calvitec.calvitec.taobaoke;

/**
 * Outer class that both XuanPinKuItemsCallback and AdFlagCallback reference.
 */
public class XuanPinKu {
}
