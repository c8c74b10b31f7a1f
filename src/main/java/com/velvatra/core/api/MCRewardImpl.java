package com.velvatra.core.api;

/**
 * The reward an ad source grants; the default is an amount of 0 with an empty label.
 */
public final class MCRewardImpl implements MCReward {

    private final int amount;
    private final String label;

    private MCRewardImpl(int amount, String label) {
        this.amount = amount;
        this.label = label;
    }

    /**
     * No checks: negative amounts and null labels are kept as given.
     */
    public static MCReward create(int amount, String label) {
        return new MCRewardImpl(amount, label);
    }

    public static MCReward createDefault() {
        return create(0, "");
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "MCReward{amount=" + amount + ", label='" + label + "'}";
    }
}
