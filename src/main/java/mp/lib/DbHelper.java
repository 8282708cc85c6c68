/*
 * Provides one shared SQLite helper for the payments database, whose single table holds one row
 * per stored payment.
 */
package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public static final String TABLE_PAYMENTS = "payments";

    private static DbHelper instance;

    /**
     * Lazy, synchronized singleton. It keeps the application context rather than the caller's, so
     * no activity is held alive.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DbHelper(Context context) {
        super(context, "mp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when mp.db is first created. The columns match the keys that ServiceInfo
        // writes.
        db.execSQL("CREATE TABLE " + TABLE_PAYMENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, service_id TEXT, user_id TEXT,"
                + " product_name TEXT, payment_code TEXT, status INTEGER, price TEXT, currency TEXT, credit_name TEXT, amount TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase open() {
        return getWritableDatabase();
    }
}
