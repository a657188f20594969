/*
 * Single-method callback that receives one JSON string through get.
 */
package com.quanorix.listener;

public interface PayRecordListener {
    void get(String json);
}
