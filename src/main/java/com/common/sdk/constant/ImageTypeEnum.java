package com.common.sdk.constant;

/**
 * How an image becomes black and white dots: a threshold, a diffused raster, or an ordered matrix.
 */
public enum ImageTypeEnum {
    THRESHOLD,
    RASTERMONO,
    MATRIX
}
