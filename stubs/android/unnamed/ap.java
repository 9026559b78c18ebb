// Stand-in for AndroidX ContextCompat: drawable, colour and main-thread executor of a Context.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import java.util.concurrent.Executor;

public class ap {

    public static Drawable TransactionSecure(Context context, int drawableId) {
        return context.getDrawable(drawableId);
    }

    public static int CurrencySync(Context context, int colorId) {
        return context.getColor(colorId);
    }

    public static Executor ExchangeRatesCore(Context context) {
        return context.getMainExecutor();
    }
}
