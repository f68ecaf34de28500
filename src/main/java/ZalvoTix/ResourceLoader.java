package ZalvoTix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the resources packed in the jar.
 */
public final class ResourceLoader {

	/**
	 * Reads a whole resource.
	 * 
	 * @param path
	 *            The resource path, such as "/mf1.png".
	 * @return The bytes of the resource, or null when it can't be read.
	 */
	public static byte[] loadBytes(final String path) {
		try {
			final InputStream in = ResourceLoader.class.getResourceAsStream(path);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[512];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Creates an image from a resource.
	 * 
	 * @param path
	 *            The resource path, such as "/menu.png".
	 * @return The image, or null when it can't be read.
	 */
	public static Image loadImage(final String path) {
		try {
			return Image.createImage(path);
		}
		catch (Exception e) {
			return null;
		}
	}

}
