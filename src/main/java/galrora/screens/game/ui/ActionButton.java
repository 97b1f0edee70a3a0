/*
 * A numbered slot button, index 0 to 2, drawn from six layered sprites. Its look follows three
 * states: Inactive, Active and Selected. activate, deactivate and the two setChoice overloads
 * store at most one choice (power or movement) and then call setState. setState swaps the icon by
 * fading an overlay in over it, then fades the number, highlight and state box in or out according
 * to the State flags. init puts every sprite back to its starting look, in state Inactive.
 */
package galrora.screens.game.ui;

import galrora.App;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import galmetia.GroupExt;
import galmetia.SpriteActor;
import galmetia.resources.TextureRegionExt;
import galmetia.steps.Steps;
import galmetia.steps.scene.ActorSteps;

public final class ActionButton extends GroupExt
{
    //---------------------------------------------------------------------

    private final App app;
    private final int index;
    /**
     * At most one of powerChoice and movementChoice is non-null. Every setter clears the other
     * one, or both.
     */
    private ChoiceButton powerChoice;
    private MovementGrid.Button movementChoice;

    private final SpriteActor stateBox = new SpriteActor();
    private final SpriteActor highlight = new SpriteActor();
    private final SpriteActor icon = new SpriteActor();
    private final SpriteActor number = new SpriteActor();
    private final SpriteActor iconAnimation = new SpriteActor();
    private final SpriteActor stroke = new SpriteActor();

    private State state = State.Inactive;

    //---------------------------------------------------------------------

    public ActionButton(App app, int index)
    {
        this.app = app;
        this.index = index;
        // Children are drawn without the group's transform matrix, so the group's own rotation and
        // scale are not applied.
        this.setTransform(false);

        TextureRegionExt numberRegion;
        // Only indexes 0, 1 and 2 have a number image. Any other index throws.
        switch (index)
        {
            case 0:
                numberRegion = app.assets().gamePlayItemChoiseBoxNumber1Region;
                break;
            case 1:
                numberRegion = app.assets().gamePlayItemChoiseBoxNumber2Region;
                break;
            case 2:
                numberRegion = app.assets().gamePlayItemChoiseBoxNumber3Region;
                break;
            default:
                throw new RuntimeException("Invalid index");
        }

        stroke.setRegion(app.assets().unselectedActionStrokeRegion);

        number.setRegion(numberRegion);
        // Centred origin, so the number shrinks and grows around its middle when it is hidden or
        // shown.
        number.setOrigin(number.getWidth() / 2f, number.getHeight() / 2f);
        number.setTouchable(Touchable.disabled);

        icon.setRegion(app.assets().unselectedActionRegion);

        stateBox.setRegion(app.assets().unselectedActionIndicatorRegion);
        stateBox.setTouchable(Touchable.disabled);

        highlight.setRegion(app.assets().iconHighlightRegion);
        highlight.setSizeScale(1.025f);

        // The order of adding is the draw order: stroke at the back, the overlay above the icon,
        // and the number on top.
        addActor(stroke);
        addActor(highlight);
        addActor(icon);
        addActor(iconAnimation);
        addActor(stateBox);
        addActor(number);

        // The button's size comes from the stroke image. The setSize override then centres the
        // icon, box, highlight and number within it.
        setSize(stroke.getWidth(), stroke.getHeight());
    }

    //---------------------------------------------------------------------

    private final Runnable runChangeIcon = new Runnable() {
        @Override public void run()
        {
            icon.setRegion(iconAnimation.getRegion());
            iconAnimation.setVisible(false);
        }
    };

    //---------------------------------------------------------------------

    private void animateIcon(TextureRegionExt iconRegion)
    {
        // Clearing earlier actions drops any swap still in progress, so only the latest region is
        // copied into the icon. The overlay starts transparent at double scale, centred over the
        // icon. Over 0.3s it fades in and shrinks to scale 1, and then runChangeIcon runs.
        iconAnimation.setVisible(true);
        iconAnimation.clearActions();
        iconAnimation.setScale(2f);
        iconAnimation.getColor().a = 0;
        iconAnimation.setRegion(iconRegion);
        iconAnimation.setSize(icon.getWidth(), icon.getHeight());
        iconAnimation.setPosition(icon.getX(), icon.getY());
        iconAnimation.setOrigin(iconAnimation.getWidth() / 2f, iconAnimation.getHeight() / 2f);
        iconAnimation.addStep(Steps.sequence(
                Steps.parallel(
                        ActorSteps.alphaTo(1, 0.3f, Interpolation.circleOut),
                        ActorSteps.scaleTo(1, 1, 0.3f, Interpolation.circleOut)),
                Steps.run(runChangeIcon)
        ));
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Leaves the highlight and state box hidden at alpha 0, so later fades start from zero. The
     * number is left fully shown, which means setState(Inactive) below finds it visible at alpha 1
     * and adds no step for it.
     */
    public void init()
    {
        this.powerChoice = null;
        this.movementChoice = null;

        this.iconAnimation.clearActions();
        this.iconAnimation.setVisible(false);

        this.highlight.clearActions();
        this.highlight.getColor().a = 0;
        this.highlight.setVisible(false);

        this.stateBox.clearActions();
        this.stateBox.setVisible(false);
        this.stateBox.getColor().a = 0;

        this.number.setVisible(true);
        this.number.setScale(1);
        this.number.getColor().a = 1;

        this.highlight.clearActions();

        setState(State.Inactive);
    }

    public State getState()
    {
        return state;
    }


    /**
     * The choices are cleared before setState, so the Active look shows the unselected icon.
     */
    public void activate()
    {
        this.powerChoice = null;
        this.movementChoice = null;
        setState(State.Active);
    }

    public void deactivate()
    {
        this.powerChoice = null;
        this.movementChoice = null;
        setState(State.Inactive);
    }

    /**
     * The choice is stored before setState, because setState reads it to choose the icon.
     */
    public void setChoice(ChoiceButton choice)
    {
        this.powerChoice = choice;
        this.movementChoice = null;
        setState(State.Selected);
    }

    public void setChoice(MovementGrid.Button choice)
    {
        this.movementChoice = choice;
        this.powerChoice = null;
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

    private void setState(State state)
    {
        this.state = state;
        // choiceIcon is true only for Selected, and Selected is set only from setChoice, so one of
        // the two choices is non-null here. A movement choice is mapped to an icon through its
        // direction index.
        if (state.choiceIcon)
        {
            if (powerChoice != null)
            {
                animateIcon(powerChoice.getIconRegion());
            }
            else
            {
                animateIcon(app.assets().movementIcons[movementChoice.getAction().direction.index]);
            }
        }
        else
        {
            // States without a choice icon stop any swap and show the unselected icon immediately.
            iconAnimation.setVisible(false);
            iconAnimation.clearActions();
            icon.setRegion(app.assets().unselectedActionRegion);
        }
        // The number is faded in only when it is hidden or partly faded, so a repeated state
        // change leaves a fully shown number alone. Hiding the number shrinks it to scale 0 and
        // fades it out in 0.3s, then makes it invisible.
        if (state.numberVisible && (!number.isVisible() || number.getColor().a < 1))
        {
            number.clearActions();
            number.setVisible(true);
            number.addStep(Steps.parallel(
                    ActorSteps.scaleTo(1, 1, 0.3f, Interpolation.circleOut),
                    ActorSteps.alphaTo(1, 0.3f, Interpolation.circleOut)
            ));
        }
        else if (!state.numberVisible && number.isVisible())
        {
            number.clearActions();
            number.addStep(Steps.sequence(
                    Steps.parallel(
                            ActorSteps.scaleTo(0, 0, 0.3f, Interpolation.circleOut),
                            ActorSteps.alphaTo(0, 0.3f, Interpolation.circleOut)
                    ),
                    ActorSteps.visible(false)
            ));
        }
        // Same rule as the number, without scaling. A highlight that is already fully shown gets
        // no new step, and hiding fades out over 0.3s, then makes it invisible.
        if (state.highlightVisible && (!highlight.isVisible() || highlight.getColor().a < 1))
        {
            highlight.clearActions();
            highlight.setVisible(true);
            highlight.addStep(ActorSteps.alphaTo(1, 0.3f, Interpolation.circleOut));
        }
        else if (!state.highlightVisible && highlight.isVisible())
        {
            highlight.clearActions();
            highlight.addStep(Steps.sequence(
                    ActorSteps.alphaTo(0, 0.3f, Interpolation.circleOut),
                    ActorSteps.visible(false)
            ));
        }
        // The state box shows in the states that want it, after a 0.3s delay so it comes in after
        // the icon swap.
        if (state.stateBoxVisible)
        {
            stateBox.clearActions();
            stateBox.setVisible(true);
            stateBox.addStep(Steps.delay(0.3f,
                    ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut)));
        }
        else
        {
            stateBox.clearActions();
            stateBox.addStep(Steps.sequence(
                    ActorSteps.alphaTo(0f, 0.3f, Interpolation.circleOut),
                    ActorSteps.visible(false)
            ));
        }
    }

    @Override
    public void setSize(float width, float height)
    {
        super.setSize(width, height);
        // Icon, state box, highlight and number are centred on the button from their own sizes.
        // The overlay is placed in animateIcon instead, and the stroke stays at the origin.
        icon.setPosition(width / 2f - icon.getWidth() / 2f, height / 2f - icon.getHeight() / 2f);
        stateBox.setPosition(width / 2f - stateBox.getWidth() / 2f, height / 2f - stateBox.getHeight() / 2f);
        highlight.setPosition(width / 2f - highlight.getWidth() / 2f,height / 2f - highlight.getHeight() / 2f);
        number.setPosition(width / 2f - number.getWidth() / 2f, height / 2f - number.getHeight() / 2f);
    }

    //---------------------------------------------------------------------

    public enum State
    {
        /**
         * Flag order: choice icon, highlight, state box, number. Inactive shows only the number.
         * Active adds the highlight and the box. Selected shows the choice icon and the box, with
         * no number or highlight.
         */
        Inactive(false, false, false, true),

        Active(false, true, true, true),

        Selected(true, false, true, false),
        ;

        public final boolean choiceIcon;
        public final boolean highlightVisible;
        public final boolean stateBoxVisible;
        public final boolean numberVisible;

        State(boolean choiceIcon, boolean highlightVisible, boolean stateBoxVisible, boolean numberVisible)
        {
            this.choiceIcon = choiceIcon;
            this.highlightVisible = highlightVisible;
            this.stateBoxVisible = stateBoxVisible;
            this.numberVisible = numberVisible;
        }
    }

    //---------------------------------------------------------------------

}
