/*
 * Named numeric event codes for reporting, grouped as user and role counts (101 to 113), sharing
 * and video-ad events (150 to 155), an interstitial fill event (143), and traffic import and
 * export events (157 to 160). They are public static ints that any code can read and reassign.
 */
package game;

public class ReportConstant {

    public static int UserRegister = 101;             //用户注册数
    public static int UserLogin = 102;                //用户登录数
    public static int CreateRole = 112;               //角色创建数
    public static int RoleLogin = 113;                //角色登录数
    public static int WxShareMiniGame = 150;          //小游戏分享次数
    public static int WxShareNewCreate = 151;         //新建档分享次数
    public static int WatchVideoStart = 152;          //视频广告开启率（手机号）
    public static int WxShareSuccess = 154;          //微信分享成功率(手机号)
    public static int WatchVideoEnd = 155;          //视频广告完成率（手机号）
    public static int AdShow = 143;                     //插屏广告填充率（oppo）
    public static int ExportClick = 157;                //抖音引流
    public static int ExportSuccess = 158;              //抖音联运-引流成功
    public static int ImportLaunch = 159;               //抖音联运-引流导入启动
    public static int ImportAuthorization = 160;        //抖音联运-引流导入授权

}
