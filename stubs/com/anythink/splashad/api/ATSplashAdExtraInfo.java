// Plain stand-in for the TopOn SDK class ATSplashAdExtraInfo, written for this project's calls only (not the real SDK).
package com.anythink.splashad.api;

/** Passed to onAdDismiss; the callers read nothing from it. */
public class ATSplashAdExtraInfo {
}
