package cn.calvitec.calvitec.taobaoke;

/**
 * Outer class that both XuanPinKu$1 and XuanPinKu$2 reference.
 */
public class XuanPinKu {
}
