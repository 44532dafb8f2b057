/*
 * Replaces the texture loader's asynchronous step. When the caller supplies no ready TextureData,
 * it decodes the image file. If scale is above 1 and the path does not end in "9/pack.png", it
 * draws the image into a pixmap whose sides are divided by scale and wraps that pixmap as texture
 * data. Otherwise it loads the file unchanged. The result is left in the inherited info fields,
 * which the superclass's synchronous step turns into a texture.
 */
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;

/**
 * Loads an image resized by a scale factor (non image level)
 * 
 */
public class LoResTextureLoader extends TextureLoader {
    private final int scale;

    public LoResTextureLoader(FileHandleResolver resolver, int scale) {
        super(resolver);
        this.scale = scale;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
        info.filename = fileName;
        if (parameter == null || parameter.textureData == null) {
            // Defaults for a missing parameter: RGBA8888, no mipmaps and no existing texture to
            // reuse.
            Pixmap.Format format = Pixmap.Format.RGBA8888;
            boolean genMipMaps = false;
            info.texture = null;

            if (parameter != null) {
                format = parameter.format;
                genMipMaps = parameter.genMipMaps;
                info.texture = parameter.texture;
            }
            // A null format from the parameter skips scaling, because the reduced pixmap needs an
            // explicit format.
            if (scale > 1 && format != null && !fileName.endsWith("9/pack.png")) {
                // scale down into pixmap, then into texture data
                Pixmap p = new Pixmap(file);
                // Example: a 1024x512 image at scale 2 gives 512x256, and a width of 1023
                // truncates to 511.
                Pixmap pixmap = new Pixmap(p.getWidth() / scale, p.getHeight() / scale, format);
                // With blending off, source pixels, alpha included, are copied rather than mixed
                // with the new pixmap's initial contents.
                pixmap.setBlending(Pixmap.Blending.None);
                pixmap.drawPixmap(p, 0, 0, p.getWidth(), p.getHeight(), 0, 0, pixmap.getWidth(), pixmap.getHeight());
                // The full-size pixmap is freed once copied; the reduced pixmap now belongs to the
                // FileTextureData.
                p.dispose();
                info.data = new FileTextureData(file, pixmap, format, genMipMaps);
            } else {
                info.data = TextureData.Factory.loadFromFile(file, format, genMipMaps);
            }
        } else {
            // Caller-supplied texture data is used as it is, without scaling.
            info.data = parameter.textureData;
            info.texture = parameter.texture;
        }
        // Preparing here, in the asynchronous step, keeps decoding out of the synchronous step;
        // data that is already prepared is not prepared twice.
        if (!info.data.isPrepared()) info.data.prepare();
    }

}
