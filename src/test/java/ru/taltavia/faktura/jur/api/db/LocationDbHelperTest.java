/*
 * Checks that LocationDbHelper shares one SQLiteDatabase among its openDatabase callers and closes
 * it only on the matching last closeDatabase, and that notContainsBank finds a bank row by its
 * bank_bic column.
 */
package ru.taltavia.faktura.jur.api.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationDbHelperTest {

    @Test
    public void sharedHandleStaysOpenUntilTheLastCloseAndBanksAreFoundByBic() {
        // Clearing the static instance makes getInstance build a new helper, so open counts left
        // by other tests do not carry over.
        LocationDbHelper.mInstance = null;
        LocationDbHelper helper = LocationDbHelper.getInstance();
        SQLiteDatabase first = helper.openDatabase();
        SQLiteDatabase second = helper.openDatabase();
        assertSame(first, second);

        assertTrue(LocationDbHelper.notContainsBank(first, "044525000"));
        ContentValues bank = new ContentValues();
        bank.put("bank_bic", "044525000");
        bank.put("bank_name", "Bank");
        bank.put("is_main", 1);
        first.insert("banks", null, bank);
        assertFalse(LocationDbHelper.notContainsBank(first, "044525000"));

        // Two opens need two closes: after the first close the shared handle is still open.
        helper.closeDatabase();
        assertTrue(first.isOpen());
        helper.closeDatabase();
        assertFalse(first.isOpen());
    }
}
