/*
 * Builds the invite table from the device contacts, leaving out people who are already friends.
 * onHandleIntent runs on the IntentService worker thread. It reads the friends' phone numbers from
 * DBAdapter as one "^"-separated string. If the invite table already has rows, it only deletes
 * those matching friend numbers. Otherwise it walks every contact and phone number and stores each
 * non-friend through DBAdapter.addInviteData. Any failure is printed and ends the run.
 */
package com.raldetec.wobblerApp;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.raldetec.lovemodel.Friend;

/* Separate service to fetch the contacts from the device and
 * store the non-friend ones in the invite table
 */
public class InviteService extends IntentService {

	Controller aController = null;

	public InviteService() {
		super("InviteService");
	}

	@SuppressWarnings("unused")
	@Override
	protected void onHandleIntent(Intent intent) {
		
		synchronized (this) {
			try {
				/*
				 * Users current contact list is checked with friend list
				 * for display only the contacts who are non Wobbler's under
				 * invite tab
				 */
				
				int frndcount = DBAdapter.getFriendsCount();
				Log.d("Friend-Count:", "" + frndcount);
				
				String friendPhList = "";

				if (frndcount > 0) {
					friendPhList = DBAdapter.getFriendPhoneData();
				}
				
				Log.d("Friend-Count:", "" + frndcount);
				Log.d("Friend", "" + friendPhList);

				String separated[] = {};

				if (!friendPhList.equals("")) {

					// The caret has to be escaped because split takes a regular expression. With
					// no friends, separated stays empty.
					separated = friendPhList.split("\\^");
				}

				/*
				 * Remove contacts who are already friends from the invite table
				 */

				if (DBAdapter.getInviteCount() > 0) {

					// An existing invite table is not rebuilt. Only rows for numbers that have
					// since become friends are removed.
					for (int i = 0; i < separated.length; i++) {
						
						DBAdapter.removeSpecificInviteData(separated[i]);
					}

				} else {		

					/*
					 * Reading contacts from the device start
					 */
					Config.list.clear();
					// Contacts are read in display-name order, and for each contact that has a
					// phone number, a second query fetches all of its numbers.
					Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
					String _ID = ContactsContract.Contacts._ID;
					String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
					String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

					Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
					String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
					String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

					StringBuffer output = new StringBuffer();
					ContentResolver contentResolver = getContentResolver();
					Cursor cursor = contentResolver.query(CONTENT_URI, null,
							null, null, DISPLAY_NAME + " ASC");
					// Loop for every contact in the phone
					if (cursor.getCount() > 0) {

						int counter = 0;

						while (cursor.moveToNext()) {

							String contact_id = cursor.getString(cursor
									.getColumnIndex(_ID));
							String name = cursor
									.getString(cursor
											.getColumnIndex(DISPLAY_NAME));

							int hasPhoneNumber = Integer
									.parseInt(cursor.getString(cursor
											.getColumnIndex(HAS_PHONE_NUMBER)));

							if (hasPhoneNumber > 0) {

								// Query and loop for every phone number of the
								// contact
								Cursor phoneCursor = contentResolver.query(
										PhoneCONTENT_URI, null, Phone_CONTACT_ID
												+ " = ?",
										new String[] { contact_id }, null);

								while (phoneCursor.moveToNext()) {

									String phoneNumber = phoneCursor
											.getString(phoneCursor
													.getColumnIndex(NUMBER));

									// Spaces and dashes are stripped, so "98765 43-210" becomes
									// "9876543210" before it is compared with friend numbers.
									phoneNumber = phoneNumber.replaceAll(" ",
											"");
									phoneNumber = phoneNumber.replaceAll("-",
											"");

									Boolean chkfrnd = false;

									if (frndcount > 0) {

										// A device number that contains any friend number counts
										// as a friend, so "+919876543210" matches a stored friend
										// "9876543210".
										for (int i = 0; i < separated.length; i++) {

											if (phoneNumber
													.contains(separated[i])) {

												chkfrnd = true;

											}

										}

									}

									if (chkfrnd == false) {
										// This catches the reverse case, where the joined friend
										// string contains the device number. A device "9876543210"
										// is skipped when a friend is stored as "+919876543210".
										if (!friendPhList
												.contains(phoneNumber)) {
											Friend friend = new Friend();
											friend.setName(name);
											friend.setPhone(phoneNumber);

											DBAdapter.addInviteData(name,
													phoneNumber);
											Log.d("Friend L", name);
											Log.d("Friend-Count", phoneNumber);
										}
									}

								}
								phoneCursor.close();
							}
							counter++;
						}
					}
					cursor.close();
					Log.d("completed", "completed");
				}

			} catch (Exception e) {
				// Any error, including one from a contact query, stops the whole run after the
				// stack trace is printed.
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.d("completed", "destroyed");
	}

}
