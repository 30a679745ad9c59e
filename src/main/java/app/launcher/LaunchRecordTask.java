/*
 * Records one launch of a package. Under the repository's lock it creates a launch record on first
 * use, stamps the current time, adds one to the run count and persists the whole map. It runs on
 * its own thread, started by a tap in AppGridAdapter.
 */
package app.launcher;

import java.util.Date;

import net.telrovex.applauncher.apps.LaunchedAppInfo;

public class LaunchRecordTask implements Runnable {

    public final AppRepository repository;
    public final String packageName;

    public LaunchRecordTask(AppRepository repository, String packageName) {
        this.repository = repository;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        synchronized (repository.lock) {
            LaunchedAppInfo appInfo = AppRepository.launchedApps.get(packageName);
            if (appInfo == null) {
                appInfo = new LaunchedAppInfo();
                appInfo.setPackageName(packageName);
                AppRepository.launchedApps.put(packageName, appInfo);
            }
            appInfo.setLastUsed(new Date());
            appInfo.setRuns(appInfo.getRuns() + 1);
            repository.saveLaunchedApps();
        }
    }

}
