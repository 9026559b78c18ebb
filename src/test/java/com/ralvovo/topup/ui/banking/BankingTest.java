/*
 * Checks the bank list that the home screen's bank tile opens: four banks in the server's order,
 * their downloaded logos, and the single-selection backgrounds that taps and selectItem move. The
 * helpers read the RecyclerView's real row views, so each check reflects what is laid out on
 * screen.
 */
package com.ralvovo.topup.ui.banking;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvovo.topup.AppTestSupport;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.banking.adapters.BankAdapter;
import com.ralvovo.topup.ui.banking.model.BankModel;
import com.ralvovo.topup.ui.home.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BankingTest extends AppTestSupport {
    private BankingActivity activity;

    private void openBanks() {
        // Logging in first saves the token and base URL that the list request needs.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layBank).performClick();
        // Read without waiting, so the tile starts BankingActivity synchronously.
        Intent started = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(BankingActivity.class, started).setup().get();
        waitFor(() -> names().size() == 4);
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (View v : views(activity.findViewById(R.id.rvBanks), R.id.tvBankName)) out.add(((TextView) v).getText().toString());
        return out;
    }

    private View row(int index) {
        // The name view's parent is the row itself, and its background shows the selection.
        return (View) views(activity.findViewById(R.id.rvBanks), R.id.tvBankName).get(index).getParent();
    }

    private List<Integer> backgrounds() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < 4; i++) out.add(shadowOf(row(i).getBackground()).getCreatedFromResId());
        return out;
    }

    private static List<Integer> selectedAt(int index) {
        List<Integer> out = new ArrayList<>();
        // An index of -1 matches no row, which gives four unselected backgrounds.
        for (int i = 0; i < 4; i++) out.add(i == index ? R.drawable.bg_method_selected : R.drawable.bg_method_unselected);
        return out;
    }

    @Test
    public void bankTileListsBanksAndTapMovesSelection() {
        openBanks();
        assertEquals(Arrays.asList("Sonali Bank", "Dutch-Bangla Bank", "BRAC Bank", "Islami Bank Bangladesh"), names());
        // Waits until every logo shows a downloaded bitmap 64 px wide.
        waitFor(() -> imagesLoaded(activity.findViewById(R.id.rvBanks), R.id.ivBankLogo));
        assertEquals(selectedAt(-1), backgrounds());

        row(0).performClick();
        assertEquals(selectedAt(0), backgrounds());
        // Tapping another row moves the selection, and row 0 returns to unselected.
        row(2).performClick();
        assertEquals(selectedAt(2), backgrounds());
    }

    @Test
    public void selectItemMarksRowWithSameId() {
        openBanks();
        row(0).performClick();
        BankAdapter adapter = (BankAdapter) ((RecyclerView) activity.findViewById(R.id.rvBanks)).getAdapter();

        // Id 4 with a different name and an empty logo still selects the fourth row, so the match
        // is by id, not by name.
        adapter.selectItem(new BankModel(4, "Islami", ""));
        assertEquals(selectedAt(3), backgrounds());
        // An unknown id such as 99 leaves the previous selection in place rather than clearing it.
        adapter.selectItem(new BankModel(99, "Unknown", ""));
        assertEquals(selectedAt(3), backgrounds());
    }
}
