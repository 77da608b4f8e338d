/*
 * Hosts a bottom-navigation screen with four top-level destinations and drives the pharmacy data
 * load as a chain of background tasks. A mask fetch, a second fetch, a data load and a display
 * task run in turn; each one reports its end to the MessageHandler, which clears that task's field
 * and starts the next step. The four task fields act as busy flags that every entry point checks
 * before starting work, and PharmacyData and PharmacyLocator hold shared static state that
 * outlives a recreated activity. A single DataLoadListener receives event codes when lists should
 * be refreshed, and a side drawer is unlocked only on the news destination.
 */
package xyz.obviren.taiwan_pharmacy.welcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.NewsConstants;
import xyz.obviren.taiwan_pharmacy.PharmacyLocator;
import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.e.AppUpdateChecker;
import xyz.obviren.taiwan_pharmacy.map_list.task2.DataLoadTask;
import xyz.obviren.taiwan_pharmacy.map_list.task2.DisplayListTask;
import xyz.obviren.taiwan_pharmacy.map_list.task2.LbsFetchTask;
import xyz.obviren.taiwan_pharmacy.map_list.task2.MaskFetchTask;
import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyData;
import xyz.obviren.taiwan_pharmacy.news_rss.NewsRepository;

public class WelcomeActivity extends AppCompatActivity implements LocationListener, NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Set only when the user confirms exit. onStop reads it, clears it and schedules the process
	 * kill, so the kill happens once and only after finish() has taken effect.
	 */
	private boolean exit_force = false;
	/**
	 * Created during construction, so it is bound to that thread's Looper. Every task gets this
	 * handler, and the task results below are therefore processed on that thread.
	 */
	private MessageHandler handler = new MessageHandler();
	/**
	 * Each task field is non-null from the moment its task is started until the handler message
	 * for its end clears it, or until cancelTasks drops it; the guards in the download, update and
	 * menu methods rely on this.
	 */
	private MaskFetchTask maskTask;
	private LbsFetchTask onedriveTask;
	private DataLoadTask lbsTask;
	private DisplayListTask displayTask;
	
	/**
	 * navigation drawer, only used in news
	 */
	private NavigationDrawerFragment drawerFragment;
	
	/**
	 * Starts at the mask destination and decides which options menu is inflated, whether the
	 * drawer is unlocked and whether the title shows a count.
	 */
	private int navigation_selected_id = R.id.navigation_mask;
	private ProgressBar progressBar;
	private NavController navController;

	/**
	 * Looks the drawer fragment up again on each call so it matches the current layout. With no
	 * fragment it returns before changing the lock. On news it sets the repository type to 7,
	 * restores the saved index (default 0) and sets up the drawer with it.
	 */
	private synchronized void updateNavigationDrawer() {
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		if (drawerFragment == null) return;

		if (navigation_selected_id == R.id.navigation_news) {
			setDrawerLocked(false);

			// Keep this order: the preference key is built from loadedType, and the selected index
			// is read with that key.
			NewsRepository.loadedType = 7;
			NewsConstants.keywordPrefKey = "pref_Taiwan_Pharmacy" + NewsRepository.loadedType;
			NewsRepository.setSelectedIndex(AppUtils.getPrefInt(this, NewsConstants.keywordPrefKey, 0));

			drawerFragment.setUp(this, R.id.navigation_drawer, drawerLayout, 7, NewsRepository.loadedType, NewsRepository.getSelectedIndex(), true);
		}
		else {
			// lock drawer
			setDrawerLocked(true);
		}
	}

	/**
	 * The layout must be set before any view lookup, and navigation before the drawer step that
	 * reads the current destination.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		progressBar = findViewById(R.id.progressBar1);

		setupNavigation();

		updateNavigationDrawer();

		// lastLocation is static, so a recreated activity does not restart location when a fix
		// already exists.
		if (PharmacyLocator.lastLocation == null) {
			PharmacyLocator.initLocation(this, this, null,-1);
		}

		updateTitle();

		AppUpdateChecker versionTask = new AppUpdateChecker(this);
		versionTask.execute();

		// First step of the load chain; it is skipped when PharmacyData already holds pharmacies.
		downloadMaskData();
	}

	@Override
	public void onBackPressed() {
		this.handleBackPressed();
	}

	/**
	 * On the news destination, back only toggles the drawer and never leaves the activity; if no
	 * drawer fragment was found, back does nothing there.
	 */
	private void handleBackPressed() {
		synchronized (this) {
			if (navigation_selected_id == R.id.navigation_news) {
				//back to drawer
				if (drawerFragment == null) return;
				if (!drawerFragment.isDrawerOpen()) {
					drawerFragment.openDrawer();
				}else{
					drawerFragment.closeDrawer();
				}
			}else{
				super.onBackPressed();
			}
		}
	}

	/**
	 * Acts only on news. It ignores negative positions and a repeat of the current index, and
	 * requires a network. It then stores the index, empties the cache and tells the listener to
	 * reload with arg -1.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		if (navigation_selected_id == R.id.navigation_news) {
			if (position < 0) {
				return;
			}
			if (NewsRepository.getSelectedIndex() == position) {
				return;
			}
			//check internet connection
			if (!AppUtils.isNetworkConnected(this)) {
				new AppUtils().showMessageDialog(this, getString(R.string.no_internet_connection));
				return;
			}

			NewsRepository.setSelectedIndex(position);

			NewsRepository.clearCache();

			listener.onEvent(7340801, -1);

		}
	}

	/**
	 * The neutral button has no listener, so it just dismisses the dialog. Confirming notifies the
	 * listener, flags the forced exit and finishes; the process is killed later in onStop.
	 */
	private void showExitDialog() {
		synchronized (this) {
			// show Exit Dialog
			if (this.isFinishing()) return;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.str_exit_message));
			builder.setNeutralButton(R.string.str_no, null);

			builder.setPositiveButton(
					R.string.menu_exit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (WelcomeActivity.this != null && !WelcomeActivity.this.isFinishing()) {
								listener.onEvent(7340548, -1);
								exit_force = true; //exit
								finish();
							}
						}
					}
			);
			builder.create().show();
		}
	}

	/**
	 * Emptying PharmacyData and the task fields is what lets downloadMaskData start again, because
	 * it skips whenever pharmacies are present or a fetch task is set.
	 */
	private void resetData() {
		synchronized (this) {
			// RELEASE OBJECT
			PharmacyData.clearAll();
			cancelTasks();
			System.gc();
		}
	}

	/**
	 * Appends the stored last-update text only when it is non-empty. On confirm, resetData must
	 * run before downloadMaskData: with, say, 40 pharmacies loaded, the download would otherwise
	 * return without doing anything.
	 */
	private void showUpdateDialog() {
		synchronized (this) {
			if (maskTask != null || onedriveTask != null || lbsTask != null || displayTask != null) {
				Log.e("Taiwan_Pharmacy", "bypass show_update_data_dialog().");
				return;
			}
			String message = getString(R.string.str_update_message);
			String last_update_time = AppUtils.getPrefString(this, "Taiwan_Pharmacystr_json_perference_date_mask", "");

			if (last_update_time != null && !last_update_time.isEmpty()) {
				message += getString(R.string.str_last_update_time) + " " + last_update_time;
			}
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.str_confirm_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// cancel and clean
					resetData();

					downloadMaskData();
				}
			});
			builder.setNeutralButton(R.string.str_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					System.gc();
					d.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Each field is set to null whether or not the task was already cancelled, so the busy guards
	 * open at once; cancel(true) also allows interrupting a running task.
	 */
	private synchronized void cancelTasks() {
		if (maskTask != null) {
			if (!maskTask.isCancelled()) {
				maskTask.cancel(true);
			}
			maskTask = null;
		}
		if (onedriveTask != null) {
			if (!onedriveTask.isCancelled()) {
				onedriveTask.cancel(true);
			}
			onedriveTask = null;
		}
		if (lbsTask != null) {
			if (!lbsTask.isCancelled()) {
				lbsTask.cancel(true);
			}
			lbsTask = null;
		}
		if (displayTask != null) {
			if (!displayTask.isCancelled()) {
				displayTask.cancel(true);
			}
			displayTask = null;
		}
	}

	/**
	 * Refuses while the mask or second fetch task is set, and skips when data exists or a location
	 * permission request is pending. Otherwise it starts the CSV fetch, whose end arrives as
	 * message 7340550.
	 */
	private void downloadMaskData() {
		synchronized (this) {
			if (maskTask != null || onedriveTask != null) {
				new AppUtils().showMessageDialog(this, "busy! read_a1 or a2 data from_internet...");
				return;
			}
			// task_read_a1_data
			if (PharmacyData.pharmacies != null && PharmacyData.pharmacies.size() > 0) {
				// no_need_download
			} else {
				if (PharmacyLocator.permissionRequested) { //avoid request location permission at same time
					AppUtils.showShortToast(this, "bypass when request permission.");
				}else {
					maskTask = new MaskFetchTask(this, handler, "https://data.nhi.gov.tw/resource/mask/maskdata.csv");
					maskTask.execute();
				}
			}
		}
	}

	/**
	 * Second step, called from the handler after a successful mask fetch. It uses the same busy
	 * and existing-data guards, and its end arrives as 7340551.
	 */
	private void downloadOneDriveData() {
		if (onedriveTask != null) {
			new AppUtils().showMessageDialog(this,"busy! task_read_a2_lbs_data_from_internet...");
			return;
		}
		if (PharmacyData.pharmacies != null && PharmacyData.pharmacies.size() > 0) {
			// no_need_download
			AppUtils.showShortToast(this, "bypass! already have data.");
		} else {
			onedriveTask = new LbsFetchTask(this, handler, "https://onedrive.live.com/download?cid=YOUR_CID&resid=YOUR_RESID&authkey=YOUR_AUTHKEY");
			onedriveTask.execute();
		}
	}

	/**
	 * Third step; its end arrives as 7340544, which starts the display task.
	 */
	private void readLbsData() {
		if (lbsTask != null) {
			new AppUtils().showMessageDialog(this,"busy! task_lbs_read_data...");
			return;
		}
		if (PharmacyData.pharmacies != null && PharmacyData.pharmacies.size() > 0) {
			// no_need_download
			AppUtils.showShortToast(this, "bypass! already have data.");
		} else {
			lbsTask = new DataLoadTask(this, handler);
			lbsTask.execute();
		}
	}

	/**
	 * Final step. It shows progress and sends the listener event with arg 2 before the task
	 * starts; message 7340549 later clears the fields and hides progress. If a display task
	 * already exists, it only logs and shows a toast.
	 */
	public synchronized void startDisplayTask() {
		if (displayTask == null) {

			showProgress();
			if (listener != null) {
				listener.onEvent(7340801, 2);
			}
			displayTask = new DisplayListTask(this, handler);
			displayTask.execute();
		}else{
			Log.d("Taiwan_Pharmacy", "bypass: task_create_display != null.");
			AppUtils.showShortToast(this, "bypass: task_create_display != null.");
		}
	}

	//implements LocationListener
	public void onLocationChanged(Location location) {
		synchronized (this) {
			if (location == null) {
				Log.e("Taiwan_Pharmacy", "location_new == null");
				return;
			}

			if (PharmacyLocator.lastLocation == null) {
				AppUtils.showMessage(this, getString(R.string.onLocationChanged) + "(" + PharmacyLocator.locationState + ")", findViewById(R.id.rel_all));
			} else if (PharmacyLocator.lastLocation.getLatitude() == location.getLatitude() && PharmacyLocator.lastLocation.getLongitude() == location.getLongitude()) {
				Log.d("Taiwan_Pharmacy", "bypass! Same Location.");
				return;
			}
			PharmacyLocator.lastLocation = location;
			if (PharmacyLocator.locationState >= 3) {
				PharmacyLocator.stopLocationUpdates(this, true);
			}
			PharmacyLocator.locationState += 1;
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	/**
	 * Only request code 2457 is handled. An empty permissions array leaves permissionRequested
	 * set, so downloads keep bypassing. The flag is cleared before the result is read, so the
	 * activity recreated on grant can download; onCreate then reruns location setup and the load
	 * chain.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2457:
				if (permissions.length >= 1) {
					PharmacyLocator.permissionRequested = false;

					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// permission was granted
						cancelTasks();
						listener.onEvent(7340548, -1);
						this.recreate();
					} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						// permission denied, Disable the functionality
						AppUtils.showMessage(this, "Error! Permission was denied! app need using gps.", findViewById(R.id.rel_all));
					}
				}else{
					Log.d("Taiwan_Pharmacy", "wait for Permissions Result.");
				}
				break;
		}
	}
	
	@Override
	protected void onResume() {
		// The count in the title may have changed while the activity was in the background.
		super.onResume();
		this.updateTitle();
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Updates still waiting for a first fix are stopped here, so none keeps this activity as
		// listener.
		PharmacyLocator.stopLocationUpdates(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Updates are stopped here only when a fix was obtained; without one they go on until
		// onDestroy.
		if (PharmacyLocator.lastLocation != null) {
			PharmacyLocator.stopLocationUpdates(this, true);
		}
		// The kill is posted with a 300 ms delay through the activity's handler.
		if (exit_force) {
			exit_force = false;
			//force kill process
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, 300);
			}
		}
	}

	/**
	 * hideProgress and showProgress do nothing when the layout has no progressBar1.
	 */
	public void hideProgress() {
		if (progressBar != null) {
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
		}
	}

	public void showProgress() {
		if (progressBar != null) {
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void enableButtons() {
		setButtonsEnabled(true);
	}

	public void disableButtons() {
		setButtonsEnabled(false);
	}

	// The host's buttons are the bottom navigation's items.
	private void setButtonsEnabled(boolean enabled) {
		// Each item of the menu is toggled on every call; nothing happens when the layout has no
		// nav_view.
		BottomNavigationView navView = findViewById(R.id.nav_view);
		if (navView == null) return;
		for (int i = 0; i < navView.getMenu().size(); i++) {
			navView.getMenu().getItem(i).setEnabled(enabled);
		}
	}

	/**
	 * On the mask destination a non-empty distance list adds a count prefix, for example 25
	 * entries give "(25)" followed by the app name.
	 */
	public void updateTitle() {
		final ActionBar bar = getSupportActionBar();

		if (bar != null) {
			String title = getString(R.string.app_name);
			if (navigation_selected_id == R.id.navigation_mask) {
				if (PharmacyData.pharmacyDistances != null && PharmacyData.pharmacyDistances.size() > 0) {
					title = "(" + PharmacyData.pharmacyDistances.size() + ")" + title;
				}
			}
			bar.setTitle(title);
		}
		// This runs even without an action bar, so onCreateOptionsMenu re-inflates the menu for
		// the current destination after each change.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The map menu goes with the mask destination and the home menu with every other
		// destination.
		if (navigation_selected_id == R.id.navigation_mask) {
			getMenuInflater().inflate(R.menu.mapmenu, menu);
		} else {
			getMenuInflater().inflate(R.menu.home, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.action_exit:
				showExitDialog();
				break;
			// This case returns true directly, while the other handled cases break and fall
			// through to super.
			case R.id.menu_update:
				if (maskTask == null && onedriveTask == null && lbsTask == null && displayTask == null) {
					showUpdateDialog();
				} else {
					new AppUtils().showMessageDialog(this, "busy!..." + this.getString(R.string.please_wait));
				}
				return true;
			case R.id.menu_moreapp:
				if (!AppUtils.isNetworkConnected(this)) {
					AppUtils.showShortToast(this, getString(R.string.no_internet_connection));
					return true;
				}
				new AppUtils().showMoreApps(this);
				System.gc();
				break;
			case R.id.menu_about:
				new AppUtils().showAboutDialog(this);
				break;
			
			default:
				return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Without nav_view it returns early and navController stays null.
	 */
	private void setupNavigation() {
		BottomNavigationView navView = findViewById(R.id.nav_view);

		if (navView == null) {
			return;
		}

		// Passing each menu ID as a set of Ids because each
		// menu should be considered as top level destinations.
		AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
				R.id.navigation_mask,
				R.id.navigation_dianostic1,
				R.id.navigation_dianostic2,
				R.id.navigation_news
				).build();

		navController = Navigation.findNavController(this, R.id.nav_host_fragment);
		NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
		NavigationUI.setupWithNavController(navView, navController);

		NavController.OnDestinationChangedListener navigationChangeListener = new NavController.OnDestinationChangedListener() {
			@Override
			public void onDestinationChanged(@NonNull NavController controller,
					@NonNull NavDestination destination,
					@Nullable Bundle arguments) {
				//check same nav item, no refresh.
				if (navigation_selected_id == destination.getId()) {
					Log.d("Taiwan_Pharmacy", "bypass! same nav_selected_id=" + destination.getId());
					return;
				}
				navigation_selected_id = destination.getId();

				updateNavigationDrawer();
				updateTitle();

				hideProgress();
			}
		};

		navController.addOnDestinationChangedListener(navigationChangeListener);
	}
	
	/**
	 * LOCKED_CLOSED keeps the drawer shut and blocks the swipe gesture; UNLOCKED restores both.
	 */
	public void setDrawerLocked(boolean is_lock) {
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout == null) return;

		// lock drawer
		int lock_type = is_lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
		drawerLayout.setDrawerLockMode(lock_type);
	}
	
	//handle thread message.
	private class MessageHandler extends Handler { // handles messages from background tasks
		@Override
		public void handleMessage(android.os.Message msg) {
			// Results that arrive after finishing are dropped, so no dialog opens on a dying
			// activity.
			if (WelcomeActivity.this == null || WelcomeActivity.this.isFinishing()) {
				Log.e("Taiwan_Pharmacy", "bypass because this activity was finished.");
				return;
			}
			switch (msg.what) {

				case 152043537: // report error
					// msg.obj is cast to String; an error message with a null obj is ignored.
					if (msg.obj != null) {
						new AppUtils().showOptionsDialog(WelcomeActivity.this, true, false, (String) msg.obj);
					}
					break;

				case 9437237: // show progress
					showProgress();
					break;

				case 9437238: // progress finished
					hideProgress();
					break;

				case 7340550: // mask data downloaded
					// The field is cleared before the next step starts so the busy guards see the
					// fetch as done. Only arg1 == 1 continues the chain; any other value shows an
					// error and leaves the chain stopped.
					maskTask = null;
					if (msg.arg1 == 1) {
						downloadOneDriveData();
					}else{
						new AppUtils().showMessageDialog(WelcomeActivity.this, "error at download data.");
					}
					break;

				case 7340551: // lbs data downloaded
					// Same pattern as the mask case: only arg1 == 1 moves on to reading the data.
					onedriveTask = null;
					if (msg.arg1 == 1) {
						readLbsData();
					}else{
						new AppUtils().showMessageDialog(WelcomeActivity.this, "error at download data.");
					}
					break;

				case 7340544: // lbs data loaded
					// The field is cleared first, then the display task starts.
					WelcomeActivity.this.lbsTask = null;
					startDisplayTask();
					break;

				// Forwarded to the listener with arg -1.
				case 7340801: // list all
					WelcomeActivity.this.listener.onEvent(7340801, -1);
					break;
					
				case 7340549: // list completed
					// lbsTask was already cleared at 7340544; this clears the rest of the chain,
					// refreshes the listener and hides progress.
					WelcomeActivity.this.maskTask = null;
					WelcomeActivity.this.onedriveTask = null;
					WelcomeActivity.this.displayTask = null;
					
					if(WelcomeActivity.this.listener != null) {
						WelcomeActivity.this.listener.onEvent(7340801, -1);
					}
					
					WelcomeActivity.this.hideProgress();
					super.handleMessage(msg);
					break;
					
				default:
					super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Holds a single listener that setDataLoadListener replaces; this class sends it event codes
	 * with arg -1 or 2.
	 */
	public DataLoadListener listener;
	
	public interface DataLoadListener {
		/**
		 * Receives one of the event codes used in this class together with an integer argument.
		 */
		void onEvent(int what, int arg1);
	}
	
	public void setDataLoadListener(DataLoadListener listener) {
		this.listener = listener;
	}
	
}
