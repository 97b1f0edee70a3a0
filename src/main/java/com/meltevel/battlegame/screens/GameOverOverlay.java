/*
 * Shows the end-of-match results over the current screen: a state label, three result bars holding
 * one value per player (reward, damage done, damage taken), a hero icon and name box per player,
 * and continue, share and leaderboard buttons. setResult fills the bars and boxes from the player
 * list and credits the local player's reward and victory to user data, which is then saved. It
 * then forces a layout by calling setSize, which resizes the content group, whose overridden
 * setSize positions every child. The glow is placed last because it depends on label positions
 * that layout computes.
 */
package com.meltevel.battlegame.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.meltevel.battlegame.App;
import com.meltevel.battlegame.Config;
import com.meltevel.battlegame.game.EngineMode;
import com.meltevel.battlegame.game.GameEnding;
import com.meltevel.battlegame.game.player.Player;
import com.meltevel.battlegame.game.player.Side;
import com.meltevel.battlegame.screens.shared.AnimatedTouchListener;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;

public final class GameOverOverlay extends BaseOverlay {
    private final SpriteActor background = new SpriteActor();
    /**
     * Layout of the whole overlay runs here, so it is redone on each resize; resultBars[1] is
     * centred vertically and the other two bars are stacked above and below it with a gap of two
     * hpercent units.
     */
    private final Group content = new Group() {
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            background.setSize(width, height);
            resultBars[1].setY(height / 2 - resultBars[1].getHeight() / 2);
            resultBars[0].setY(resultBars[1].getTop() + app.hpercent() * 2);
            resultBars[2].setY(resultBars[1].getY() - resultBars[2].getHeight() - app.hpercent() * 2);
            for (ResultBar resultBar : resultBars) resultBar.setX(width / 2 - resultBar.getWidth() / 2);

            float maxWidth = width - app.wpercent() * 4;
            // Bars only shrink when wider than the content minus a margin and are never enlarged.
            // Scaling works around the origin set in ResultBar.setSize, so the centre stays put,
            // and the result labels below are placed to account for the scale.
            if (resultBars[0].getWidth() > maxWidth) {
                // getWidth is unscaled, so only bar 0's width is tested and all three bars get the
                // same factor; for example, maxWidth 900 and a bar width of 1000 gives scale 0.9.
                float scale = maxWidth / resultBars[0].getWidth();
                for (ResultBar resultBar : resultBars) {
                    resultBar.setScale(scale);
                }
            }

            // The row is offset by 10% of the unscaled bar width and the rest is split into
            // playerCount + 1 gaps; for width 1000, bar width 800 and two players, space is (1000
            // - 80) / 3 = 306.67, so the centres fall at 386.67 and 693.33.
            float space = (width - resultBars[0].getWidth() * .1f) / (playerCount + 1);
            float x = (resultBars[0].getWidth() * .1f) + space;
            float y = resultBars[0].getTop() + app.hpercent() * 3;
            for (int i = 0; i < playerCount; i++) {
                PlayerBox playerBox = playerBoxes[i];
                playerBox.setPosition(x - playerBox.getWidth() / 2, y);
                for (ResultBar resultBar : resultBars) {
                    // Converts the content-space centre x into the bar's local space, undoing the
                    // scale around its origin: with bar X 100, originX 400, scale 0.5 and x 300,
                    // the local value is 400 + (300 - 100 - 400) / 0.5 = 0.
                    resultBar.alignResult(i, resultBar.getOriginX()
                            + (x - resultBar.getX() - resultBar.getOriginX()) / resultBar.getScaleX());
                }
                x += space;
            }

            // The continue button sits below the lowest bar, and the leaderboard and share buttons
            // flank it on the left and right, vertically centred on it.
            continueButton.setPosition(width / 2 - continueButton.getWidth() / 2,
                    resultBars[2].getY() - continueButton.getHeight() - app.hpercent() * 8);
            leaderboardButton.setPosition(continueButton.getX() - leaderboardButton.getWidth()
                            - app.wpercent() * 3,
                    continueButton.getY() + continueButton.getHeight() / 2 - leaderboardButton.getHeight() / 2);
            shareButton.setPosition(continueButton.getRight() + app.wpercent() * 3,
                    continueButton.getY() + continueButton.getHeight() / 2 - shareButton.getHeight() / 2);

            stateLabel.setPosition(width / 2 - stateLabel.getWidth() / 2, height - stateLabel.getHeight());
        }
    };
    private final ResultBar[] resultBars = new ResultBar[3];
    /**
     * Four boxes and four labels per bar are fixed, so setResult must not receive more than four
     * players.
     */
    private final PlayerBox[] playerBoxes = new PlayerBox[4];
    private final SpriteActor continueButton = new SpriteActor();
    private final SpriteActor shareButton = new SpriteActor();
    private final SpriteActor leaderboardButton = new SpriteActor();
    private final Label stateLabel;

    /**
     * Set by setResult and read by the share listener, so the share button must not act before
     * setResult has run once.
     */
    private EngineMode engineMode;
    private int playerCount;
    /**
     * True for both Won and Draw, which makes a draw share the same text as a win.
     */
    private boolean won;

    public GameOverOverlay(App app) {
        super(app);
        this.continueButton.setRegion(app.getAssets().gameOver.continueButton);
        this.shareButton.setRegion(app.getAssets().gameOver.shareButton);
        this.leaderboardButton.setRegion(app.getAssets().gameOver.leaderboardButton);
        // The label text is replaced in setResult, and each change is followed by pack so that the
        // centring in layout uses the new width.
        this.stateLabel = new Label("A", new Label.LabelStyle(app.getAssets().fontLarge, new Color(0, 0, 0, 1f)));
        this.stateLabel.setFontScale(.5f);
        this.stateLabel.pack();

        this.shareButton.addListener(new AnimatedTouchListener(shareButton) {
            @Override
            public void touched() {
                super.touched();
                app.getAudioPlayer().playClick();
            }

            @Override
            public void performAction() {
                // Victories are counted only in modes where engineMode.victory holds; in other
                // modes the count is 0.
                int globalVictories;
                if (engineMode.victory) {
                    globalVictories = app.getUserData().getGlobalVictories();
                } else {
                    globalVictories = 0;
                }
                String url = "#GalroRa " + Config.PlatformDependent.appUrl();
                String victoryText;
                // A win in a victory mode uses the count-based text, or the first-victory text
                // when the count is 1 or less; any other win or draw uses the training text; a
                // defeat shares only the link.
                if (won && engineMode.victory) {
                    if (globalVictories > 1) {
                        victoryText = Config.strings.shareVictory1 + globalVictories + Config.strings.shareVictory2;
                    } else {
                        victoryText = Config.strings.shareFirstVictory;
                    }
                } else if (won) {
                    victoryText = Config.strings.shareTraining;
                } else {
                    victoryText = null;
                }

                // With no text, only the link is shared, with no leading space.
                app.shareInterface.share((victoryText == null ? "" : victoryText + " ") + url);
            }
        });
        this.leaderboardButton.addListener(new AnimatedTouchListener(leaderboardButton) {
            @Override
            public void touched() {
                super.touched();
                app.getAudioPlayer().playClick();
            }

            @Override
            public void performAction() {
                // The leaderboard is opened from the callback, so it is shown only after the
                // sign-in step calls back.
                app.signInToGooglePlayGames(new Runnable() {
                    @Override
                    public void run() {
                        app.onlineMultiplayer.showLeaderboard(
                                Config.PlatformDependent.globalVictoriesLeaderboardId());
                    }
                });
            }
        });
        this.continueButton.addListener(new AnimatedTouchListener(continueButton) {
            @Override
            public void touched() {
                super.touched();
                app.getAudioPlayer().playClick();
            }

            @Override
            public void performAction() {
                fadeOut(new Runnable() {
                    @Override
                    public void run() {
                        // After the fade-out finishes, the overlay is removed and the overlay
                        // stack cleared before the switch to the armory screen, which then fades
                        // in.
                        app.getScreens().gameOverOverlay.remove();
                        app.getScreens().clearOverlays();
                        app.getAudioPlayer().activateMenuMusic();
                        app.getScreens().change(app.getScreens().armoryScreen);
                        app.getScreens().armoryScreen.fadeIn();
                    }
                });
            }
        });
        // With transform off, content ignores scale and rotation and draws its children directly,
        // so it may only be resized and moved.
        this.content.setTransform(false);
        this.background.setRegion(app.getAssets().backgrounds.menuBackground);
        // The index order matters: 0 holds rewards, 1 damage done and 2 damage taken, and layout
        // treats 1 as the middle bar.
        this.resultBars[0] = new ResultBar(app.getAssets().gameOver.earned);
        this.resultBars[1] = new ResultBar(app.getAssets().gameOver.hits);
        this.resultBars[2] = new ResultBar(app.getAssets().gameOver.damages);

        // Adding order sets drawing order: background behind everything, the state label on top.
        content.addActor(background);
        for (int i = 0; i < playerBoxes.length; i++) {
            playerBoxes[i] = new PlayerBox();
            content.addActor(playerBoxes[i]);
        }
        for (ResultBar resultBar : resultBars) content.addActor(resultBar);
        content.addActor(continueButton);
        content.addActor(shareButton);
        content.addActor(leaderboardButton);
        content.addActor(stateLabel);

        addActor(content);
        contentGroup = content;
    }

    /**
     * Each call resets visibility for the new player count, so the overlay can be reused between
     * matches.
     */
    public void setResult(Array<Player> players, GameEnding gameEnding, Side localTeamSide,
                          EngineMode engineMode) {
        this.engineMode = engineMode;

        playerCount = players.size;
        for (ResultBar resultBar : resultBars) {
            resultBar.init(playerCount);
        }
        for (PlayerBox box : playerBoxes) box.setVisible(false);

        // If gameEnding is none of these three values, the label and won keep their values from
        // the previous call.
        if (gameEnding == GameEnding.Draw) {
            stateLabel.setText(Config.strings.draw);
            this.won = true;
        } else if (gameEnding == GameEnding.Lost) {
            stateLabel.setText(Config.strings.defeat);
            this.won = false;
        } else if (gameEnding == GameEnding.Won) {
            stateLabel.setText(Config.strings.victory);
            this.won = true;
        }
        this.stateLabel.pack();

        int highlight = 0;
        for (int i = 0; i < players.size; i++) {
            Player player = players.get(i);
            int damageDone = player.getDamageDone();
            int damageTaken = player.getDamageTaken();
            // Each reward is computed from that player's own point of view: players not on the
            // local team get the flipped ending.
            int reward = player.calculateReward(player.getLocalSide() ==
                    localTeamSide ? gameEnding : gameEnding.flip(), false, engineMode);
            PlayerBox playerBox = playerBoxes[i];
            playerBox.setVisible(true);
            playerBox.init(app.getAssets().icons.heroIcons[player.getBody().index], player.getName());

            // A zero reward is shown as "N/A" instead of 0.
            resultBars[0].setResult(i, reward == 0 ? "N/A" : (reward + ""));
            resultBars[1].setResult(i, damageDone + "");
            resultBars[2].setResult(i, damageTaken + "");

            // Only local players credit gold and victories and trigger saves; with several local
            // players the last one is highlighted, and with none the highlight stays on index 0.
            if (player.isLocal()) {
                highlight = i;
                app.getUserData().addGold(reward);
                if (gameEnding == GameEnding.Won && engineMode.victory) {
                    app.getUserData().addGlobalVictory();
                    if (app.onlineMultiplayer.isSignedIn()) {
                        app.onlineMultiplayer.uploadScore(
                                Config.PlatformDependent.globalVictoriesLeaderboardId(),
                                app.getUserData().getGlobalVictories());
                    }
                }
                app.getUserData().save();
                app.saveToCloud();
            }
        }
        //initiate layout
        setSize(getWidth(), getHeight());
        //set final local player reward glow
        for (ResultBar resultBar : resultBars) resultBar.setGlow(highlight);
    }

    @Override
    public void onShow() {
        super.onShow();
        transition.remove();
        slideUp();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Content takes 97% of each dimension and is centred, so a 1000 x 600 overlay gets a 970 x
        // 582 content group at (15, 9).
        content.setSize(width * .97f, height * .97f);
        content.setPosition(width / 2 - content.getWidth() / 2, height / 2 - content.getHeight() / 2);
    }

    /**
     * A hero icon stacked above a centred name, twice as wide as the icon, so long names have room
     * before the ellipsis cuts them.
     */
    private final class PlayerBox extends Group {
        private final SpriteActor icon = new SpriteActor();
        private final Label playerName;

        public PlayerBox() {
            this.setTransform(false);
            this.icon.setRegion(app.getAssets().icons.empty);
            this.playerName = new Label("Name",
                    new Label.LabelStyle(app.getAssets().fontSmall, new Color(0, 0, 0, 1.0f)));
            playerName.setFontScale(.3f);
            playerName.pack();
            playerName.setEllipsis(true);
            playerName.setAlignment(Align.center);

            addActor(icon);
            addActor(playerName);

            setSize(icon.getWidth() * 2, icon.getHeight() + playerName.getHeight());
        }

        public void init(TextureRegionExt icon, String player) {
            this.icon.setRegion(icon);
            this.playerName.setText(player);
            // The width is set again after the text changes so that the ellipsis truncates at the
            // box width instead of growing the label.
            playerName.setWidth(getWidth());
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            // The name stays at y 0 and the icon sits directly on top of it.
            this.icon.setPosition(width / 2 - icon.getWidth() / 2, playerName.getTop());
            this.playerName.setWidth(width);
        }
    }

    /**
     * A bar image with up to four value labels, one per player slot, and a glow drawn behind the
     * labels to mark the local player.
     */
    private final class ResultBar extends Group {
        private final SpriteActor background = new SpriteActor();
        private final Label[] results = new Label[4];
        private final SpriteActor glow = new SpriteActor();

        public ResultBar(TextureRegionExt resultSymbol) {
            this.background.setRegion(resultSymbol);
            this.glow.setRegion(app.getAssets().gameOver.localGlow);
            this.addActor(background);
            this.addActor(glow);

            for (int i = 0; i < results.length; i++) {
                results[i] = new Label("0",
                        new Label.LabelStyle(app.getAssets().fontSmall, new Color(0, 0, 0, 1.0f)));
                results[i].setFontScale(.5f);
                results[i].pack();

                addActor(results[i]);
            }

            setSize(background.getWidth(), background.getHeight());
        }

        /**
         * Hides all four labels and then shows the first slots; a slot count above four throws.
         */
        public void init(int slots) {
            for (int i = 0; i < results.length; i++) {
                results[i].setVisible(false);
            }
            for (int i = 0; i < slots; i++) {
                results[i].setVisible(true);
            }
        }

        public void setResult(int player, String value) {
            Label result = results[player];
            result.setText(value);
            result.pack();
        }

        /**
         * Must run after alignResult, because it centres the glow, 1.5 times the bar height, on
         * the label's current position.
         */
        public void setGlow(int player) {
            Label result = results[player];
            this.glow.setHeight(getHeight() * 1.5f);
            this.glow.setPosition(result.getX() + result.getWidth() / 2
                            - glow.getWidth() / 2,
                    getHeight() / 2 - glow.getHeight() / 2);
        }

        /**
         * centerX is in the bar's local coordinates, and the label is centred vertically in the
         * bar.
         */
        public void alignResult(int player, float centerX) {
            results[player].setPosition(centerX - results[player].getWidth() / 2,
                    getHeight() / 2 - results[player].getHeight() / 2);
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            // A centred origin makes the shrinking scale in layout keep each bar's centre in
            // place.
            this.setOrigin(width / 2, height / 2);
        }
    }
}
