/*
 * Stand-in for the badge view library (q.rorbin badgeview's QBadgeView, not served by the registries here):
 * a text badge shown above the view it is bound to, with the members the editor calls.
 */
package cn.calvitec.calvitec.badgeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class BadgeView extends TextView {
    public int badgePadding;
    public int badgeOffset;
    public View target;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgeBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void bindTarget(View target) {
        this.target = target;
    }

    public void setBadgeText(String text) {
        setText(text);
    }

    public void setBadgeGravity(int gravity) {
        setGravity(gravity);
    }

    /** Applies the padding and the offset from the target. */
    public void updateBadgeBounds() {
        setPadding(badgePadding, badgePadding / 2, badgePadding, badgePadding / 2);
        setTranslationY(-badgeOffset);
    }
}
