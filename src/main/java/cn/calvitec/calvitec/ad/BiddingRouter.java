/*
 * Runs a two-slot auction through static arrays. Each submitBid records one slot's price and
 * listener. Once both slots are ready, both listeners receive the same winner, runner-up and
 * prices, plus their own price. The ready flags are never cleared, so every later submit reruns
 * the auction with the latest stored values.
 */
package cn.calvitec.calvitec.ad;

public class BiddingRouter {
    public static boolean[] ready = new boolean[2];
    public static int[] ecpms = new int[2];
    public static BiddingOverListener[] listeners = new BiddingOverListener[2];

    public static void submitBid(int index, int ecpm, BiddingOverListener listener) {
        // Only slots 0 and 1 exist; larger indices are dropped.
        if (index > 1) return;
        ready[index] = true;
        ecpms[index] = ecpm;
        listeners[index] = listener;
        if (ready[0] && ready[1]) {
            int win_ecpm = ecpms[findMax(ecpms)];
            int win_index = findMax(ecpms);
            int second_loss_ecpm = ecpms[findSecond(ecpms)];
            int second_index = findSecond(ecpms);
            listeners[0].onBiddingOver(win_index, win_ecpm, second_index, second_loss_ecpm, ecpms[0]);
            listeners[1].onBiddingOver(win_index, win_ecpm, second_index, second_loss_ecpm, ecpms[1]);
        }
    }

    /**
     * Strict > keeps the lowest index on ties, so {70, 70} gives 0 and {50, 80} gives 1.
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

    /**
     * Returns the index of the highest entry other than the one findMax picks, so {50, 80} gives
     * 0.
     */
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
