/*
 * Reads contacts from the SIM provider synchronously and from the device contacts provider on a
 * background task, returning lists sorted by name. getSIMContacts returns maps with "name" and
 * "phone" keys, or null on any failure. readContacts starts ReadContactsTask, which keeps contacts
 * that have at least one number made only of digits, "-", "+" and spaces, dropping repeated names.
 * It passes the result, or null on failure, to ContactListCallback on the main thread.
 */
package com.pelmerio.globallib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PhoneUtils {
    public static String SIM_URI = "content://icc/adn";

    public static ArrayList<HashMap<String, String>> getSIMContacts(Context context) {
        ArrayList<HashMap<String, String>> list = null;
        Cursor cursor = null;

        try {
            Uri uri = Uri.parse(PhoneUtils.SIM_URI);

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, null, null, null, null);

            list = new ArrayList<>();

            // A null cursor or a null name throws here, and the catch then returns null for the
            // whole list rather than a partial one.
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String number = cursor.getString(cursor.getColumnIndex("number"));

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", name.trim());
                hashMap.put("phone", number);
                list.add(hashMap);
            }
            cursor.close();
            // Sorted on the "name" key through HashMapComparator.
            Collections.sort(list, new HashMapComparator("name"));

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
            if (cursor != null) cursor.close();
        }

        return list;
    }

    public static class ContactInfo {
        public final ArrayList<String> phones;
        public final String name;
        public final String id;

        public ContactInfo(String name, String id, ArrayList<String> phones) {
            this.name = name;
            this.id = id;
            this.phones = phones;
        }
    }

    private static class ReadContactsTask extends AsyncTask<Void, Void, ArrayList<ContactInfo>> {
        private final ContactListCallback callback;
        private final Context context;

        public ReadContactsTask(Context context, ContactListCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected ArrayList<ContactInfo> doInBackground(Void... args) {
            Cursor cursor = null, cur = null;
            try {
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                ArrayList<ContactInfo> contacts = new ArrayList<>();
                ArrayList<String> namesVerify = new ArrayList<>();

                while (cursor.moveToNext()) {
                    // HAS_PHONE_NUMBER is stored as text, so it is parsed before the check;
                    // contacts without a number are skipped before any phone query.
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).trim();
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        // Repeated names are dropped by their trimmed display name. A name is
                        // recorded only after it yields a valid phone, so a later contact with the
                        // same name can still be added if the first had none.
                        if (namesVerify.contains(name)) continue;
                        // Queries the phone rows belonging to this contact's ID; the cursor is
                        // closed before the next contact reuses cur.
                        cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        ArrayList<String> phones = new ArrayList<>();

                        while (cur.moveToNext()) {
                            String number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            // Keeps numbers made only of digits, "-", "+" and spaces: "+1
                            // 555-0100" is kept, "(555) 0100" is dropped.
                            if (number != null && number.matches("[0-9\\-\\+ ]+")) {
                                phones.add(number);
                            }
                        }
                        cur.close();

                        if (phones.size() == 0) continue;
                        namesVerify.add(name);
                        contacts.add(new ContactInfo(name, id, phones));
                    }
                }
                cursor.close();

                // String.compareTo is case-sensitive, so "Zed" sorts before "adam".
                Collections.sort(contacts, new ContactInfoComparator());
                return contacts;

            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) cursor.close();
                if (cur != null) cur.close();
            }
            // Reached only after an exception, so the callback gets null instead of an empty list.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactInfo> contacts) {
            if (callback != null) callback.onComplete(contacts);
        }
    }

    public static void readContacts(Context context, ContactListCallback callback) {
        new ReadContactsTask(context, callback).execute();
    }

    private static class ContactInfoComparator implements Comparator<ContactInfo> {
        @Override
        public int compare(ContactInfo c1, ContactInfo c2) {
            return c1.name.compareTo(c2.name);
        }
    }

    public interface ContactListCallback {
        void onComplete(ArrayList<ContactInfo> contacts);
    }
}
