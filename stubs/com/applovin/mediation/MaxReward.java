// Plain stand-in for the AppLovin MAX SDK class MaxReward, written for this project's calls only (not the real SDK).
package com.applovin.mediation;

public class MaxReward {

    private final int amount;
    private final String label;

    public MaxReward(int amount, String label) {
        this.amount = amount;
        this.label = label;
    }

    public int getAmount() {
        return amount;
    }

    public String getLabel() {
        return label;
    }
}
