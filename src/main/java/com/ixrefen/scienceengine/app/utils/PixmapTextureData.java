/*
 * TextureData that makes its pixmap from a PixmapSpec only when the texture asks for it. The
 * texture takes the pixmap through `consumePixmap` and disposes it after upload. Because the data
 * reports itself as managed, the pixmap can be prepared again from the spec. Size and format are
 * kept after the first `prepare`, so later reads never rebuild the pixmap.
 */
package com.ixrefen.scienceengine.app.utils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Texture data drawn from a PixmapSpec when the texture is made (and again when the GL context
 * is restored, since it is managed).
 */
public class PixmapTextureData implements TextureData {
    private final PixmapSpec pixmapSpec;
    private Pixmap pixmap;
    /**
     * -1 means not yet prepared; the getters prepare on first use when they see it.
     */
    private int width = -1;
    private int height = -1;
    private Pixmap.Format format;

    public PixmapTextureData(PixmapSpec pixmapSpec) {
        this.pixmapSpec = pixmapSpec;
    }

    @Override
    public TextureDataType getType() {
        return TextureDataType.Pixmap;
    }

    @Override
    public boolean isPrepared() {
        return pixmap != null;
    }

    @Override
    public void prepare() {
        // Preparing twice without consuming in between would lose a pixmap, so it is refused.
        if (pixmap != null) throw new GdxRuntimeException("Already prepared");
        pixmap = pixmapSpec.createPixmap();
        width = pixmap.getWidth();
        height = pixmap.getHeight();
        format = pixmap.getFormat();
    }

    @Override
    public Pixmap consumePixmap() {
        Pixmap p = pixmap;
        // Clearing the field hands the pixmap to the caller and makes `isPrepared` false, so the
        // next `prepare` builds a fresh one.
        pixmap = null;
        return p;
    }

    @Override
    public boolean disposePixmap() {
        // Tells the texture to dispose the consumed pixmap after uploading it, since nothing here
        // keeps it.
        return true;
    }

    @Override
    public void consumeCustomData(int target) {
        throw new GdxRuntimeException("This TextureData implementation does not upload data itself");
    }

    @Override
    public int getWidth() {
        // Asking for the size before the texture prepares leaves a pixmap ready, which the
        // texture's own prepare check then uses instead of building another.
        if (width < 0) prepare();
        return width;
    }

    @Override
    public int getHeight() {
        if (height < 0) prepare();
        return height;
    }

    @Override
    public Pixmap.Format getFormat() {
        if (format == null) prepare();
        return format;
    }

    @Override
    public boolean useMipMaps() {
        return false;
    }

    @Override
    public boolean isManaged() {
        // A managed texture is reloaded after the GL context is lost, which prepares a new pixmap
        // from the spec.
        return true;
    }
}
