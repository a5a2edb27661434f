/*
 * Builds a lower-case, forward-slash lookup key for a picture from its file name and its folder's
 * path relative to the overlay root, so different separators or letter case give the same key.
 */
package app.overlay;

import java.util.Locale;

public class OverlayKey
{
	public static String makeKey (String root, String folderAbs, String pictureName)
	{
		if (root == null) root = "";
		root = root.replace('\\', '/');
		while (root.endsWith("/"))
			root = root.substring(0, root.length() - 1);
		if (folderAbs == null) folderAbs = "";
		folderAbs = folderAbs.replace('\\', '/');
		while (folderAbs.endsWith("/"))
			folderAbs = folderAbs.substring(0, folderAbs.length() - 1);

		String sub = "";											// "" for the root folder, else the relative subfolder path
		if (folderAbs.length() > root.length() && folderAbs.startsWith(root))
		{
			sub = folderAbs.substring(root.length());
			while (sub.startsWith("/"))
				sub = sub.substring(1);
		}

		if (pictureName == null)
			pictureName = "";
		else
			pictureName = pictureName.trim();
		// Example: root "C:\maps\", folder "C:\maps\EPWA", name " Apron.png " gives sub "EPWA" and
		// key "epwa/apron.png".
		if (!sub.isEmpty())
			pictureName = sub + "/" + pictureName;
		pictureName = pictureName.replace('\\', '/');
		return (pictureName.toLowerCase(Locale.ROOT));
	}
}
