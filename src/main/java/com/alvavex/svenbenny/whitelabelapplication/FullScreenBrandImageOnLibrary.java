/*
 * Full-screen dialog that shows a brand splash image and a list of category names that can be
 * shown or hidden, so the user can pick one. The list comes from the fragment arguments and can be
 * replaced later through updateCategories, which also supplies the IssuesFragment to notify.
 * Tapping a row records its position and reveals the setup button. Pressing that button dismisses
 * every instance of this dialog, passes the chosen value to the IssuesFragment and saves the same
 * value in shared preferences. Screen orientation stays locked from onCreate until onDestroy.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvavex.svenbenny.mibkit.utils.MIBUtils;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class FullScreenBrandImageOnLibrary extends DialogFragment {

    public static final String FRAG_NAME = "FullScreenBrandImageOnLibrary";

    public static final String CATEGORY_NUMBER_PREF = "category_pref";

    public static final String CATEGORIES_DATA = "CategoriesData";

    public static final String BRAND_CATEGORY_PREF = "brand_selected_pref";
    /**
     * Category names shown by the adapter, one row per entry; a null list shows no rows.
     */
    public ArrayList<String> categoriesList;

    /**
     * Position of the tapped row; it only means something once isSelected is true.
     */
    public int selectedLangIndex;

    /**
     * Stays false until a row is tapped, so no row is drawn as checked at first even though
     * selectedLangIndex starts at 0.
     */
    public boolean isSelected;

    /**
     * Kept hidden and disabled until a row is tapped, so a value can only be saved after a choice.
     */
    public Button setupBtn;

    public IssuesFragment issuesFragment;

    public ViewAdapter adapter;

    /**
     * Pins the activity to its current orientation, portrait or landscape, so rotating the device
     * does not recreate it while the dialog is open.
     */
    private void lockScreenOrientation() {

        if (this.getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            this.getActivity().setRequestedOrientation
                    (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.getActivity().setRequestedOrientation
                    (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lockScreenOrientation();
        // setStyle has to run before the dialog is created, which is why it sits in onCreate;
        // STYLE_NO_FRAME with the full-screen theme drops the standard dialog frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
        categoriesList = getArguments().getStringArrayList(CATEGORIES_DATA);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.full_screen_brand_image_view,
                container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_setup);

        int resourceId = 0;
        setupBtn = view.findViewById(R.id.next_btn_setup);
        setupBtn.setEnabled(false);
        setupBtn.setVisibility(View.GONE);

        ImageView backgroundImage = view.findViewById(R.id.brand_splash_image);
        // getIdentifier returns 0 when no drawable has that name, and the checks below then leave
        // the layout's own image in place; tablets use initial_category and phones use
        // smartphone_initial_category.
        int categoryDrawable = getResources().getIdentifier("initial_category",
                "drawable", getContext().getPackageName());
        int phoneImage = getResources().getIdentifier("smartphone_initial_category",
                "drawable", getContext().getPackageName());
        if (MIBUtils.isTablet(getActivity())) {
            if (categoryDrawable != 0) {
                resourceId = categoryDrawable;
                backgroundImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                        resourceId, null));
            }
        } else {
            if (phoneImage != 0) {
                resourceId = phoneImage;
                backgroundImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                        resourceId, null));
            }
        }

        Button spinnerBtn = view.findViewById(R.id.brand_splash_category_spinner);
        RelativeLayout recyclerViewContainer = view.findViewById(R.id.view_spinner);
        // Built without an orientation argument, so the manager uses its default vertical layout
        // and categories stack top to bottom.
        LinearLayoutManager horizontalLayoutManager =
                new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(horizontalLayoutManager);
        adapter = new ViewAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        setupBtn.setOnClickListener(v -> {
            // Closes this dialog and any other instance found in the activity's fragment tree
            // before the value is sent and saved.
            dismissAllDialogs(getActivity().getSupportFragmentManager());
            ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                    getActivity().getString(R.string.loading_data_dialog), false,
                    true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // The value sent and stored is the row position plus three: the first row (index 0)
            // gives 3 and the fourth row (index 3) gives 6; the call is skipped if
            // updateCategories never supplied a fragment, but the preference is still written.
            if (issuesFragment != null)
                issuesFragment.doUpdateLib(selectedLangIndex + 3);

            // Written under CATEGORY_NUMBER_PREF in the private BRAND_CATEGORY_PREF file; apply
            // writes to disk in the background, so the click does not wait on storage.
            SharedPreferences sharedPref = getActivity().getSharedPreferences
                    (BRAND_CATEGORY_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(CATEGORY_NUMBER_PREF, selectedLangIndex + 3);
            editor.apply();
            // The progress dialog is shown and dismissed within the same click, so it only spans
            // the synchronous work above.
            progressDialog.dismiss();
        });

        spinnerBtn.setOnClickListener(v -> {

            if (recyclerViewContainer.getVisibility() == View.GONE)
                recyclerViewContainer.setVisibility(View.VISIBLE);
            else
                recyclerViewContainer.setVisibility(View.GONE);
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Ends the lock set in onCreate by handing orientation back to the sensor.
        unlockScreenOrientation();
        super.onDestroy();
    }

    /**
     * If this runs before onCreateView the adapter is still null, so the refresh is skipped and
     * the new list is read once the adapter is created.
     */
    public void updateCategories(ArrayList<String> messages,
                          IssuesFragment actionFrag) {
        this.issuesFragment = actionFrag;
        categoriesList = messages;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void unlockScreenOrientation() {
        this.getActivity().setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public FullScreenBrandImageOnLibrary() {
    }

    public static FullScreenBrandImageOnLibrary newInstance() {
        return new FullScreenBrandImageOnLibrary();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press finishes the whole host activity instead of only closing this dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                FullScreenBrandImageOnLibrary.this.getActivity().finish();
            }
        };
    }

    /**
     * Searches the fragment tree depth first: each fragment in this manager is checked, then its
     * child manager is searched as well, so nested instances are also dismissed; allowing state
     * loss lets this run even after state was saved.
     */
    private void dismissAllDialogs(FragmentManager fm) {

        for (Fragment frag : fm.getFragments()) {

            if (frag instanceof FullScreenBrandImageOnLibrary) {
                FullScreenBrandImageOnLibrary f = (FullScreenBrandImageOnLibrary) frag;
                f.dismissAllowingStateLoss();
            }
            dismissAllDialogs(frag.getChildFragmentManager());
        }
    }

    public class ViewAdapter extends RecyclerView.Adapter<ViewAdapter.ViewHolder> {

        private LayoutInflater mInflater;

        public ViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @NotNull
        @Override
        public ViewAdapter.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {

            View view = mInflater.inflate(R.layout.full_screen_dialog_items,
                    parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewAdapter.ViewHolder holder, int position) {
            String status = categoriesList.get(position);
            holder.viewTxt.setText(status);

            // Every row is set explicitly either way, because recycled holders keep the check and
            // bold state of the row they last showed.
            if (isSelected && selectedLangIndex == position) {
                holder.toggleBtn.setChecked(true);
                holder.viewTxt.setTypeface(null, Typeface.BOLD);
            } else {
                holder.toggleBtn.setChecked(false);
                holder.viewTxt.setTypeface(null, Typeface.NORMAL);
            }

            holder.viewContainer.setOnClickListener(v -> {
                setupBtn.setEnabled(true);
                notifyDataSetChanged();
                setupBtn.setVisibility(View.VISIBLE);
                // The position is found by matching the row's text, so with duplicate names the
                // first match wins: in ["A","B","A"], tapping the third row selects index 0; the
                // rows are rebound on a later layout pass, after these fields are set, so the new
                // choice is the one drawn.
                selectedLangIndex = categoriesList.indexOf(holder.viewTxt.getText().toString());
                isSelected = true;
            });
        }

        @Override
        public int getItemCount() {
            if (categoriesList != null)
                return categoriesList.size();
            return 0;
        }

        /**
         * Holds each row's container, label and radio button, looked up once when the row is
         * inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout viewContainer;
            public TextView viewTxt;
            public RadioButton toggleBtn;

            public ViewHolder(View itemView) {
                super(itemView);
                viewContainer = itemView.findViewById(R.id.dialog_view_container);
                viewTxt = itemView.findViewById(R.id.recy_dialog_txt);
                toggleBtn = itemView.findViewById(R.id.recy_dialog_radio_btn);
            }
        }
    }

}
