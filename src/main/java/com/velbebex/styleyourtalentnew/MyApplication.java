/*
 * Sets up process-wide libraries before any screen runs. ACRA crash reporting is initialised when
 * the base context is attached, which happens before onCreate, so crashes during onCreate can
 * still be reported. onCreate then initialises the img.ly SDK and appends a fixed set of image
 * stickers to the editor's sticker configuration list. Each sticker pairs a name string, a preview
 * drawable and a raw resource; the order of the add calls sets their order in the list.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import ly.img.android.ImgLySdk;
import ly.img.android.sdk.configuration.AbstractConfig;
import ly.img.android.sdk.configuration.ImageStickerConfig;
import ly.img.android.sdk.configuration.PhotoEditorSdkConfig;

import org.acra.ACRA;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;

public class MyApplication extends Application
{
	@Override
	protected void attachBaseContext(Context base)
	{
		// The base context must be attached first, because ACRA is built from this application
		// object.
		super.attachBaseContext(base);
		// The following line triggers the initialization of ACRA
		try {
			// Reports are set to go to a mail address. If building the configuration fails, the
			// error is only printed and the app keeps running without ACRA.
			ACRAConfiguration config = new ConfigurationBuilder(this).setMailTo("crash-reports@app-mail.example").build();
			ACRA.init(this, config);
		} catch (ACRAConfigurationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The SDK is initialised before its sticker configuration is read below.
		ImgLySdk.init(this);
		// Stickers are appended with add, after any entries the list already holds.
		ArrayList<AbstractConfig.StickerConfigInterface> stickers = PhotoEditorSdkConfig.getStickerConfig();
		// Arguments in order: the sticker's name string, its preview drawable, and the raw
		// resource for the sticker image.
		ImageStickerConfig mickey = new ImageStickerConfig(R.string.imgly_sticker_name_mickey, R.drawable.imgly_sticker_preview_mickey, R.raw.imgly_sticker_mickey);
		stickers.add(mickey);
		// The resource names need not match the variable name; here the name is
		// imgly_sticker_name_dog while the drawable and raw resource are imgly_dog_face.
		ImageStickerConfig dog_face = new ImageStickerConfig(R.string.imgly_sticker_name_dog, R.drawable.imgly_dog_face, R.raw.imgly_dog_face);
	stickers.add(dog_face);
		ImageStickerConfig cat_face  = new ImageStickerConfig(R.string.imgly_sticker_name_cat, R.drawable.imgly_cat_face, R.raw.imgly_cat_face);
	stickers.add(cat_face);
		ImageStickerConfig flower_crown  = new ImageStickerConfig(R.string.imgly_flower_crown, R.drawable.flower_crown, R.raw.imgly_flower_crown);
		stickers.add(flower_crown);
		ImageStickerConfig rabbit  = new ImageStickerConfig(R.string.imgly_rabbit, R.drawable.imgly_rabbit, R.raw.imgly_rabbit);
		stickers.add(rabbit);
		// The crown stickers follow the animal stickers, each with its own name, preview and raw
		// resource.
		ImageStickerConfig imagRed = new ImageStickerConfig(R.string.red_crown, R.drawable.red_crown, R.raw.red_crown);
		stickers.add(imagRed);
		ImageStickerConfig imagRed_pink = new ImageStickerConfig(R.string.red_pink_crown, R.drawable.red_pink_crown, R.raw.red_pink_crown);
		stickers.add(imagRed_pink);
		ImageStickerConfig imagRed_white = new ImageStickerConfig(R.string.red_white_crown, R.drawable.red_white_crown, R.raw.red_white_crown);
		stickers.add(imagRed_white);
		ImageStickerConfig diamond = new ImageStickerConfig(R.string.diamond_crown, R.drawable.diamond_crown, R.raw.diamond_crown);
		stickers.add(diamond);
		ImageStickerConfig imagYellow = new ImageStickerConfig(R.string.yellow_crown, R.drawable.yellow_crown, R.raw.yellow_crown);
		stickers.add(imagYellow);
		// The name resource is blue_crown, but the drawable and raw resource are blue_crown1.
		ImageStickerConfig blue_crown = new ImageStickerConfig(R.string.blue_crown, R.drawable.blue_crown1, R.raw.blue_crown1);
		stickers.add(blue_crown);
		// The star_crown name is paired with the start_test2 drawable and raw resource.
		ImageStickerConfig start2 = new ImageStickerConfig(R.string.star_crown, R.drawable.start_test2, R.raw.start_test2);
		stickers.add(start2);
		ImageStickerConfig glowing = new ImageStickerConfig(R.string.glowing_crown, R.drawable.glowing_star_1, R.raw.glowing_star_1);
		stickers.add(glowing);
		ImageStickerConfig halo = new ImageStickerConfig(R.string.angle_halo, R.drawable.angle_halo, R.raw.angle_halo);
		stickers.add(halo);
		ImageStickerConfig wings = new ImageStickerConfig(R.string.angle_wings, R.drawable.angle_wings, R.raw.angle_wings);
		stickers.add(wings);
		// The name resource glowing_crown_3 is paired with the glowing_star_3 drawable and raw
		// resource.
		ImageStickerConfig glowing3 = new ImageStickerConfig(R.string.glowing_crown_3, R.drawable.glowing_star_3, R.raw.glowing_star_3);
		stickers.add(glowing3);
		ImageStickerConfig bulgy_eyes = new ImageStickerConfig(R.string.bulgy_eyes, R.drawable.bulgy_eyes, R.raw.bulgy_eyes);
		stickers.add(bulgy_eyes);
		ImageStickerConfig big_ears = new ImageStickerConfig(R.string.big_ears, R.drawable.big_ears, R.raw.big_ears);
		stickers.add(big_ears);
		ImageStickerConfig big_lips = new ImageStickerConfig(R.string.big_lips, R.drawable.big_lips, R.raw.big_lips);
		stickers.add(big_lips);
		ImageStickerConfig bull = new ImageStickerConfig(R.string.bull, R.drawable.bull, R.raw.bull);
		stickers.add(bull);
		ImageStickerConfig bulgy_eyes_1 = new ImageStickerConfig(R.string.bulgy_eyes_1, R.drawable.bulgy_eyes_1, R.raw.bulgy_eyes_1);
		stickers.add(bulgy_eyes_1);
		// The numbered cat and dog variants are separate entries from cat_face and dog_face above,
		// with their own resources.
		ImageStickerConfig cat_face_3 = new ImageStickerConfig(R.string.cat_face_3, R.drawable.cat_face_3, R.raw.cat_face_3);
		stickers.add(cat_face_3);
		ImageStickerConfig cat_face_4 = new ImageStickerConfig(R.string.cat_face_4, R.drawable.cat_face_4, R.raw.cat_face_4);
		stickers.add(cat_face_4);
		ImageStickerConfig cat_face_5 = new ImageStickerConfig(R.string.cat_face_5, R.drawable.cat_face_5, R.raw.cat_face_5);
		stickers.add(cat_face_5);
		ImageStickerConfig dog_face_2 = new ImageStickerConfig(R.string.dog_face_2, R.drawable.dog_face_2, R.raw.dog_face_2);
		stickers.add(dog_face_2);
		ImageStickerConfig dog_face_3 = new ImageStickerConfig(R.string.dog_face_3, R.drawable.dog_face_3, R.raw.dog_face_3);
		stickers.add(dog_face_3);
		ImageStickerConfig dog_face_4 = new ImageStickerConfig(R.string.dog_face_4, R.drawable.dog_face_4, R.raw.dog_face_4);
		stickers.add(dog_face_4);
		ImageStickerConfig dog_face_5 = new ImageStickerConfig(R.string.dog_face_5, R.drawable.dog_face_5, R.raw.dog_face_5);
		stickers.add(dog_face_5);
		// The name resource is hat_1, but the drawable and raw resource are hat.
		ImageStickerConfig hat = new ImageStickerConfig(R.string.hat_1, R.drawable.hat, R.raw.hat);
		stickers.add(hat);
		// This is the last entry, so a sticker added after this line appears at the end of the
		// list.
		ImageStickerConfig rabit_2 = new ImageStickerConfig(R.string.rabbit_2, R.drawable.rabit_2, R.raw.rabit_2);
		stickers.add(rabit_2);
	}
}
