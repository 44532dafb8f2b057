/*
 * Extends the scene2d Touchpad so code can place the knob to show a value. It writes straight into
 * Touchpad's private `knobBounds`, `knobPercent` and `knobPosition` fields through libGDX
 * reflection. The stored fractions are applied again after each layout while the pad is not
 * touched, so a relayout does not move the knob back to the centre. No change event is fired on
 * this path.
 */
package com.ixrefen.scienceengine.app.utils;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

/**
 * A touchpad whose knob can also be placed by the program (to show a model's value), without
 * firing a change event.
 */
public class MyTouchpad extends Touchpad {
    /**
     * The last position set by code, kept so `layout` can apply it again.
     */
    private float knobPercentX, knobPercentY;

    public MyTouchpad(float deadzoneRadius, Skin skin, String styleName) {
        super(deadzoneRadius, skin, styleName);
    }

    /** Places the knob at the given fractions (-1..1) of the pad's radius from its centre. */
    public void setKnobPosition(float xPercent, float yPercent) {
        knobPercentX = xPercent;
        knobPercentY = yPercent;
        // Running layout first makes sure `knobBounds` matches the pad's current size before the
        // knob position is worked out from it.
        validate();
        placeKnob();
    }

    @Override
    public void layout() {
        super.layout();
        // Touchpad's layout centres the knob; the knob keeps the position it was given
        if (!isTouched()) placeKnob();
    }

    private void placeKnob() {
        // Example: a knob circle centred at (50, 50) with radius 40, placed at (0.5, -0.25), puts
        // the knob at (70, 40).
        Circle knobBounds = (Circle) getTouchpadField("knobBounds");
        ((Vector2) getTouchpadField("knobPercent")).set(knobPercentX, knobPercentY);
        ((Vector2) getTouchpadField("knobPosition")).set(knobBounds.x + knobPercentX * knobBounds.radius,
                knobBounds.y + knobPercentY * knobBounds.radius);
    }

    private Object getTouchpadField(String name) {
        try {
            // The field is looked up on Touchpad, not on this class, because the fields are
            // declared there. A renamed field becomes an IllegalStateException.
            Field field = ClassReflection.getDeclaredField(Touchpad.class, name);
            field.setAccessible(true);
            return field.get(this);
        } catch (ReflectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
