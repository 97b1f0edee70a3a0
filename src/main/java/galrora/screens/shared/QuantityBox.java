/*
 * A non-interactive bar that shows an icon followed by a number, optionally with a percent sign.
 * The overridden setSize lays out all three children, and setQuantity reuses it to reposition the
 * label after its text changes.
 */
package galrora.screens.shared;

import galrora.App;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import galmetia.GroupExt;
import galmetia.LabelExt;
import galmetia.Space;
import galmetia.SpriteActor;
import galmetia.resources.TextureRegionExt;

public final class QuantityBox extends GroupExt
{
    private final App app;
    private final SpriteActor background = new SpriteActor();
    private final SpriteActor icon = new SpriteActor();
    private final LabelExt quantity;
    private boolean percentAmount;

    public QuantityBox(App app, TextureRegionExt iconRegion)
    {
        this.app = app;

        setTouchable(Touchable.disabled);
        setTransform(false); // Not going to rotate nor scale any item in this group

        background.setRegion(app.assets().armoryQuantityBarRegion);

        icon.setRegion(iconRegion);

        Label.LabelStyle quantityStyle = new Label.LabelStyle(app.assets().smallFont, new Color(1f,1f,1f,1f));

        quantity = new LabelExt("0", quantityStyle);
        quantity.setFontScale(0.45f);
        quantity.setIncludeDescent(false);
        quantity.pack();

        addActor(background);
        addActor(icon);
        addActor(quantity);

        // Sizes the group to the bar art, which also runs the first layout of the icon and label.
        setSize(background.getWidth(), background.getHeight());
    }

    public void setPercentAmount(boolean percentAmount)
    {
        this.percentAmount = percentAmount;
    }

    public void setQuantity(int amount)
    {
        // For example, 25 becomes "25%" in percent mode. Calling setPercentAmount alone does not
        // change the shown text until the next setQuantity.
        quantity.setText(amount + (percentAmount == true ? "%" : ""));
        quantity.pack();
        setSize(getWidth(), getHeight());
    }

    @Override
    public void setSize(float width, float height)
    {
        super.setSize(width, height);

        background.setSize(width, height);

        // The icon is centred vertically, and its left inset equals its top inset. A bar 40 high
        // with an icon 30 high puts the icon at x 5, y 5.
        icon.setY(height / 2f - (icon.getHeight()) / 2f);
        icon.setX(icon.getY());

        quantity.setPosition(icon.getRight() + Space.width(0.5f), height / 2f - quantity.getHeight() / 2f);
    }
}
