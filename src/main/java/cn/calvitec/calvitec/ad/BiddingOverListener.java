/*
 * Receives a two-slot auction result: the winner and runner-up indices and prices, plus this
 * slot's own price.
 */
package cn.calvitec.calvitec.ad;

public interface BiddingOverListener {
    public void onBiddingOver(int max_price_index, int win_ecpm, int second_index, int second_loss_ecpm, int my_ecpm);
}
