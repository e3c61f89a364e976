/*
 * Shows one folder of outputs as a grid. onCreate turns the "from" extra into a mode index, which
 * picks both the folder read by getVoutFolder and the mode passed to each VoutPopWindow. It also
 * binds the Transcode service, whose binder VoutPopWindow can use. GridviewThumbnailTask builds
 * one map per file off the main thread and swaps the maps into voutList, the list the adapter
 * holds. The row maps also carry each checkbox's state, which confirmDelete reads to decide
 * whether any file is chosen.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.transcode.TranscodeConnection;
import cn.calvitec.calvitec.util.CalviTecUtils;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The output files of one kind, chosen by the "from" extra (the screen that made them), in a grid
 * with size and thumbnail. A file's tap opens its VoutPopWindow; the checked files can be deleted.
 */
public class ManageVoutActivity extends Activity {
    /** The mode when no "from" is given: the converted videos in the vout path. */
    public static final int DEFAULT_INDEX = 0;
    /** The "from" screens, at the index of the VoutPopWindow mode they stand for, and their folders. */
    private static final List<String> FROM = Arrays.asList(null, "PcAcclActivity", "RotateActivity",
            "EditorActivity", "CropActivity", "GifActivity", "CoverActivity");
    /**
     * Parallel to FROM: the entry at a mode index is that mode's folder under cn.calvitec/. Index
     * 0 is null because the default mode takes its folder from CalviTecUtils.getVoutDir.
     */
    private static final String[] FOLDERS = {null, "recv", "rotatevout", "cutout", "cropvout", "gifout", "covervout"};

    public List<Map<String, Object>> voutList = new ArrayList<>();
    public SimpleAdapter adapter;
    private int mode = DEFAULT_INDEX;
    private View progressBar;
    /** Probes the details of a video that the platform retriever can't read (VoutPopWindow). */
    public TranscodeBinderInterface binder;
    private final TranscodeConnection connection = new TranscodeConnection(b -> binder = b);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_manage_vout);
        // indexOf gives -1 for an unknown name, and 0 for a missing extra because FROM holds null
        // at 0; max clamps both to the default. For example, "RotateActivity" gives 2, so the
        // folder is rotatevout.
        mode = Math.max(DEFAULT_INDEX, FROM.indexOf(getIntent().getStringExtra("from")));
        progressBar = findViewById(R.id.manage_vout_activity_gridview_progressbar_id);

        adapter = new SimpleAdapter(this, voutList, R.layout.manage_vout_gridview_item,
                new String[]{"gridview_thumb_nail", "gridview_file_name", "gridview_file_size", "gridview_checkbox"},
                new int[]{R.id.manage_vout_activity_gridview_item_img_id, R.id.manage_vout_activity_gridview_item_filename_id,
                        R.id.manage_vout_activity_gridview_item_filesize_id, R.id.manage_vout_activity_gridview_item_checkbox_id}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                // A tap writes the new tick into the row's map. SimpleAdapter binds that Boolean
                // back to the CheckBox on each getView, so the tick survives view recycling and
                // confirmDelete sees it.
                item.findViewById(R.id.manage_vout_activity_gridview_item_checkbox_id).setOnClickListener(
                        v -> voutList.get(position).put("gridview_checkbox", ((CheckBox) v).isChecked()));
                return item;
            }
        };
        // SimpleAdapter can't bind a Bitmap to an ImageView by itself, so thumbnails are set here.
        // Returning false leaves text, the Boolean tick and the default drawable's resource id to
        // the built-in binding.
        adapter.setViewBinder((view, data, text) -> {
            if (data instanceof Bitmap) {
                ((ImageView) view).setImageBitmap((Bitmap) data);
                return true;
            }
            return false;
        });
        GridView grid = findViewById(R.id.manage_vout_activity_gridview_id);
        grid.setAdapter(adapter);
        // The file path comes from the row map, not the view, so a recycled view still opens the
        // right file.
        grid.setOnItemClickListener((parent, view, position, id) -> new VoutPopWindow(this, view,
                (String) voutList.get(position).get("gridview_file_url"), mode).show());

        findViewById(R.id.manage_vout_activity_delete_btn_id).setOnClickListener(v -> confirmDelete());
        new GridviewThumbnailTask().execute();
        // binder stays null until the service connects.
        connection.bind(this);
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    /** The folder that the outputs of this kind go to. */
    private File getVoutFolder() {
        // For example, mode 4 gives cn.calvitec/cropvout on the shared storage root.
        return mode != DEFAULT_INDEX ? new File(Environment.getExternalStorageDirectory(), "cn.calvitec/" + FOLDERS[mode])
                : CalviTecUtils.getVoutDir(this);
    }

    /** With checked files, asks before ManageClickListener deletes them; else says none is checked. */
    private void confirmDelete() {
        boolean anyChecked = false;
        for (Map<String, Object> item : voutList) {
            // Every row map gets a false tick when it is built, so this unboxing always has a
            // value.
            anyChecked |= (Boolean) item.get("gridview_checkbox");
        }
        if (!anyChecked) {
            Toast.makeText(this, R.string.manage_vout_activity_noselect_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        MyDialog dialog = new MyDialog(this);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.custom_dialog_title_text_view_id)).setText(R.string.dialog_title);
        ((TextView) dialog.findViewById(R.id.custom_dialog_message_text_view_id)).setText(R.string.manage_vout_activity_dialog_delete_vid);
        dialog.findViewById(R.id.custom_dialog_confirm_button_id).setOnClickListener(new ManageClickListener(this, dialog, 0));
    }

    /** Lists the folder's files, newest first, with their sizes and thumbnails, then shows them. */
    public class GridviewThumbnailTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Map<String, Object>> doInBackground(Void... voids) {
            List<Map<String, Object>> items = new ArrayList<>();
            File[] files = getVoutFolder().listFiles(File::isFile);
            if (files == null) {
                return items;
            }
            // The arguments are swapped to sort newest first, as in the audio list.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                Map<String, Object> item = new HashMap<>();
                // Thumbnails are made per file on the background thread. A null result, when no
                // frame could be read, makes the row show the default thumbnail's resource id
                // instead.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                item.put("gridview_thumb_nail", thumbnail != null ? thumbnail : R.drawable.video_thumbnail_default);
                item.put("gridview_file_name", file.getName());
                item.put("gridview_file_size", FileUtil.formatFileSize(file.length()));
                item.put("gridview_file_url", file.getPath());
                // Each listing starts unticked, so a refresh drops earlier choices.
                item.put("gridview_checkbox", false);
                items.add(item);
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> items) {
            // Replaced in place because the adapter holds this list object.
            voutList.clear();
            voutList.addAll(items);
            adapter.notifyDataSetChanged();
            // Hidden only after the rows are in, pairing the show in onPreExecute.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
    }
}
