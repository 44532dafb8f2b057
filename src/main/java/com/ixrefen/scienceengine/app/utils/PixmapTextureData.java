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
        if (pixmap != null) throw new GdxRuntimeException("Already prepared");
        pixmap = pixmapSpec.createPixmap();
    }

    @Override
    public Pixmap consumePixmap() {
        Pixmap p = pixmap;
        pixmap = null;
        return p;
    }

    @Override
    public boolean disposePixmap() {
        return true;
    }

    @Override
    public void consumeCustomData(int target) {
        throw new GdxRuntimeException("This TextureData implementation does not upload data itself");
    }

    @Override
    public int getWidth() {
        if (pixmap == null) prepare();
        return pixmap.getWidth();
    }

    @Override
    public int getHeight() {
        if (pixmap == null) prepare();
        return pixmap.getHeight();
    }

    @Override
    public Pixmap.Format getFormat() {
        if (pixmap == null) prepare();
        return pixmap.getFormat();
    }

    @Override
    public boolean useMipMaps() {
        return false;
    }

    @Override
    public boolean isManaged() {
        return true;
    }
}
