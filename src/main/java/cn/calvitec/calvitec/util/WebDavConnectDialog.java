/*
 * Shows a form for a WebDAV server and turns what is typed into a WebDavRecord that carries a
 * built connection URL. It keeps up to ten past records as a JSON array in SharedPreferences.
 * onCreate loads that list and hands the same list object to WebDavHistoryAdapter, so the dialog
 * and the adapter share one list. Tapping a history row fills the form, and its delete icon
 * removes that row. Connect validates and normalizes the input, moves the record to the front of
 * the history, saves it, passes it to the Result listener and closes. Every change to the list
 * goes through saveHistory, which persists it and refreshes the list and its visibility.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.ActivityUtil;
import cn.calvitec.calvitec.activity.ManageClickListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WebDavConnectDialog extends AlertDialog implements View.OnClickListener {

    public static final int initialValue = 0;
    public Context context;
    public EditText hostInput;
    public EditText pathInput;
    public EditText usernameInput;
    public EditText passwordInput;
    public EditText portInput;
    public EditText mountOptionsInput;
    public Button connectButton;
    public Button cancelButton;
    public RecyclerView historyList;
    public LinearLayout historyLayout;
    public TextView clearHistoryButton;
    /**
     * May be null; the connect path checks for null before calling it.
     */
    public Result resultListener;
    /**
     * File "webdav_history"; the key "history_list" holds the whole history as one JSON array,
     * newest first.
     */
    public SharedPreferences preferences;
    public WebDavHistoryAdapter historyAdapter;
    /**
     * The adapter holds this same list object, so it is changed in place and never reassigned
     * after the adapter is built.
     */
    public List<WebDavRecord> historyRecords;
    public Gson gson;

    /**
     * WebDAV 历史记录项
     */
    public static class WebDavRecord {
        /**
         * Host exactly as typed and trimmed; it is part of the duplicate key used by the connect
         * path.
         */
        private String host;
        private String webDavPath;
        private String username;
        private String password;
        /**
         * Port in 1..65535 as used for the URL; entries with port 0 or less are not copied back
         * into the form.
         */
        private int port;
        private boolean useHttps;
        private boolean useAuth;
        /**
         * Epoch milliseconds taken when Connect is pressed, shown in the history row as month-day
         * hour:minute.
         */
        private long timestamp;
        private String mountOptions;
        private String connectPath;

        public String getHost() { return host; }
        public String getWebDavPath() { return webDavPath; }
        public String getUsername() { return username; }
        public String getPassword() { return password; }
        public int getPort() { return port; }
        public boolean isUseHttps() { return useHttps; }
        public boolean isUseAuth() { return useAuth; }
        public long getTimestamp() { return timestamp; }
        public String getMountOptions() { return mountOptions; }
        public String getConnectPath() { return connectPath; }

        public void setHost(String host) { this.host = host; }
        public void setWebDavPath(String webDavPath) { this.webDavPath = webDavPath; }
        public void setUsername(String username) { this.username = username; }
        public void setPassword(String password) { this.password = password; }
        public void setPort(int port) { this.port = port; }
        public void setUseHttps(boolean useHttps) { this.useHttps = useHttps; }
        public void setUseAuth(boolean useAuth) { this.useAuth = useAuth; }
        public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
        public void setMountOptions(String mountOptions) { this.mountOptions = mountOptions; }
        public void setConnectPath(String connectPath) { this.connectPath = connectPath; }
    }

    /**
     * Called once per successful Connect, after the record is already at the front of the history
     * and saved, and before the dialog dismisses itself.
     */
    public interface Result {
        void onConnect(WebDavRecord record);
    }

    /**
     * The context is kept for preferences, inflation, toasts and the input method service.
     */
    public WebDavConnectDialog(@NonNull Context context, Result resultListener) {
        super(context, R.style.CustomAlertDialogTheme);
        this.context = context;
        this.resultListener = resultListener;
    }

    /**
     * Order matters here: preferences and Gson must exist before history loads, the views must be
     * found before listeners and hints are set, and historyRecords must be loaded before the
     * adapter is built around it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = context.getSharedPreferences("webdav_history", Context.MODE_PRIVATE);
        gson = new Gson();

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_webdav, null);
        setContentView(dialogView);

        // 初始化视图
        hostInput = dialogView.findViewById(R.id.hostInput);
        pathInput = dialogView.findViewById(R.id.pathInput);
        usernameInput = dialogView.findViewById(R.id.usernameInput);
        passwordInput = dialogView.findViewById(R.id.passwordInput);
        portInput = dialogView.findViewById(R.id.portInput);
        mountOptionsInput = dialogView.findViewById(R.id.mountOptionsInput);
        connectButton = dialogView.findViewById(R.id.connectButton);
        cancelButton = dialogView.findViewById(R.id.cancelButton);
        historyList = dialogView.findViewById(R.id.historyList);
        clearHistoryButton = dialogView.findViewById(R.id.clearHistoryButton);
        historyLayout = dialogView.findViewById(R.id.historyLayout);

        connectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);

        // 密码可见性切换
        ImageView toggle = (ImageView) dialogView.findViewById(R.id.passwordToggle);
        if (toggle != null) {
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordInput != null) {
                        // Only the exact TEXT|PASSWORD type counts as hidden; any other type value
                        // switches back to hidden text on the next tap.
                        if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            ImageView toggleIv = (ImageView) getWindow().getDecorView().findViewById(R.id.passwordToggle);
                            if (toggleIv != null) toggleIv.setImageResource(R.drawable.ic_visibility_off);
                        } else {
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            ImageView toggleIv = (ImageView) getWindow().getDecorView().findViewById(R.id.passwordToggle);
                            if (toggleIv != null) toggleIv.setImageResource(R.drawable.ic_visibility);
                        }
                        // Keeps the cursor at the end of the text after the input type changes.
                        passwordInput.setSelection(passwordInput.getText().length());
                    }
                }
            });
        }

        // 端口默认值：HTTP=5005, HTTPS=5006
        if (TextUtils.isEmpty(portInput.getText())) portInput.setText("5005");

        // Hint 文本
        hostInput.setHint("例如: 192.168.1.100 或 nas.example.com");
        pathInput.setHint("例如: /dav 或 /webdav (可选，默认为 /)");
        usernameInput.setHint("用户名 (NAS 登录用户名)");
        passwordInput.setHint("密码 (NAS 登录密码)");
        portInput.setHint("端口 (HTTP默认5005, HTTPS默认5006)");
        mountOptionsInput.setHint("额外挂载参数 (可选)");

        // 加载历史
        String historyJson = preferences.getString("history_list", "");
        // A missing key gives the default "", which starts an empty history.
        if (TextUtils.isEmpty(historyJson)) {
            historyRecords = new ArrayList<>();
        } else {
            try {
                Type type = new TypeToken<List<WebDavRecord>>() {}.getType();
                historyRecords = gson.fromJson(historyJson, type);
                // Gson returns null for a JSON literal null, so this keeps the list non-null for
                // the adapter and for the loops below.
                if (historyRecords == null) historyRecords = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and later, records for which the predicate returns true are
                    // dropped after loading; on older devices the list is kept unfiltered.
                    historyRecords.removeIf(RecordPredicate.WEBDAV_VALIDATOR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure starts an empty list and clears every key in the
                // "webdav_history" file, so the bad JSON is not read again.
                historyRecords = new ArrayList<>();
                preferences.edit().clear().apply();
            }
        }

        // 历史列表
        if (historyList != null) {
            // The adapter gets historyRecords itself, not a copy, so later removals and inserts
            // show after a notify call.
            historyAdapter = new WebDavHistoryAdapter(context, historyRecords,
                new WebDavHistoryAdapter.OnHistoryItemClickListener() {
                    @Override
                    public void onItemClick(WebDavRecord record) {
                        // Host is always overwritten; the other fields are set only when the
                        // record has them, so a record without a username leaves whatever is
                        // already typed there.
                        hostInput.setText(record.getHost());
                        if (record.getWebDavPath() != null) pathInput.setText(record.getWebDavPath());
                        if (record.getUsername() != null) usernameInput.setText(record.getUsername());
                        if (record.getPassword() != null) passwordInput.setText(record.getPassword());
                        if (record.getPort() > 0) portInput.setText(String.valueOf(record.getPort()));
                        if (record.getMountOptions() != null) mountOptionsInput.setText(record.getMountOptions());
                        hostInput.requestFocus();
                        focusAndShowKeyboard(hostInput);
                    }

                    @Override
                    public void onDeleteClick(WebDavRecord record, int position) {
                        // The position comes from the row's click and is checked against the
                        // current list size before removing.
                        if (position >= 0 && position < historyRecords.size()) {
                            historyRecords.remove(position);
                            saveHistory();
                            if (historyAdapter != null) historyAdapter.notifyItemRemoved(position);
                        }
                    }
                });
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            historyList.setLayoutManager(layoutManager);
            historyList.setAdapter(historyAdapter);
            // Turns off nested scrolling so the list does not take part in a scrolling parent's
            // nested scroll.
            historyList.setNestedScrollingEnabled(false);
            // Hides the history section at start when the loaded list is empty.
            updateHistoryVisibility();
        }

        setTitle("连接WebDAV服务器");
        setCancelable(true);

        // 窗口参数
        Window window = getWindow();
        if (window != null) {
            // ADJUST_RESIZE shrinks the window when the keyboard opens, and STATE_VISIBLE asks for
            // the keyboard once the window has focus.
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            );
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is 90% of the screen width; for example, a 1080 px wide display gives 972
            // px.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        // One focus listener and one click listener instance are shared by all six inputs.
        View.OnFocusChangeListener focusListener = new DialogFocusListener(this, 2);
        View.OnClickListener clickListener = new DialogClickListener(this, 2);

        hostInput.setOnFocusChangeListener(focusListener);
        hostInput.setOnClickListener(clickListener);
        pathInput.setOnFocusChangeListener(focusListener);
        pathInput.setOnClickListener(clickListener);
        usernameInput.setOnFocusChangeListener(focusListener);
        usernameInput.setOnClickListener(clickListener);
        passwordInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnClickListener(clickListener);
        portInput.setOnFocusChangeListener(focusListener);
        portInput.setOnClickListener(clickListener);
        mountOptionsInput.setOnFocusChangeListener(focusListener);
        mountOptionsInput.setOnClickListener(clickListener);

        hostInput.setFocusable(true);
        hostInput.setFocusableInTouchMode(true);
        pathInput.setFocusable(true);
        pathInput.setFocusableInTouchMode(true);
        usernameInput.setFocusable(true);
        usernameInput.setFocusableInTouchMode(true);
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        portInput.setFocusable(true);
        portInput.setFocusableInTouchMode(true);
        mountOptionsInput.setFocusable(true);
        mountOptionsInput.setFocusableInTouchMode(true);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the three buttons and branches on the view id.
        int id = v.getId();
        if (id == R.id.connectButton) {
            String host = ActivityUtil.getTrimmedText(hostInput);
            String path = ActivityUtil.getTrimmedText(pathInput);
            String username = ActivityUtil.getTrimmedText(usernameInput);
            // The password is taken untrimmed, so leading and trailing spaces are kept.
            String password = passwordInput.getText().toString();
            String mountOptions = ActivityUtil.getTrimmedText(mountOptionsInput);
            String portStr = ActivityUtil.getTrimmedText(portInput);

            // An empty host stops here, with no record, no save and no callback.
            if (TextUtils.isEmpty(host)) {
                Toast.makeText(context, "请输入WebDAV服务器地址", Toast.LENGTH_SHORT).show();
                hostInput.requestFocus();
                focusAndShowKeyboard(hostInput);
                return;
            }

            // A blank field keeps 5005. A number outside 1..65535 or non-numeric text falls back
            // to 5005 with a toast, and HTTPS is chosen only for 5006 or 443; for example, "8443"
            // stays plain http.
            int port = 5005;
            boolean isHttpsFromPort = false;
            if (!TextUtils.isEmpty(portStr)) {
                try {
                    port = Integer.parseInt(portStr);
                    if (port < 1 || port > 65535) {
                        Toast.makeText(context, "端口号范围应为 1-65535，使用默认端口5005", Toast.LENGTH_SHORT).show();
                        port = 5005;
                    } else {
                        isHttpsFromPort = (port == 5006 || port == 443);
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "端口号格式错误，使用默认端口5005", Toast.LENGTH_SHORT).show();
                    port = 5005;
                }
            }

            // Path is normalized to a leading slash and no trailing slash except for root: ""
            // gives "/", "dav/" gives "/dav", and "/" stays "/".
            if (TextUtils.isEmpty(path)) {
                path = "/";
            } else if (!path.startsWith("/")) {
                path = "/" + path;
            }
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }

            String protocol = isHttpsFromPort ? "https" : "http";
            StringBuilder connectPathBuilder = new StringBuilder();
            connectPathBuilder.append(protocol).append("://").append(host);
            if ((protocol.equals("http") && port != 80) ||
                (protocol.equals("https") && port != 443)) {
                connectPathBuilder.append(":").append(port);
            }
            connectPathBuilder.append(path);
            String connectPath = connectPathBuilder.toString();

            WebDavRecord record = new WebDavRecord();
            record.setHost(host);
            record.setWebDavPath(path);
            // Empty optional values are stored as null, so Gson leaves them out of the JSON and
            // the history fill step skips them.
            record.setUsername(TextUtils.isEmpty(username) ? null : username);
            record.setPassword(TextUtils.isEmpty(password) ? null : password);
            record.setPort(port);
            record.setMountOptions(TextUtils.isEmpty(mountOptions) ? null : mountOptions);
            record.setConnectPath(connectPath);
            record.setUseHttps(isHttpsFromPort);
            // Authentication is inferred from a non-empty username alone, whatever the password
            // is.
            record.setUseAuth(!TextUtils.isEmpty(username));
            record.setTimestamp(System.currentTimeMillis());

            // Duplicates match on host, path, port and username; password and mount options are
            // not part of the key, so a match takes the new values.
            boolean exists = false;
            int existingPos = -1;
            for (int i = 0; i < historyRecords.size(); i++) {
                WebDavRecord item = historyRecords.get(i);
                if (item.getHost().equals(record.getHost()) &&
                    (item.getWebDavPath() == null ? record.getWebDavPath() == null
                        : item.getWebDavPath().equals(record.getWebDavPath())) &&
                    item.getPort() == record.getPort() &&
                    (item.getUsername() == null ? record.getUsername() == null
                        : item.getUsername().equals(record.getUsername()))) {
                    exists = true;
                    existingPos = i;
                    break;
                }
            }
            // The match is removed, the new record goes to index 0, and the list is trimmed from
            // the end to ten, so the oldest entries drop first.
            if (exists) historyRecords.remove(existingPos);
            historyRecords.add(0, record);
            while (historyRecords.size() > 10) historyRecords.remove(historyRecords.size() - 1);

            // History is written before the listener runs and before the dialog closes.
            saveHistory();

            if (resultListener != null) {
                resultListener.onConnect(record);
            }

            dismiss();

        } else if (id == R.id.cancelButton) {
            dismiss();
        } else if (id == R.id.clearHistoryButton) {
            // Clears the shared list in place; saveHistory then stores an empty array, refreshes
            // the adapter and hides the history section.
            historyRecords.clear();
            saveHistory();
            Toast.makeText(context, "已清除所有历史记录", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while the window and its focused view still
        // exist to supply a window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getWindow() != null && getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        super.dismiss();
    }

    /**
     * Serializes the whole list each time. apply() writes asynchronously, and any exception is
     * printed and swallowed, leaving the list in memory unchanged.
     */
    public final void saveHistory() {
        try {
            String json = gson.toJson(historyRecords);
            preferences.edit().putString("history_list", json).apply();
            if (historyAdapter != null) historyAdapter.notifyDataSetChanged();
            updateHistoryVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored. SHOW_IMPLICIT asks for the keyboard without forcing it to stay open.
     */
    public final void focusAndShowKeyboard(View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void updateHistoryVisibility() {
        if (historyLayout != null) {
            // With a null or empty list the section is GONE, so it takes no space in the layout.
            historyLayout.setVisibility(historyRecords != null && !historyRecords.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
        // Posts a DialogTask with code 4 on hostInput's queue 200 ms after the window is shown.
        hostInput.postDelayed(new DialogTask(this, 4), 200);
    }

    // ==================== WebDAV 历史记录适配器 ====================

    public static class WebDavHistoryAdapter extends RecyclerView.Adapter<WebDavHistoryAdapter.ViewHolder> {

        /**
         * This is the dialog's historyRecords list itself, so the adapter shows whatever the
         * dialog last changed once notified.
         */
        private List<WebDavRecord> dataList;
        private Context context;
        private OnHistoryItemClickListener listener;

        /**
         * Implemented by the dialog: a row tap fills the form, and a delete tap removes that index
         * and saves.
         */
        public interface OnHistoryItemClickListener {
            void onItemClick(WebDavRecord record);
            void onDeleteClick(WebDavRecord record, int position);
        }

        /**
         * Caches the six row views found once per inflated item_webdav_history layout.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvHost;
            public TextView tvPath;
            public TextView tvUsername;
            public TextView tvMountOptions;
            public TextView tvTime;
            public ImageView ivDelete;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvHost = itemView.findViewById(R.id.tvHost);
                tvPath = itemView.findViewById(R.id.tvPath);
                tvUsername = itemView.findViewById(R.id.tvUsername);
                tvMountOptions = itemView.findViewById(R.id.tvMountOptions);
                tvTime = itemView.findViewById(R.id.tvTime);
                ivDelete = itemView.findViewById(R.id.ivDelete);
            }
        }

        @Override
        public int getItemCount() { return dataList == null ? 0 : dataList.size(); }

        public WebDavHistoryAdapter(Context context, List<WebDavRecord> dataList, OnHistoryItemClickListener listener) {
            this.context = context;
            this.dataList = dataList;
            this.listener = listener;
        }

        // 供外部点击监听器调用
        public static void dispatchItemClick(WebDavHistoryAdapter adapter, WebDavRecord item, View view) {
            // Gives a caller that holds only the adapter a way into the private notify method,
            // which reaches the dialog's listener.
            adapter.notifyItemClick(item, view);
        }

        public static void dispatchDeleteClick(WebDavHistoryAdapter adapter, WebDavRecord item, int position, View view) {
            adapter.notifyDeleteClick(item, position, view);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates against the parent for its layout params without attaching, because
            // RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_webdav_history, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            WebDavRecord item = dataList.get(position);
            // A null entry returns before any view is touched.
            if (item == null) return;

            String hostDisplay = item.getHost();
            int port = item.getPort();

            // Ports 0, 80 and 443 add no suffix. 5006 is marked HTTPS, giving nas:5006 (HTTPS).
            // 5005 shows plainly, and any other positive port, such as 8080, shows as nas:8080.
            if (port > 0 && port != 80 && port != 443 && port != 5005 && port != 5006) {
                hostDisplay = hostDisplay + ":" + port;
            } else if (port == 5006) {
                hostDisplay = hostDisplay + ":5006 (HTTPS)";
            } else if (port == 5005) {
                hostDisplay = hostDisplay + ":5005";
            }

            holder.tvHost.setText(hostDisplay);

            String path = item.getWebDavPath();
            // Older records with no path are shown as root.
            if (TextUtils.isEmpty(path)) path = "/";
            holder.tvPath.setText(path);

            // The username and mount option rows collapse when empty, so rows without them are
            // shorter.
            if (!TextUtils.isEmpty(item.getUsername())) {
                holder.tvUsername.setText(item.getUsername());
                holder.tvUsername.setVisibility(View.VISIBLE);
            } else {
                holder.tvUsername.setVisibility(View.GONE);
            }

            if (item.getMountOptions() != null && !item.getMountOptions().isEmpty()) {
                holder.tvMountOptions.setText(item.getMountOptions());
                holder.tvMountOptions.setVisibility(View.VISIBLE);
            } else {
                holder.tvMountOptions.setVisibility(View.GONE);
            }

            // The pattern has no year and uses the device locale; a new formatter is made on each
            // bind.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            holder.tvTime.setText(sdf.format(new Date(item.getTimestamp())));

            // The click listeners are rebuilt on every bind, and the delete listener gets the
            // position this row had when it was bound.
            holder.itemView.setOnClickListener(new ManageClickListener(this, item, 5));
            holder.ivDelete.setOnClickListener(new HistoryClickListener(this, item, position, 2));
        }

        private void notifyItemClick(WebDavRecord item, View view) {
            // With no listener set, row taps do nothing.
            if (listener != null) listener.onItemClick(item);
        }

        private void notifyDeleteClick(WebDavRecord item, int position, View view) {
            // The position passed through is the one captured at bind time; the dialog's handler
            // checks it against the list size.
            if (listener != null) listener.onDeleteClick(item, position);
        }
    }
}
