package com.brarelix.sdk.base.storage;

import android.content.Context;

import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.tool.FtStreamHelper;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps a list of Serializable items in a private file of the app, one file per name.
 */
public final class StorageHelper {

	private static final String tag = StorageHelper.class.getSimpleName();

	/**
	 * The saved list, or null when none was saved under the name.
	 */
	public static final ArrayList loadList(Context context, String name) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(name));
			return (ArrayList) in.readObject();
		} catch (Exception e) {
			Logger.debug(tag, "no list " + name);
			return null;
		} finally {
			FtStreamHelper.close(in);
		}
	}

	public static final boolean saveList(Context context, ArrayList list, String name) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			out.writeObject(list);
			return true;
		} catch (Exception e) {
			Logger.error(tag, e);
			return false;
		} finally {
			FtStreamHelper.close(out);
		}
	}
}
