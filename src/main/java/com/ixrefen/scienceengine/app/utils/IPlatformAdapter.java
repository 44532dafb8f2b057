/*
 * Declares the platform-specific services that shared game code reaches through one adapter
 * object. Its groups cover app updates, audio recording and amplitude, location, in-app billing,
 * social features, regex and complex-script text, font saving, device and platform identity,
 * texture loaders, delayed and looping async execution, notifications, speech, number and date
 * formatting, clipboard and image conversion, channels, URL encoding, video, the level editor and
 * logging. Several capabilities have a supports query next to the methods that use them:
 * notification, social, language, speech, location, restore transactions, sync and clipboard. Http
 * gets an instance from AbstractLearningGame.getPlatformAdapter.
 */
package com.ixrefen.scienceengine.app.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.IComplexScriptLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.IMessage;
import com.ixrefen.scienceengine.app.services.ISocial;
import com.ixrefen.scienceengine.app.services.InstallProfile;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.billing.IBilling;
import com.ixrefen.scienceengine.billing.SkuDetails;
import com.ixrefen.scienceengine.core.channel.IChannel;
import com.ixrefen.scienceengine.core.channel.IPredicate;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.utils.IRegexMatcher;

import java.util.List;

public interface IPlatformAdapter {
    void updateApp();

    void startRecording();
    void stopRecording();

    void asyncFindLocation(Profile profile);

    void validatePurchasedItems(InstallProfile installProfile, IBilling billing);
    void queryInventory(List<String> skus, IBilling billing);
    void launchPurchaseFlow(SkuDetails skuDetails, IBilling billing);
    void restoreTransactions(InstallProfile installProfile, IBilling billing);

    ISocial getSocial();

    IRegexMatcher createRegexMatcher(String regex, String lang, String iso);

    IComplexScriptLayout createComplexScriptLayout(String ligaFile, String ligaLayoutName);

    void saveFontToFile(BitmapFont font, String fntFileName,
        FreeTypeFontGenerator.FreeTypeFontParameter parameter);

    Device getDevice();
    Platform getPlatform();
    boolean setTextureLoaders(AssetManager assetManager,
        FileHandleResolver resolver, int scale);
    IMessage getMsg();

    /**
     * Http appends this to its User-Agent outside WebGL. On WebGL, httpPost sends it in a
     * "version" header instead.
     */
    String getVersion();

    void executeAsync(Runnable runnable, int delay);
    void executeAsyncLoop(Runnable runnable, int delay, IPredicate<Void> testAndReset);

    void addTidbitNotification(String title, String header, long time, boolean reminderEnabled);
    void clearNotifications();
    long getNextTidbitTimeInMillis();
    boolean supportsNotification();

    void speak(String msg, boolean interrupt);

    boolean supportsSocial();

    boolean supportsLanguage();
    void setLanguage(String lang);

    void provisionSpeech();
    boolean supportsSpeech();

    boolean supportsLocation();

    boolean supportsRestoreTransactions();

    boolean supportsSync();

    String formatNumber(double n, String format);

    String formatDate(long date, String format);

    String getInstallationId();

    boolean supportsCliboard();

    void copyToClipboard(Pixmap pix);

    Pixmap base64ToPixmap(String encodedPicture, String format);

    String pixmapToBase64(Pixmap pixmap);

    Pixmap takeSnapshot(Stage stage, int x, int y, int w, int h, int fboWidth, int fboHeight);

    int getFreeMemoryMb();

    <T> IChannel<T> createChannel(String name, String channel, int bufferSize, Class<T> type);

    FileHandle pixmapToPngFile(Pixmap pixmap);

    /**
     * Http.encodeUrlParams calls this once for each non-null parameter value and never for
     * parameter names.
     */
    String encodeUrlParam(String param);

    boolean playVideo(FileHandle videoFile);

    float getAmplitude();

    Stage createLevelEditor(IScience2DController game, AbstractScreen nextScreen);

    void log(String msg);

}
