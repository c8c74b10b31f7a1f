/*
 * A reward granted by an ad: its label and amount.
 */
package com.velvatra.core.api;

public interface MCReward {

    String getLabel();

    int getAmount();
}
