/*
 * Shows a dialog that collects an SMB host, share, optional login and port, turns them into a
 * connect path and passes a record of the connection to the caller's Result callback. onCreate
 * must run before any click handler, because it creates the preferences, Gson instance and history
 * list they use. History is a JSON string under "history_list" in the "samba_history" preferences
 * file. Each connect moves its record to the front, trims the list to ten and writes it back
 * through saveHistory. The nested adapter shares the same list object, so saveHistory's
 * notifyDataSetChanged makes it show each change.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.ManageClickListener;

public class SambaConnectDialog extends AlertDialog implements View.OnClickListener {
    public EditText hostEdit;       // 主机地址
    public EditText shareEdit;      // 共享名
    public EditText usernameEdit;   // 用户名（可选）
    public EditText passwordEdit;   // 密码（可选）
    public EditText portEdit;       // SMB 端口（默认 445）
    public Button connectButton;    // 连接按钮
    public Button cancelButton;
    public TextView clearHistoryText;
    public Context context;         // 上下文对象
    public Result result;           // 连接结果回调接口
    public LinearLayout historyLayout;

    // 历史记录
    public List<SambaRecord> history;
    public SharedPreferences prefs;
    public Gson gson;
    public RecyclerView historyList;
    /**
     * Built over the very list held in history, so in-place edits show after a notify; stays null
     * if the layout has no history RecyclerView.
     */
    public SambaHistoryAdapter historyAdapter;

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Samba 历史记录实体类
     */
    public static class SambaRecord {
        private String host;        // 主机地址
        private String shareName;   // 共享名
        private String username;    // 用户名
        private String password;    // 密码（可选）
        private String connectPath; // 连接路径（smb://host[:port]/shareName）
        /**
         * Milliseconds since the epoch, taken when Connect is pressed; rows show it as month-day
         * and 24-hour time in the default locale.
         */
        private long timestamp;     // 连接时间（时间戳）
        /**
         * Kept even when it is 445, although the connect path leaves the port out in that case.
         */
        private int port;

        public String getConnectPath() {return connectPath;}

        public String getHost() {return host;}

        public String getPassword() {return password;}

        public int getPort() {return port;}

        public String getShareName() {return shareName;}

        public long getTimestamp() {return timestamp;}

        public String getUsername() {return username;}

        public void setConnectPath(String connectPath) {this.connectPath = connectPath;}

        public void setHost(String host) {this.host = host;}

        public void setPassword(String password) {this.password = password;}

        public void setPort(int port) {this.port = port;}

        public void setShareName(String shareName) {this.shareName = shareName;}

        public void setTimestamp(long timestamp) {this.timestamp = timestamp;}

        public void setUsername(String username) {this.username = username;}
    }

    /**
     * 历史记录适配器：
     * 1. 绑定历史记录数据到 RecyclerView
     * 2. 处理条目点击（回填表单）和删除点击
     */
    public static class SambaHistoryAdapter extends RecyclerView.Adapter<SambaHistoryAdapter.ViewHolder> {
        /**
         * The dialog's own history list, not a copy; getItemCount treats null as empty.
         */
        private List<SambaRecord> dataList; // 历史记录数据源
        private Context context;            // 上下文对象（用于加载布局）
        private OnHistoryItemClickListener listener; // 点击事件监听器

        /**
         * 历史记录条目点击回调接口
         */
        public interface OnHistoryItemClickListener {
            void onItemClick(SambaRecord record);          // 条目点击（回填表单）
            void onDeleteClick(SambaRecord record, int position); // 删除点击
        }

        /**
         * 构造方法
         */
        public SambaHistoryAdapter(Context context, List<SambaRecord> dataList, OnHistoryItemClickListener listener) {
            this.context = context;
            this.dataList = dataList;
            this.listener = listener;
        }

        /**
         * 创建 ViewHolder（加载历史记录布局）
         */
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_samba_history, parent, false);
            return new ViewHolder(view);
        }

        /**
         * 绑定数据到视图（跳过空数据）
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // 1. 空安全处理：获取当前条目数据，若为 null 直接返回
            SambaRecord record = dataList.get(position);
            // Null entries can reach here below Android 7.0, because onCreate filters them only on
            // N and later.
            if (record == null) {
                return; // 直接跳过空数据，避免后续操作崩溃
            }

            // 2. 绑定主机地址
            holder.tvHost.setText(record.getHost());

            // 3. 绑定共享名
            holder.tvShare.setText(record.getShareName());

            // 4. 绑定用户名（仅当用户名不为空时显示，否则隐藏）
            if (!TextUtils.isEmpty(record.getUsername())) {
                holder.tvUsername.setText(record.getUsername());
                holder.tvUsername.setVisibility(View.VISIBLE);
            } else {
                holder.tvUsername.setVisibility(View.GONE);
            }

            // 5. 格式化连接时间（时间戳转易读格式）
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            // MM is the month and mm the minutes, so the text reads month-day then hour:minute.
            holder.tvTime.setText(sdf.format(new Date(record.getTimestamp())));

            // 6. 设置条目点击事件（非空时才回调，避免监听器为 null 崩溃）
            holder.itemView.setOnClickListener(new ManageClickListener(this, record, 4));

            // 7. 设置删除按钮点击事件（非空时才回调）
            holder.ivDelete.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteClick(record, position);
                }
            });
        }

        /**
         * A history row's click (ManageClickListener mode 4): fills the form from the record.
         */
        public static void dispatchItemClick(SambaHistoryAdapter adapter, SambaRecord record, View v) {
            // A static nested method may read the private listener field because it belongs to the
            // same class; with a null listener the tap does nothing.
            if (adapter.listener != null) {
                adapter.listener.onItemClick(record);
            }
        }

        /**
         * 返回数据源条目数量（空安全）
         */
        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }

        /**
         * ViewHolder：缓存历史记录条目视图组件
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Filled once per inflated row, then reused as RecyclerView rebinds the row to other
             * positions.
             */
            public TextView tvHost, tvShare, tvUsername, tvTime;
            public ImageView ivDelete;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // 绑定布局文件中的视图组件（确保 ID 与 item_samba_history.xml 一致）
                tvHost = itemView.findViewById(R.id.tv_history_host);
                tvShare = itemView.findViewById(R.id.tv_history_share);
                tvUsername = itemView.findViewById(R.id.tv_history_username);
                tvTime = itemView.findViewById(R.id.tv_history_time);
                ivDelete = itemView.findViewById(R.id.iv_delete_history);
            }
        }
    }

    /**
     * 连接结果回调接口：将连接后的历史记录回传给外部
     */
    public interface Result {
        void onConnect(SambaRecord connectedRecord);
    }

    /**
     * 构造方法：传入上下文和回调接口，设置对话框主题
     */
    public SambaConnectDialog(Context context, Result result) {
        super(context, R.style.ConfirmDialog); // 应用自定义弹窗主题
        this.context = context;
        this.result = result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化 SharedPreferences 和 Gson
        prefs = context.getSharedPreferences("samba_history", Context.MODE_PRIVATE);
        gson = new Gson();

        // 加载布局并初始化视图
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_samba_connect, null);
        setContentView(view);

        // 绑定基础视图组件
        hostEdit = view.findViewById(R.id.host_edittext);
        shareEdit = view.findViewById(R.id.share_edittext);
        usernameEdit = view.findViewById(R.id.username_edittext);
        passwordEdit = view.findViewById(R.id.password_edittext);

        ImageView manage = view.findViewById(R.id.show_password);
        manage.setOnClickListener(new ManageClickListener(this, manage, 3));
        manage.setImageResource(R.drawable.zhengyan);

        portEdit = view.findViewById(R.id.port_edittext);
        connectButton = view.findViewById(R.id.connect_button);
        cancelButton = view.findViewById(R.id.cancel_button);

        // 初始化历史记录组件
        historyList = view.findViewById(R.id.samba_history_list);
        clearHistoryText = view.findViewById(R.id.tv_history_clear);
        historyLayout = view.findViewById(R.id.lv);

        // 设置点击事件
        connectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearHistoryText.setOnClickListener(this);

        // 初始化默认端口
        if (TextUtils.isEmpty(portEdit.getText())) {
            portEdit.setText("445");
        }

        // 加载历史记录
        String historyJson = prefs.getString("history_list", "");
        // A missing key yields the empty default, so a first launch starts with an empty list.
        if (TextUtils.isEmpty(historyJson)) {
            history = new ArrayList<>();
        } else {
            try {
                // The generic type from SambaHistoryListType tells Gson which element type to
                // build for each list entry.
                Type type = new SambaHistoryListType(this).getType();
                history = gson.fromJson(historyJson, type);
                // Gson returns null for the JSON text null, so this keeps history non-null.
                if (history == null) {
                    history = new ArrayList<>();
                }

                // Android 7.0 及以上版本，删除无效记录
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // removeIf is a Java 8 collection method, available from API 24, so older
                    // devices keep entries with a null record, host or share.
                    history.removeIf(record ->
                            record == null
                                    || TextUtils.isEmpty(record.getHost())
                                    || TextUtils.isEmpty(record.getShareName())
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
                history = new ArrayList<>();
                // A parse failure clears the whole preferences file, not just the history key, so
                // the same JSON is not read again next time.
                prefs.edit().clear().apply();
            }
        }

        // 初始化 RecyclerView
        if (historyList != null) {
            // Passing history itself means later edits by the dialog reach the adapter without a
            // new list.
            historyAdapter = new SambaHistoryAdapter(context, history, new SambaHistoryItemListener(this));
            historyList.setLayoutManager(new LinearLayoutManager(context));
            historyList.setAdapter(historyAdapter);
            historyList.setNestedScrollingEnabled(false);
            // Hides the history section straight away when the loaded list is empty.
            updateHistoryVisibility();
        }

        // 设置对话框属性
        setTitle("连接Samba服务器");
        setCancelable(true);
        Window window = getWindow();
        if (window != null) {
            // Asks for the keyboard to be shown and lets the window resize so the fields stay
            // above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // On a 1080-pixel-wide screen this gives 972 pixels; the int cast drops any fraction.
            params.width = (int) (metrics.widthPixels * 0.9);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = android.view.Gravity.CENTER;
            window.setAttributes(params);
        }

        // 统一焦点/点击事件
        DialogFocusListener focusListener = new DialogFocusListener(this, 1);
        DialogClickListener clickListener = new DialogClickListener(this, 1);

        hostEdit.setOnFocusChangeListener(focusListener);
        hostEdit.setOnClickListener(clickListener);
        shareEdit.setOnFocusChangeListener(focusListener);
        shareEdit.setOnClickListener(clickListener);
        usernameEdit.setOnFocusChangeListener(focusListener);
        usernameEdit.setOnClickListener(clickListener);
        passwordEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnClickListener(clickListener);
        portEdit.setOnFocusChangeListener(focusListener);
        portEdit.setOnClickListener(clickListener);

        // 设置 EditText 可聚焦
        hostEdit.setFocusable(true);
        hostEdit.setFocusableInTouchMode(true);
        shareEdit.setFocusable(true);
        shareEdit.setFocusableInTouchMode(true);
        usernameEdit.setFocusable(true);
        usernameEdit.setFocusableInTouchMode(true);
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        portEdit.setFocusable(true);
        portEdit.setFocusableInTouchMode(true);
    }

    /**
     * 统一点击事件处理（实现 View.OnClickListener）
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One handler serves connect, cancel and clear-history, chosen by view id.
        if (id == R.id.connect_button) {
            // 1. 获取并校验表单数据
            String host = getTrimmedText(hostEdit);
            String shareName = getTrimmedText(shareEdit);
            String username = getTrimmedText(usernameEdit);
            // The password alone is not trimmed, so leading or trailing spaces stay part of it.
            String password = passwordEdit.getText().toString();
            String portStr = getTrimmedText(portEdit);

            // 2. 校验主机地址非空
            if (TextUtils.isEmpty(host)) {
                Toast.makeText(context, "请输入主机地址", Toast.LENGTH_SHORT).show();
                hostEdit.requestFocus();
                focusAndShowKeyboard(hostEdit);
                return;
            }
            // 3. 校验共享名非空
            if (TextUtils.isEmpty(shareName)) {
                Toast.makeText(context, "请输入共享名", Toast.LENGTH_SHORT).show();
                shareEdit.requestFocus();
                focusAndShowKeyboard(shareEdit);
                return;
            }
            // 4. 处理端口号（默认 445）
            int port = 445;
            // An empty field means 445 with no message; text that does not parse, such as "abc",
            // or lies outside 1–65535, such as "70000", falls back to 445 with a toast.
            if (!TextUtils.isEmpty(portStr)) {
                try {
                    port = Integer.parseInt(portStr);
                    if (port < 1 || port > 65535) {
                        // Throwing here routes out-of-range numbers into the same fallback as
                        // unparsable text.
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "端口号格式错误，使用默认端口445", Toast.LENGTH_SHORT).show();
                    port = 445;
                }
            }
            // 5. 拼接 SMB 连接路径
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("smb://").append(host);
            if (port != 445) {
                urlBuilder.append(":").append(port);
            }
            urlBuilder.append("/").append(shareName);
            String connectPath = urlBuilder.toString();

            // 6. 构造历史记录
            SambaRecord record = new SambaRecord();
            record.setHost(host);
            record.setShareName(shareName);
            record.setUsername(username);
            record.setPassword(password);
            record.setPort(port);
            record.setConnectPath(connectPath);
            record.setTimestamp(System.currentTimeMillis());

            // 7. 去重
            int duplicateIndex = -1;
            for (int i = 0; i < history.size(); i++) {
                SambaRecord item = history.get(i);
                if (item.getHost().equals(record.getHost()) && item.getShareName().equals(record.getShareName())) {
                    duplicateIndex = i;
                    break;
                }
            }
            if (duplicateIndex != -1) {
                history.remove(duplicateIndex);
            }

            // 8. 限制历史记录最大条数
            history.add(0, record);
            while (history.size() > MAX_HISTORY_COUNT) {
                history.remove(history.size() - 1);
            }

            // 9. 保存历史记录
            saveHistory();

            // 10. 回调连接结果 + 关闭弹窗
            if (result != null) {
                // The callback runs before dismiss, so the caller gets the record while the dialog
                // is still on screen.
                result.onConnect(record);
            }
            dismiss();
        }
        else if (id == R.id.cancel_button) {
            // 取消：关闭弹窗
            dismiss();
        }
        else if (id == R.id.tv_history_clear) {
            // 清除所有历史记录
            history.clear();
            // Saves the empty list as "[]" rather than removing the key, and hides the history
            // section.
            saveHistory();
            Toast.makeText(context, "已清除所有历史记录", Toast.LENGTH_SHORT).show();
        }
    }

    // ------------------------------ 辅助方法 ------------------------------
    /**
     * 历史记录最大条数
     */
    private static final int MAX_HISTORY_COUNT = 10;

    /**
     * 保存历史记录到 SharedPreferences
     */
    public final void saveHistory() {
        try {
            // The whole list is written each time; apply updates the in-memory preferences at once
            // and writes to disk in the background.
            String historyJson = gson.toJson(history);
            prefs.edit().putString("history_list", historyJson).apply();
            // 通知 Adapter 更新
            if (historyAdapter != null) {
                // A full rebind, since the change positions are not tracked here.
                historyAdapter.notifyDataSetChanged();
            }
            updateHistoryVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新历史记录列表可见性
     */
    public final void updateHistoryVisibility() {
        if (historyLayout != null) {
            // Both a null and an empty list hide the section.
            historyLayout.setVisibility(history != null && !history.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取 EditText 文本并去空（防空指针）
     */
    private String getTrimmedText(EditText editText) {
        if (editText == null) {
            return "";
        }
        // Trimming turns input of only spaces into an empty string, which the connect checks treat
        // as missing.
        return editText.getText().toString().trim();
    }

    /**
     * 聚焦 View 并显示键盘
     */
    public final void focusAndShowKeyboard(View targetView) {
        if (targetView == null) return;
        targetView.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not made directly by the user, so the system may
            // choose not to show the keyboard.
            imm.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 隐藏键盘
     */
    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard while the focused view's window token is still valid; without a
        // focused view nothing is hidden.
        if (imm != null && getWindow() != null && getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // The first show runs onCreate, so hostEdit exists when the task is posted; the task runs
        // 200 ms after the window is shown.
        super.show();
        // 默认聚焦主机输入框
        hostEdit.postDelayed(new DialogTask(this, 2), 200);
    }
}
