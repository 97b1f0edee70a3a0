/*
 * Empty common supertype that lets different action kinds share one array.
 */
package galrora.screens.game.player.actions;

public abstract class BaseAction {}
