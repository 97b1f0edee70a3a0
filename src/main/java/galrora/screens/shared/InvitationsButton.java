/*
 * A button that opens the inbox when tapped, with a sprite showing whether multiplayer invitations
 * are waiting. It is hidden on iOS.
 */
package galrora.screens.shared;

import galrora.App;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import galmetia.SpriteActor;

public final class InvitationsButton extends SpriteActor
{
    private final App app;

    public InvitationsButton(final App app)
    {
        this.app = app;

        setRegion(app.assets().friendsYesRegion);

        addListener
        (
            new AnimatedTouchListener(this)
            {
                @Override
                public void touched()
                {
                    // Keeps the inherited shrink animation and adds a click sound on press.
                    super.touched();
                    app.assets().clickSound.play();
                }

                @Override
                public void performAction()
                {
                    app.showInbox();
                }
            }
        );

        setOrigin(getWidth() / 2, getHeight() / 2);

        setVisible(Gdx.app.getType() != Application.ApplicationType.iOS);
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);

        // Checked every frame, so the icon switches as soon as invitations arrive or are cleared.
        if (app.onlineMultiplayer.hasInvitations() == true)
        {
            setRegion(app.assets().friendsYesRegion);
        }
        else
        {
            setRegion(app.assets().friendsNoRegion);
        }
    }
}
