/*
 * Holds four per-day flags that RevenueTracker persists as JSON. Each flag stays true while its
 * revenue milestone has not yet been reported.
 */
package ads.analytics;

import java.io.Serializable;

public class IaaValueLtv implements Serializable {

    /**
     * All flags start true, so a fresh or reset state lets every milestone fire once;
     * RevenueTracker sets a flag to false after sending its event.
     */
    private boolean top10 = true;
    private boolean top20 = true;
    private boolean top30 = true;
    private boolean top40 = true;

    public boolean isTop10() {
        return top10;
    }

    public boolean isTop20() {
        return top20;
    }

    public boolean isTop30() {
        return top30;
    }

    public boolean isTop40() {
        return top40;
    }

    public void setTop10(boolean top10) {
        this.top10 = top10;
    }

    public void setTop20(boolean top20) {
        this.top20 = top20;
    }

    public void setTop30(boolean top30) {
        this.top30 = top30;
    }

    public void setTop40(boolean top40) {
        this.top40 = top40;
    }

    @Override
    public String toString() {
        return "IaaValueLtv{" +
                "top10=" + top10 +
                ", top20=" + top20 +
                ", top30=" + top30 +
                ", top40=" + top40 +
                '}';
    }
}
