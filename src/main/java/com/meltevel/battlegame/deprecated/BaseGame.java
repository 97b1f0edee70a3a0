/*
 * Declares an empty abstract base type, extended by ClientGame and HostGame.
 */
package com.meltevel.battlegame.deprecated;

public abstract class BaseGame {
}
