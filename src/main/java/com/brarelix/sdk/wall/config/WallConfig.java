package com.brarelix.sdk.wall.config;

/**
 * Settings of the ad wall; AdBannerViews takes it and reads nothing from it.
 */
public class WallConfig {
}
