/*
 * Stand-in for the img.ly photo editor SDK's settings (not served): the sticker list the app adds to.
 */
package ly.img.android.sdk.configuration;

import java.util.ArrayList;

public class PhotoEditorSdkConfig {

	private static final ArrayList<AbstractConfig.StickerConfigInterface> stickers = new ArrayList<AbstractConfig.StickerConfigInterface>();

	public static ArrayList<AbstractConfig.StickerConfigInterface> getStickerConfig() {
		return stickers;
	}
}
