/*
 * Binds NewsItem rows into card views and opens a story when its card is tapped. Each bind fills
 * the image, title, date, category and description from the item. It also attaches a click
 * listener that keeps the item's cache key. A tap looks that key up in the shared NewsRepository
 * cache, decodes the stored URL and passes it, with the title, to AppUtils.confirmOpenBrowser.
 */
package xyz.obviren.taiwan_pharmacy.news_rss;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.R;

//主列表呈現：
class NewsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

     /**
      * Holds the card's child views, so a recycled row does not look them up again.
      */
     public class NewsViewHolder extends RecyclerView.ViewHolder {

         private ImageView image;
         private TextView titleView;
         private TextView dateView;
         private TextView categoryView;
         private TextView descriptionView;
         private CardView card;


         NewsViewHolder(View view) {
             super(view);
             image = view.findViewById(R.id.menu_item_image);
             titleView = view.findViewById(R.id.menu_item_name);
             dateView = view.findViewById(R.id.menu_item_price);
             categoryView = view.findViewById(R.id.menu_item_category);
             descriptionView = view.findViewById(R.id.menu_item_description);

             card = view.findViewById(R.id.menu_item_card_view);
         }


     }
    private final Activity activity;
    private final List<Object> items;
    /**
     * Static, so only the first adapter reads this array from resources, and later adapters reuse
     * it.
     */
    private static String[] colorNames = null;

    public NewsItemAdapter(Activity activity, List<Object> items){
        this.activity = activity;
        // The list is kept by reference, so changes the fragment makes to it appear here after a
        // notify.
        this.items = items;
        if(colorNames ==null) {
            colorNames = activity.getResources().getStringArray(R.array.colors_listitem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_menu_item_container, viewGroup, false);
        return new NewsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItemViewType(position);
        final NewsItem item = (NewsItem) items.get(position);

        String imageName = item.getImageName();
        int resID=R.mipmap.ic_launcher;
        // Image names are resolved as drawable resources of this package; an item without a name
        // shows the launcher icon.
        if(imageName!=null && !imageName.isEmpty()) {
            resID = activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
        }

        ((NewsViewHolder) holder).image.setImageResource(resID);
        ((NewsViewHolder) holder).titleView.setText(item.getName());
        ((NewsViewHolder) holder).dateView.setText(item.getDate());
        ((NewsViewHolder) holder).categoryView.setText(item.getCategory());
        ((NewsViewHolder) holder).descriptionView.setText(item.getDescription());
        ((NewsViewHolder) holder).card.setOnClickListener(new View.OnClickListener() {

        //點選新聞後開啟網址
            @Override
            public void onClick(View itemView) {
                // The cache can be cleared between binding and tapping, and then the tap does
                // nothing; null or non-positive keys are ignored too.
                if(NewsRepository.getCache()==null){return;}
                Long key = item.getKey();
                if(key!=null && key>0L) {
                    openNewsUrl(key);
                }
            }
        });
    }

    private void openNewsUrl(long key) {
        //取得選定新聞的快取資料
        HashMap<String, String> news = NewsRepository.getCache().get(key);
        // An entry missing from the current cache, for example after a reload replaced the cache,
        // is ignored.
        if(news==null){ return;}
        String url = news.get("news_url");
        if(url ==null|| url.isEmpty()){
            AppUtils.showShortToast(activity,"error! no url.");
            return;
        }
        try {
            // Percent-escapes are decoded as UTF-8, e.g. "a%20b" becomes "a b"; a malformed escape
            // throws IllegalArgumentException, which is reported with a toast.
            url = URLDecoder.decode(url, "UTF-8");
            url = (new AppUtils().toHttps(url));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            AppUtils.showShortToast(activity, "error at url.");
            return;
        }
        // The converted URL is checked again for null or blank before it is offered for opening.
        if (url == null || url.trim().isEmpty()) {
            AppUtils.showShortToast(activity, "error at url.");
            return;
        }

        String title = news.get("Title");
        new AppUtils().confirmOpenBrowser(activity, url,title, true, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, 0.
        items.get(position);
        return 0;
    }
}
