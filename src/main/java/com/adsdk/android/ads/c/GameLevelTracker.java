package com.adsdk.android.ads.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.internal.KeywordsManager;

/**
 * Derives the user's daily band for KeywordsManager from the levels the game reports: the levels
 * advanced since the first level reported today give 0 (Low) below MEDIUM_LEVELS, 1 (Medium)
 * below HIGH_LEVELS and 2 (High) from there. The day's first level is kept across launches.
 */
public class GameLevelTracker {
    static final int MEDIUM_LEVELS = 5;
    static final int HIGH_LEVELS = 10;
    private static final GameLevelTracker instance = new GameLevelTracker();

    private SharedPreferences prefs;

    public static GameLevelTracker getInstance() {
        return instance;
    }

    public void start(Context context) {
        prefs = context.getSharedPreferences("PrilaRen_game_level", Context.MODE_PRIVATE);
    }

    /**
     * Levels reported before start are not counted.
     */
    public void setLevel(int level) {
        if (prefs == null) {
            return;
        }
        long today = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        if (prefs.getLong("day", -1) != today) {
            prefs.edit().putLong("day", today).putInt("first_level", level).apply();
        }
        int advanced = level - prefs.getInt("first_level", level);
        int band = advanced >= HIGH_LEVELS ? 2 : advanced >= MEDIUM_LEVELS ? 1 : 0;
        KeywordsManager.getInstance().setDailyLevel(band);
    }
}
