/*
 * Shows one patron's checkouts or holds, chosen by the RequestType extra, and lets the user select
 * rows and then renew checkouts or cancel holds. onCreate decodes the patron from the
 * CHOSENACCOUNT JSON extra, registers itself as accountManager's items listener and starts the
 * fetch under a progress dialog. The didReceive callbacks refill the list the adapter was built
 * on. Row taps toggle positions in selectedPositions, and onManageSelectedItems turns those
 * positions into record ids for accountManager.manageItems. A successful action clears the
 * selection and fetches the list again through the same listener, and onDestroy unregisters that
 * listener.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CTManageAccountItemsActivity extends CTBaseActivity implements CTAccountManager.CTAccountItemsListener {

    /**
     * Patron decoded from the launching intent; it is passed unchanged to every fetch and item
     * action in this class.
     */
    CTPatronAccount chosenPatron;
    /**
     * CHECKOUTS or HOLDS from the intent. onCreate and the reload test for CHECKOUTS and otherwise
     * take the holds path, so a missing extra (null) loads holds there.
     */
    ManageAccountType requestType;

    //Attached to view
    ListView listView;
    Button btnManage;
    TextView lblFines;

    //Data
    List<Object> patronCheckouts;
    /**
     * Only the list matching requestType is handed to the adapter; the other stays empty. Both
     * lists are cleared and refilled in place, never reassigned after onCreate, because the
     * adapter keeps a reference to the same list object.
     */
    List<Object> patronHolds;
    CTAccountItemsAdapter itemsAdapter;

    /**
     * Row positions the user has tapped, in tap order, stored as Integer objects so removal must
     * go by value. The positions index into the currently loaded list and no longer match once
     * that list is refetched.
     */
    ArrayList<Integer> selectedPositions = null;

    public enum ManageAccountType {
        CHECKOUTS, HOLDS
    }

    @Override
    public void didFailWithError(String errorMessage, int statusCode) {
        // Closes the loading dialog opened before the request, then reports a fixed message;
        // errorMessage and statusCode are not displayed.
        pDialog.cancel();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Error")
                .setMessage("There was an error retrieving account details. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void didReceiveCheckouts(List<CTCheckoutItem> checkouts, CTPatronAccount patronAccount) {
        pDialog.cancel();
        // Cleared and refilled rather than reassigned because itemsAdapter was built on this exact
        // list object; notifyDataSetChanged then makes it redraw the new rows.
        patronCheckouts.clear();
        patronCheckouts.addAll(checkouts);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        // totalFines is formatted to two decimals, e.g. 3.5 becomes "Fines: $3.50".
        this.lblFines.setText("Fines: $" + String.format("%.2f", patronAccount.totalFines));
        this.lblFines.setVisibility(View.VISIBLE);
        // Only a non-empty list reveals the manage button; this method never hides it again.
        if (patronCheckouts.size() > 0) {
            btnManage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void didReceiveHolds(List<CTHoldItem> holds, CTPatronAccount patronAccount) {
        pDialog.cancel();
        patronHolds.clear();
        // Same refill-in-place as didReceiveCheckouts, on the holds list the adapter uses in HOLDS
        // mode.
        patronHolds.addAll(holds);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        this.lblFines.setText("Fines: $" + String.format("%.2f", patronAccount.totalFines));
        this.lblFines.setVisibility(View.VISIBLE);
        if (patronHolds.size() > 0) {
            btnManage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void itemActionSuccessful(final boolean successfull, String message, CTAccountManager.AccountItemAction action) {
        // The message comes from the account manager and is shown whether or not the action
        // succeeded; only success triggers a reload, and only once the user closes the dialog.
        pDialog.cancel();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Manage Account")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        // After a successful action, positions in selectedPositions no longer
                        // match the list being refetched, so the selection is cleared before
                        // reloading.
                        if (successfull) {
                            selectedPositions.clear();
                            // A new progress dialog replaces the cancelled one. The reload reports
                            // back to didReceiveCheckouts or didReceiveHolds because this activity
                            // is still the registered listener.
                            pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                            pDialog.setMessage("Loading...");
                            pDialog.show();
                            if (requestType == ManageAccountType.CHECKOUTS) {
                                accountManager.getCheckouts(chosenPatron);
                            } else {
                                accountManager.getHolds(chosenPatron);
                            }
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before the adapter is built, since requestType picks both the data list and the row
        // layout.
        requestType = (ManageAccountType)this.getIntent().getSerializableExtra("RequestType");
        // Gson builds a fresh CTPatronAccount from the JSON string the caller put in the intent.
        chosenPatron = new Gson().fromJson(this.getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);

        patronCheckouts = new ArrayList<>();
        patronHolds = new ArrayList<>();

        selectedPositions = new ArrayList<>();

        if (requestType == ManageAccountType.CHECKOUTS) {
            this.screenName = "CHECKOUTS";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, patronCheckouts);
        } else {
            this.screenName = "HOLDS";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_hold, patronHolds);
        }

        // The shared activity_main layout is set first and the manage-account content is swapped
        // into its ViewStub; the views looked up below exist only after inflate().
        setContentView(R.layout.activity_main);
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_managaccount);
        stub.inflate();

        // The base class's onCreate runs after the layout is in place; the inherited gaTracker,
        // accountManager and pDialog fields are used only after this call.
        super.onCreate(savedInstanceState);

        // Google Analytics
        gaTracker.setScreenName("VIEW MY RECORD");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        this.listView = (ListView) findViewById(R.id.listView);
        this.btnManage = (Button)findViewById(R.id.btnManage);
        this.lblFines = (TextView)findViewById(R.id.lblFines);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        // Registered before the fetch starts so the response callbacks reach this activity.
        accountManager.accountItemsListener = this;
        if (requestType == ManageAccountType.CHECKOUTS) {
            accountManager.getCheckouts(chosenPatron);
        } else {
            accountManager.getHolds(chosenPatron);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,View v, int position, long id) {

                // v is the tapped row view; its mainLayout child is recoloured directly rather
                // than through the adapter.
                LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);

                if (selectedPositions.contains(position)) {
                    // Integer.valueOf makes this remove by value, not by index: with [5, 2]
                    // selected, tapping row 2 removes 2 and leaves [5], whereas remove(2) would
                    // look for index 2 and throw.
                    selectedPositions.remove(Integer.valueOf(position));
                    try {
                        // Deselecting restores the row's state colour: pink for an overdue
                        // checkout, green for a ready hold, white otherwise.
                        if (requestType == ManageAccountType.CHECKOUTS) {
                            CTCheckoutItem checkoutItem = (CTCheckoutItem) patronCheckouts.get(position);
                            if (checkoutItem.isOverdue) {
                                mainLayout.setBackgroundColor(Color.parseColor("#FFB2B2"));
                            } else {
                                mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        } else if (requestType == ManageAccountType.HOLDS) {
                            CTHoldItem holdItem = (CTHoldItem) patronHolds.get(position);
                            if (holdItem.isReady) {
                                mainLayout.setBackgroundColor(Color.parseColor("#c6ffa1"));
                            } else {
                                mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        } else {
                            mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    } catch (Exception e) {
                        mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }

                } else {
                    selectedPositions.add(position);
                    // The tapped row is recoloured here; the adapter colours selected rows it
                    // draws again, as after a scroll.
                    mainLayout.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }

            }
        });
    }


    @Override
    protected void onDestroy() {
        // A response that arrives later is not delivered to this finished screen.
        if (accountManager.accountItemsListener == this) {
            accountManager.accountItemsListener = null;
        }
        super.onDestroy();
    }

    /******************************************
     * EVENT HANDLERS
     ******************************************/

    public void onManageSelectedItems(View view) {

        // Google Analytics
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Manage Selected Items")
                .build());

        // Logged before the empty check, so a tap with nothing selected is still counted.
        Bundle params = new Bundle();
        params.putString("name", "Manage Selected Items");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // With nothing selected the user is told so and no action dialog is offered.
        if (selectedPositions.isEmpty()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("No Items Selected")
                    .setMessage("You must select items from the list first.")
                    .setCancelable(true)
                    .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (requestType == ManageAccountType.CHECKOUTS) {
            // Checkouts offer a single Renew action covering all selected rows; Close dismisses
            // without sending a request.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Manage Items")
                    .setCancelable(true)
                    .setPositiveButton("Renew",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                            pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                            pDialog.setMessage("Renewing...");
                            pDialog.show();
                            // Record ids are collected in tap order by looking up each selected
                            // position in patronCheckouts as currently loaded.
                            ArrayList<String> recordIds = new ArrayList<>();
                            for (int position : selectedPositions) {
                                CTCheckoutItem checkout = (CTCheckoutItem)patronCheckouts.get(position);
                                recordIds.add(checkout.recordId);
                            }
                            accountManager.manageItems(recordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionRenew);
                        }
                    })
                    .setNegativeButton("Close",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (requestType == ManageAccountType.HOLDS) {
            // Hold actions are listed by name, and the dialog reports the tapped entry's index as
            // which.
            ArrayList<String> options = new ArrayList<>();
            options.add("Cancel Holds");

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Manage Items")
                    .setCancelable(true)
                    .setItems(options.toArray(new CharSequence[options.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            ArrayList<String> recordIds = new ArrayList<>();
                            // which equals the index into options, so entry 0, "Cancel Holds",
                            // sends a cancel for the record id of every selected hold.
                            switch (which) {
                                case 0:
                                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                    pDialog.setMessage("Cancelling...");
                                    pDialog.show();
                                    for (int position : selectedPositions) {
                                        CTHoldItem hold = (CTHoldItem)patronHolds.get(position);
                                        recordIds.add(hold.recordId);
                                    }
                                    accountManager.manageItems(recordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionCancel);
                                    break;
                                case 1:
                                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                    pDialog.setMessage("Suspending...");
                                    pDialog.show();
                                    for (int position : selectedPositions) {
                                        CTHoldItem hold = (CTHoldItem)patronHolds.get(position);
                                        recordIds.add(hold.recordId);
                                    }
                                    accountManager.manageItems(recordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionFreeze);
                                    break;
                                case 2:
                                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                    pDialog.setMessage("Unsuspending...");
                                    pDialog.show();
                                    for (int position : selectedPositions) {
                                        CTHoldItem hold = (CTHoldItem)patronHolds.get(position);
                                        recordIds.add(hold.recordId);
                                    }
                                    accountManager.manageItems(recordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionUnfreeze);
                                    break;
                            }
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }


}
