package com.ixtenix.talkingfriends.bradedex;

/**
 * One limit over a period of days: seconds of play (time lists) or fen (money lists).
 */
public class LimitEntry {
    public int periodDay;
    /**
     * Same unit as its list, so 7200 in a time list means two hours.
     */
    public int limit;
}
