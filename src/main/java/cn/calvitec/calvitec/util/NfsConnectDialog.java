/*
 * Shows a dialog where the user enters an NFS host, export path, mount options and port, checks
 * them when the connect button is pressed, and hands the result back through Result.onConnect.
 * Each successful connect is stored as an NfsRecord at the front of a history list. That list is
 * kept as JSON in SharedPreferences and shown in a RecyclerView through NfsHistoryAdapter. The
 * dialog and the adapter share one List object, so every change goes through saveHistory, which
 * stores it, refreshes the adapter and shows or hides the history section. onCreate must run
 * before onClick or saveHistory, because it creates prefs, gson, records and all the views.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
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
import cn.calvitec.calvitec.activity.ActivityUtil;
import cn.calvitec.calvitec.activity.ManageClickListener;

/**
 * NFS连接对话框
 * 提供NFS服务器连接配置界面，支持历史记录查询和连接
 */
public class NfsConnectDialog extends AlertDialog implements View.OnClickListener {

    // 常量定义
    public static final int NO_FLAGS = 0;

    /**
     * 结果回调接口
     * 处理NFS连接配置完成后的回调
     */
    public interface Result {
        /**
         * Called only from the connect branch of onClick, after the record has been saved to
         * history and just before the dialog dismisses; the record already carries the export path
         * with its leading slash and the chosen port.
         */
        void onConnect(NfsRecord record);  // 连接回调
    }

    // UI组件
    public EditText hostInput;          // NFS服务器地址输入框
    public EditText exportPathInput;    // 导出路径输入框
    public EditText mountOptionsInput;  // 挂载选项输入框
    public EditText portInput;          // 端口输入框
    public Button connectButton;        // 连接按钮
    public Button cancelButton;         // 取消按钮
    public RecyclerView historyList;    // 历史记录列表
    public TextView clearHistoryButton; // 清除历史按钮
    public LinearLayout historyContainer; // 历史记录容器
    
    // 数据与配置
    public Context context;       // 上下文
    /**
     * May be null; onClick then still saves history and dismisses, just without notifying anyone.
     */
    public Result resultListener; // 结果监听器
    public SharedPreferences prefs; // 配置存储
    public Gson gson;             // JSON转换工具
    /**
     * Created in onCreate and passed by reference to NfsHistoryAdapter, so after that it must only
     * be changed in place (add, remove, clear) and never reassigned, or the list view would keep
     * showing the old object.
     */
    public List<NfsRecord> records; // 历史记录列表
    public NfsHistoryAdapter historyAdapter; // 历史记录适配器

    /**
     * 带监听器的构造方法
     */
    public NfsConnectDialog(Context context, Result resultListener) {
        // Views are not built here but in onCreate, so the view fields stay null until the dialog
        // is first shown.
        super(context, R.style.Theme_Dialog);
        this.context = context;
        this.resultListener = resultListener;
    }

    /**
     * 关闭对话框前隐藏软键盘
     */
    @Override
    public void dismiss() {
        // The keyboard is hidden while the focused view still has its window token; once
        // super.dismiss has run the window is gone and there is no token to pass.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getWindow() != null && getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化配置和工具
        prefs = context.getSharedPreferences("nfs_history", Context.MODE_PRIVATE);
        gson = new Gson();

        // 加载对话框布局
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_nfs_connect, null);
        setContentView(dialogView);

        // 初始化UI组件
        hostInput = dialogView.findViewById(R.id.hostInput);
        exportPathInput = dialogView.findViewById(R.id.exportPathInput);
        mountOptionsInput = dialogView.findViewById(R.id.mountOptionsInput);
        portInput = dialogView.findViewById(R.id.port_input);
        connectButton = dialogView.findViewById(R.id.connectButton);
        cancelButton = dialogView.findViewById(R.id.cancelButton);
        historyList = dialogView.findViewById(R.id.historyList);
        clearHistoryButton = dialogView.findViewById(R.id.clearHistoryButton);
        historyContainer = dialogView.findViewById(R.id.historyContainer);

        // 绑定点击事件
        connectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);

        // 设置默认值
        if (TextUtils.isEmpty(portInput.getText())) {
            portInput.setText("2049");
        }

        // 加载历史记录
        String json = prefs.getString("history_list", "");
        if (TextUtils.isEmpty(json)) {
            records = new ArrayList<>();
        } else {
            try {
                Type type = new NfsHistoryListType(this).getType();
                records = gson.fromJson(json, type);
                // Gson returns null for a JSON literal null, so an empty list is put in its place
                // and records stays non-null.
                if (records == null) {
                    records = new ArrayList<>();
                }
                // 清理无效记录
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    records.removeIf(record -> record == null
                            || record.getHost() == null
                            || record.getExportPath() == null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                records = new ArrayList<>();
                prefs.edit().clear().apply();
            }
        }

        // 设置历史记录列表
        if (historyList != null) {
            NfsHistoryAdapter.OnHistoryItemClickListener listener = new NfsHistoryItemListener(this);

            // The adapter gets the records list itself, not a copy, which is what lets saveHistory
            // refresh the view with notifyDataSetChanged.
            historyAdapter = new NfsHistoryAdapter(context, records, listener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            historyList.setLayoutManager(layoutManager);
            historyList.setAdapter(historyAdapter);
            historyList.setNestedScrollingEnabled(false);
            
            // 更新历史记录容器可见性
            updateHistoryVisibility();
        }

        // 设置标题
        setTitle("连接NFS服务器");
        setCancelable(true);

        // 设置窗口属性
        Window window = getWindow();
        if (window != null) {
            // 设置软键盘模式：调整布局大小并显示软键盘
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // 设置窗口大小和位置
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width is 90% of the screen width, cast to int; for example, a 1080 px screen
            // gives (int)(1080 × 0.9) = 972 px. The height follows the content.
            layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        // 设置输入框焦点监听器
        DialogFocusListener focusListener = new DialogFocusListener();
        DialogClickListener clickListener = new DialogClickListener();

        // 为所有输入框添加焦点和点击事件
        hostInput.setOnFocusChangeListener(focusListener);
        hostInput.setOnClickListener(clickListener);
        exportPathInput.setOnFocusChangeListener(focusListener);
        exportPathInput.setOnClickListener(clickListener);
        mountOptionsInput.setOnFocusChangeListener(focusListener);
        mountOptionsInput.setOnClickListener(clickListener);
        portInput.setOnFocusChangeListener(focusListener);
        portInput.setOnClickListener(clickListener);

        // 确保输入框获取焦点能力
        hostInput.setFocusable(true);
        hostInput.setFocusableInTouchMode(true);
        exportPathInput.setFocusable(true);
        exportPathInput.setFocusableInTouchMode(true);
        mountOptionsInput.setFocusable(true);
        mountOptionsInput.setFocusableInTouchMode(true);
        portInput.setFocusable(true);
        portInput.setFocusableInTouchMode(true);
    }

    /**
     * 对话框点击事件监听
     */
    @Override
    public void onClick(View view) {
        // Only the connect, cancel and clear-history buttons reach this method; taps on the inputs
        // go to DialogClickListener instead.
        int viewId = view.getId();
        
        if (viewId == R.id.connectButton) {
            // 连接按钮点击事件
            String host = ActivityUtil.getTrimmedText(hostInput);
            String exportPath = ActivityUtil.getTrimmedText(exportPathInput);
            String mountOptions = ActivityUtil.getTrimmedText(mountOptionsInput);
            String portStr = ActivityUtil.getTrimmedText(portInput);

            // 检查服务器地址
            if (TextUtils.isEmpty(host)) {
                Toast.makeText(context, "请输入NFS服务器地址", Toast.LENGTH_SHORT).show();
                hostInput.requestFocus();
                showKeyboard(hostInput);
                return;
            }

            // 检查导出路径
            if (TextUtils.isEmpty(exportPath)) {
                Toast.makeText(context, "请输入导出路径", Toast.LENGTH_SHORT).show();
                exportPathInput.requestFocus();
                showKeyboard(exportPathInput);
                return;
            }

            // 确保导出路径以斜杠开头
            if (!exportPath.startsWith("/")) {
                exportPath = "/" + exportPath;
                exportPathInput.setText(exportPath);
            }

            // 解析端口号
            int port = 2049;
            if (!TextUtils.isEmpty(portStr)) {
                try {
                    port = Integer.parseInt(portStr);
                    if (port < 1 || port > 65535) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "端口号格式错误，使用默认端口2049", Toast.LENGTH_SHORT).show();
                    port = 2049;
                }
            }

            // 构建连接路径
            StringBuilder connectPathBuilder = new StringBuilder();
            if (port != 2049) {
                connectPathBuilder.append("nfs://").append(host).append(":").append(port);
            } else {
                connectPathBuilder.append(host);
            }
            if (!exportPath.startsWith("/")) {
                connectPathBuilder.append("/");
            }
            connectPathBuilder.append(exportPath);
            String finalConnectPath = connectPathBuilder.toString();

            // 创建历史记录
            NfsRecord record = new NfsRecord();
            record.setHost(host);
            record.setExportPath(exportPath);
            // A blank mount-options field is stored as null, and the adapter then hides the
            // options row.
            record.setMountOptions(mountOptions.isEmpty() ? null : mountOptions);
            record.setPort(port);
            record.setConnectPath(finalConnectPath);
            record.setTimestamp(System.currentTimeMillis());

            // 保存到历史记录
            int existingIndex = -1;
            for (int i = 0; i < records.size(); i++) {
                NfsRecord r = records.get(i);
                if (r.getHost().equals(record.getHost()) &&
                        r.getExportPath().equals(record.getExportPath())) {
                    existingIndex = i;
                    break;
                }
            }

            // 如果记录已存在则更新，否则添加新记录
            if (existingIndex != -1) {
                records.remove(existingIndex);
            }
            records.add(0, record);

            // 限制历史记录数量
            while (records.size() > 10) {
                records.remove(records.size() - 1);
            }

            // Saving comes before the listener call, so the record is already stored and listed
            // when onConnect runs.
            saveHistory();  // 保存历史记录
            
            // 通知结果监听器
            if (resultListener != null) {
                resultListener.onConnect(record);
            }

            dismiss();  // 关闭对话框
            
        } else if (viewId == R.id.cancelButton) {
            // 取消按钮点击事件
            dismiss();
            
        } else if (viewId == R.id.clearHistoryButton) {
            // 清除历史记录按钮点击事件
            records.clear();
            saveHistory();
            Toast.makeText(context, "已清除所有历史记录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存历史记录到SharedPreferences
     * 并更新界面显示
     */
    public final void saveHistory() {
        // Serializes the whole list each time, overwriting history_list, and writes it in the
        // background through apply. Any exception is only logged, and the in-memory list is left
        // as it is.
        try {
            // 转换为JSON并保存
            String json = gson.toJson(records);
            prefs.edit().putString("history_list", json).apply();
            
            // 通知适配器数据已更新
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
            
            // 更新历史记录容器可见性
            updateHistoryVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示键盘并聚焦到输入框
     */
    public final void showKeyboard(final View view) {
        // A null view is ignored. SHOW_IMPLICIT is a request, and the input method may decline it.
        if (view == null) {
            return;
        }

        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 更新历史记录容器可见性
     * 根据历史记录数量自动显示/隐藏历史记录区域
     */
    public final void updateHistoryVisibility() {
        // Does nothing without a container, and treats null records as empty; the section is
        // visible only when at least one record exists.
        if (historyContainer != null) {
            boolean shouldShow = records != null && !records.isEmpty();
            historyContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示对话框
     * 并在显示后通过延迟聚焦到主机地址输入框
     */
    @Override
    public void show() {
        // hostInput is set only by onCreate, which super.show triggers on the first show, so this
        // line must stay after super.show. The keyboard request then runs 200 ms later on
        // hostInput's message queue.
        super.show();
        // 对话框显示后，延迟聚焦到主机地址输入框
        hostInput.postDelayed(() -> showKeyboard(hostInput), 200L);
    }

    /**
     * 对话框焦点监听器
     */
    private class DialogFocusListener implements View.OnFocusChangeListener {
        /**
         * 焦点变化回调
         * 当输入框获取焦点时显示键盘
         */
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Acts only on gaining focus; losing focus leaves the keyboard to the next field or to
            // dismiss.
            if (hasFocus) {
                showKeyboard(view);  // 输入框获得焦点时显示键盘
            }
        }
    }

    /**
     * 对话框点击监听器
     */
    private class DialogClickListener implements View.OnClickListener {
        /**
         * 点击事件回调
         * 当点击输入框时显示键盘
         */
        @Override
        public void onClick(View view) {
            // Covers taps on a field that already has focus, where no focus change fires.
            view.requestFocus();  // 点击时获取焦点
            showKeyboard(view);   // 显示键盘
        }
    }

    /**
     * NFS连接记录类
     * 用于存储NFS连接相关信息，支持序列化和保存到SharedPreferences
     */
    public static class NfsRecord {
        /**
         * Gson writes and reads these fields by name, so renaming one means its value is no longer
         * read from stored history.
         */
        private String host;       // NFS服务器地址
        private String exportPath; // 导出路径
        private String mountOptions; // 挂载选项
        /**
         * When built by onClick, this is 1–65535, and it is 2049 when the field was empty or
         * invalid.
         */
        private int port;          // 端口号
        private String connectPath; // 完整连接路径
        /**
         * Milliseconds since the epoch at the moment connect was pressed; the adapter shows it as
         * month-day and hour:minute.
         */
        private long timestamp;    // 记录创建时间戳

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getExportPath() {
            return exportPath;
        }

        public void setExportPath(String exportPath) {
            this.exportPath = exportPath;
        }

        public String getMountOptions() {
            return mountOptions;
        }

        public void setMountOptions(String mountOptions) {
            this.mountOptions = mountOptions;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getConnectPath() {
            return connectPath;
        }

        public void setConnectPath(String connectPath) {
            this.connectPath = connectPath;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * NFS历史记录适配器
     * 用于在RecyclerView中显示历史记录列表，并处理删除操作
     */
    public static class NfsHistoryAdapter extends RecyclerView.Adapter<NfsHistoryAdapter.ViewHolder> {
        private Context context;  // 上下文
        /**
         * The dialog's own records list, so sizes and positions follow its in-place edits once
         * notifyDataSetChanged runs.
         */
        private List<NfsRecord> dataList;  // 数据列表
        private OnHistoryItemClickListener listener;  // 点击事件监听器

        /**
         * 历史记录项点击监听器接口
         * 定义了点击和删除操作的回调
         */
        public interface OnHistoryItemClickListener {
            /**
             * 项点击回调
             * @param record 被点击的记录
             */
            void onItemClick(NfsRecord record);

            /**
             * 删除按钮点击回调
             * @param record 要删除的记录
             * @param position 记录在列表中的位置
             */
            void onDeleteClick(NfsRecord record, int position);
        }

        /**
         * 构造方法
         * @param context 上下文
         * @param dataList 历史记录列表
         * @param listener 点击事件监听器
         */
        public NfsHistoryAdapter(Context context, List<NfsRecord> dataList, OnHistoryItemClickListener listener) {
            this.context = context;
            this.dataList = dataList;
            this.listener = listener;
        }

        /**
         * ViewHolder类，用于保存视图引用
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvHost;           // 服务器地址文本视图
            public TextView tvExportPath;     // 导出路径文本视图
            public TextView tvMountOptions;   // 挂载选项文本视图
            public TextView tvTime;           // 时间文本视图
            public ImageView ivDelete;        // 删除按钮图标

            /**
             * 构造方法，初始化视图引用
             * @param itemView 项视图
             */
            public ViewHolder(View itemView) {
                super(itemView);
                tvHost = itemView.findViewById(R.id.tv_host);
                tvExportPath = itemView.findViewById(R.id.tv_export_path);
                tvMountOptions = itemView.findViewById(R.id.tv_mount_options);
                tvTime = itemView.findViewById(R.id.tv_time);
                ivDelete = itemView.findViewById(R.id.iv_delete);
            }
        }

        /**
         * 创建ViewHolder
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent to get its layout params but with attachToRoot false,
            // because RecyclerView attaches rows itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_nfs_history, parent, false);
            return new ViewHolder(view);
        }

        /**
         * 绑定ViewHolder和数据
         * @param holder ViewHolder
         * @param position 数据位置
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            NfsRecord record = dataList.get(position);
            if (record == null) {
                return;
            }
            
            holder.tvHost.setText(record.getHost());
            holder.tvExportPath.setText(record.getExportPath());

            // 处理挂载选项显示
            if (record.getMountOptions() != null && !record.getMountOptions().isEmpty()) {
                holder.tvMountOptions.setText(record.getMountOptions());
                holder.tvMountOptions.setVisibility(View.VISIBLE);
            } else {
                holder.tvMountOptions.setVisibility(View.GONE);
            }

            // 格式化时间显示
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            String timeStr = sdf.format(new Date(record.getTimestamp()));
            holder.tvTime.setText(timeStr);

            // 设置点击事件
            holder.itemView.setOnClickListener(new ManageClickListener(this, record, 2));
            // The delete lambda captures the position at bind time and passes it with the record
            // to onDeleteClick.
            holder.ivDelete.setOnClickListener(v -> handleDeleteClick(record, position, v));
        }

        /**
         * A history row's click (ManageClickListener mode 2): fills the form from the record.
         */
        public static void dispatchItemClick(NfsHistoryAdapter adapter, NfsRecord record, View view) {
            adapter.handleItemClick(record, view);
        }

        /**
         * 处理项点击
         * @param record 点击的记录
         * @param view 点击的视图
         */
        private void handleItemClick(NfsRecord record, View view) {
            if (listener != null) {
                listener.onItemClick(record);
            }
        }

        /**
         * 处理删除按钮点击
         * @param record 要删除的记录
         * @param position 记录位置
         * @param view 点击的视图
         */
        private void handleDeleteClick(NfsRecord record, int position, View view) {
            if (listener != null) {
                listener.onDeleteClick(record, position);
            }
        }

        /**
         * 获取项数量
         */
        @Override
        public int getItemCount() {
            // Returns 0 for a null list instead of throwing.
            return dataList == null ? 0 : dataList.size();
        }
    }
}
