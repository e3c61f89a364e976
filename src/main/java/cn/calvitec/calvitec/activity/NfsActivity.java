package cn.calvitec.calvitec.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.calvitec.calvitec.R;

/**
 * Converts a video from an NFS export: the connect form (with its history), the export's folders,
 * the download, then the conversion that NasActivity runs.
 */
public class NfsActivity extends NasActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.nas_activity_title_text_view)).setText(R.string.nfs_activity_title_text);
        audioGroup.setOnCheckedChangeListener(new NoAudioCheckListener(this));
        chooseButton.setOnClickListener(new ChooseVideoClickListener(this));
    }

    @Override
    public void onWorkEnded() {
        new MediaStartRunnable(this).run();
    }
}
