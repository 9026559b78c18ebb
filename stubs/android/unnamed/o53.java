// Stand-in for Volley's Volley.newRequestQueue: hands out a d92 request queue.
package unnamed;

import android.content.Context;

public class o53 {
    public static d92 AceMoneyCore(Context context) {
        return new d92();
    }
}
