/*
 * Shows a list of news headlines for one news type, fetched in the background per keyword piece
 * and kept in the shared NewsRepository cache. The host intent picks the type, and a saved
 * preference picks which keyword set is active. loadNews splits that set on ';' and starts a
 * GoogleNewsRssTask, given mHandler and its index, for each of at most two pieces. MainHandler
 * counts the tasks that report done. Once every piece, or two pieces, are done, refreshList turns
 * the cache into NewsItem rows for a new NewsItemAdapter. onStop cancels running tasks and drops
 * queued messages, and onResume or the host's data-load event start loading again.
 */
package xyz.obviren.taiwan_pharmacy.news_rss;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.NewsConstants;
import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.e.d.GoogleNewsRssTask;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

/**
 * The host must be a WelcomeActivity: the lifecycle methods and the handler cast getActivity() to
 * it for listener and progress calls.
 */
public class Main_NewsList_Fragment extends Fragment implements WelcomeActivity.DataLoadListener{

    private RecyclerView mRecyclerView;
    /**
     * mNewsCount is the number of ';'-separated pieces in the active keyword, and mLoadedCount is
     * how many fetches have reported done; onResume compares the two to tell whether a load was
     * cut short.
     */
    private int mNewsCount = 0;
    private int mLoadedCount = 0;
    /**
     * Static, so every instance of this fragment shares the last keyword string; loadNews
     * overwrites it on each load.
     */
    private static String lastNewsString =""; //記錄目前的新聞關鍵字字串
    /**
     * Created on the thread that builds the fragment, normally the main thread, so handleMessage
     * runs there and may touch views.
     */
    private MainHandler mHandler = new MainHandler();
    /**
     * One slot per keyword piece; a slot becomes null when its task reports done, and the whole
     * array is null before the first load and after onStop cancels one.
     */
    private GoogleNewsRssTask[] mFetchTasks = null;
    private RecyclerView.Adapter mAdapter;
    private int newsType = 7; //新聞類型
    /**
     * The same list object is handed to each NewsItemAdapter, so buildItems clearing and refilling
     * it changes what the bound adapter shows.
     */
    private List<Object> mItems = new ArrayList<Object>();

    @Override
    public void onEvent(final int what, int arg1) {
        // This is the same value as the handler's completion case. Any other event is ignored.
        if (what == 7340801) {
            loadOrRefresh();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((WelcomeActivity)getActivity()).setDataLoadListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either the intent or its extras may be missing, and then newsType keeps its default.
        if(getActivity().getIntent()!=null && getActivity().getIntent().getExtras()!=null ) {
            newsType = getActivity().getIntent().getExtras().getInt("str_item_type", 7);
        }
        // The key is a shared static that includes the type, so each type saves its own selected
        // index, e.g. type 7 uses "pref_Taiwan_Pharmacy7"; with nothing saved the index starts at
        // 0.
        NewsConstants.keywordPrefKey = "pref_Taiwan_Pharmacy" + newsType;
        NewsRepository.setSelectedIndex(AppUtils.getPrefInt(getActivity(), NewsConstants.keywordPrefKey, 0));
        updateTitle();
    }

    //列表view產生
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_main_news, container, false);

        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(llm);

        // mRecyclerView must be set up first, because refreshList binds the adapter to it.
        loadOrRefresh();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches that onStop cancelled before they all finished, and that no new view has
        // started again, start again here.
        if (mFetchTasks == null && mLoadedCount < mNewsCount) {
            loadNews(true);
        }
        updateTitle();
    }

    //離開這個頁面
    @Override
    public void onStop() {
        super.onStop();

        // Drops messages already queued, so none are handled after the fragment stops.
        if(mHandler!=null) mHandler.removeCallbacksAndMessages(null);

        // Read back in onCreate, so the chosen keyword set survives leaving the screen.
        AppUtils.savePrefInt(getActivity(), NewsConstants.keywordPrefKey, NewsRepository.getSelectedIndex());

        // Cancelling the tasks and nulling mFetchTasks lets onResume see an unfinished load
        // (mFetchTasks null while mLoadedCount < mNewsCount) and start it again.
        if(mFetchTasks!=null){
            for(int i=0; i < mFetchTasks.length; i++) {
                if (mFetchTasks[i] != null && !mFetchTasks[i].isCancelled()) {
                    mFetchTasks[i].cancel(true);
                    mFetchTasks[i] = null;
                }
            }
            mFetchTasks = null;
        }

    }

    //--------------主要：取得新聞關鍵字並啟動下載工作-----------------------
    private synchronized void loadNews(boolean force) {

        // Without a network it shows a dialog and returns before touching the list or the cache,
        // so earlier results stay shown.
        if (!AppUtils.isNetworkConnected(getActivity())){
            new AppUtils().showMessageDialog(getActivity(), getString(R.string.no_internet_connection));
            return;
        }

        //如果force為true，重設列表並清除快取
        if (force) {
            // Detaching the adapter first leaves the list empty while the cache is dropped and the
            // new fetches run.
            resetAdapter(); //重設
            NewsRepository.clearCache();
        }

        //取得並切割新聞字串。，
        lastNewsString = NewsRepository.getCurrentKeyword(getActivity(), newsType);
        // With no keyword for this type nothing is fetched, and both counts keep their earlier
        // values.
        if(lastNewsString ==null || lastNewsString.isEmpty()){
            return;
        }
        //計算有幾個分段
        mNewsCount = lastNewsString.split(";").length;
        mLoadedCount = 0;
        //分段存入字串陣列
        String[] keys = lastNewsString.split(";");

        if(keys ==null || keys.length<=0){
            return;
        }

        // The array has a slot for every piece, but the loop starts tasks only for the first two;
        // the handler's refresh threshold of two matches that cap.
        mFetchTasks = new GoogleNewsRssTask[keys.length];
        //開始呼叫googlenewsRssTask來讀取新聞，再放入每個mFecthTASKS陣列中
        for (int i = 0; i < keys.length && i<2; i++) {
            ((WelcomeActivity) getActivity()).showProgress();
            // The index lets the task's done message clear the right slot.
            mFetchTasks[i] = new GoogleNewsRssTask(mHandler, keys[i],i);//繼續接googleNewsRssTask來取新聞。
            mFetchTasks[i].execute();
        }
    }

    //更新主title
    private void updateTitle(){
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // Without an action bar nothing changes.
        if(ab==null){return;}
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        String title = "";
        // Before any list has been built, the title is left as it was.
        if(mAdapter ==null) {
            return;
        }
        // Example: selected index 0 and keyword "a+b;c" give "(1)a b c"; the index is added as a
        // number before ")" is appended. If another type's keywords are loaded, the title is set
        // empty.
        if(NewsRepository.loadedType == newsType) {
            title = NewsRepository.getCurrentKeyword(getActivity(), newsType).replaceAll("\\+", " ");
            title = NewsRepository.getSelectedIndex() + 1 + ")" + title.replaceAll("\\;", " ");
            title = "(" + title;
            title = title.trim();
        }
        ab.setTitle(title);
    }

    private void buildItems() {
        if(mItems!=null) mItems.clear();
        if (NewsRepository.getCache() == null||NewsRepository.getCache().size() == 0) {
            return;
        }
        int index=0;
        // Keys are walked largest first, so the row numbered (1) is the cache entry with the
        // highest key.
        for (Long key : NewsRepository.getCache().descendingKeySet()) {
            index++;
            HashMap<String, String> news = NewsRepository.getCache().get(key);
            String title = news.get("Title");
            title = "(" + index + ")" + title;
            String date = news.get("news_date");
            // The cache key is kept on the item so that a tap can look up the full entry later.
            NewsItem item = new NewsItem(title ,null,date ,null ,null,key);
            mItems.add(item);
        }
    }

    private void resetAdapter(){
        if(mRecyclerView !=null) {
            mRecyclerView.setAdapter(null);
        }
        if(mAdapter !=null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    //更新新聞列表
    // Refresh list with current cache
    private synchronized void refreshList() { //force ui update of the mCache
        // With no cache or no keyword, it shows the fixed titles from the testEntries array and a
        // dialog instead of news.
        if(NewsRepository.getCache() ==null || NewsRepository.getCurrentKeyword(getActivity(), newsType)==null  || NewsRepository.getCurrentKeyword(getActivity(), newsType).isEmpty()){
            String[] listItems =getResources().getStringArray(R.array.testEntries);
            ArrayList<String> titleList = new ArrayList<String>(Arrays.asList(listItems));
            mAdapter = new TitleListAdapter(titleList,getActivity());
            mRecyclerView.setAdapter(mAdapter);
            new AppUtils().showMessageDialog(getActivity() ,getString(R.string.str_any_news_result));
            return;

        }

        // The old adapter is notified and dropped, and a new adapter is built on every refresh.
        if (mAdapter !=null ) {
            mAdapter.notifyDataSetChanged();
            mAdapter =null;
        }

        buildItems();
        mItems = getItems();
        // Items are still rebuilt when there is no view yet; only the binding is skipped.
        if (mRecyclerView == null) {
            Log.e("Taiwan_Pharmacy", "bypass! mRecyclerView == null.");
            return;
        }

        mAdapter  = new NewsItemAdapter(getActivity(), mItems);
        mRecyclerView.setAdapter(mAdapter);

        updateTitle();
    }

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped, since
            // every branch uses the activity.
            if (getActivity() ==null || getActivity().isFinishing()) {
                Log.e("Taiwan_Pharmacy", "bypass because getActivity() activity was finished.");
                return;
            }
            switch (msg.what) {

                case 9437237:
                    ((WelcomeActivity)getActivity()).showProgress();
                    break;

                case 7340801:
                    if(msg.arg1 >= 0){

                        // arg1 is the task index. Clearing the slot before counting means a
                        // repeated message for the same task counts once, and a message that
                        // arrives after onStop nulled the array is not counted.
                        if (mFetchTasks != null && mFetchTasks[msg.arg1] != null) {
                            mFetchTasks[msg.arg1] = null;
                            mLoadedCount ++;
                        }

                        //全部下載完成或已完成兩筆時更新列表
                        if(mLoadedCount >= mNewsCount || mLoadedCount>= 2) {
                            // Example: with pieces "a;b", the first done message leaves the count
                            // at 1, and the second reaches 2 and refreshes; with a single piece,
                            // the first message refreshes.
                            refreshList();
                            ((WelcomeActivity)getActivity()).hideProgress();
                        }
                    }
                    break;

                case 152043537:
                    // obj is read as the error text; a null obj shows nothing.
                    if (msg.obj != null) {
                        String errMsg = (String) msg.obj;
                        new AppUtils().showMessageDialog(getActivity(), errMsg);
                    }
                    break;

                case 9437238:
                    ((WelcomeActivity)getActivity()).hideProgress();
                    return;

                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }

    public List<Object> getItems() {
        return mItems;
    }

    private void loadOrRefresh(){
        // if first time or keyword list is changed
        if (NewsRepository.getCache() == null || NewsRepository.loadedType != newsType) {
            // A full load runs when nothing is cached yet or the shared cache belongs to another
            // news type; otherwise the existing cache is only redrawn, with no network use.
            loadNews(true);
        } else {
            refreshList();
        }
    }


}
