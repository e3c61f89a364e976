package cn.calvitec.calvitec.record;

public interface Encoder {

    /**
     * Callback to be used to listen to this encoder events
     */
    interface Callback {
        /**
         * Reports a failure raised while the given encoder is working.
         */
        void onError(Encoder encoder, Exception exception);
    }
}
