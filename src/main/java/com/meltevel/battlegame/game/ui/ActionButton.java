/*
 * Draws one numbered action slot as a stack of sprites that animates between inactive, active and
 * selected. Callers use init, activate, deactivate or either setChoice; each stores or clears the
 * choice first, then setState reads it and the State flags to fade the number, highlight and state
 * box and to swap in the choice icon. Layout is fixed once by sizing the group to the stroke
 * sprite.
 */
package com.meltevel.battlegame.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.meltevel.battlegame.App;
import com.meltevel.utils.SpriteActor;
import com.meltevel.utils.TextureRegionExt;
import com.meltevel.utils.steps.Steps;
import com.meltevel.utils.steps.scene.ActorSteps;

/**
 * Widget for represent one button/action.
 */
public final class ActionButton extends Group
{
    private final App app;
    
    private final SpriteActor stateBox;
    private final SpriteActor highlight;
    private final SpriteActor icon;
    private final SpriteActor number;
    private final SpriteActor iconAnimation;
    private final SpriteActor stroke;

    private State state;
    
    private final int index;
    
    /**
     * At most one of these two is set at a time; Selected needs one present to pick its icon.
     */
    private ChoiceButton powerChoice;
    private MovementGrid.Button movementChoice;
    
    
    public ActionButton(final App app, final int index)
    {
        stateBox = new SpriteActor();
        highlight = new SpriteActor();
        icon = new SpriteActor();
        number = new SpriteActor();
        iconAnimation = new SpriteActor();
        stroke = new SpriteActor();
        state = State.Inactive;
        
        this.app = app;
        this.index = index;
        // With transform off, the group's own scale and rotation are not applied to its children,
        // so the button is placed only by position.
        setTransform(false);
        
        final TextureRegionExt numberRegion;
        // Only indexes 0 to 2 have a number sprite; any other index throws.
        switch (index)
        {
            case 0:
                numberRegion = app.getAssets().gameplayUi.actionNumber1;
                break;
                
            case 1:
                numberRegion = app.getAssets().gameplayUi.actionNumber2;
                break;
                
            case 2:
                numberRegion = app.getAssets().gameplayUi.actionNumber3;
                break;
                
            default:
                throw new RuntimeException("Invalid index");
        }
        
        
        stroke.setRegion(app.getAssets().gameplayUi.actionStroke);
        number.setRegion(numberRegion);
        // A centered origin makes the number's scale animations grow and shrink in place.
        number.setOrigin(number.getWidth() / 2f, number.getHeight() / 2f);
        number.setTouchable(Touchable.disabled);
        
        icon.setRegion(app.getAssets().gameplayUi.unselectedActionBackground);

        stateBox.setRegion(app.getAssets().gameplayUi.removeActionIndicator);
        stateBox.setTouchable(Touchable.disabled);

        highlight.setRegion(app.getAssets().gameplayUi.iconHighlight);
        highlight.setSizeScale(1.025f);

        // Add order is draw order: stroke at the back, then highlight, icon, the incoming icon
        // overlay, state box and number on top.
        addActor(stroke);
        addActor(highlight);
        addActor(icon);
        addActor(iconAnimation);
        addActor(stateBox);
        addActor(number);
        
        // Goes through the overridden setSize, which centers icon, state box, highlight and number
        // within the stroke's bounds.
        setSize(stroke.getWidth(), stroke.getHeight());
    }

    /**
     * Commits an icon swap by copying the overlay's region into the real icon and hiding the
     * overlay; one instance serves every animation.
     */
    private final Runnable runChangeIcon = new Runnable() {
        @Override
        public void run()
        {
            icon.setRegion(iconAnimation.getRegion());
            iconAnimation.setVisible(false);
        }
    };
    
    /**
     * The overlay fades in and shrinks from scale 2 to 1 over 0.3 s before committing; clearing
     * old actions first stops an earlier swap still in flight from landing after this one.
     */
    private void animateIcon(final TextureRegionExt iconRegion)
    {
        iconAnimation.setVisible(true);
        iconAnimation.clearActions();
        iconAnimation.setScale(2f);
        iconAnimation.getColor().a = 0;
        iconAnimation.setRegion(iconRegion);
        iconAnimation.setSize(icon.getWidth(), icon.getHeight());
        iconAnimation.setPosition(icon.getX(), icon.getY());
        iconAnimation.setOrigin(iconAnimation.getWidth() / 2f, iconAnimation.getHeight() / 2f);
        iconAnimation.addAction(Steps.action(Steps.sequence(Steps.parallel(
                        ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut),
                        ActorSteps.scaleTo(1f, 1f, 0.3f, Interpolation.circleOut)),
                Steps.run(runChangeIcon))));
    }
    
    
    
    public int getIndex()
    {
        return index;
    }
    
    
    
    /**
     * Forcing the number fully visible and the highlight hidden means setState(Inactive) finds
     * nothing to fade for them; only the state box gets a fade-out action.
     */
    public void init()
    {
        powerChoice = null;
        movementChoice = null;

        iconAnimation.clearActions();
        iconAnimation.setVisible(false);

        highlight.clearActions();
        highlight.getColor().a = 0;
        highlight.setVisible(false);
        
        stateBox.clearActions();
        stateBox.setVisible(false);
        stateBox.getColor().a = 0;
        
        number.setVisible(true);
        number.setScale(1f);
        number.getColor().a = 1f;

        highlight.clearActions();
        setState(State.Inactive);
    }
    
    
    
    public State getState()
    {
        return state;
    }
    
    
    
    public void activate()
    {
        powerChoice = null;
        movementChoice = null;
        setState(State.Active);
    }
    
    
    
    public void deactivate()
    {
        powerChoice = null;
        movementChoice = null;
        setState(State.Inactive);
    }
    
    
    
    /**
     * Each overload clears the other choice, because setState checks the power choice first and
     * would otherwise show its icon.
     */
    public void setChoice(final ChoiceButton choice)
    {
        powerChoice = choice;
        movementChoice = null;
        setState(State.Selected);
    }
    
    
    
    public void setChoice(final MovementGrid.Button choice)
    {
        movementChoice = choice;
        powerChoice = null;
        setState(State.Selected);
    }
    
    
    
    public ChoiceButton getPowerChoice()
    {
        return powerChoice;
    }
    
    
    
    public MovementGrid.Button getMovementChoice()
    {
        return movementChoice;
    }
    
    
    
    /**
     * Handles icon, number, highlight and state box separately; each part clears that actor's
     * running actions so a half-finished fade from the previous state cannot override the new one.
     */
    private void setState(final State state)
    {
        this.state = state;
        
        if (state.choiceIcon)
        {
            if (powerChoice != null)
            {
                animateIcon(powerChoice.getIconRegion());
            }
            else
            {
                // Movement icons are indexed by the chosen action's direction index; this path
                // expects a movement choice whenever no power choice is set.
                animateIcon(app.getAssets().icons.movementIcons[movementChoice.getAction().direction.index]);
            }
        }
        else
        {
            iconAnimation.setVisible(false);
            iconAnimation.clearActions();
            icon.setRegion(app.getAssets().gameplayUi.unselectedActionBackground);
        }

        // Fades in only if the number is hidden or partly transparent, so Active to Inactive,
        // which both show it, leaves it untouched.
        if (state.numberVisible && (!number.isVisible() || number.getColor().a < 1))
        {
            number.clearActions();
            number.setVisible(true);
            number.addAction(Steps.action(Steps.parallel(
                    ActorSteps.scaleTo(1f, 1f, 0.3f, Interpolation.circleOut),
                    ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut))));
        }
        else if (!state.numberVisible && number.isVisible())
        {
            number.clearActions();
            // Visibility turns off only after the 0.3 s fade, so a quick return to a numbered
            // state sees alpha below 1 and fades back from the current scale and alpha.
            number.addAction(Steps.action(Steps.sequence(Steps.parallel(
                            ActorSteps.scaleTo(0f, 0f, 0.3f, Interpolation.circleOut),
                            ActorSteps.alphaTo(0f, 0.3f, Interpolation.circleOut)),
                    ActorSteps.visible(false))));
        }

        if (state.highlightVisible && (!highlight.isVisible() || highlight.getColor().a < 1))
        {
            highlight.clearActions();
            highlight.setVisible(true);
            highlight.addAction(Steps.action(ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)));
        }
        else if (!state.highlightVisible && highlight.isVisible())
        {
            highlight.clearActions();
            highlight.addAction(Steps.action(Steps.sequence(
                    ActorSteps.alphaTo(0f, 0.3f, Interpolation.circleOut),
                    ActorSteps.visible(false))));
        }
        
        if (state.stateBoxVisible)
        {
            stateBox.clearActions();
            stateBox.setVisible(true);
            // The box waits 0.3 s, until icon and number animations end, then fades from its
            // current alpha.
            stateBox.addAction(Steps.action(Steps.delay(0.3f, ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut))));
        }
        else
        {
            stateBox.clearActions();
            // Runs on every state without the box, even when the box is already hidden.
            stateBox.addAction(Steps.action(Steps.sequence(
                    ActorSteps.alphaTo(0f, 0.3f, Interpolation.circleOut),
                    ActorSteps.visible(false))));
        }
    }
    
    
    
    /**
     * Stroke stays at the corner and the overlay is placed from the icon in animateIcon, so only
     * these four are centered here.
     */
    public void setSize(final float width, final float height)
    {
        super.setSize(width, height);
        icon.setPosition(width / 2f - icon.getWidth() / 2f, height / 2f - icon.getHeight() / 2f);
        stateBox.setPosition(width / 2f - stateBox.getWidth() / 2f, height / 2f - stateBox.getHeight() / 2f);
        highlight.setPosition(width / 2f - highlight.getWidth() / 2f, height / 2f - highlight.getHeight() / 2f);
        number.setPosition(width / 2f - number.getWidth() / 2f, height / 2f - number.getHeight() / 2f);
    }
    
    
    /**
     * Inactive shows only the number; Active adds highlight and state box; Selected shows the
     * choice icon and state box and hides the number.
     */
    public enum State
    {
        Inactive(false, false, false, true),
        Active(false, true, true, true),
        Selected(true, false, true, false);

        public final boolean choiceIcon;
        public final boolean highlightVisible;
        public final boolean stateBoxVisible;
        public final boolean numberVisible;



        State(final boolean choiceIcon,
              final boolean highlightVisible,
              final boolean stateBoxVisible,
              final boolean numberVisible)
        {
            this.choiceIcon = choiceIcon;
            this.highlightVisible = highlightVisible;
            this.stateBoxVisible = stateBoxVisible;
            this.numberVisible = numberVisible;
        }
    }
}
