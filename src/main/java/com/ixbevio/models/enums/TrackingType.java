package com.ixbevio.models.enums;

/**
 * The constant's name is the path segment of the track call.
 */
public enum TrackingType {
    UserRedeemBenefitCode
}
