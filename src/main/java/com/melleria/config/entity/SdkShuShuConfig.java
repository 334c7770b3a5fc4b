package com.melleria.config.entity;

/**
 * Section "sdkShuShu". No caller reads a member yet.
 */
public class SdkShuShuConfig {
}
