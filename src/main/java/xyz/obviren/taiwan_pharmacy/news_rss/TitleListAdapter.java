/*
 * Shows a plain list of strings, one per row, in the tv_title view of the listitem_planet_row
 * layout. The news fragment uses it for the fixed fallback list when no news can be shown.
 */
package xyz.obviren.taiwan_pharmacy.news_rss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import xyz.obviren.taiwan_pharmacy.R;

//顯示標題列表
public class TitleListAdapter extends RecyclerView.Adapter<TitleListAdapter.TitleHolder> {

    ArrayList<String> titles;

    public TitleListAdapter(ArrayList<String> titles,Context context) {
        this.titles = titles;
    }

    @Override
    public void onBindViewHolder(TitleHolder titleHolder, int position) {
        // The holder already has its title view, so binding only sets the text for this position.
        titleHolder.titleView.setText(titles.get(position).toString());
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_planet_row, viewGroup, false);
        return new TitleHolder(v);
    }

    /**
     * Finds the title view once, when the row is created.
     */
    public static class TitleHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;

        public TitleHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
        }
    }
}
