package com.melleria.config.entity;

/**
 * Section "gameShuShu". No caller reads a member yet.
 */
public class GameShuShuConfig {
}
