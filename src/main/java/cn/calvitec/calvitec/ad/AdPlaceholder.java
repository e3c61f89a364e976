/*
 * Empty public class in the ad package that declares no fields or methods.
 */
package cn.calvitec.calvitec.ad;

public class AdPlaceholder {
}
