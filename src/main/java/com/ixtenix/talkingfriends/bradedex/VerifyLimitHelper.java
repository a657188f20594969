/*
 * Applies spending limits and records charges, using static state shared by all callers.
 * `canCharge` adds up, for each limit entry, the stored charge records inside its day window plus
 * `moneyFromAppStart`, then returns how much may still be charged and reports it through the
 * callback. `saveCharge` raises `moneyFromAppStart` straight away and queues a task on
 * `ChargeTaskHelper`'s executor to store the record.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.text.TextUtils;

import com.ixtenix.talkingfriends.bradedex.listener.CanChargeMoneyCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VerifyLimitHelper {
  public static int moneyFromAppStart = 0;
  public static boolean enabled = false;

  /**
   * @return -1: 不在限制范围内, result: 充值多少钱
   */
  public static int canCharge(int perMoneyLimit, int newMoney, final List<LimitEntry> limit, CanChargeMoneyCallback callback) {
    AppLog.debug("LIBADS_LimitUtils", "VerifyLimitHelper---canCharge: " + newMoney);
    // A null list means no limit applies: it returns -1 without calling the callback. An empty
    // list still goes through the per-charge cap below.
    if (limit == null) return -1;
    int result = Integer.MAX_VALUE;
    boolean change = false;
    int curLimit = 0, maxHistory = 0, period =0 ;

    for (LimitEntry entry : limit) {
      // 从北京时间当天零点起往前推 (period - 1) 天，统计该时段内的充值金额
      int days = entry.periodDay - 1;
      long now = System.currentTimeMillis() / 1000L;
      long utcDayStart = now / 86400L * 86400L;
      // For now = UTC midnight + 10h (less than 16h), begin is 16:00 UTC of the previous day. At
      // now = UTC midnight + 17h, begin is 16:00 UTC today. A `periodDay` of 7 moves begin back 6
      // more days.
      long begin = (now - utcDayStart < 57600L ? utcDayStart - 28800L : utcDayStart + 57600L) - 86400 * days;
      AppLog.info("LIBADS_LimitUtils", "HistoryQueryHelper getPeriodMoney " + days + " begin:" + begin);
      int past = 0;
      for (ChargeRecord record : ChargeTaskHelper.chargeRecords) {
        // The comparison is strict, so a record stamped exactly at `begin` is left out. Times are
        // compared as seconds.
        if (record.time > begin) {
          past += record.money;
        }
      }
      AppLog.info("LIBADS_LimitUtils", "HistoryQueryHelper getPeriodMoney res " + past);
      AppLog.info("LIBADS_LimitUtils", "VerifyLimitHelper---canCharge: moneyFromAppStart " + moneyFromAppStart);
      past += moneyFromAppStart;
      // Example: limit 400, past 350, new 100. Since 450 > 400, diff is 50. If past is 400, diff
      // is 0: the callback gets 0 and the method returns at once, skipping the remaining entries.
      if (entry.limit < past + newMoney) {
        change = true;
        period = entry.periodDay;
        int diff = entry.limit - past;
        if(diff <= 0){
          callback.canChargeMoney(0, diff, period, entry.limit, past);
          return 0;
        }else{
          result = Math.min(result, diff);
          curLimit = entry.limit;
          maxHistory = past;
        }
      }
    }
    // -1 means no entry was exceeded and the charge is within the per-charge limit, and the
    // callback is not called. Otherwise the smallest diff is capped at `perMoneyLimit`, with
    // period and limit taken from the last exceeded entry. Example: no entry exceeded, new 700,
    // cap 500 gives 500.
    if (!change && newMoney <= perMoneyLimit) {
      result = -1;
    } else {
      //透传结构
      result = result > perMoneyLimit ? perMoneyLimit : result;
      callback.canChargeMoney(0,result,period,curLimit,maxHistory);
    }
    return result;
  }

  /**
   * 保存充值记录
   **/
  public static void saveCharge(int money, String openid) {
    // Non-positive amounts and an empty openid are ignored, so neither the total nor the store
    // changes.
    if(money <= 0 || TextUtils.isEmpty(openid)){
      return;
    }
    moneyFromAppStart += money;
    // The date uses the device's default time zone, not the Beijing day used in `canCharge`.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);

    LimitBean bean = new LimitBean();
    bean.setDate(simpleDateFormat.format(new Date()));
    bean.setMoney(money);
    bean.setOpenId(openid);

    // The record is saved asynchronously, while `moneyFromAppStart` already includes this charge.
    ChargeTaskHelper.executor.execute(new SaveChargeTask(bean));
  }


}
