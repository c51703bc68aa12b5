/*
 * Shows the settings stored as "jsonSettings" as rows in a RecyclerView. The list is split into a
 * "Generale" section and, when the saved base info reports staff, a "Staff" section, and each
 * change is sent to the server. onCreateView inflates the layout, initViews sets up helpers and
 * views, and loadSettings parses the stored JSON and builds the adapters. A change to a single
 * switch, or to the select-all switch, records pendingState, selectAll and selectedItem; getParams
 * reads those fields when the POST body is built. The server's reply overwrites the stored
 * settings, and updateSelectAll keeps the select-all switch in step with the item values without
 * firing its listener.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.SectionedAdapter;
import com.lorvilor.bollaverdeliveapp.adapters.SettingsAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.BaseInfoResponse;
import com.lorvilor.bollaverdeliveapp.model.EventSetting;
import com.lorvilor.bollaverdeliveapp.model.Item;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends Fragment {
    private Context context;
    private Activity activity;
    private ErrorDialogHelper errorHandler;
    private ParameterStore preferences;
    private AppUtils networkHelper;
    /**
     * Starts as an empty EventSetting, used only to call parseList. After that it holds the last
     * row switched individually; its code is sent as codSet, also in bulk updates.
     */
    private EventSetting selectedItem;
    private RequestQueue requestQueue;
    private StringRequest settingsRequest;
    private View rootView;
    private Item baseInfo;
    private ErrorReporter crashLogger;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private Switch selectAllSwitch;
    private List<EventSetting> data;
    private SettingsAdapter settingsAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * pendingState is the "1" or "0" value sent as state in the next request.
     */
    private String token, pendingState;
    /**
     * Sent as setAll. It becomes true after the select-all switch changes and goes back to false
     * on any single-row change.
     */
    private Boolean selectAll = false;

    /**
     * Needs rootView to be inflated already, because the views are looked up on it. onCreateView
     * calls this right after inflating.
     */
    public void initViews() {
        context = getActivity();
        activity = getActivity();
        errorHandler = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkHelper = new AppUtils(context);
        selectedItem = new EventSetting();
        token = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        crashLogger = new ErrorReporter(context);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        loadingBar = (ProgressBar)rootView.findViewById(R.id.loadingbar);
        selectAllSwitch = (Switch)rootView.findViewById(R.id.settings_set_all);

        String jsonBaseInfo = preferences.getParameter("jsonBaseInfo");
        // A stored value of "0" is treated as no saved base info, and baseInfo is then left null.
        if(!jsonBaseInfo.equals("0")){
            BaseInfoResponse baseInfo = new BaseInfoResponse();
            this.baseInfo = baseInfo.fromJson(jsonBaseInfo).getInfo();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set contentView
        rootView = inflater.inflate(R.layout.fragment_options, container, false);
        // Keeps the soft keyboard hidden whenever this window gets focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initViews();
        loadSettings();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the dispatcher threads of the queue created in initViews.
        requestQueue.stop();
    }

    public void loadSettings(){
        String jsonSettings = preferences.getParameter("jsonSettings");
        // parseList turns the stored JSON into the row list. data must be set before setupList,
        // which counts sections and builds the adapter from it.
        data = selectedItem.parseList(jsonSettings);
        setupList();

    }

    public void setupList(){
        // Imposta la recycle view verticale.
        android.support.v4.view.ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The loading bar is shown here and hidden again later in this same synchronous call.
        loadingBar.setVisibility(View.VISIBLE);
        settingsAdapter = new SettingsAdapter(data, context);
        // Imposta listeners.
        settingsAdapter.setSwitchListener(itemListener);

        // Calcola posizione sezione "STAFF".
        int staffSectionIndex = 0;
        // Counts non-staff entries to find the position of the Staff header. With 5 general and 2
        // staff entries, the header goes before item 5. This matches the list only when all
        // non-staff entries come before the staff ones.
        for(int i=0; i<data.size(); i++){
            if(!data.get(i).getStaff()) staffSectionIndex++;
        }

        SectionedAdapter.SectionItem section[];
        List<SectionedAdapter.SectionItem> sectionList = new ArrayList<>();

        sectionList.add(new SectionedAdapter.SectionItem(0, "Generale"));
        // The Staff section is added only when the base info, if saved, reports it as active.
        if(baseInfo != null && baseInfo.isStaff()){
            sectionList.add(new SectionedAdapter.SectionItem(staffSectionIndex, "Staff"));
        }

        // toArray fills this pre-sized array, so section ends up holding one or two headers.
        section = new SectionedAdapter.SectionItem[sectionList.size()];

        SectionedAdapter mSectionedAdapter = new SectionedAdapter(context,R.layout.section,R.id.section_text, settingsAdapter);
        mSectionedAdapter.addSections(sectionList.toArray(section));
        recyclerView.setAdapter(mSectionedAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);

        // Assegnazione listener specifici.
        selectAllSwitch.setOnCheckedChangeListener(selectAllListener);

        // Sets the select-all switch's starting state with its listener detached, so opening the
        // screen sends no request.
        updateSelectAll();


    }

    private void sendSettingsUpdate(){
        // When offline, nothing is queued and only a message is shown. The change already made to
        // data and to the switch stays local.
        if (networkHelper.isNetworkAvailable()) {
            String settingsUrl = preferences.getParameter("settingsUrl");

            // Invio al server delle impostazioni modificate.
            settingsRequest = new StringRequest(Request.Method.POST, settingsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            // Memorizza le impostazioni ricevute.
                            preferences.updateParameter("jsonSettings", response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Retry re-sends using the current field values, not those of the
                            // failed request. The second button has no listener.
                            if (!errorHandler.handleError(error)) { // Errore non riconosciuto.
                                errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendSettingsUpdate();
                                    }
                                }, null);
                            }
                        }
                    }) {
                // Aggiunge credenziali di sessione all'intestazione della richiesta.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("authToken", token);

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    // These values are read when Volley builds the body: state from pendingState,
                    // codSet from selectedItem and setAll from selectAll.
                    params.put("state", pendingState);
                    params.put("codSet",String.valueOf(selectedItem.getCodSetting()));
                    params.put("setAll",selectAll.toString());

                    return params;
                }
            };

            // Aggiunge richiesta alla coda.
            requestQueue.add(settingsRequest);

        } else {
            // Errore di rete.
            errorHandler.showMessageWithIcon("", getString(R.string.login_noconnection_download), 0);
        }


    }

    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Detaches the per-row listener so that calling setChecked on each row does not send
            // one request per switch. It is reattached after the single bulk update.
            settingsAdapter.setSwitchListener(null);

            int sectionCount = 0;
            // Walks only the rows currently attached to the RecyclerView. Rows without a switch
            // are section headers, and sectionCount subtracts them to map a child index to a data
            // index. For example, the children header, item, item, header, item give data indices
            // 0, 1 and 2.
            for(int i = 0; i < recyclerView.getChildCount(); i++) {
                View element = recyclerView.getChildAt(i);
                recyclerView.getChildViewHolder(element);
                Switch s = (Switch) element.findViewById(R.id.settings_item_switch);
                if(s != null){
                    String value = isChecked ? "1" : "0";
                    s.setChecked(isChecked);
                    data.get(i-sectionCount).setValue(value);

                    pendingState = value;
                    selectAll = true;

                }else{
                    sectionCount++;
                }
            }

            // Sends one request with setAll true. It is sent even if no switch row was found, in
            // which case pendingState and selectAll keep their previous values.
            sendSettingsUpdate();

            settingsAdapter.setSwitchListener(itemListener);

        }
    };

    private SettingsAdapter.SwitchListener itemListener = new SettingsAdapter.SwitchListener() {
        @Override
        public void onSwitchChanged(CompoundButton buttonView, int position, Boolean isChecked) {
            if(isChecked){
                data.get(position).setValue("1");
                pendingState = "1";
            }else{
                data.get(position).setValue("0");
                pendingState = "0";
            }

            // A single-row change is never a bulk change, so selectAll returns to false before the
            // request is sent.
            selectAll = false;
            // Must be set before sendSettingsUpdate so that codSet names this row.
            selectedItem = data.get(position);

            sendSettingsUpdate();
            // Recomputes the select-all state. For example, turning on the last of 4 switches
            // turns select-all on.
            updateSelectAll();

        }
    };

    /**
     * Counts only entries whose view type is "Switch". Select-all is on when every counted entry
     * has the value "1", and also when there are none, because 0 == 0.
     */
    private void updateSelectAll(){
        int tot = 0, on = 0;
        for(int i=0; i<data.size(); i++){
            if(data.get(i).getView().equals("Switch")){
                tot++;
                if(data.get(i).getValue().equals("1")) on++;
            }
        }

        // The listener is removed around setChecked so that syncing the switch does not trigger a
        // bulk update.
        selectAllSwitch.setOnCheckedChangeListener(null);

        if(tot == on){
            selectAllSwitch.setChecked(true);
        }else{
            selectAllSwitch.setChecked(false);
        }

        selectAllSwitch.setOnCheckedChangeListener(selectAllListener);

    }

    @Override
    public void onStop() {
        super.onStop();

        if (requestQueue != null) {
            // Accepts every request, so any pending settings update is cancelled when the fragment
            // stops.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    settingsRequest = new StringRequest(Request.Method.GET, "", null, null);
                    settingsRequest = null;

                    return true;
                }
            });
        }

    }
}
