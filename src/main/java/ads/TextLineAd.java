/*
 * Shows a rotating one-line ad strip inside an activity. showTextLine wires click handlers onto
 * layout views and starts a background RotationTask. RotationTask sleeps, advances index to the
 * next allowed entry and posts UpdateUiRunnable to redraw the text on the UI thread. Tapping the
 * text opens a dialog that leads to a site or a store page. After three full cycles the strip
 * hides itself. The UI and worker threads coordinate through the inherited lock and the stopped,
 * dismissed and shouldShow flags.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.support.Logger;
import app.support.ThemeHelper;

import util.StringHelper;

import common.ResourceHelper;

import utils.AppLauncher;

public final class TextLineAd extends AdBase {

	public static final TextLineAd INSTANCE = new TextLineAd();
	/**
	 * Parallel to adUrls and rotationFilter, all indexed by index; each key names a string
	 * resource.
	 */
	public final String[] adKeys = {"my_ads_powered", "my_ads_gotv", "my_ads_pro", "my_ads_zipnship",
			"my_ads_applauncher", "my_ads_secureclips", "my_ads_monitoring", "my_ads_medixdoctor"};
	/**
	 * An entry starting with "http" is opened as a web page; any other entry is treated as a
	 * package name for a store link.
	 */
	public final String[] adUrls = {"https://ads-home.example", "com.example.media", "com.example.transfer", "com.example.archiver",
			"com.example.home", "com.example.clipboard", "com.example.watcher", "https://www.health-portal.example"};
	// entries still allowed when the rotation is restricted
	public final boolean[] rotationFilter = {
			true, true, true, false,
			true, false, false, true};

	/**
	 * When ignoreDisabled is true, the rotation skips entries whose rotationFilter value is false.
	 * The method returns early when a rotation is already running, the ad was dismissed or ads
	 * should not show; in the dismissed case the container is also hidden.
	 */
	public void showTextLine(final Activity activity, final boolean ignoreDisabled) {
		synchronized (lock) {
			if (activity == null || !stopped || dismissed || !shouldShow) {
				if (dismissed && activity != null) activity.runOnUiThread(new HideTextLineRunnable(this, activity));
				return;
			}

			final ViewGroup container = activity.findViewById(ResourceHelper.getIdentifier("myAdsTextLineContainer", activity));
			// A container that is already GONE starts nothing, and stopped stays true.
			if (container.getVisibility() == View.GONE) return;
			final ViewGroup rootContainer = activity.findViewById(ResourceHelper.getIdentifier("myAdsTextLineRootContainer", activity));
			// Set under the lock before the thread starts, so a second call returns early instead
			// of starting another rotation.
			stopped = false;


			final TextView textView = activity.findViewById(ResourceHelper.getIdentifier("myAdsTextLineText", activity));
			AppLauncher.apply(textView);

			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = adUrls[index];
					boolean site = url.startsWith("http");
					if (!site) {
						url = StringHelper.concat("market://details?id=", url);
					}

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					boolean launchable = false;
					try {
						// If no installed activity can handle the intent, the tap does nothing.
						launchable = browserIntent.resolveActivity(context.getPackageManager()) != null;
					} catch (Throwable e) {
						Logger.logError(logTag, "intentCanBeHandled", e);
					}
					if (!launchable) {
						return;
					}

					StringBuilder title = new StringBuilder();
					title.append(ResourceHelper.getString(adKeys[index], context));
					title.append("\n\n");
					title.append(ResourceHelper.getString("my_ads_dialog_text", context));
					String buttonTitle = ResourceHelper.getString(site ? "my_ads_dialog_button_site" : "my_ads_dialog_button_play_store", context);

					AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getDialogTheme(true));
					builder.setTitle(ResourceHelper.getString("my_ads_other_apps", context))
							.setMessage(title.toString())
							.setPositiveButton(buttonTitle, new OpenLinkClickListener(TextLineAd.this, url))
							.setNegativeButton(android.R.string.no, new NegativeClickListener(TextLineAd.this))
							.setIcon(android.R.drawable.ic_dialog_info)
							.show();
				}
			});

			final TextView closeView = activity.findViewById(ResourceHelper.getIdentifier("myAdsTextLineClose", activity));
			AppLauncher.apply(closeView);
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					container.setVisibility(View.GONE);
					dismissed = true;
					shouldShow = false;
				}
			});

			// Stored in the inherited field so that stop() and OpenLinkClickListener can interrupt
			// it.
			thread = new Thread(new RotationTask(this, container, ignoreDisabled, activity, textView, closeView, rootContainer));
			thread.start();
		}
	}

	private static class RotationTask implements Runnable {
		private final TextLineAd textLineAd;
		private final ViewGroup container;
		private final boolean ignoreDisabled;
		private final Activity activity;
		private final TextView textView;
		private final TextView closeView;
		private final ViewGroup rootContainer;

		public RotationTask(TextLineAd textLineAd, ViewGroup container, boolean ignoreDisabled, Activity activity, TextView textView, TextView closeView, ViewGroup rootContainer) {
			this.textLineAd = textLineAd;
			this.container = container;
			this.ignoreDisabled = ignoreDisabled;
			this.activity = activity;
			this.textView = textView;
			this.closeView = closeView;
			this.rootContainer = rootContainer;
		}

		@Override
		public void run() {
			int delay;
			while (!textLineAd.stopped) {
				delay = 12000;
				// Only the very first advance waits 3.5 s; every later one waits 12 s.
				if (textLineAd.cycles == 0 && textLineAd.index == 0) delay = 3500;
				try {
					Thread.sleep(delay);

				} catch (Throwable ignored) {
				}
				// Re-checked after the sleep, because interrupts from stop() or a link click land
				// here and must end the loop.
				if (textLineAd.stopped || container.getVisibility() == View.GONE || textLineAd.dismissed || !textLineAd.shouldShow) {
					break;
				}
				// advance to the next entry, skipping filtered ones and the current app
				synchronized (textLineAd.lock) {
					// Example with ignoreDisabled true, starting at index 2: index 3 is filtered,
					// so it settles on 4, unless adUrls[4] equals currentUrl. Moving past 7 wraps
					// to 0 and increments cycles.
					while (true) {
						textLineAd.index++;
						if (textLineAd.index >= textLineAd.adKeys.length) {
							textLineAd.index = 0;
							textLineAd.cycles++;
						}
						if (ignoreDisabled && !textLineAd.rotationFilter[textLineAd.index]) continue;
						if (textLineAd.adUrls[textLineAd.index].equals(textLineAd.currentUrl)) continue;
						break;
					}
				}
				// The new index is drawn on the UI thread.
				activity.runOnUiThread(new RotationTask.UpdateUiRunnable(this));
			}
			// Resetting stopped lets a later showTextLine call start a new rotation.
			synchronized (textLineAd.lock) {
				textLineAd.stopped = true;
				if (textLineAd.dismissed) activity.runOnUiThread(new HideTextLineRunnable(textLineAd, activity));
			}
		}

		/**
		 * Runs on the UI thread. It re-checks stopped under the lock, because a stop can happen
		 * between posting and running.
		 */
		private static class UpdateUiRunnable implements Runnable {
			private final RotationTask rotationTask;

			public UpdateUiRunnable(RotationTask rotationTask) {
				this.rotationTask = rotationTask;
			}

			@Override
			public void run() {
				synchronized (rotationTask.textLineAd.lock) {
					if (rotationTask.textLineAd.stopped) return;
					rotationTask.textView.setVisibility(View.INVISIBLE);
					// cycles reaches 3 after the third wrap. Setting shouldShow false here also
					// makes the worker loop exit at its next check.
					if (rotationTask.textLineAd.cycles == 3) {
						rotationTask.textLineAd.shouldShow = false;
						rotationTask.container.setVisibility(View.GONE);
						rotationTask.rootContainer.setVisibility(View.GONE);
						return;
					}
					rotationTask.textView.setText(ResourceHelper.getString(rotationTask.textLineAd.adKeys[rotationTask.textLineAd.index], rotationTask.activity));
					rotationTask.textView.setVisibility(View.VISIBLE);
					// The close view is revealed only when the first cycle lands on entry 1. That
					// is the first advance unless entry 1 is skipped.
					if (rotationTask.textLineAd.cycles == 0 && rotationTask.textLineAd.index == 1) {
						rotationTask.closeView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

}
