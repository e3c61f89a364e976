/*
 * Runs the same two-slot auction as BiddingRouter, but for splash ads, where a price of -1 means
 * the slot has no ad. The ready flags are cleared when a pair completes. When both slots report
 * -1, no listener is called.
 */
package cn.calvitec.calvitec.ad;

public class SplashBiddingRouter {
    public static boolean[] ready = new boolean[2];
    public static int[] ecpms = new int[2];
    public static SplashBiddingListener[] listeners = new SplashBiddingListener[2];

    /**
     * State is static and shared by all splash ads; index must be 0 or 1, and flags are
     * reset once both bids are in, so each auction waits for two fresh submits.
     */
    public static void submitBid(int index, int ecpm, SplashBiddingListener listener) {
        if (index > 1) return;
        ready[index] = true;
        ecpms[index] = ecpm;
        listeners[index] = listener;
        if (ready[0] && ready[1]) {
            ready[0] = false;
            ready[1] = false;
            // 双方均无广告
            if (ecpms[0] == -1 && ecpms[1] == -1) {
                return;
            }
            // Example: ecpms {-1, 40} gives win_index 1, win_ecpm 40, second_index 0 and
            // second_loss_ecpm -1, so a single missing ad simply loses.
            int win_ecpm = ecpms[findMax(ecpms)];
            int win_index = findMax(ecpms);
            int second_loss_ecpm = ecpms[findSecond(ecpms)];
            int second_index = findSecond(ecpms);
            // Both listener slots must already be set here; each listener hears the same result,
            // with its own price passed last.
            listeners[0].onBiddingOver(win_index, win_ecpm, second_index, second_loss_ecpm, ecpms[0]);
            listeners[1].onBiddingOver(win_index, win_ecpm, second_index, second_loss_ecpm, ecpms[1]);
        }
    }

    /**
     * Strict > resolves ties to the lower index, so {70, 70} makes slot 0 the winner.
     */
    private static int findMax(int[] list) {
        int res = 0;
        if (list.length == 0) {
            res = -1;
        } else {
            for (int i = 1; i < list.length; i++) {
                if (list[i] > list[res]) res = i;
            }
        }
        return res;
    }

    private static int findSecond(int[] list) {
        int res = -1;
        if (list.length < 2) {
            res = -1;
        } else {
            int max = findMax(list);
            for (int i = 0; i < list.length; i++) {
                if (i == max) continue;
                res = i;
                break;
            }
            for (int i = 0; i < list.length; i++) {
                if (i == max) continue;
                if (list[i] > list[res]) res = i;
            }
        }
        return res;
    }
}
