package melsarix.android.core.utils

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract

/**
 * Picks a phone number from the contacts
 */
object SelectContact {

    /**
     * Picking from the phone-number table returns the URI of one phone row, which extractNumber
     * then queries for its NUMBER column.
     */
    fun createIntent(): Intent {
        return Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
    }

    // The picked contact's number, sanitised; empty when none can be read
    fun extractNumber(context: Context, data: Intent): String {
        val uri = data.data ?: return ""
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
        // use closes the cursor on every path, including the return from inside the block.
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Only the first row is read.
                return PhoneNumberUtils.sanitize(cursor.getString(0))
            }
        }
        return ""
    }
}
