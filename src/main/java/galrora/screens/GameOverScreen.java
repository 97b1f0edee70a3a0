/*
 * Shows the result of a finished match: a heading for draw, defeat or victory, one box per player
 * with icon and name, and three bars (reward, damage dealt, damage taken). Each bar has one label
 * per player, placed in a column under that player's box. onShow reads ScreenData and fills the
 * labels. It adds the local player's reward and any victory to saved user data, then forces a
 * relayout so the columns match the player count. The layout lives in the content group's setSize,
 * which BaseScreen centres and animates.
 */
package galrora.screens;

import galrora.App;
import galrora.Config;
import galrora.screens.game.EngineMode;
import galrora.screens.game.GameEnding;
import galrora.screens.game.player.Player;
import galrora.screens.game.player.Side;
import galrora.screens.shared.AnimatedTouchListener;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.Space;
import galmetia.SpriteActor;
import galmetia.resources.TextureRegionExt;

public final class GameOverScreen extends BaseScreen {
	private EngineMode engineMode;
	private int playerCount;
	private boolean won;

	private final SpriteActor background = new SpriteActor();
	/**
	 * Lays out the whole result view whenever its size is set. It reads playerCount, so it must
	 * run after onShow has set that value, which is why onShow calls setSize again at its end.
	 */
	private final GroupExt content = new GroupExt() {
		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);

			background.setSize(width, height);

			// The middle bar is centred vertically; the first sits 2 space units above it and the
			// third 2 below it.
			resultBars[1].setY((height / 2f) - (resultBars[1].getHeight() / 2f));
			resultBars[0].setY(resultBars[1].getTop() + Space.height(2));
			resultBars[2].setY(resultBars[1].getY() - resultBars[2].getHeight() - Space.height(2));
			for (ResultBar resultBar : resultBars) {
				resultBar.setX((width / 2f) - (resultBar.getWidth() / 2f));
			}

			//Scale down the result bars so they fit if needed
			float allowedWidth = width - Space.width(4);
			// The first bar's width decides the scale for all three. For example, a bar 1000 wide
			// with 800 allowed gives every bar a scale of 0.8.
			if (resultBars[0].getWidth() > allowedWidth) {
				float scale = allowedWidth / resultBars[0].getWidth();
				for (ResultBar resultBar : resultBars) {
					resultBar.setScale(scale);
				}
			}

			// A margin of 10% of the bar width is taken off, and the rest is split into
			// playerCount+1 gaps. Players sit at the gap boundaries, starting one gap in. For
			// example, width 1000, bar width 600 and 2 players give space 60, playerSpace 313.3,
			// and player centres at x 373.3 and 686.7.
			float space = resultBars[0].getWidth() * 0.1f;
			float playerSpace = (width - space) / (playerCount + 1);
			float playerX = space + playerSpace;
			// Player boxes stand 3 space units above the top bar.
			float playerY = resultBars[0].getTop() + Space.height(3);
			for (int i = 0; i < playerCount; i++) {
				PlayerBox playerBox = playerBoxes[i];
				playerBox.setPosition(playerX - (playerBox.getWidth() / 2f), playerY);

				for (ResultBar resultBar : resultBars) {
					// Each bar's result label is centred under its player's box. The x is
					// converted to the bar's local space, undoing the scale about its origin.
					resultBar.alignResult(i, resultBar.getOriginX()
							+ (playerX - resultBar.getX() - resultBar.getOriginX()) / resultBar.getScaleX());
				}

				playerX += playerSpace;
			}

			// Continue sits 8 units below the last bar, with leaderboard to its left and share to
			// its right, both centred vertically on it.
			continueButton.setPosition((width / 2f) - (continueButton.getWidth() / 2f), resultBars[2].getY() - continueButton.getHeight() - Space.height(8));
			leaderboardButton.setPosition(continueButton.getX() - leaderboardButton.getWidth() - Space.width(3),
					continueButton.getY() + (continueButton.getHeight() / 2f) - (leaderboardButton.getHeight() / 2f));
			shareButton.setPosition(continueButton.getRight() + Space.width(3),
					continueButton.getY() + (continueButton.getHeight() / 2f) - (shareButton.getHeight() / 2f));

			stateLabel.setPosition((width / 2f) - (stateLabel.getWidth() / 2f), height - stateLabel.getHeight() - Space.height(5));
		}
	};

	private final ResultBar[] resultBars = new ResultBar[3];
	/**
	 * One box for each possible player; only the first playerCount boxes are shown and laid out.
	 */
	private final PlayerBox[] playerBoxes = new PlayerBox[Config.MaxPlayerAmount];
	private final SpriteActor continueButton = new SpriteActor();
	private final SpriteActor shareButton = new SpriteActor();
	private final SpriteActor leaderboardButton = new SpriteActor();
	private final LabelExt stateLabel;

	public GameOverScreen(final App app) {
		super(app);

		continueButton.setRegion(app.assets().continueButtonRegion);
		shareButton.setRegion(app.assets().shareRegion);
		leaderboardButton.setRegion(app.assets().leaderboardRegion);

		// Placeholder text gives pack a real height before onShow sets the heading.
		stateLabel = new LabelExt("A", new Label.LabelStyle(app.assets().largeFont, new Color(0, 0, 0, 1)));
		stateLabel.setFontScale(0.5f);
		stateLabel.setIncludeDescent(false);
		stateLabel.pack();

		shareButton.addListener(new AnimatedTouchListener(shareButton) {
			@Override
			public void touched() {
				super.touched();
				app.audioPlayer().playClick();
			}

			@Override
			public void performAction() {
				int totalAmount;
				// The victory count is read only in victory mode; otherwise it stays 0.
				if (engineMode.victory) {
					totalAmount = app.userData().getGlobalVictories();
				}
				else {
					totalAmount = 0;
				}

				String shareUrl = Config.shareUrl();
				String shareTagLine;

				// won is also true for a draw, so a draw gets a tag line; a loss shares only the
				// URL.
				if (won) {
					if (engineMode.victory) {
						if (totalAmount > 1) {
							shareTagLine = "Just won a battle! Adding to my collection of " + totalAmount + " victories!";
						}
						else {
							shareTagLine = "Just won my first battle!";
						}
					}
					else {
						shareTagLine = "Just finished my training!";
					}
				}
				else {
					shareTagLine = null;
				}

				app.share.share((shareTagLine == null ? "" : shareTagLine + " ") + shareUrl);
			}
		});
		leaderboardButton.addListener(new AnimatedTouchListener(leaderboardButton) {
			@Override
			public void touched() {
				super.touched();
				app.audioPlayer().playClick();
			}

			@Override
			public void performAction() {
				// Opening the leaderboard is passed to the sign-in call as its callback.
				app.signInToGooglePlayGames(new Runnable() {
					@Override
					public void run() {
						app.onlineMultiplayer.showLeaderboard(Config.LeaderboardId.toString());
					}
				});
			}
		});
		continueButton.addListener(new AnimatedTouchListener(continueButton) {
			@Override
			public void touched() {
				super.touched();
				app.audioPlayer().playClick();
			}

			@Override
			public void performAction() {
				fadeOut(new Runnable() {
					@Override
					public void run() {
						app.audioPlayer().activateMenuMusic();
						app.screenManager().clearOverlayScreens().changeTo(ArmoryScreen.class, ScreenTransition.Fade);
					}
				});
			}
		});

		content.setTransform(false);

		background.setRegion(app.assets().menuBackgroundRegion);
		resultBars[0] = new ResultBar(app.assets().earnedRegion);
		resultBars[1] = new ResultBar(app.assets().hitsRegion);
		resultBars[2] = new ResultBar(app.assets().damagesRegion);

		content.addActor(background);

		for (int i = 0; i < playerBoxes.length; i++) {
			playerBoxes[i] = new PlayerBox();
			content.addActor(playerBoxes[i]);
		}

		for (ResultBar resultBar : resultBars) {
			content.addActor(resultBar);
		}

		content.addActor(continueButton);
		content.addActor(shareButton);
		content.addActor(leaderboardButton);
		content.addActor(stateLabel);

		addActor(content);

		// Gives the group to BaseScreen, so onShow centres it and the transitions move it.
		contentGroup = content;
	}

	@Override
	protected void onShow(Object data) {
		// data must be a GameOverScreen.ScreenData. Only its transition goes to BaseScreen, which
		// expects a ScreenTransition.
		ScreenData screenData = ((ScreenData) data);
		super.onShow(screenData.transition);

		engineMode = screenData.engineMode;
		// players.size must not exceed Config.MaxPlayerAmount, because it indexes playerBoxes and
		// each bar's labels.
		playerCount = screenData.players.size;

		for (ResultBar resultBar : resultBars) {
			resultBar.init(playerCount);
		}
		for (PlayerBox box : playerBoxes) {
			box.setVisible(false);
		}

		if (screenData.ending == GameEnding.Draw) {
			stateLabel.setText("Draw");
			won = true;
		}
		else if (screenData.ending == GameEnding.Lost) {
			stateLabel.setText("Defeat");
			won = false;
		}
		else if (screenData.ending == GameEnding.Won) {
			stateLabel.setText("Victory!");
			won = true;
		}
		stateLabel.pack();

		// Stays at the first column if no player is local.
		int localIndex = 0;

		for (int i = 0; i < screenData.players.size; i++) {
			Player player = screenData.players.get(i);

			int dealt = player.getDamageDone();
			int taken = player.getDamageTaken();
			// Each reward uses that player's own point of view. The ending is as seen by
			// localSide, so a player on another side gets the flipped ending.
			int reward = player.calculateReward((player.getLocalSide() == screenData.localSide ? screenData.ending : screenData.ending.flip()), 
					false, engineMode);

			PlayerBox playerBox = playerBoxes[i];
			playerBox.setVisible(true);
			playerBox.init(app.assets().heroIcons[player.getBody().index], player.getName());

			// A zero reward shows as N/A instead of 0.
			resultBars[0].setResult(i, (reward == 0 ? "N/A" : "" + reward));
			resultBars[1].setResult(i, "" + dealt);
			resultBars[2].setResult(i, "" + taken);

			// Only a local player's reward and victory are stored, and user data is saved and sent
			// to the cloud for each local player found.
			if (player.isLocal()) {
				localIndex = i;

				app.userData().addGold(reward);
				if (screenData.ending == GameEnding.Won) {
					if (engineMode.victory) {
						app.userData().addGlobalVictory();

						if (app.onlineMultiplayer.isSignedIn()) {
							app.onlineMultiplayer.uploadScore(Config.LeaderboardId.toString(), app.userData().getGlobalVictories());
						}
					}
				}

				app.userData().save();
				app.saveToCloud();
			}
		}

		// Re-applies the current size so the layout uses the new playerCount and label widths. It
		// must run before setGlow, which reads the label positions set here.
		setSize(getWidth(), getHeight());

		for (ResultBar resultBar : resultBars) {
			resultBar.setGlow(localIndex);
		}
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// Content fills 97% of the screen each way, and BaseScreen.onShow centres it.
		content.setSize(width * 0.97f, height * 0.97f);
	}

	/**
	 * One bar with a label for each player slot and a highlight over one label; scaling happens
	 * about its centre.
	 */
	private final class ResultBar extends GroupExt {
		private final SpriteActor background = new SpriteActor();
		private final LabelExt[] results = new LabelExt[Config.MaxPlayerAmount];
		private final SpriteActor glow = new SpriteActor();

		public ResultBar(TextureRegionExt barRegion) {
			background.setRegion(barRegion);
			glow.setRegion(app.assets().localHighlightRegion);

			addActor(background);
			addActor(glow);

			for (int i = 0; i < results.length; i++) {
				results[i] = new LabelExt("0", new Label.LabelStyle(app.assets().smallFont, new Color(0, 0, 0, 1)));
				results[i].setFontScale(0.5f);
				results[i].setIncludeDescent(false);
				results[i].pack();
				addActor(results[i]);
			}

			setSize(background.getWidth(), background.getHeight());
		}

		/**
		 * Shows exactly the first slots labels; a slots value above results.length throws.
		 */
		public void init(int slots) {
			int i;

			for (i = 0; i < results.length; i++) {
				results[i].setVisible(false);
			}

			for (i = 0; i < slots; i++) {
				results[i].setVisible(true);
			}
		}

		public void setResult(int index, String result) {
			LabelExt resultLabel = results[index];
			resultLabel.setText(result);
			resultLabel.pack();
		}

		/**
		 * The glow is 1.5 times the bar height and centred on the given label, so labels must
		 * already be aligned.
		 */
		public void setGlow(int index) {
			LabelExt label = results[index];

			glow.setHeight(getHeight() * 1.5f);
			glow.setPosition(label.getX() + (label.getWidth() / 2f) - (glow.getWidth() / 2f), (getHeight() / 2f) - (glow.getHeight() / 2f));
		}

		public void alignResult(int index, float align) {
			// align is the label's centre x in bar-local space; the label is also centred
			// vertically in the bar.
			results[index].setPosition(align - (results[index].getWidth() / 2f), (getHeight() / 2f) - (results[index].getHeight() / 2f));
		}

		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);
			// The origin at the centre makes setScale shrink the bar about its middle, which the
			// column x conversion in the content layout undoes.
			setOrigin(width / 2f, height / 2f);
		}
	}

	/**
	 * An icon above a centred name that ends in an ellipsis when too long; the box is twice the
	 * icon wide.
	 */
	private final class PlayerBox extends GroupExt {
		private final SpriteActor icon = new SpriteActor();
		private final LabelExt playerName;

		public PlayerBox() {
			setTransform(false);

			icon.setRegion(app.assets().emptyIconRegion);

			playerName = new LabelExt("Name", new Label.LabelStyle(app.assets().smallFont, new Color(0, 0, 0, 1)));
			playerName.setIncludeDescent(false);
			playerName.setFontScale(0.3f);
			playerName.pack();
			playerName.setEllipsis(true);
			playerName.setAlignment(Align.center);

			addActor(icon);
			addActor(playerName);

			// This setSize call also places the icon on top of the name.
			setSize(icon.getWidth() * 2f, icon.getHeight() + playerName.getHeight());
		}

		public void init(TextureRegionExt icon, String name) {
			this.icon.setRegion(icon);
			this.playerName.setText(name);
			// The name width is reset to the box width after new text, so any ellipsis cuts
			// against the box edge.
			this.playerName.setWidth(getWidth());
		}

		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);
			icon.setPosition((width / 2f) - (icon.getWidth() / 2f), playerName.getTop());
			playerName.setWidth(width);
		}
	}

	/**
	 * Everything onShow needs: the transition, the players in column order, the ending as seen by
	 * localSide, that side, and the engine mode, which decides whether victories count.
	 */
	public static final class ScreenData {
		public final ScreenTransition transition;
		public final Array<Player> players;
		public final GameEnding ending;
		public final Side localSide;
		public final EngineMode engineMode;

		public ScreenData(ScreenTransition transition, Array<Player> players, GameEnding ending, Side localSide, EngineMode engineMode) {
			this.transition = transition;
			this.players = players;
			this.ending = ending;
			this.localSide = localSide;
			this.engineMode = engineMode;
		}
	}
}
