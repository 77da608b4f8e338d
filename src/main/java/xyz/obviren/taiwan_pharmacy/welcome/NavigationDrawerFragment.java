/*
 * A fragment whose view is a single ListView of news keywords. onCreateView must run before setUp,
 * which binds the host activity as the callback along with the DrawerLayout and the drawer's
 * container view, and only then fills the list from NewsRepository. A tap marks the row in the
 * adapter, closes the drawer and then passes the position to the host. The drawer methods do
 * nothing until setUp has supplied the layout and the container.
 */
package xyz.obviren.taiwan_pharmacy.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.news_rss.NavMenuAdapter;
import xyz.obviren.taiwan_pharmacy.news_rss.NewsRepository;

/**
 * The news drawer: a list of NewsRepository's keywords. A tap marks the row, closes the drawer and
 * hands the position to the host.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks callbacks;
	private DrawerLayout drawerLayout;
	private View fragmentContainerView;
	private ListView listView;
	private NavMenuAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root is the ListView itself, so the cast and the return need no lookup.
		listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					adapter.setSelectedPosition(position);
				}
				closeDrawer();
				if (callbacks != null) {
					callbacks.onNavigationDrawerItemSelected(position);
				}
			}
		});
		return listView;
	}

	public void setUp(Activity activity, int fragmentId, DrawerLayout drawerLayout, int newsType, int loadedType, int selectedIndex, boolean markSelected) {
		// The host must implement NavigationDrawerCallbacks or this cast throws.
		callbacks = (NavigationDrawerCallbacks) activity;
		this.drawerLayout = drawerLayout;
		fragmentContainerView = activity.findViewById(fragmentId);

		String[] keywords = NewsRepository.loadKeywords(activity, newsType);
		// Without keywords, or before the view exists, the list gets no adapter and stays empty.
		if (keywords == null || listView == null) {
			return;
		}
		adapter = new NavMenuAdapter(activity, new ArrayList<String>(Arrays.asList(keywords)), selectedIndex);
		if (markSelected) {
			// The row is marked as selected only when markSelected is set.
			adapter.setSelectedPosition(selectedIndex);
		}
		listView.setAdapter(adapter);
	}

	public boolean isDrawerOpen() {
		return drawerLayout != null && fragmentContainerView != null && drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	public void openDrawer() {
		if (drawerLayout != null && fragmentContainerView != null) {
			drawerLayout.openDrawer(fragmentContainerView);
		}
	}

	public void closeDrawer() {
		if (drawerLayout != null && fragmentContainerView != null) {
			drawerLayout.closeDrawer(fragmentContainerView);
		}
	}
}
