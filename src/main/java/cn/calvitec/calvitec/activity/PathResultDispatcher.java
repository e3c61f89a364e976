package cn.calvitec.calvitec.activity;

import cn.calvitec.calvitec.util.ChooseFolderDialog;
import cn.calvitec.calvitec.util.NfsConnectDialog;

/**
 * Forwards folder-choice and NFS-connect dialog results to the listener
 * selected by {@code index}.
 */
public final class PathResultDispatcher implements
        ChooseFolderDialog.Result,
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
    public void onChoosePath(String path) {
        // target must be an instance of the class for its index, or the cast throws
        // ClassCastException. Index 9, negative values and values above 14 all fall to the
        // WebDAVActivity$20 default.
        switch (index) {
            case 0:
                AnySizeRateActivity$22.invokeFolderChosen((AnySizeRateActivity$22) target, path);
                break;
            case 1:
                AudTransActivity$19.invokeFolderChosen((AudTransActivity$19) target, path);
                break;
            case 2:
                BatchActivity$17.invokeFolderChosen((BatchActivity$17) target, path);
                break;
            case 3:
                BatchH265Activity$17.invokeFolderChosen((BatchH265Activity$17) target, path);
                break;
            case 4:
                H265Activity$14.invokeFolderChosen((H265Activity$14) target, path);
                break;
            case 5:
                HardwareActivity$21.invokeFolderChosen((HardwareActivity$21) target, path);
                break;
            case 6:
                HardwareH265Activity$21.invokeFolderChosen((HardwareH265Activity$21) target, path);
                break;
            case 7:
                LimitSizeActivity$27.invokeFolderChosen((LimitSizeActivity$27) target, path);
                break;
            case 8:
                NfsActivity$20.invokeFolderChosen((NfsActivity$20) target, path);
                break;
            case 10:
                ReduceDurationActivity$26.invokeFolderChosen((ReduceDurationActivity$26) target, path);
                break;
            case 11:
                RotateActivity$36.invokeFolderChosen((RotateActivity$36) target, path);
                break;
            case 12:
                SambaActivity$25.invokeFolderChosen((SambaActivity$25) target, path);
                break;
            case 13:
                TranscodeActivity$23.invokeFolderChosen((TranscodeActivity$23) target, path);
                break;
            case 14:
                VidTransActivity$20.invokeFolderChosen((VidTransActivity$20) target, path);
                break;
            default:
                WebDAVActivity$20.invokeFolderChosen((WebDAVActivity$20) target, path);
                break;
        }
    }

    @Override
    public void onConnect(NfsConnectDialog.NfsRecord record) {
        // Ignores index. Any dispatcher that receives a connect result must hold an NfsActivity$6
        // as target.
        NfsActivity$6.invokeConnect((NfsActivity$6) target, record);
    }
}
