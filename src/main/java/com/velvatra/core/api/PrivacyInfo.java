/*
 * Holds three privacy flags as boxed Booleans and prints all three in toString.
 */
package com.velvatra.core.api;

public class PrivacyInfo {
    /**
     * Boxed rather than primitive, so null can mean the flag was never set, which is not the same
     * as false.
     */
    public Boolean hasUserConsent;
    public Boolean doNotSell;
    public Boolean isAgeRestrictedUser;

    @Override
    public String toString() {
        return "PrivacyInfo{" +
                "hasUserConsent=" + hasUserConsent +
                ", doNotSell=" + doNotSell +
                ", isAgeRestrictedUser=" + isAgeRestrictedUser +
                '}';
    }
}
