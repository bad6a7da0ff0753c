/*
 * Reads every phone number from the device contacts and returns them as normalized strings. Each
 * number has its spaces and any character other than digits and '+' removed, and the stored code
 * is prepended when UtilPhoneNumber does not accept the result.
 */
package co.selvevia.poli.contentProvider;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import co.selvevia.poli.helpers.UtilPhoneNumber;
import co.selvevia.poli.helpers.UtilString;

import java.util.ArrayList;

public class ContacsProvider {
    private static final String TAG = "Contacts Provider";
    Context ctx;
    Integer code;

    public ContacsProvider(Context context, Integer code){
        this.ctx = context;
        this.code = code;
    }

    /**
     * Returns an empty list when the query yields no cursor. Duplicates are kept, one entry per
     * contact phone row, in cursor order.
     */
    public ArrayList getAllContacts() {
        ArrayList<String> phoneList = new ArrayList<>();
        Cursor cursor = ctx.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,null,null);

        if(cursor == null){
            return phoneList;
        }

        while (cursor.moveToNext()) {
            String number = cursor.getString( cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Only digits and '+' survive, so "(555) 123-4567" becomes "5551234567".
            String finalFormat = UtilString.wordWithouthSpaces(number).replaceAll("[^\\d+]", "");

            if(!UtilPhoneNumber.isValid(finalFormat)){
                // Numbers that fail the check are passed to addCodeToPhone along with the code
                // given to the constructor.
                finalFormat = UtilPhoneNumber.addCodeToPhone(finalFormat, code);
            }

            phoneList.add(finalFormat);
        }

        if (cursor != null) {
            cursor.close();
        }
        return phoneList;
    }
}
