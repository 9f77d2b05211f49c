// Stands in for the device's contacts provider (com.android.contacts): contacts, their phones and PhoneLookup.
package com.raldetec.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Contacts extends ContentProvider {
	static final List<String[]> people = new ArrayList<>(); // {id, name, phone}

	public static void add(String name, String phone) {
		people.add(new String[] { "" + (people.size() + 1), name, phone });
	}

	public static void clear() {
		people.clear();
	}

	public static Contacts register() {
		return Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
		List<String> seg = uri.getPathSegments();
		String kind = seg.isEmpty() ? "" : seg.get(0);
		List<String[]> rows = new ArrayList<>(people);
		if (kind.equals("contacts")) {
			if (proj == null) proj = new String[] { "_id", "display_name", "has_phone_number" };
			if (sort != null) rows.sort(Comparator.comparing(r -> r[1]));
		} else if (kind.equals("phone_lookup")) {
			if (proj == null) proj = new String[] { "_id", "display_name", "number" };
			String n = seg.size() > 1 ? seg.get(1) : "";
			rows.removeIf(r -> !same(n, r[2]));
		} else {
			if (proj == null) proj = new String[] { "_id", "contact_id", "display_name", "data1" };
			rows.removeIf(r -> r[2] == null || r[2].isEmpty() || sel != null && sel.contains("contact_id") && !r[0].equals(args[0]));
		}
		MatrixCursor c = new MatrixCursor(proj);
		for (String[] r : rows) {
			Object[] v = new Object[proj.length];
			for (int i = 0; i < proj.length; i++)
				switch (proj[i]) {
				case "_id": case "contact_id": v[i] = r[0]; break;
				case "display_name": v[i] = r[1]; break;
				case "has_phone_number": v[i] = r[2] == null || r[2].isEmpty() ? 0 : 1; break;
				case "data1": case "number": v[i] = r[2]; break;
				}
			c.addRow(v);
		}
		return c;
	}

	// As a phone's lookup: formatting, leading zeros and a country code in front don't matter.
	static boolean same(String a, String b) {
		a = digits(a);
		b = digits(b);
		if (a.isEmpty() || b.isEmpty()) return false;
		return a.equals(b) || Math.min(a.length(), b.length()) >= 7 && (a.endsWith(b) || b.endsWith(a));
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "").replaceFirst("^0+", "");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String sel, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String sel, String[] args) {
		return 0;
	}
}
