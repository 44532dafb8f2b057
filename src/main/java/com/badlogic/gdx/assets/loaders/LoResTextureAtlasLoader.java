/*
 * Loads a texture atlas with the standard loader, then divides every region's x, y, width and
 * height by an integer scale. Atlases whose path ends in "9/pack.atlas", and any scale of 1 or
 * less, are returned unchanged.
 */
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Loads an atlas after resizing by scale factor (non image level)
 * 
 */
public class LoResTextureAtlasLoader extends TextureAtlasLoader {
    /**
     * Integer divisor for region coordinates; a value of 1 or below turns the resizing off.
     */
    private final int scale;

    public LoResTextureAtlasLoader(FileHandleResolver resolver, int scale) {
        super(resolver);
        this.scale = scale;
    }

    @Override
    public TextureAtlas load(AssetManager assetManager, String fileName, FileHandle file,
            TextureAtlasParameter parameter) {
        TextureAtlas atlas = super.load(assetManager, fileName, file, parameter);
        // Nine-patch atlases are excluded because their regions keep their original coordinates.
        if (scale > 1 && !fileName.endsWith("9/pack.atlas")) {
            // Only for non-nine-patch textures
            Array<AtlasRegion> regions = atlas.getRegions();
            for (AtlasRegion atlasRegion : regions) {
                int w = atlasRegion.getRegionWidth();
                int h = atlasRegion.getRegionHeight();
                int x = atlasRegion.getRegionX();
                int y = atlasRegion.getRegionY();
                // Integer division truncates: with scale 2, a region at x=101 with width 51
                // becomes x=50 with width 25.
                atlasRegion.setRegionX(x / scale);
                atlasRegion.setRegionY(y / scale);
                atlasRegion.setRegionWidth(w / scale);
                atlasRegion.setRegionHeight(h / scale);
            }
        }
        return atlas;
    }

}
