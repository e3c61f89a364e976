/*
 * Shows the extracted audio files as a two-line list of name and size. onCreate binds aoutList to
 * a SimpleAdapter and starts GridviewThumbnailTask. That task lists aoutDir() off the main thread,
 * then swaps the results into that same list and refreshes the adapter. Each row's map carries the
 * file's absolute path, which a tap on the row passes to AoutPopWindow.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio files that ExtractAudioActivity wrote under cn.calvitec/aout/. A row opens its
 * AoutPopWindow: play, share, info, rename as a copy, delete.
 */
public class ManageAoutActivity extends Activity {
    public ListView listView;
    public List<Map<String, Object>> aoutList = new ArrayList<>();
    public SimpleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_aout);
        listView = findViewById(R.id.manage_aout_activity_listview_id);
        // The adapter holds aoutList itself, so the task must change that list in place rather
        // than assign a new one.
        adapter = new SimpleAdapter(this, aoutList, android.R.layout.simple_list_item_2,
                new String[]{"name", "size"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                new AoutPopWindow(this, view, (String) aoutList.get(position).get("path")).show());
        new GridviewThumbnailTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
    }

    /** The folder ExtractAudioActivity writes to, chosen the same way. */
    public File aoutDir() {
        SharedPreferences sp = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
        // The app's own Movies folder is used only above Android Q when the isSupportAndroidR
        // preference is set; otherwise the shared storage root is used.
        File root = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && sp.getBoolean("isSupportAndroidR", false)
                ? getExternalFilesDir(Environment.DIRECTORY_MOVIES) : Environment.getExternalStorageDirectory();
        return new File(root, "cn.calvitec/aout/");
    }

    /** Lists the folder again, newest first, and refreshes the rows. */
    public class GridviewThumbnailTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
        @Override
        public List<Map<String, Object>> doInBackground(Void... params) {
            List<Map<String, Object>> items = new ArrayList<>();
            File[] files = aoutDir().listFiles(File::isFile);
            // listFiles returns null when the folder is missing or can't be read, and the screen
            // then shows an empty list.
            if (files == null) {
                return items;
            }
            // The arguments are swapped to sort newest first. Times 100 and 200 give compare(200,
            // 100) > 0, so the file modified at 200 comes first.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                Map<String, Object> item = new HashMap<>();
                item.put("path", file.getAbsolutePath());
                item.put("name", file.getName());
                item.put("size", FileUtil.formatFileSize(file.length()));
                items.add(item);
            }
            return items;
        }

        @Override
        public void onPostExecute(List<Map<String, Object>> items) {
            // Runs on the main thread, where the adapter's list may be changed.
            aoutList.clear();
            aoutList.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }
}
