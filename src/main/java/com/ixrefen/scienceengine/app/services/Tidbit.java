/*
 * Turns a TidbitData into something a screen can show, with null titles and descriptions read as
 * empty text. `load` builds the image from a local file at once, or fetches an http(s) image and
 * builds it later on the render thread. The image is scaled to the requested size when both sides
 * are positive. A texture that arrives after `dispose` is never created, because of the `disposed`
 * flag.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * A tidbit ready to show: its texts and its image as a texture. An image from the web arrives
 * later; until then getImageTexture() is null.
 */
public class Tidbit implements Disposable {
    private final TidbitData data;
    private final int width, height;
    private Texture imageTexture;
    /**
     * Guards against a fetched image arriving after `dispose`, which would otherwise make a
     * texture nobody frees.
     */
    private boolean disposed;

    private Tidbit(TidbitData data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /**
     * @return the tidbit, or null when there is none. The image is scaled to width x height when
     * both are positive.
     */
    public static Tidbit load(TidbitData tidbitData, int width, int height) {
        if (tidbitData == null) return null;
        final Tidbit tidbit = new Tidbit(tidbitData, width, height);
        String image = tidbitData.image;
        // Without an image the tidbit is returned at once with a null texture.
        if (image == null || image.length() == 0) return tidbit;
        // The scheme check is case-sensitive, so any other image string is treated as a file path.
        if (image.startsWith("http:") || image.startsWith("https:")) {
            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
            request.setUrl(image);
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    // Any status other than 200 leaves the tidbit without an image, and nothing is
                    // logged.
                    if (httpResponse.getStatus().getStatusCode() != 200) return;
                    final byte[] bytes = httpResponse.getResult();
                    // The bytes are read on the network thread, but the texture must be made on
                    // the render thread, which holds the GL context.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            tidbit.setImage(bytes);
                        }
                    });
                }

                @Override
                public void failed(Throwable t) {
                    Gdx.app.error("com.ixrefen.scienceengine", "Tidbit image not fetched: " + t.getMessage());
                }

                @Override
                public void cancelled() {
                }
            });
        } else {
            FileHandle file = Gdx.files.internal(image);
            if (!file.exists()) file = Gdx.files.classpath(image);
            // A local image is decoded before `load` returns, so its texture is ready at once. A
            // missing file leaves the texture null.
            if (file.exists()) tidbit.setImage(file.readBytes());
        }
        return tidbit;
    }

    private void setImage(byte[] bytes) {
        if (disposed) return;
        try {
            Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
            // Example: a 512x256 image asked for at 256x256 is stretched to 256x256. A width or
            // height of 0 keeps the image's own size, and an image already at the requested size
            // is not copied.
            if (width > 0 && height > 0 && (pixmap.getWidth() != width || pixmap.getHeight() != height)) {
                Pixmap scaled = new Pixmap(width, height, pixmap.getFormat());
                scaled.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, width, height);
                pixmap.dispose();
                pixmap = scaled;
            }
            // The texture holds its own copy of the pixels on the GPU, so the pixmap can be
            // disposed right after.
            imageTexture = new Texture(pixmap);
            pixmap.dispose();
        } catch (GdxRuntimeException e) {
            Gdx.app.error("com.ixrefen.scienceengine", "Tidbit image not readable", e);
        }
    }

    public Texture getImageTexture() {
        return imageTexture;
    }

    public String getTitle() {
        return data.title == null ? "" : data.title;
    }

    public String getDescription() {
        return data.description == null ? "" : data.description;
    }

    public String getUrl() {
        return data.url;
    }

    public TidbitData.Type getType() {
        return data.type;
    }

    @Override
    public void dispose() {
        disposed = true;
        if (imageTexture != null) imageTexture.dispose();
        imageTexture = null;
    }
}
