/*
 * Shows installed apps as a grid of icon-and-label cells in a RecyclerView and turns taps and long
 * presses into launcher actions. A tap resolves a launch intent, records the launch on a
 * background thread through LaunchRecordTask and starts the app. A long press opens a popup menu
 * whose items toggle hiding, drop the launch record or open system app info, the last behind an
 * optional confirmation dialog. Hiding and removal edit the shared AppRepository maps, persist
 * them and notify observers. setColumns must run before view holders are created, since each
 * holder sizes its icon from itemWidth.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import app.support.Logger;
import app.support.ThemeHelper;
import app.storage.AppEntry;
import common.ResourceHelper;
import settings.AppSettings;
import utils.AppLauncher;

public final class AppGridAdapter extends RecyclerView.Adapter {
    public final String tag = AppGridAdapter.class.getName();
    /**
     * Each element must be an AppEntry, since binding casts it; the constructor keeps the passed
     * list itself rather than a copy.
     */
    public List<File> apps;
    public boolean leanback;
    public boolean showRemoveFromRecent;
    public int columns = -1;
    public int itemWidth;
    public Drawable defaultIcon;
    public Activity activity;
    /**
     * Shared by every cell: a long press sets it, and the next tap on any cell is swallowed and
     * only clears it instead of launching.
     */
    public boolean suppressClick = false;

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public AppEntry app;
        public ImageView icon;
        public TextView label;
        public ViewGroup internalContainer;

        public AppViewHolder(final View view) {
            super(view);
            icon = view.findViewById(ResourceHelper.getId("image", activity));
            label = view.findViewById(ResourceHelper.getId("name", activity));
            ViewGroup container = view.findViewById(ResourceHelper.getId("container", activity));
            internalContainer = view.findViewById(ResourceHelper.getId("internalContainer", activity));
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            // The icon is a square 60 px smaller than the cell width; for example an itemWidth of
            // 360 gives a 300 by 300 icon.
            layoutParams.height = layoutParams.width = itemWidth - 60;
            icon.setLayoutParams(layoutParams);
            AppLauncher.initContainer(internalContainer);
            // click
            internalContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View element) {
                    if (!suppressClick) {
                        String packageName = app.packageName;
                        Intent appIntent = null;
                        try {
                            // The leanback intent is preferred when leanback is set, with the
                            // ordinary launcher intent as fallback; if both are null, the error
                            // from startActivity is caught below and only logged.
                            if (leanback) {
                                appIntent = activity.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
                            }
                            if (appIntent == null) {
                                appIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                            }
                            AppRepository appRepository = AppRepository.instance;
                            // Blocks until the repository has loaded its maps, because the record
                            // task reads launchedApps; recording runs on its own thread so saving
                            // does not delay the launch.
                            appRepository.waitForInit();
                            new Thread(new LaunchRecordTask(appRepository, packageName)).start();
                            activity.startActivity(appIntent);
                        } catch (Throwable e) {
                            Logger.error(tag, "launchApp", e);
                        }
                    } else {
                        suppressClick = false;
                    }
                }
            });
            // show menu on long press
            internalContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Set before the menu opens so that the following tap does not also launch the
                    // app; returning true consumes the long press.
                    suppressClick = true;
                    String packageName = app.packageName;
                    try {
                        Logger.debug(tag, "showMenu", "start");
                        showAppMenu(view, packageName);
                    } catch (Throwable t) {
                        Logger.error(tag, "showMenu", t);
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Dispatches popup items by comparing their ids with ids resolved by name at click time; an
     * unknown item returns false, leaving it unhandled.
     */
    public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public String packageName;

        public MenuItemClickListener(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() == ResourceHelper.getId("menuActionInfo", activity)) {
                openInfo(packageName);
            } else if (menuItem.getItemId() == ResourceHelper.getId("menuActionHide", activity)) {
                showHideApp(packageName);
            } else if (menuItem.getItemId() == ResourceHelper.getId("menuActionRemoveFromRecent", activity)) {
                removeFromRecent(packageName);
            } else {
                return false;
            }
            return true;
        }

    }

    public AppGridAdapter(List<File> apps, boolean leanback, boolean showRemoveFromRecent, Activity activity) {
        this.apps = apps;
        this.leanback = leanback;
        this.showRemoveFromRecent = showRemoveFromRecent;
        this.activity = activity;
        defaultIcon = activity.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.getLayout("app_grid_view", activity), parent,
                false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        try {
            // The holder keeps the bound entry so its listeners read the current package name
            // after the view is recycled.
            AppEntry app = (AppEntry) apps.get(position);
            appViewHolder.app = app;
            appViewHolder.label.setText(app.label);
            // The entry itself is passed as the apk file for the icon fallback; a null result,
            // such as a cached null, shows defaultIcon instead.
            Drawable icon = AppRepository.instance.getAppIcon(app.packageName, app);
            appViewHolder.icon.setImageDrawable((icon != null) ? icon : defaultIcon);
        } catch (Throwable t) {
            Logger.error(tag, "onBindViewHolder", activity, t);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * itemWidth is the larger of 120 dp in pixels and the screen width, divided by the column
     * count using integer division. For example, xdpi 320 gives 320 / 160 * 120 = 240 px, a 1080
     * px wide screen gives max(240, 1080) = 1080, and 3 columns give 360 px per cell. With columns
     * at -1, itemWidth is left unchanged.
     */
    public void setColumns(int columns) {
        this.columns = columns;
        if (columns != -1) {
            int minWidth = Math.round(activity.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 120); // 120dp
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int divWidth = displayMetrics.widthPixels;
            itemWidth = Math.max(minWidth, divWidth);
            itemWidth = itemWidth / this.columns;
        }
    }

    @SuppressLint("RestrictedApi")
    public final void showAppMenu(View view, String packageName) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(
                activity.getResources().getIdentifier("app_actions_menu", "menu", activity.getPackageName()),
                popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(packageName));
        // action hide checked state
        MenuItem hideAppMenuItem = popupMenu.getMenu()
                .findItem(ResourceHelper.getId("menuActionHide", activity));
        // The hide item shows as checked when the package is already hidden, so choosing it again
        // unhides the app.
        hideAppMenuItem.setChecked(AppRepository.hiddenApps.containsKey(packageName));
        // action remove from recent
        MenuItem removeFromRecent = popupMenu.getMenu()
                .findItem(ResourceHelper.getId("menuActionRemoveFromRecent", activity));
        // Remove from recent is offered only when the adapter was built with showRemoveFromRecent.
        removeFromRecent.setVisible(showRemoveFromRecent);
        popupMenu.show();
    }

    private void openInfo(String packageName) {
        // Once the user has chosen not to be asked again, app info opens at once; otherwise a
        // dialog offers yes (open once), do not ask again (store the choice, then open) and no (do
        // nothing).
        if (AppSettings.instance.store.isOpenAppInfoDoNotPrompt()) {
            AppLauncher.openAppInfo(packageName, activity);
        } else {
            new AlertDialog.Builder(activity, ThemeHelper.getDialogTheme(true)).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(ResourceHelper.getString("app_info_disclaimer_title", activity))
                    .setMessage(ResourceHelper.getString("app_info_disclaimer_question", activity))
                    .setPositiveButton(android.R.string.yes, new OpenAppInfoClickListener(this, packageName))
                    .setNeutralButton(ResourceHelper.getString("ok_do_not_ask_again", activity),
                            new DoNotPromptClickListener(this, packageName))
                    .setNegativeButton(android.R.string.no, new NoOpClickListener(this)).setIcon(android.R.drawable.ic_dialog_info).show();
        }
    }

    /**
     * Toggles the package in the persisted hidden map, editing and saving it under the repository
     * monitor so the change does not interleave with other writers locked on it.
     */
    private void showHideApp(String packageName) {
        AppRepository appRepository = AppRepository.instance;
        if (AppRepository.hiddenApps.containsKey(packageName)) {
            synchronized (appRepository) {
                AppRepository.hiddenApps.remove(packageName);
                appRepository.saveHiddenApps();
            }
        } else {
            synchronized (appRepository) {
                AppRepository.hiddenApps.put(packageName, Boolean.TRUE);
                appRepository.saveHiddenApps();
            }
        }
        // Observers are told only when hidden apps are filtered out, because otherwise the visible
        // list does not change; the reason string is "1".
        if (AppSettings.instance.store.isDoNotShowHiddenApps()) {
            appRepository.notifyChanged("1");
        }
    }

    /**
     * Drops the package's launch record and persists the map, then always notifies observers with
     * reason "2".
     */
    private void removeFromRecent(String packageName) {
        AppRepository appRepository = AppRepository.instance;
        synchronized (appRepository) {
            AppRepository.launchedApps.remove(packageName);
            appRepository.saveLaunchedApps();
        }
        appRepository.notifyChanged("2");
    }

}
