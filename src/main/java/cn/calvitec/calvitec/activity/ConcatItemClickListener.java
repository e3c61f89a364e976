/*
 * Handles a tap on a row of ConcatActivity's list. When activity.state is 101 it only shows a
 * toast. Otherwise it builds a ConcatPopWindow for the tapped item's file path and size, inflates
 * the pick menu into a focusable PopupWindow stored on that object, and hides the open-dir and
 * play entries. It then attaches listeners that call back into the ConcatPopWindow and shows the
 * menu beside the tapped row, limited vertically to the screen.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.DensityUtil;

public final class ConcatItemClickListener implements AdapterView.OnItemClickListener {
    public final ConcatActivity activity;
    @Override
    public final void onItemClick(AdapterView parent, View itemView, int position, long id) {
        if(activity.state == 101) {
            Toast.makeText(activity.getApplicationContext(), R.string.pls_clear_result_file, Toast.LENGTH_SHORT).show();
        } else {
            String filePath = activity.mediaItems.get(position).fileIn;
            long fileSize = activity.mediaItems.get(position).size;
            // ListView.getChildAt counts only the rows on screen, so the adapter position is
            // shifted by the first visible position. For example, position 12 with first visible
            // 10 gives child 2.
            int childIndex = position - activity.listView.getFirstVisiblePosition();
            View anchorView = activity.listView.getChildAt(childIndex);
            ConcatPopWindow aConcatPopWindow = new ConcatPopWindow(activity, anchorView, filePath, fileSize, "30");
            View view = LayoutInflater.from(aConcatPopWindow.mContext).inflate(R.layout.popupwindow_pick, null);
            // -2 is WRAP_CONTENT for both width and height, and the final true makes the popup
            // focusable.
            aConcatPopWindow.mPopWindow = new PopupWindow(view, -2, -2, true);
            aConcatPopWindow.mPopWindow.setContentView(view);
            // With clipping disabled the popup may extend past the screen edges, which is why
            // pickY is limited by hand below.
            aConcatPopWindow.mPopWindow.setClippingEnabled(false);
            aConcatPopWindow.mPopWindow.setTouchable(true);
            aConcatPopWindow.mPopWindow.setOutsideTouchable(true);
            TextView mPopupGridviewCancel = (TextView) ActivityUtil.setPopupBackgroundAndFind(aConcatPopWindow.mPopWindow, view, R.id.menu_cancel);
            TextView mPopupGridviewOpenDir = (TextView) view.findViewById(R.id.menu_open_dir);
            ImageView mPopupGridviewOpenDirIcon = (ImageView) view.findViewById(R.id.menu_open_dir_icon);
            // These entries are hidden, yet their listeners are still attached further down.
            mPopupGridviewOpenDir.setVisibility(View.GONE);
            mPopupGridviewOpenDirIcon.setVisibility(View.GONE);
            TextView mPopupGridviewPlay = (TextView) view.findViewById(R.id.menu_play);
            ImageView mPopupGridviewPlayIcon = (ImageView) view.findViewById(R.id.menu_play_icon);
            mPopupGridviewPlay.setVisibility(View.GONE);
            mPopupGridviewPlayIcon.setVisibility(View.GONE);
            TextView mPopupGridviewPlayInfo = (TextView) view.findViewById(R.id.menu_upload);
            TextView mPopupGridviewFileInfo = (TextView) view.findViewById(R.id.menu_file_info);
            // The menu_upload entry is shown and wired to delete(), which shares the file.
            mPopupGridviewPlayInfo.setVisibility(View.VISIBLE);
            // Mode 0 of PopupActionClickListener dismisses this popup and then tries to open
            // mFilePath in a video player.
            mPopupGridviewCancel.setOnClickListener(new PopupActionClickListener(aConcatPopWindow, 0));
            mPopupGridviewOpenDir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aConcatPopWindow.openDir();
                }
            });
            mPopupGridviewPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aConcatPopWindow.end();
                }
            });
            mPopupGridviewFileInfo.setOnClickListener(new DetailClickListener(aConcatPopWindow));
            mPopupGridviewPlayInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aConcatPopWindow.delete();
                }
            });
            int MARGIN_EDGE = 80;
            // The menu is placed dip2px(80) below the anchor row's Y inside its parent.
            int pickY = DensityUtil.dip2px(MARGIN_EDGE) + (int) aConcatPopWindow.mAnchorView.getY();
            Log.v("ConcatPopWindow", "y is " + pickY);
            // This is true only when the anchor's Y is negative, as for a row partly scrolled
            // above the list top, and it pins the menu to dip2px(80).
            if (pickY < DensityUtil.dip2px(MARGIN_EDGE)) {
                pickY = DensityUtil.dip2px(MARGIN_EDGE);
            }
            int screenHeight = aConcatPopWindow.mContext.getResources().getDisplayMetrics().heightPixels;

            // keep the popup inside the screen bottom
            if ((pickY + DensityUtil.dip2px(200)) > screenHeight) {
                // This reduces pickY to screenHeight - dip2px(200). For example, with a 1920
                // screen and dip2px(200) = 600, a pickY of 2040 becomes 1320.
                pickY = pickY - (pickY + DensityUtil.dip2px(200) - screenHeight);
            }

            // x is always dip2px(125) from the left, whatever the anchor's x.
            aConcatPopWindow.mPopWindow.showAtLocation(aConcatPopWindow.mAnchorView, Gravity.LEFT | Gravity.TOP, DensityUtil.dip2px(MARGIN_EDGE + 45), pickY);
        }
    }

    public ConcatItemClickListener(ConcatActivity activity) {
        this.activity = activity;
    }
}
