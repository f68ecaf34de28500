package ZalvoTix;

/**
 * String helpers for the text resources, which hold one entry a line.
 */
public final class StringUtil {

	/**
	 * Cuts a string at each separator; empty pieces are kept, so "a##b" gives "a", "" and "b".
	 * 
	 * @param text
	 *            The string to cut.
	 * @param separator
	 *            The separator.
	 * @return The pieces in their order.
	 */
	public static String[] split(final String text, final String separator) {
		String[] pieces = null;
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			pieces = append(pieces, text.substring(start, end));
			start = end + separator.length();
		}
		return append(pieces, text.substring(start));
	}

	/**
	 * Adds a string at the end of an array.
	 * 
	 * @param array
	 *            The array, or null for none.
	 * @param text
	 *            The string to add.
	 * @return A new array, one longer.
	 */
	public static String[] append(final String[] array, final String text) {
		final int length = array == null ? 0 : array.length;
		final String[] result = new String[length + 1];
		if (array != null) {
			System.arraycopy(array, 0, result, 0, length);
		}
		result[length] = text;
		return result;
	}

	/**
	 * Gets an entry of a text resource.
	 * 
	 * @param name
	 *            The resource name, without its leading "/".
	 * @param entry
	 *            The entry number; entry 1 is the first line.
	 * @return The entry, read as UTF-8, or "" when there is none.
	 */
	public static String getText(final String name, final int entry) {
		return loadText(name, entry);
	}

	/**
	 * Reads an entry of a text resource: its line number entry, counted from 1.
	 * 
	 * @param name
	 *            The resource name, without its leading "/".
	 * @param entry
	 *            The entry number.
	 * @return The entry, read as UTF-8, or "" when there is none.
	 */
	public static String loadText(final String name, final int entry) {
		try {
			final String text = new String(ResourceLoader.loadBytes("/" + name), "UTF-8");
			int start = 0;
			for (int i = 1; i < entry; ++i) {
				start = text.indexOf('\n', start) + 1;
				if (start == 0) {
					return "";
				}
			}
			final int end = text.indexOf('\n', start);
			return text.substring(start, end == -1 ? text.length() : end);
		}
		catch (Exception e) {
			return "";
		}
	}

}
