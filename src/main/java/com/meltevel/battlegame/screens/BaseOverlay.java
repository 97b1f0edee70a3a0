/*
 * Screen base for overlays; its show hook skips removing the transition sprite, and setScreens
 * does nothing.
 */
package com.meltevel.battlegame.screens;

import com.meltevel.battlegame.App;

public abstract class BaseOverlay extends BaseScreen {

    public BaseOverlay(App app) {
        super(app);
    }

    @Override
    protected void onShow() {
    }

    protected void setScreens(Screens screens) {
    }


}
