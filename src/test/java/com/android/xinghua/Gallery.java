package com.android.xinghua;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

import org.robolectric.Robolectric;

/** Plays the system gallery: the Uri of a picked file answers its "_data" column with that file. */
public class Gallery extends ContentProvider {

	/** The Uri the gallery hands back when the file is picked. */
	public static Uri pick(File file) {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		return Uri.parse("content://gallery" + file.getPath());
	}

	public boolean onCreate() { return true; }
	public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
		MatrixCursor c = new MatrixCursor(new String[] { "_data" });
		c.addRow(new Object[] { u.getPath() });
		return c;
	}
	public String getType(Uri u) { return null; }
	public Uri insert(Uri u, ContentValues v) { return null; }
	public int delete(Uri u, String s, String[] a) { return 0; }
	public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
