/*
 * Callback interface that receives an int sort value, on selection or next.
 */
package cn.calvitec.calvitec.activity;

public interface AdSortListener {
    void onSelectSort(int sort);
    void onAdNext(int sort);
}
