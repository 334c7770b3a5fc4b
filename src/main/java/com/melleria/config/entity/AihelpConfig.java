package com.melleria.config.entity;

/**
 * Section "aiHelpPlug". No caller reads a member yet.
 */
public class AihelpConfig {
}
