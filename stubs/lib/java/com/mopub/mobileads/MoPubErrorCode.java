/*
 * Stand-in for the MoPub ad SDK's error codes (the ad service is not rebuilt). Only the code the
 * stand-ins answer with.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
