/*
 * Inbox screen fragment that shows the user's notifications in a vertical RecyclerView. When the
 * view is created it builds the adapter over a list this fragment owns and requests
 * getNotifications with itself as the callback. A successful reply replaces the list's contents
 * with models built from the data array and then refreshes the adapter. Failures are logged and
 * shown as a toast when a context is still available.
 */
package com.ralvovo.topup.ui.home.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvovo.topup.ui.home.adapters.NotificationAdapter;
import com.ralvovo.topup.ui.home.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralvovo.topup.R;
import unnamed.AppHelper;

public class InboxFragment extends Fragment implements AppHelper.NetworkService {
    private AppHelper appHelper;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * Passed to the adapter when it is created and refilled in place by onSuccess rather than
     * replaced.
     */
    private List<NotificationModel> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appHelper = new AppHelper(requireContext().getApplicationContext());

        recyclerView = view.findViewById(R.id.notificationRecycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        list = new ArrayList<>();
        adapter = new NotificationAdapter(getContext(), list);
        recyclerView.setAdapter(adapter);

        fetchNotifications();
    }

    private void fetchNotifications() {
        appHelper.get("getNotifications", this);
    }

    /**
     * Rebuilds the list only when success is true; a reply without a data array throws before the
     * clear and is logged, so the earlier items stay.
     */
    @Override
    public void onSuccess(JSONObject response) {
        Log.d("@@@NotificationApi", response.toString());
        try {
            if (response.optBoolean("success", false)) {
                JSONArray dataArray = response.getJSONArray("data");

                list.clear();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);

                    // Missing keys fall back to defaults: id and user_id to 0, title, body and
                    // sent_at to empty strings, and the read and pinned flags to false.
                    int id = obj.optInt("id");
                    int userId = obj.optInt("user_id");
                    String title = obj.optString("title", "");
                    String body = obj.optString("body", "");
                    // Absent or null images become null rather than an empty string.
                    String imageUrl = obj.isNull("image_url") ? null : obj.optString("image_url");
                    // Items without a type, or with a null one, are treated as "PROMOTION".
                    String type = obj.isNull("type") ? "PROMOTION" : obj.optString("type");
                    boolean isRead = obj.optBoolean("is_read", false);
                    boolean isPinned = obj.optBoolean("is_pinned", false);
                    String sentAt = obj.optString("sent_at", "");

                    NotificationModel model = new NotificationModel(id, userId, title, body, imageUrl, type, isRead, isPinned, sentAt);
                    list.add(model);
                }
                // One full refresh after the loop, since any item may have changed.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("@@@NotificationParse", "Error parsing server data", e);
        }
    }

    @Override
    public void onError(String message, int statusCode, String errorBody) {
        Log.e("@@@NotificationError", "Status Code: " + statusCode + " Error: " + message);
        // getContext returns null once the fragment is detached, and the toast is skipped then.
        if (getContext() != null) {
            Toast.makeText(getContext(), "\u09a8\u09cb\u099f\u09bf\u09ab\u09bf\u0995\u09c7\u09b6\u09a8 \u09b2\u09cb\u09a1 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf", Toast.LENGTH_SHORT).show();
        }
    }
}
