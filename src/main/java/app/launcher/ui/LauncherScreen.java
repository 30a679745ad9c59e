/*
 * Controller for the launcher's main screen, shared by the phone and TV activities. attachActivity
 * inflates the layout for the mode and binds the views; on TV it also wires the drawer, the PIN
 * buttons and the hide-apps switch to listener classes that call back into this screen.
 * showAppsList and loadQuickLaunchApps rebuild the app grid and the quick-launch row on the UI
 * thread, and both read AppRepository's lists under ThreadLock's primary lock. The screen observes
 * AppRepository and refreshes on its notifications. attachActivity must run before any other
 * method, since it sets every view field.
 */
package app.launcher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.AppGridAdapter;
import app.launcher.AppRepository;
import common.ResourceHelper;
import utils.AppLauncher;
import app.storage.AppEntry;
import app.storage.RecencyComparator;
import pin.PinStore;
import settings.AppSettings;
import app.support.Logger;
import app.support.ThemeHelper;
import app.support.ThreadLock;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.telrovex.applauncher.activity.MainActivityTV;
import net.telrovex.applauncher.apps.LaunchedAppInfo;

public final class LauncherScreen implements Observer {

    /**
     * Set by attachActivity; every other member uses it for views, strings and posting to the UI
     * thread.
     */
    public Activity activity;

    /**
     * True only when the attached activity is a MainActivityTV; it chooses the layout, the column
     * count, the ad text lines and whether the drawer views exist.
     */
    public boolean tvMode;
    /**
     * Grid width: 8 on TV and 4 otherwise; it also caps how many quick-launch apps are shown.
     */
    public int columns;
    public View waitView;
    public RecyclerView appsRecycler;
    public AppGridAdapter appsAdapter;

    public View quickLaunchLine;
    public RecyclerView quickLaunchRecycler;
    public AppGridAdapter quickLaunchAdapter;

    /**
     * showAppsList hides this once a paid version is present.
     */
    public ViewGroup adsTextLine;
    /**
     * AdsLoadRunnable makes this visible when it shows an ad.
     */
    public ViewGroup adsRootContainer;

    /**
     * The drawer views, PIN buttons and switch are assigned only in TV mode and stay null on
     * phones, so code that touches them must run only when tvMode is true.
     */
    public ViewGroup drawerTopRootContainer;
    public ViewGroup drawerTopContentContainer;
    public ImageView drawerArrowDown;
    public ImageView drawerArrowUp;

    public TextView setPinButton;
    public TextView changePinButton;
    public TextView deletePinButton;

    public Switch hideAppsSwitch;

    /**
     * Opens the dialog that stores a new PIN. The set and change flows both use it and differ only
     * in title and button label; its cancel button leaves the PIN unchanged.
     */
    public static void showPinDialog(LauncherScreen screen, String title, String buttonText) {
        EditText pinInput = new EditText(screen.activity);
        AlertDialog.Builder builder = screen.createPinDialogBuilder(pinInput, title, null);
        builder.setPositiveButton(buttonText, new SavePinListener(screen, pinInput));
        builder.setNegativeButton(ResourceHelper.getString("cancel", screen.activity), new CancelPinListener(screen));
        builder.show();
        pinInput.requestFocus();
    }

    /**
     * Builds a dialog holding pinInput as a one-line numeric field of at most 8 characters,
     * coloured with the theme's textColor attribute; callers add the buttons and show it. An empty
     * title is skipped, and a non-empty message is put into the field as its text, not shown as a
     * dialog message.
     */
    public final AlertDialog.Builder createPinDialogBuilder(EditText pinInput, String title, String message) {
        TypedValue value = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // The attribute is looked up by name in the app's own package, and with references
        // resolved value.data holds the colour itself.
        theme.resolveAttribute(activity.getResources().getIdentifier("textColor", "attr", activity.getPackageName()), value, true);
        int textColor = value.data;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getDialogTheme(true));
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        LinearLayout dialogLayout = new LinearLayout(activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so the 32 is not scaled by screen density.
        params.setMargins(32, 32, 32, 32);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        pinInput.setLayoutParams(params);
        pinInput.setGravity(Gravity.TOP | Gravity.LEFT);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setLines(1);
        pinInput.setMaxLines(1);
        int maxLength = 8;
        InputFilter[] filterArray = new InputFilter[1];
        // LengthFilter cuts input past 8 characters, so a 9th typed or pasted digit is dropped.
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        pinInput.setFilters(filterArray);
        pinInput.setMaxEms(8);
        pinInput.setMinEms(2);
        pinInput.setEllipsize(TextUtils.TruncateAt.END);
        pinInput.setTextColor(textColor);
        dialogLayout.addView(pinInput);
        if (!TextUtils.isEmpty(message)) {
            pinInput.setText(message);
        }
        builder.setView(dialogLayout);
        return builder;
    }

    /**
     * Binds this screen to a new activity: it picks the mode, inflates the layout, finds the
     * views, wires the TV controls, shows either the grid or a wait view, then starts loading apps
     * in the background and subscribes to the repository.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        // The mode is decided by the activity's class alone.
        tvMode = activity instanceof MainActivityTV;
        activity.setContentView(ResourceHelper.getLayout(tvMode ? "main_activity_tv" : "main_activity", activity));
        appsRecycler = activity.findViewById(ResourceHelper.getId("appsRecycler", activity));
        waitView = activity.findViewById(ResourceHelper.getId("wait", activity));
        quickLaunchLine = activity.findViewById(ResourceHelper.getId("quickLaunchAppsLine", activity));
        quickLaunchRecycler = activity.findViewById(ResourceHelper.getId("quickLaunchAppsRecycler", activity));
        adsTextLine = activity.findViewById(ResourceHelper.getId("myAdsTextLineContainer", activity));
        adsRootContainer = activity.findViewById(ResourceHelper.getId("myAdsTextLineRootContainer", activity));

        AppRepository repository = AppRepository.instance;
        columns = tvMode ? 8 : 4;
        TextView adsTextView = activity.findViewById(ResourceHelper.getId("myAdsTextLineText", activity));
        int adsTextLines = tvMode ? 2 : 4;
        // Both lines and maxLines are set so the ad text keeps a fixed height: 2 lines on TV, 4 on
        // phones.
        adsTextView.setLines(adsTextLines);
        adsTextView.setMaxLines(adsTextLines);

        if (tvMode) {
            drawerTopRootContainer = activity.findViewById(ResourceHelper.getId("drawerTopRootContainer", activity));
            ViewGroup drawerTopContainer = activity.findViewById(ResourceHelper.getId("drawerTopContainer", activity));
            drawerTopContentContainer = activity.findViewById(ResourceHelper.getId("drawerTopContentContainer", activity));
            drawerArrowDown = activity.findViewById(ResourceHelper.getId("drawerArrowDown", activity));
            drawerArrowUp = activity.findViewById(ResourceHelper.getId("drawerArrowUp", activity));
            setPinButton = activity.findViewById(ResourceHelper.getId("setPin", activity));
            changePinButton = activity.findViewById(ResourceHelper.getId("changePin", activity));
            deletePinButton = activity.findViewById(ResourceHelper.getId("deletePin", activity));
            hideAppsSwitch = activity.findViewById(ResourceHelper.getId("hideAppsSwitch", activity));
            // The saved state is applied before the listener is attached, so restoring it neither
            // saves nor prompts for a PIN.
            hideAppsSwitch.setChecked(AppSettings.instance.store.isDoNotShowHiddenApps());
            hideAppsSwitch.setOnCheckedChangeListener(new HideAppsCheckedListener(this));
            setPinButton.setOnClickListener(new SetPinClickListener(this));
            AppLauncher.setupButton(setPinButton);
            changePinButton.setOnClickListener(new ChangePinClickListener(this));
            AppLauncher.setupButton(changePinButton);
            deletePinButton.setOnClickListener(new DeletePinClickListener(this));
            AppLauncher.setupButton(deletePinButton);
            drawerArrowDown.setOnClickListener(new DrawerOpenListener(this));
            AppLauncher.setupButton(drawerArrowDown);
            drawerArrowUp.setOnClickListener(new DrawerCloseListener(this));
            AppLauncher.setupButton(drawerArrowUp);
        }

        // If visible apps are already loaded, the grid is drawn at once; otherwise the wait view
        // stays until AdsLoadRunnable's load calls showAppsList.
        if (repository.getVisibleApps().size() > 0) {
            showAppsList();
        } else {
            waitView.setVisibility(View.VISIBLE);
            quickLaunchRecycler.setVisibility(View.GONE);
            quickLaunchLine.setVisibility(View.GONE);
            appsRecycler.setVisibility(View.GONE);
        }

        // Loading runs off the UI thread; once subscribed, later repository notifications reach
        // update.
        new Thread(new AdsLoadRunnable(this)).start();
        repository.addObserver(this);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        AppRepository.instance.deleteObserver(this);
    }

    /**
     * Rebuilds the quick-launch row on a new thread. It pairs each package in launchedApps with
     * its installed entry, sorts the pairs, drops hidden apps if they are set to be hidden, and
     * keeps at most columns entries. It then swaps the row's adapter on the UI thread.
     */
    public void loadQuickLaunchApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppRepository.instance.waitForInit();
                List<File> result = new ArrayList<>();
                try {
                    List<LaunchedAppInfo> quickLaunchApps = new ArrayList<>();
                    synchronized (ThreadLock.INSTANCE.getPrimary()) {
                        // If nothing is installed-listed yet, the apps are loaded here under the
                        // same lock, so the matching below has entries to work with.
                        if (AppRepository.instance.installedApps.size() == 0) {
                            AppRepository.instance.loadApps(tvMode);
                        }
                        if (AppRepository.instance.installedApps.size() > 0) {
                            // Each launched package is found by a linear scan that stops at the
                            // first installed entry with that name; a launched package with no
                            // installed entry is left out.
                            for (String packageName : AppRepository.launchedApps.keySet()) {
                                for (int i = 0; i < AppRepository.instance.installedApps.size(); i++) {
                                    AppEntry appEntry = (AppEntry) AppRepository.instance.installedApps.get(i);
                                    if (appEntry.packageName.equals(packageName)) {
                                        LaunchedAppInfo launchedAppInfo = AppRepository.launchedApps.get(packageName);
                                        launchedAppInfo.setMyFileName(appEntry);
                                        quickLaunchApps.add(launchedAppInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (quickLaunchApps.size() > 0) {
                        RecencyComparator sorter = new RecencyComparator(1);
                        // Setting ascending to false asks the comparator for descending order.
                        sorter.ascending = false;
                        Collections.sort(quickLaunchApps, sorter);
                        if (AppSettings.instance.store.isDoNotShowHiddenApps()) {
                            for (int i = 0; i < quickLaunchApps.size(); i++) {
                                if (AppRepository.hiddenApps.containsKey(quickLaunchApps.get(i).getPackageName())) {
                                    // After a removal, i-- makes the loop re-check the same index,
                                    // which now holds the next element: removing index 2 of
                                    // [a,b,h,c] moves c to index 2, and c is checked next.
                                    quickLaunchApps.remove(i);
                                    i--;
                                }
                            }
                        }
                        // Only one row is kept: with 8 columns and 11 candidates 8 are shown, and
                        // with 3 candidates all 3 are shown.
                        int limit = Math.min(columns, quickLaunchApps.size());
                        for (int i = 0; i < limit; i++) {
                            result.add(quickLaunchApps.get(i).getMyFileName());
                        }
                    }
                } catch (Throwable t) {
                    // Any failure is logged and the row is still updated below with whatever
                    // result holds, possibly nothing.
                    Logger.log(AppRepository.instance.tag, "getQuickLaunchApps", t);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result hides both the row and its line, so no blank strip is
                        // left.
                        if (result != null && result.size() > 0) {
                            quickLaunchAdapter = new AppGridAdapter(result, tvMode, true, activity);
                            quickLaunchAdapter.setColumns(columns);
                            quickLaunchRecycler.setLayoutManager(new GridLayoutManager(activity, columns));
                            quickLaunchRecycler.setAdapter(quickLaunchAdapter);
                            quickLaunchAdapter.notifyDataSetChanged();
                            quickLaunchLine.setVisibility(View.VISIBLE);
                            quickLaunchRecycler.setVisibility(View.VISIBLE);
                        } else {
                            quickLaunchRecycler.setVisibility(View.GONE);
                            quickLaunchLine.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the rebuild to the UI thread, so it can be called from any thread. It holds the
     * primary lock while building a new grid from the visible apps, starts a quick-launch reload,
     * hides the ad line once a paid version is present, replaces the wait view with the grid, and
     * on TV shows the drawer.
     */
    public final void showAppsList() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (ThreadLock.INSTANCE.getPrimary()) {
                    AppRepository repository = AppRepository.instance;
                    appsAdapter = new AppGridAdapter(repository.getVisibleApps(), tvMode, false, activity);
                    appsAdapter.setColumns(columns);
                    appsRecycler.setLayoutManager(new GridLayoutManager(activity, columns));
                    appsRecycler.setAdapter(appsAdapter);
                    appsAdapter.notifyDataSetChanged();
                    // This only starts a thread and returns, so it does not wait on the lock held
                    // here; the worker takes the lock itself after this block ends.
                    loadQuickLaunchApps();
                    if (repository.hasPaidVersion && adsTextLine.getVisibility() == View.VISIBLE) {
                        adsTextLine.setVisibility(View.GONE);
                    }
                    waitView.setVisibility(View.GONE);
                    appsRecycler.setVisibility(View.VISIBLE);
                    if (tvMode) {
                        drawerTopRootContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Saves the hide-hidden-apps flag and persists the settings; it does not redraw, so callers
     * follow it with showAppsList.
     */
    public void doHideApps(boolean doNotShowHiddenApps) {
        AppSettings settings = AppSettings.instance;
        settings.store.setDoNotShowHiddenApps(doNotShowHiddenApps);
        settings.save();
    }

    /**
     * An empty or null PIN shows only Set PIN; any stored PIN shows Change and Delete instead.
     * This uses the TV-only buttons, so it is meant for TV mode.
     */
    public final void updatePinButtons() {
        if (TextUtils.isEmpty(PinStore.instance.getPin())) {
            deletePinButton.setVisibility(View.GONE);
            changePinButton.setVisibility(View.GONE);
            setPinButton.setVisibility(View.VISIBLE);
        } else {
            setPinButton.setVisibility(View.GONE);
            changePinButton.setVisibility(View.VISIBLE);
            deletePinButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        String param = (String) arg;
        if ("1".equals(param)) {
            showAppsList();
            return;
        }
        if ("2".equals(param)) {
            loadQuickLaunchApps();
        }
    }

}
