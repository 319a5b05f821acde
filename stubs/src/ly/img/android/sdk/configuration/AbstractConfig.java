/*
 * Stand-in for the img.ly photo editor SDK's configuration base (not served): the sticker type.
 */
package ly.img.android.sdk.configuration;

public abstract class AbstractConfig {

	public interface StickerConfigInterface {
	}
}
