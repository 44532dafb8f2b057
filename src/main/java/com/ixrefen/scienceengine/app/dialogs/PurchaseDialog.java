/*
 * Opens with a checking message and a grey, disabled buy button, then show() asks the platform
 * adapter for the store's inventory of the one sku. The inventory answer either records an
 * existing purchase and closes the dialog, or shows the offer and enables buying. A buy click
 * starts the store's purchase flow, and purchaseCallback records the result and closes the dialog.
 * Both store answers go through Gdx.app.postRunnable, so labels and status change on the render
 * thread.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.billing.IBilling;
import com.ixrefen.scienceengine.billing.Inventory;
import com.ixrefen.scienceengine.billing.SkuDetails;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.Arrays;

/**
 * Offers a topic for sale through the platform's store (the sku is the topic's name). The
 * callback is told true only when the store says the topic is owned or was just bought, false
 * otherwise (also when the dialog is closed).
 */
public class PurchaseDialog extends Science2DDialog implements IBilling {
	private final Topic topic;
	private final ProfileManager profileManager;
	private final Label message;
	private final TextButton buyButton;
	private SkuDetails skuDetails;

	public PurchaseDialog(Topic topic, Topic subTopic, ProfileManager profileManager, Stage stage, Skin skin,
			IDoneCallback<Boolean> doneCallback) {
		super(null, getMsg((subTopic != null ? subTopic : topic).name() + ".Name"), skin, doneCallback);
		// A given subtopic is what is sold; the topic is used only when subTopic is null.
		this.topic = subTopic != null ? subTopic : topic;
		this.profileManager = profileManager;
		setDoneStatus(false);

		message = new Label(getMsg("PurchaseDialog.Checking"), skin, "default-normal", Fixture.TEXT_COLOR);
		message.setWrap(true);
		message.setAlignment(Align.center);
		buyButton = new TextButton(getMsg("PurchaseDialog.Buy"), skin, "command-title-normal-green");
		buyButton.setName("Buy");
		buyButton.setDisabled(true);
		buyButton.setColor(Color.LIGHT_GRAY);
		buyButton.addListener(new CommandClickListener(buyButton) {
			@Override
			public void doCommand() {
				// There is nothing to buy until the inventory answer has supplied skuDetails.
				if (skuDetails == null) return;
				// Disabling first stops a second click from launching a second purchase flow.
				buyButton.setDisabled(true);
				message.setText(getMsg("PurchaseDialog.Purchasing"));
				AbstractLearningGame.getPlatformAdapter().launchPurchaseFlow(skuDetails, PurchaseDialog.this);
			}
		});
		getTable().add(message).width(ScreenCoords.padX(800)).padTop(ScreenCoords.padY(20));
		getTable().row();
		getTable().add(buyButton).center().padTop(ScreenCoords.padY(20)).padBottom(ScreenCoords.padY(30));
	}

	@Override
	public void show(Stage stage) {
		super.show(stage);
		// The query starts only once the dialog is on the stage, and the dialog itself receives
		// the answer as the IBilling.
		AbstractLearningGame.getPlatformAdapter().queryInventory(Arrays.asList(topic.name()), this);
	}

	/** The store's answer about the topic: owned, on sale (with its price) or not available. */
	@Override
	public void inventoryCallback(final Inventory inventory) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (inventory.hasPurchase(topic.name())) {
					// The purchase is recorded before the dialog closes with true.
					profileManager.addPurchase(topic.name());
					setDoneStatus(true);
					hide();
					return;
				}
				skuDetails = inventory.getSkuDetails(topic.name());
				// When the store has no such product, skuDetails is null and the buy button stays
				// disabled.
				if (skuDetails == null) {
					message.setText(getMsg("PurchaseDialog.NotAvailable"));
				} else {
					message.setText(getMsg("PurchaseDialog.Offer", skuDetails.getTitle(), skuDetails.getPrice()));
					buyButton.setDisabled(false);
					buyButton.setColor(Color.WHITE);
				}
			}
		});
	}

	/** The store's answer to the purchase: the product bought, or null when nothing was bought. */
	@Override
	public void purchaseCallback(final String productId) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// A null or different product id counts as not bought; either way the dialog
				// closes.
				boolean bought = topic.name().equals(productId);
				if (bought) {
					profileManager.addPurchase(productId);
				}
				setDoneStatus(bought);
				hide();
			}
		});
	}
}
