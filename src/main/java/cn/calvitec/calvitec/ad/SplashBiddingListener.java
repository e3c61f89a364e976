/*
 * Receives splash auction results from SplashBiddingRouter: the winner, the runner-up and this
 * slot's own price.
 */
package cn.calvitec.calvitec.ad;

public interface SplashBiddingListener {
    public void onBiddingOver(int max_price_index, int win_ecpm, int second_index, int second_loss_ecpm, int my_ecpm);
}
