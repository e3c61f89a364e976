package cn.calvitec.calvitec.activity;

import cn.calvitec.calvitec.util.NfsConnectDialog;

/**
 * Forwards NFS-connect dialog results to the listener selected by {@code index}. Its output-folder
 * path (ChooseFolderDialog's results) served screens that are not here.
 */
public final class PathResultDispatcher implements
        NfsConnectDialog.Result {

    /**
     * index chooses which outer listener class target is cast to. It is fixed at construction.
     */
    public final int index;
    public final Object target;

    public PathResultDispatcher(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void onConnect(NfsConnectDialog.NfsRecord record) {
        // Ignores index. Any dispatcher that receives a connect result must hold a
        // ChooseVideoClickListener as target.
        ChooseVideoClickListener.onRecordChosen((ChooseVideoClickListener) target, record);
    }
}
