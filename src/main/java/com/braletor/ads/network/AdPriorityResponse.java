/*
 * Response model for the ad priority request, filled by Gson from JSON whose keys match the
 * snake_case field names. The top level carries a status code, a message, a result flag and a Data
 * body. Data holds per-ad-type priority lists and per-position interval entries. HttpHandler reads
 * the priority entries to decide splash ordering, then writes both lists back out as JSON arrays
 * merged into the ad config.
 */
package com.braletor.ads.network;

import java.util.List;

/**
 * 广告优先级配置
 */

public class AdPriorityResponse {

    private int code;
    private String message;
    private boolean result;
    /**
     * Null when the body has no data, and HttpHandler then treats the response as failed.
     */
    private Data data;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    /**
     * Either list stays null when its key is absent from the JSON.
     */
    public class Data {
        private List<PriorityConfigs> priority_configs;
        private List<IntervalConfigs> interval_configs;

        public void setPriority_configs(List<PriorityConfigs> priority_configs) {
            this.priority_configs = priority_configs;
        }

        public List<PriorityConfigs> getPriority_configs() {
            return priority_configs;
        }

        public void setInterval_configs(List<IntervalConfigs> interval_configs) {
            this.interval_configs = interval_configs;
        }

        public List<IntervalConfigs> getInterval_configs() {
            return interval_configs;
        }
    }

    /**
     * Groups priority entries under one ad type. ad_type "4" is the one HttpHandler inspects for
     * splash ordering.
     */
    public class PriorityConfigs {

        private String ad_type;
        private List<Priority> priority;

        public void setAd_type(String ad_type) {
            this.ad_type = ad_type;
        }

        public String getAd_type() {
            return ad_type;
        }

        public void setPriority(List<Priority> priority) {
            this.priority = priority;
        }

        public List<Priority> getPriority() {
            return priority;
        }
    }

    public class Priority {

        private String sub_type;
        /**
         * Rank of the sub type within its ad type. HttpHandler checks for the value 1.
         */
        private int sort;

        public String getSub_type() {
            return sub_type;
        }

        public void setSub_type(String sub_type) {
            this.sub_type = sub_type;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }

    public class IntervalConfigs {

        private String ad_position;
        /**
         * Kept as text; nothing here parses it into a number.
         */
        private String interval;

        public void setAd_position(String ad_position) {
            this.ad_position = ad_position;
        }

        public String getAd_position() {
            return ad_position;
        }

        public void setInterval(String interval) {
            this.interval = interval;
        }

        public String getInterval() {
            return interval;
        }
    }

}
