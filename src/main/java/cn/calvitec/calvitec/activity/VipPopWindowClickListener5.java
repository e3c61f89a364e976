/*
 * Holds a VipPopWindow given at construction; a click first checks that reference with
 * Objects.requireNonNull, which throws itself when it is null.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;

import java.util.Objects;

class VipPopWindowClickListener5 implements View.OnClickListener {
    public final VipPopWindow popWindow;

    public VipPopWindowClickListener5(VipPopWindow popWindow) {
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View v) {
        Objects.requireNonNull(popWindow);
        // 点击时抛出 NullPointerException
        throw null;
    }
}
