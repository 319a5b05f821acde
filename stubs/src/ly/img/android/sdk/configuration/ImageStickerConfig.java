/*
 * Stand-in for the img.ly photo editor SDK's image sticker (not served): a name, a preview
 * drawable and the sticker's raw resource.
 */
package ly.img.android.sdk.configuration;

public class ImageStickerConfig implements AbstractConfig.StickerConfigInterface {

	public final int name, preview, sticker;

	public ImageStickerConfig(int name, int preview, int sticker) {
		this.name = name;
		this.preview = preview;
		this.sticker = sticker;
	}
}
