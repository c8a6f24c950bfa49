/*
 * Builds a fixed map from event name to token through a fluent Builder. The Builder setters only
 * store strings. build() passes the whole builder to the private constructor, which logs every
 * token that is null or empty and then puts all eleven event keys into a new map, so a missing
 * token shows up as a null value, not as an absent key. The map is created once per instance and
 * getAdjustTokenMap returns that same map every time.
 */
package com.adsdk.android.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adsdk.android.ads.internal.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class OxAdjustTokens {

  /**
   * Every field starts as null. Each setter overwrites the earlier value and returns this, so
   * calls can be chained, and calling a setter twice keeps the last value.
   */
  public static class Builder {
    private String top10Token;
    private String top20Token;
    private String top30Token;
    private String top40Token;
    private String top50Token;
    private String top60Token;
    private String adImpressionRevenueToken;
    private String totalAdsRevenue001Token;
    private String totalAdsRevenueFBToken;
    private String totalAdsRevenueMToken;
    private String totalAdsRevenueNToken;

    public Builder tokenOfTop10(@NonNull String top10Token) {
      this.top10Token = top10Token;
      return this;
    }

    public Builder tokenOfTop20(@NonNull String top20Token) {
      this.top20Token = top20Token;
      return this;
    }

    public Builder tokenOfTop30(@NonNull String top30Token) {
      this.top30Token = top30Token;
      return this;
    }

    public Builder tokenOfTop40(@NonNull String top40Token) {
      this.top40Token = top40Token;
      return this;
    }

    public Builder tokenOfTop50(@NonNull String top50Token) {
      this.top50Token = top50Token;
      return this;
    }

    public Builder tokenOfTop60(@NonNull String top60Token) {
      this.top60Token = top60Token;
      return this;
    }

    public Builder tokenOfAdImpressionRevenue(@NonNull String adImpressionRevenueToken) {
      this.adImpressionRevenueToken = adImpressionRevenueToken;
      return this;
    }

    public Builder tokenOfTotalAdsRevenue001(@NonNull String totalAdsRevenue001Token) {
      this.totalAdsRevenue001Token = totalAdsRevenue001Token;
      return this;
    }

    public Builder tokenOfTotalAdsRevenueFB(@NonNull String totalAdsRevenueFBToken) {
      this.totalAdsRevenueFBToken = totalAdsRevenueFBToken;
      return this;
    }

    public Builder tokenOfTotalAdsRevenueM(@NonNull String totalAdsRevenueMToken) {
      this.totalAdsRevenueMToken = totalAdsRevenueMToken;
      return this;
    }

    public Builder tokenOfTotalAdsRevenueN(@NonNull String totalAdsRevenueNToken) {
      this.totalAdsRevenueNToken = totalAdsRevenueNToken;
      return this;
    }

    /**
     * build() succeeds even when no setter was called; the result then holds all eleven keys
     * mapped to null. Each call makes a new map from the current fields, so setter calls made
     * after a build do not change instances already built.
     */
    public OxAdjustTokens build() {
      return new OxAdjustTokens(this);
    }
  }

  /**
   * Keys are the event names used in the constructor. Values are the tokens, or null where none
   * was set.
   */
  private final Map<String, String> adjustTokenMap;

  private OxAdjustTokens(Builder builder) {
    // TextUtils.isEmpty treats null and "" alike. These checks only log at info level and never
    // reject, so a partly filled builder still builds.
    if (TextUtils.isEmpty(builder.top10Token)) {
      DebugLog.i("Lack of token for event:AdLTV_OneDay_Top10Percent");
    }
    if (TextUtils.isEmpty(builder.top20Token)) {
      DebugLog.i("Lack of token for event:AdLTV_OneDay_Top20Percent");
    }
    if (TextUtils.isEmpty(builder.top30Token)) {
      DebugLog.i("Lack of token for event:AdLTV_OneDay_Top30Percent");
    }
    if (TextUtils.isEmpty(builder.top40Token)) {
      DebugLog.i("Lack of token for event:AdLTV_OneDay_Top40Percent");
    }
    if (TextUtils.isEmpty(builder.top50Token)) {
      DebugLog.i("Lack of token for event:AdLTV_OneDay_Top50Percent");
    }
    if (TextUtils.isEmpty(builder.top60Token)) {
      DebugLog.i("Lack of token for event:AdLTV_OneDay_Top60Percent");
    }
    if (TextUtils.isEmpty(builder.adImpressionRevenueToken)) {
      DebugLog.i("Lack of token for event:Ad_Impression_Revenue");
    }
    if (TextUtils.isEmpty(builder.totalAdsRevenue001Token)) {
      DebugLog.i("Lack of token for event:Total_Ads_Revenue_001");
    }

    if (TextUtils.isEmpty(builder.totalAdsRevenueMToken)) {
      DebugLog.i("Lack of token for event:Total_Ads_Revenue_m");
    }
    if (TextUtils.isEmpty(builder.totalAdsRevenueNToken)) {
      DebugLog.i("Lack of token for event:Total_Ads_Revenue_n");
    }
    // This key is all lowercase, unlike the other revenue keys. HashMap lookups are
    // case-sensitive, so callers must use exactly this spelling.
    if (TextUtils.isEmpty(builder.totalAdsRevenueFBToken)) {
      DebugLog.i("Lack of token for event:total_ads_revenue_fb");
    }

    // HashMap allows null values, so containsKey is true for every key even when no token was
    // given. Callers must check the value itself.
    adjustTokenMap = new HashMap<>();
    adjustTokenMap.put("AdLTV_OneDay_Top10Percent", builder.top10Token);
    adjustTokenMap.put("AdLTV_OneDay_Top20Percent", builder.top20Token);
    adjustTokenMap.put("AdLTV_OneDay_Top30Percent", builder.top30Token);
    adjustTokenMap.put("AdLTV_OneDay_Top40Percent", builder.top40Token);
    adjustTokenMap.put("AdLTV_OneDay_Top50Percent", builder.top50Token);
    adjustTokenMap.put("AdLTV_OneDay_Top60Percent", builder.top60Token);

    adjustTokenMap.put(
        "Ad_Impression_Revenue", builder.adImpressionRevenueToken);
    adjustTokenMap.put(
        "Total_Ads_Revenue_001", builder.totalAdsRevenue001Token);
    adjustTokenMap.put(
        "total_ads_revenue_fb", builder.totalAdsRevenueFBToken);
    adjustTokenMap.put("Total_Ads_Revenue_m", builder.totalAdsRevenueMToken);
    adjustTokenMap.put("Total_Ads_Revenue_n", builder.totalAdsRevenueNToken);
  }

  @NonNull
  public Map<String, String> getAdjustTokenMap() {
    // Returns the internal mutable map itself, not a copy. A change made by any caller is seen by
    // every holder of this instance.
    return adjustTokenMap;
  }

}
