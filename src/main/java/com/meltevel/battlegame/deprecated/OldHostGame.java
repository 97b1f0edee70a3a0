/*
 * Declares an empty final class carrying the Deprecated annotation.
 */
package com.meltevel.battlegame.deprecated;

@Deprecated
public final class OldHostGame {
}
