/*
 * Reward type and amount; type starts as "Rewarded For Hidden" and amount as 0 until set.
 */
package ads.rewarded;

public class RewardInfo {
    private String type = "Rewarded For Hidden";
    private int amount;

    public int getAmount() { return amount; }
    public String getType() { return type; }
    public void setAmount(int amount) { this.amount = amount; }
    public void setType(String type) { this.type = type; }
}
