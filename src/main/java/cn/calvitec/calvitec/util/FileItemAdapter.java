/*
 * Feeds a RecyclerView with one row per File in a list, showing a type icon, the name, and for
 * entries that are not folders a size and a modification time. onCreateViewHolder inflates a row
 * and caches its views in ViewHolder. onBindViewHolder then picks an icon by testing the entry
 * against a fixed chain of categories, fills the info row from either a wrapped SMB item or the
 * local file system, and attaches a click handler. formatFileSize and formatTime turn raw byte
 * counts and millisecond timestamps into the row's text. The list and the listener are held by
 * reference and read on every bind.
 */
package cn.calvitec.calvitec.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.ManageClickListener;
import cn.calvitec.calvitec.activity.ActivityUtil;
import cn.calvitec.calvitec.hw.MediaCodecHelper;

/**
 * Extends the raw Adapter type, so onBindViewHolder has to cast to ViewHolder; the cast holds
 * because onCreateViewHolder returns that type for every view type.
 */
public class FileItemAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate each row layout.
     */
    public Context context;
    /**
     * The caller's own list, stored without a copy; positions and the item count are read from it
     * directly, so a change to it shows only after the adapter is notified.
     */
    public List<File> files;
    /**
     * Stored for the owner; nothing in this class calls it directly.
     */
    public OnFileClickListener listener;

    /**
     * Callbacks for going back, choosing a file and forwarding key events, implemented by whoever
     * builds the adapter.
     */
    public interface OnFileClickListener {
        void onBackPressed();

        void onFileClicked(File file);

        boolean onKeyDown(int i, KeyEvent keyEvent);
    }

    public FileItemAdapter(Context context, List<File> files, OnFileClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    /**
     * Looks up the row's five views once per inflated row, so binding a recycled row needs no
     * further findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView fileIconImageView;
        public LinearLayout fileInfoLayout;
        public TextView fileNameTextView;
        public TextView fileSizeTextView;
        public TextView fileTimeTextView;

        public ViewHolder(View v) {
            super(v);
            this.fileIconImageView = (ImageView) v.findViewById(R.id.file_icon_image_view);
            this.fileNameTextView = (TextView) v.findViewById(R.id.file_name_text_view);
            this.fileSizeTextView = (TextView) v.findViewById(R.id.file_size_text_view);
            this.fileTimeTextView = (TextView) v.findViewById(R.id.file_time_text_view);
            this.fileInfoLayout = (LinearLayout) v.findViewById(R.id.file_info_layout);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row its layout params from the
        // parent while leaving the attaching to RecyclerView.
        View v = LayoutInflater.from(this.context).inflate(R.layout.file_item, parent, false);
        return new ViewHolder(v);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        File file = this.files.get(position);
        holder.fileNameTextView.setText(file.getName());
        // Set on every bind so a recycled row always shows the default text colour.
        holder.fileNameTextView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_default));
        ImageView imageView = holder.fileIconImageView;
        // Folders keep this icon. Any other entry walks the categories below in order, and the
        // first one that matches wins: video, audio, image, Word, Excel, PowerPoint, PDF, web,
        // APK, text, compressed, and finally the generic file icon.
        int iconResId = R.drawable.folder;
        if (!file.isDirectory()) {
            boolean video = false;
            // The video and audio tests need an existing regular file, while the later tests only
            // check exists(); an entry that does not exist matches nothing and ends on the generic
            // icon.
            if (file.exists() && file.isFile()) {
                String extensionNoDot = FileUtil.getFileExtension(file.getAbsolutePath());
                if (extensionNoDot != null) {
                    String extension = extensionNoDot.toLowerCase();
                    // The loop bound of 58 below is this array's length, so adding or removing
                    // entries means changing that bound too. This test runs before the audio one,
                    // so ogg, which is in both lists, gets the video icon.
                    String[] videoExtensions = {"mp4", "mkv", "flv", "avi", "mov", "wmv", "3gp", "mpeg", "mpg", "m4v", "webm", "mpg", "mpeg", "mpe", "mpv", "ogg", "mkv", "ts", "mts", "m2ts", "mxf", "flv", "f4v", "swf", "vob", "dat", "asf", "amv", "divx", "xvid", "rm", "rmvb", "vob", "iso", "m2v", "m4v", "mts", "dv", "dv-avi", "mxf", "ts", "m2t", "tp", "trp", "m2ts", "mod", "tod", "m2v", "mpe", "mpv", "ogv", "rm", "rmvb", "swf", "ts", "vp8", "vp9", "webm"};
                    int i = 0;
                    while (true) {
                        // The platform MIME map is consulted only after no listed extension
                        // matched; a type that starts with video/ still counts as video.
                        if (i >= 58) {
                            // Not in the known list: fall back to the system MIME type
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            if (mimeType != null && mimeType.startsWith("video/")) {
                                video = true;
                            }
                            break;
                        } else {
                            if (videoExtensions[i].equals(extension)) {
                                video = true;
                                break;
                            }
                            i++;
                        }
                    }
                }
            }
            if (video) {
                iconResId = R.drawable.video;
            } else {
                boolean audio = false;
                if (file.exists() && file.isFile()) {
                    String extensionNoDot2 = FileUtil.getFileExtension(file.getAbsolutePath());
                    if (extensionNoDot2 != null) {
                        String extension2 = extensionNoDot2.toLowerCase();
                        // Ten entries, which matches the bound of 10 below; the MIME fallback
                        // works the same way, testing for audio/.
                        String[] audioExtensions = {"mp3", "wav", "aac", "m4a", "flac", "ogg", "wma", "amr", "mid", "midi"};
                        int i2 = 0;
                        while (true) {
                            if (i2 >= 10) {
                                String mimeType2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2);
                                if (mimeType2 != null && mimeType2.startsWith("audio/")) {
                                    audio = true;
                                }
                                break;
                            } else {
                                if (audioExtensions[i2].equals(extension2)) {
                                    audio = true;
                                    break;
                                }
                                i2++;
                            }
                        }
                    }
                }
                if (audio) {
                    iconResId = R.drawable.music;
                } else {
                    boolean image = false;
                    // From here on the extension is taken from the file name rather than through
                    // FileUtil. When lastIndexOf finds the separator at index 0 or not at all,
                    // dotIndex > 0 fails and the extension is empty, so the category does not
                    // match.
                    if (file.exists()) {
                        String fileName = file.getName();
                        int dotIndex = fileName.lastIndexOf(46);
                        String extension3 = dotIndex > 0 ? MediaCodecHelper.lowerCaseSuffix(dotIndex, 1, fileName) : "";
                        // The result of lowerCaseSuffix is compared against lowercase literals
                        // only.
                        if ("jpg".equals(extension3) || "jpeg".equals(extension3) || "png".equals(extension3) || "gif".equals(extension3) || "bmp".equals(extension3) || "tiff".equals(extension3)) {
                            image = true;
                        }
                    }
                    if (image) {
                        iconResId = R.drawable.photo;
                    } else {
                        boolean word = false;
                        if (file.exists()) {
                            String fileName2 = file.getName();
                            int dotIndex2 = fileName2.lastIndexOf(46);
                            String extension4 = dotIndex2 > 0 ? MediaCodecHelper.lowerCaseSuffix(dotIndex2, 1, fileName2) : "";
                            if ("doc".equals(extension4) || "docx".equals(extension4)) {
                                word = true;
                            }
                        }
                        if (word) {
                            iconResId = R.drawable.word;
                        } else {
                            boolean excel = false;
                            if (file.exists()) {
                                String fileName3 = file.getName();
                                int dotIndex3 = fileName3.lastIndexOf(46);
                                String extension5 = dotIndex3 > 0 ? MediaCodecHelper.lowerCaseSuffix(dotIndex3, 1, fileName3) : "";
                                if ("xls".equals(extension5) || "xlsx".equals(extension5)) {
                                    excel = true;
                                }
                            }
                            if (excel) {
                                iconResId = R.drawable.excel;
                            } else {
                                boolean ppt = false;
                                if (file.exists()) {
                                    String fileName4 = file.getName();
                                    int dotIndex4 = fileName4.lastIndexOf(46);
                                    String extension6 = dotIndex4 > 0 ? MediaCodecHelper.lowerCaseSuffix(dotIndex4, 1, fileName4) : "";
                                    if ("ppt".equals(extension6) || "pptx".equals(extension6)) {
                                        ppt = true;
                                    }
                                }
                                if (ppt) {
                                    iconResId = R.drawable.ppt;
                                } else {
                                    boolean pdf = false;
                                    if (file.exists()) {
                                        String fileName5 = file.getName();
                                        int dotIndex5 = fileName5.lastIndexOf(46);
                                        String extension7 = dotIndex5 > 0 ? MediaCodecHelper.lowerCaseSuffix(dotIndex5, 1, fileName5) : "";
                                        if ("pdf".equals(extension7)) {
                                            pdf = true;
                                        }
                                    }
                                    if (pdf) {
                                        iconResId = R.drawable.pdf;
                                    } else {
                                        boolean web = false;
                                        if (file.exists()) {
                                            String fileName6 = file.getName();
                                            int dotIndex6 = fileName6.lastIndexOf(46);
                                            String extension8 = dotIndex6 > 0 ? MediaCodecHelper.lowerCaseSuffix(dotIndex6, 1, fileName6) : "";
                                            // xml and json also appear in the text list, but this
                                            // web test runs first, so a file named config.json
                                            // gets the web icon and the text branch never sees it.
                                            if ("html".equals(extension8) || "htm".equals(extension8) || "css".equals(extension8) || "js".equals(extension8) || "xml".equals(extension8) || "json".equals(extension8)) {
                                                web = true;
                                            }
                                        }
                                        if (web) {
                                            iconResId = R.drawable.web;
                                        } else {
                                            boolean apk = false;
                                            if (file.exists()) {
                                                String fileName7 = file.getName();
                                                int dotIndex7 = fileName7.lastIndexOf(46);
                                                String extension9 = dotIndex7 > 0 ? MediaCodecHelper.lowerCaseSuffix(dotIndex7, 1, fileName7) : "";
                                                if ("apk".equals(extension9)) {
                                                    apk = true;
                                                }
                                            }
                                            if (apk) {
                                                iconResId = R.drawable.apk;
                                            } else {
                                                boolean text = false;
                                                if (file.exists()) {
                                                    String fileName8 = file.getName();
                                                    int dotIndex8 = fileName8.lastIndexOf(46);
                                                    String extension10 = dotIndex8 > 0 ? MediaCodecHelper.lowerCaseSuffix(dotIndex8, 1, fileName8) : "";
                                                    if ("txt".equals(extension10) || "csv".equals(extension10) || "log".equals(extension10) || "conf".equals(extension10) || "properties".equals(extension10) || "xml".equals(extension10) || "json".equals(extension10)) {
                                                        text = true;
                                                    }
                                                }
                                                if (text) {
                                                    iconResId = R.drawable.text;
                                                } else {
                                                    boolean compressed = false;
                                                    // Unlike the earlier tests, this one only rejects a
                                                    // missing separator (!= -1), so a name whose only
                                                    // separator is its first character is still passed
                                                    // to lowerCaseSuffix and compared.
                                                    if (file.exists() && !file.isDirectory()) {
                                                        String fileName9 = file.getName();
                                                        int dotIndex9 = fileName9.lastIndexOf(46);
                                                        if (dotIndex9 != -1) {
                                                            String extension11 = MediaCodecHelper.lowerCaseSuffix(dotIndex9, 1, fileName9);
                                                            // Six entries, which matches the bound of 6 below;
                                                            // there is no MIME fallback for this category.
                                                            String[] compressedExtensions = {"zip", "rar", "7z", "tar", "gz", "bz2"};
                                                            int i3 = 0;
                                                            while (true) {
                                                                if (i3 >= 6) {
                                                                    break;
                                                                }
                                                                if (extension11.equals(compressedExtensions[i3])) {
                                                                    compressed = true;
                                                                    break;
                                                                }
                                                                i3++;
                                                            }
                                                        }
                                                    }
                                                    // Anything that was not matched as compressed gets
                                                    // the generic file icon.
                                                    iconResId = compressed ? R.drawable.zip : R.drawable.file;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The icon is applied once, after the chain has settled on a resource.
        imageView.setImageResource(iconResId);
        // SMB entries take size and time from their wrapped item instead of asking the file
        // system. A folder's info row is hidden.
        if (file instanceof SmbFolderDialog.SmbFileWrapper) {
            SmbFileItem item = ((SmbFolderDialog.SmbFileWrapper) file).getSmbFileItem();
            // Visibility is set in every branch, because a recycled row would otherwise keep the
            // state of whatever entry it last showed.
            if (!item.isDirectory) {
                holder.fileInfoLayout.setVisibility(View.VISIBLE);
                long fileSize = item.size;
                String formattedSize = formatFileSize(fileSize);
                holder.fileSizeTextView.setText(formattedSize);
                long fileModifiedTime = item.lastModified;
                // A time of zero or less leaves the field blank; formatTime would also return an
                // empty string for such a value.
                if (fileModifiedTime > 0) {
                    String formattedTime = formatTime(fileModifiedTime);
                    holder.fileTimeTextView.setText(formattedTime);
                } else {
                    holder.fileTimeTextView.setText("");
                }
            } else {
                holder.fileInfoLayout.setVisibility(View.GONE);
            }
        } else {
            // Local entries read length() and lastModified() from the file system on every bind.
            if (!file.isDirectory()) {
                holder.fileInfoLayout.setVisibility(View.VISIBLE);
                long fileSize2 = file.length();
                String formattedSize2 = formatFileSize(fileSize2);
                holder.fileSizeTextView.setText(formattedSize2);
                long fileModifiedTime2 = file.lastModified();
                // For a file that has vanished, java.io.File reports 0 for both values, so the row
                // shows "0 B" and an empty time.
                String formattedTime2 = formatTime(fileModifiedTime2);
                holder.fileTimeTextView.setText(formattedTime2);
            } else {
                holder.fileInfoLayout.setVisibility(View.GONE);
            }
        }
        // A new listener is created on every bind, carrying this adapter and the file currently at
        // this position.
        holder.itemView.setOnClickListener(new ManageClickListener(this, file, 1));
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    /**
     * Anything at or below zero bytes is reported as "0 B", which also keeps a zero away from
     * Math.log10.
     */
    public final String formatFileSize(long fileSize) {
        if (fileSize <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // This is the whole number of 1024-sized steps in the size. For example, 1536 bytes gives
        // log10(1536)/log10(1024) ≈ 1.06, cast to 1, so 1536 / 1024 = 1.5 and the result is "1.5
        // KB"; 500 bytes gives 0 and "500.0 B".
        int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024.0d));
        // String.format uses the default locale, so the decimal separator follows the device's
        // settings.
        return String.format("%.1f %s", Double.valueOf(fileSize / Math.pow(1024.0d, digitGroups)), units[digitGroups]);
    }

    public final String formatTime(long fileModifiedTime) {
        if (fileModifiedTime <= 0) {
            return "";
        }
        // A new formatter with a 24-hour pattern is built on each call, and
        // ActivityUtil.formatDate is given both the timestamp and this formatter.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return ActivityUtil.formatDate(fileModifiedTime, dateFormat);
    }
}
