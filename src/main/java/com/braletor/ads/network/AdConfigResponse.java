package com.braletor.ads.network;

import java.util.List;

/**
 * 广告配置. Gson fills the fields by the server's JSON keys.
 */
public class AdConfigResponse {

    /**
     * Null when the response has no data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The snake_case names must match the JSON keys, since Gson maps the fields by name.
         */
        private String server_id;
        /** A string that holds JSON: {position: {ad_type, sub_type, channel_ad}}. */
        private String ad_position;
        /**
         * A time absent from the JSON stays 0.
         */
        private long start_time;
        private long end_time;

        public String getServer_id() {
            return server_id;
        }

        public String getAd_position() {
            return ad_position;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }
    }
}
