/*
 * Inbox button that picks its on or off image each frame from whether online multiplayer reports
 * invitations. A press plays a click and the inherited shrink, and release opens the inbox after
 * the bounce-back. It is hidden on iOS.
 */
package com.meltevel.battlegame.screens.shared;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.meltevel.battlegame.App;
import com.meltevel.utils.SpriteActor;

public final class InvitationsButton extends SpriteActor
{
	private final App app;

	
	public InvitationsButton(final App app)
	{
		this.app = app;
		
		setRegion(app.getAssets().shared.invitationsOnButton);
		addListener(new AnimatedTouchListener(this)
		{
			@Override
			public void touched()
			{
				// Keeps the inherited shrink animation and only adds the click sound.
				super.touched();
				app.getAudioPlayer().playClick();
			}
			
			
			@Override
			public void performAction()
			{
				app.showInbox();
			}
		});
		
		setOrigin(getWidth() / 2, getHeight() / 2);
		setVisible(Gdx.app.getType() != Application.ApplicationType.iOS);
	}
	
	
	@Override
	public void act(float delta) 
	{
		super.act(delta);
		
		// The region is chosen again on every act call, so the icon follows the invitation state
		// without any notification.
		if(app.onlineMultiplayer.hasInvitations()) {
			setRegion(app.getAssets().shared.invitationsOnButton);
		}
		else {
			setRegion(app.getAssets().shared.invitationsOffButton);
		}
	}
}
