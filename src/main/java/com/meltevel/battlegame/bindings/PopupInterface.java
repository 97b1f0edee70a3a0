/*
 * Declares a popup contract; the Universal fallback shows nothing and runs the close callback at
 * once if one is given.
 */
package com.meltevel.battlegame.bindings;

public interface PopupInterface {

	public void popup(String title, String message, String close, Runnable closeCb);

	public final static class Universal implements PopupInterface {

		@Override
		public void popup(String title, String message, String close, Runnable closeCb) {
			if (closeCb != null)
				closeCb.run();
		}
	}

}
