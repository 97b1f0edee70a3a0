/*
 * Declares an empty final subclass of BaseGame with no members.
 */
package com.meltevel.battlegame.deprecated;

public final class ClientGame extends BaseGame {
}
