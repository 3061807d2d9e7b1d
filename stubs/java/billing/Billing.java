/*
 * Stand-in for the billing service (not part of this project): it logs each request and answers
 * unpaid. Only a test's own call to setPaid makes it answer paid.
 */
package billing;

import android.util.Log;

public final class Billing {
    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean sPaid;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void pay(String code, String name, int price, Callback callback) {
        Log.i("Billing", "pay " + code + " " + name + " " + price + (sPaid ? " paid" : " unpaid"));
        callback.onResult(sPaid);
    }
}
