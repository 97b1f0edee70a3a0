package com.meltevel.battlegame.game.player.actions;

/**
 * Base class for all the player actions.
 */
public abstract class BaseAction {}
