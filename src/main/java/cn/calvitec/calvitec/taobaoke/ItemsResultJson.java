/*
 * Plain data holder for one item record, with snake_case fields, getters and setters and a nested
 * image list. ItemsResultJson itself holds no state and only wraps the static nested ItemsBean and
 * SmallImagesBean types. No setter checks its input, so any value is stored as given. Unset String
 * and object fields stay null, and unset long fields stay 0.
 */
package cn.calvitec.calvitec.taobaoke;

import java.util.List;

/**
 * Has no fields or methods of its own. Code that needs item data creates ItemsBean directly, and
 * an ItemsResultJson instance is never required.
 */
public class ItemsResultJson {

    /**
     * Static, so it can be created without an enclosing ItemsResultJson instance, which a
     * reflection-based mapper needs. The accessor names keep the underscores, so getClick_url
     * gives the bean property "click_url" and not "clickUrl".
     */
    public static class ItemsBean {
        /**
         * Ids, counts and amounts are primitive long, so a field that was never set reads as 0 and
         * can't be told apart from a real zero.
         */
        private long category_id;
        private String click_url;
        /**
         * Rates, prices, fees and times are kept as the raw strings, with no parsing or rounding
         * here. Callers must parse them, and a malformed value passes through unchanged.
         */
        private String commission_rate;
        private long coupon_amount;
        private String coupon_click_url;
        private String coupon_end_time;
        private String coupon_info;
        private long coupon_remain_count;
        private String coupon_share_url;
        private String coupon_start_fee;
        private String coupon_start_time;
        private long coupon_total_count;
        private long item_id;
        private long level_one_category_id;
        private String nick;
        private String pict_url;
        private String reserve_price;
        private long seller_id;
        private String shop_title;
        /**
         * The image list sits one level deeper, inside SmallImagesBean. Reading it takes
         * getSmall_images().getString(), and either step can return null.
         */
        private SmallImagesBean small_images;
        private String title;
        private long user_type;
        private long volume;
        private String white_image;
        private String zk_final_price;

        public long getCategory_id() {
            return category_id;
        }

        public String getClick_url() {
            return click_url;
        }

        public String getCommission_rate() {
            return commission_rate;
        }

        public long getCoupon_amount() {
            return coupon_amount;
        }

        public String getCoupon_click_url() {
            return coupon_click_url;
        }

        public String getCoupon_end_time() {
            return coupon_end_time;
        }

        public String getCoupon_info() {
            return coupon_info;
        }

        public long getCoupon_remain_count() {
            return coupon_remain_count;
        }

        public String getCoupon_share_url() {
            return coupon_share_url;
        }

        public String getCoupon_start_fee() {
            return coupon_start_fee;
        }

        public String getCoupon_start_time() {
            return coupon_start_time;
        }

        public long getCoupon_total_count() {
            return coupon_total_count;
        }

        public long getItem_id() {
            return item_id;
        }

        public long getLevel_one_category_id() {
            return level_one_category_id;
        }

        public String getNick() {
            return nick;
        }

        public String getPict_url() {
            return pict_url;
        }

        public String getReserve_price() {
            return reserve_price;
        }

        public long getSeller_id() {
            return seller_id;
        }

        public String getShop_title() {
            return shop_title;
        }

        /**
         * Returns the stored object itself, so changes made through it show in this bean.
         */
        public SmallImagesBean getSmall_images() {
            return small_images;
        }

        public String getTitle() {
            return title;
        }

        public long getUser_type() {
            return user_type;
        }

        public long getVolume() {
            return volume;
        }

        public String getWhite_image() {
            return white_image;
        }

        public String getZk_final_price() {
            return zk_final_price;
        }

        public void setCategory_id(long category_id) {
            this.category_id = category_id;
        }

        public void setClick_url(String click_url) {
            this.click_url = click_url;
        }

        public void setCommission_rate(String commission_rate) {
            this.commission_rate = commission_rate;
        }

        public void setCoupon_amount(long coupon_amount) {
            this.coupon_amount = coupon_amount;
        }

        public void setCoupon_click_url(String coupon_click_url) {
            this.coupon_click_url = coupon_click_url;
        }

        public void setCoupon_end_time(String coupon_end_time) {
            this.coupon_end_time = coupon_end_time;
        }

        public void setCoupon_info(String coupon_info) {
            this.coupon_info = coupon_info;
        }

        public void setCoupon_remain_count(long coupon_remain_count) {
            this.coupon_remain_count = coupon_remain_count;
        }

        public void setCoupon_share_url(String coupon_share_url) {
            this.coupon_share_url = coupon_share_url;
        }

        public void setCoupon_start_fee(String coupon_start_fee) {
            this.coupon_start_fee = coupon_start_fee;
        }

        public void setCoupon_start_time(String coupon_start_time) {
            this.coupon_start_time = coupon_start_time;
        }

        public void setCoupon_total_count(long coupon_total_count) {
            this.coupon_total_count = coupon_total_count;
        }

        public void setItem_id(long item_id) {
            this.item_id = item_id;
        }

        public void setLevel_one_category_id(long level_one_category_id) {
            this.level_one_category_id = level_one_category_id;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setPict_url(String pict_url) {
            this.pict_url = pict_url;
        }

        public void setReserve_price(String reserve_price) {
            this.reserve_price = reserve_price;
        }

        public void setSeller_id(long seller_id) {
            this.seller_id = seller_id;
        }

        public void setShop_title(String shop_title) {
            this.shop_title = shop_title;
        }

        public void setSmall_images(SmallImagesBean small_images) {
            this.small_images = small_images;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUser_type(long user_type) {
            this.user_type = user_type;
        }

        public void setVolume(long volume) {
            this.volume = volume;
        }

        public void setWhite_image(String white_image) {
            this.white_image = white_image;
        }

        public void setZk_final_price(String zk_final_price) {
            this.zk_final_price = zk_final_price;
        }

        /**
         * Wraps the image list in a field named "string". The name is kept as it stands because
         * the accessor names getString and setString come from it.
         */
        public static class SmallImagesBean {
            private List<String> string;

            /**
             * Returns the stored list reference directly, so a caller that changes the list
             * changes this bean's contents.
             */
            public List<String> getString() {
                return string;
            }

            /**
             * Stores the given reference without copying, so later changes to the caller's list
             * are seen here. Null is accepted.
             */
            public void setString(List<String> string) {
                this.string = string;
            }
        }
    }
}
