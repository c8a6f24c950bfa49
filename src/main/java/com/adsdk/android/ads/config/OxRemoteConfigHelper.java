/*
 * Static facade over RemoteConfigManager: each getter sends a fixed key and a default value, and a
 * few turn the raw numbers into decisions. getEventLevel uses a precedence order: debug mode
 * first, then a manifest meta-data value, then remote config. isMemoryLimitReached and
 * isEventsBanned turn configured integers into booleans. saveGdprTool maps a style string to a
 * GDPRTool and hands it to GdprManager.
 */
package com.adsdk.android.ads.config;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.core.RemoteConfigManager;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.GdprManager;
import com.adsdk.android.ads.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OxRemoteConfigHelper {

  private static final String META_OX_SDK_EVENT_LEVEL = "ox.sdk.event.level";

  /** 对用户分层的付费界限 */
  public static int getDepthUserLevel() {
    return getInt("DepthUserLevel", 400);
  }

  /** 新用户定义，安装app多久后算做新用户 */
  public static int getDaysOfNewUser() {
    return getInt("adsdk_days_of_new_user", 1);
  }

  /** 高广告收益 */
  public static double getAdLtvHigh() {
    return getDouble("adsdk_ltv_high", 2.0);
  }

  /** 中等广告收益 */
  public static double getAdLtvMedium() {
    return getDouble("adsdk_ltv_medium", 0.5);
  }

  /** 打点等级 */
  public static int getEventLevel() {
    // Debug mode always returns level 2 and skips both meta-data and remote config.
    if(OxAdSdkManager.getInstance().isDebugEnabled()) {
      return 2;
    }
    try {
      int metaEventLevel =
              AppUtils.getIntMeta(OxAdSdkManager.getInstance().getContext(), META_OX_SDK_EVENT_LEVEL);
      AdLog.d("ox.sdk.event.level : " + metaEventLevel);
      // Only the meta-data values 0 to 3 are accepted. Any other value, or an exception while
      // reading, falls through to the remote key adsdk_log_level, whose default is 0.
      if(metaEventLevel == 0 || metaEventLevel == 1 || metaEventLevel == 2 ||metaEventLevel==3) {
        AdLog.d("return : " + metaEventLevel);
        return metaEventLevel;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return getInt("adsdk_log_level", 0);
  }

  public static boolean isMemoryLimitReached(String placement) {
    int memoryLimit = getMemoryLimit(placement);
    // A negative limit turns the check off. That includes the -1 default for an unset key or an
    // unknown placement. Example: with a limit of 200, an available value of 150 returns true,
    // while 200 returns false.
    if (memoryLimit < 0 || AppUtils.getAvailableMemory() >= memoryLimit) {
      return false;
    }
    return true;
  }

  private static int getMemoryLimit(String placement) {
    String memoryLimitKey = "meaningless_place_holder";
    // A null placement makes the string switch throw NullPointerException. An unknown placement
    // keeps the placeholder key, so it gets -1 unless remote config defines that key.
    switch (placement) {
      case "interstitial":
        memoryLimitKey = "adsdk_memory_limit_inter";
        break;
      case "rewarded":
        memoryLimitKey = "adsdk_memory_limit_rewarded";
        break;
      case "banner":
        memoryLimitKey = "adsdk_memory_limit_banner";
        break;
      case "mrec":
        memoryLimitKey = "adsdk_memory_limit_mrec";
        break;
    }

    return getInt(memoryLimitKey, -1);
  }


  public static int getGeoConsent() {
    return getInt("adsdk_geo_consent", 0);
  }

  public static void saveGdprTool() {
    final String gdprStyle = getRemoteString("adsdk_gdpr_style", "");
    GDPRTool gdprTool = null;
    // The match is case-sensitive. Any other value, including the empty default, saves null.
    if ("Max".equals(gdprStyle)) {
      gdprTool = GDPRTool.MAX;
    } else if ("UMP".equals(gdprStyle)) {
      gdprTool = GDPRTool.GOOGLE_UMP;
    }
    AdLog.d("Save gdpr tool:" + (gdprTool == null ? "null" : gdprTool.name()));
    GdprManager.INSTANCE.saveGdprTool(gdprTool);
  }

  public static int getReloadTime() {
    return getInt("adsdk_reload_time", 6);
  }
  /**
   * 获取可以允许的关键词类型
   * @return 整型
   */
  public static @IntRange int getAllowedKeywordType() {
    return getInt("adsdk_keyword_type", 0);
  }

  @NonNull
  public static List<String> getKeywords() {
    List<String> keywords = new ArrayList<>();
    // The null default means an absent key gives an empty list.
    String str = getString("adsdk_keywords", null);
    if (!TextUtils.isEmpty(str)) {
      // The value must be a JSON array. Empty entries are skipped. A malformed string makes the
      // JSONArray constructor throw, which is caught and gives an empty list.
      try {
        JSONArray jsonArray = new JSONArray(str);
        for (int i = 0; i < jsonArray.length(); ++i) {
          String keyword = jsonArray.getString(i);
          if (!TextUtils.isEmpty(keyword)) {
            keywords.add(keyword);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return keywords;
  }

  /**
   * 获取Uac的渠道
   * @return 字符串
   */
  public static String getUacCampaign() {
    return getString("adsdk_uac_campaign", "default_campaign");
  }


  public static boolean getBool(@NonNull String key, boolean defaultValue) {
    return RemoteConfigManager.getInstance().getBoolean(key, defaultValue);
  }

  public static int getInt(@NonNull String key, int defaultValue) {
    return RemoteConfigManager.getInstance().getInt(key, defaultValue);
  }

  public static double getDouble(@NonNull String key, double defaultValue) {
    return RemoteConfigManager.getInstance().getDouble(key, defaultValue);
  }

  @Nullable
  public static String getString(@NonNull String key,String defaultValue) {
    return RemoteConfigManager.getInstance().getString(key,defaultValue);
  }

  /**
   * Same lookup as getString; only the nullability annotation on the default differs.
   */
  @Nullable
  public static String getRemoteString(@NonNull String key, @Nullable String def) {
    return RemoteConfigManager.getInstance().getString(key, def);
  }

  /**
   * 获取Rv广告的黑名单
   * @return 返回广告位的ID
   */
  public static String getDisableRVIds() {
    return getString("ad_disable_rv_Ids", "");
  }

  /**
   * 获取Rv广告的白名单
   * @return 返回广告位的ID
   */
  public static String getAddRVIds() {
    return getString("ad_add_rv_Ids", "");
  }

  /**
   * 获取Inter广告的黑名单
   * @return 返回广告位的ID
   */
  public static String getDisableInterIds() {
    return getString("ad_disable_inter_Ids", "");
  }

  /**
   * 获取Inter广告的白名单
   * @return 返回广告位的ID
   */
  public static String getAddInterIds() {
    return getString("ad_add_inter_Ids", "");
  }

  /**
   * 并行任务数
   * @return 返回的任务数
   */
  public static int getParallelTasks() {
    return getInt("config_prilaren_parallel", 1);
  }

  // Apply for Native2Interstitial
  public static String getNative2InterIds(){
    return getString("adsdk_native_interstitial_id","");}
  // Apply for Native2Banner
  public static String getNative2BannerId(){ return getString("adsdk_native_banner_id","");}

  private static int getEventsBannedAdFormats() {
    return getInt("adsdk_events_banned_ad_formats", 0);
  }

  /**
   *  判断某一个特定格式广告的打点是否被关闭
   *
   * @param adFormat 广告格式
   * @return 是否关闭该格式广告打点
   */
  public static boolean isEventsBanned(int adFormat) {
    int eventsBannedAdFormats = getEventsBannedAdFormats();
    // A mask of zero or less bans nothing.
    if (eventsBannedAdFormats <= 0) {
      return false;
    }
    // Every bit of adFormat must be set in the mask. Example: with mask 5, format 4 gives 5&4=4,
    // so it is banned, and format 2 gives 0, so it is not. Format 0 always counts as banned
    // whenever the mask is positive.
    return (eventsBannedAdFormats & adFormat) == adFormat;
  }
}
