/*
 * Names the libGDX Array of Pair that holds each container's children.
 */
package com.meltevel.utils.xpsl;

import com.badlogic.gdx.utils.Array;

public class PairArray extends Array<Pair> {}
