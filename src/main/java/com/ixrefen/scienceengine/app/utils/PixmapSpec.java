/*
 * Describes a coloured shape and renders it into a new RGBA8888 Pixmap on request, and the libGDX
 * Pixmap returned must be disposed by its user. Square gives a filled 1x1 pixel, Circle a disc of
 * the given radius, and Annulus a colour disc of radius2 with a black disc of radius drawn over
 * its centre. Light stacks shrinking discs whose alpha rises toward the centre. The colour-only
 * constructor gives a Square.
 */
package com.ixrefen.scienceengine.app.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.badlogic.gdx.graphics.Pixmap.Format;

public class PixmapSpec {
    public static enum Shape { 
        Square, 
        Circle,
        Annulus,
        Light, 
    };
    Shape shape;
    Color color;
    /**
     * Circle and Light use radius as the outer radius. Annulus uses radius2 as the outer radius
     * and radius as the inner one, so the image is 2*radius2 pixels wide.
     */
    int radius = 0;
    int radius2 = 0;
    
    public PixmapSpec(Shape shape, Color color, int radius, int radius2) {
        this.shape = shape;
        this.color = color;
        this.radius = radius;
        this.radius2 = radius2;
    }

    public PixmapSpec(Color color) {
        this(Shape.Square, color, 0, 0);
    }

    /**
     * PixmapSpec has enough information to create a {@link Pixmap} object for drawing
     */
    Pixmap createPixmap() {
        Pixmap pixmap = null;
        switch (shape) {
        case Square:
            pixmap = new Pixmap(1, 1, Format.RGBA8888);
            // With no blending the fill replaces pixels, alpha included, instead of mixing with
            // the transparent background.
            pixmap.setBlending(Blending.None);
            pixmap.setColor(color);
            pixmap.fill();
            break;
        case Circle:
            pixmap = new Pixmap(2 * radius, 2 * radius, Format.RGBA8888);
            pixmap.setBlending(Blending.None);
            pixmap.setColor(color);
            pixmap.fillCircle(radius, radius, radius);
            break;
        case Annulus:
            pixmap = new Pixmap(2 * radius2, 2 * radius2, Format.RGBA8888);
            // The inner black disc is opaque, so under SourceOver it fully covers the colour
            // beneath it.
            pixmap.setBlending(Blending.SourceOver);
            pixmap.setColor(color);
            pixmap.fillCircle(radius2, radius2, radius2);
            pixmap.setColor(Color.BLACK);
            pixmap.fillCircle(radius2, radius2, radius);
            break;
        case Light:
            // No blending mode is set here, so a new Pixmap's default SourceOver lets each
            // smaller, more opaque disc build on the ones under it. A radius below 4 draws nothing
            // and leaves the pixmap transparent.
            pixmap = new Pixmap(2 * radius, 2 * radius, Format.RGBA8888);
            int steps = 30;
            Color c = new Color(color);
            // Alpha climbs from the colour's own alpha toward 1 over 30 steps, for example 0.4
            // rising by 0.02 each step. A radius of 64 shrinks by (64-4)/30 = 2 pixels per step.
            float inc = (1 - c.a)/steps;
            float dec = (radius - 4f)/steps;
            int r = radius;
            while (r >= 4) {
                pixmap.setColor(c);
                pixmap.fillCircle(radius, radius, r);
                c.a += inc;
                // r is an int, so each step shrinks it by at least 1; a dec of zero, as with a
                // radius of 4, would otherwise never end the loop.
                r -= Math.max(dec, 1f);
            }
            break;
        }
        return pixmap;
    }

    @Override
    public String toString() {
        return '{' + "shape:"+shape + ',' +
                     "color:"+color.toString() + ',' +                     
                     "radius:"+radius + ',' +
                     "radius2:"+radius2 + '}';
    }
}
