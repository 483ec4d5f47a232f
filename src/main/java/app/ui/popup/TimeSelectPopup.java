/*
 * Builds a menu of five clock times followed by a "select interval" entry, and supplies an adapter
 * that renders it with two row types. TimeFormatter produces the times: it gives the first, and
 * each later one comes from the one before. Each time is stored as minutes and turned into text
 * only when its row is drawn. Time rows are view type 0 and the select entry is type 1. The
 * constructor sets context before it builds the items and the adapter, because the inflater is
 * initialized from it.
 */
package app.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratera.silentmodetimer.R;

import time.TimeFormatter;

import java.util.ArrayList;

public class TimeSelectPopup {
    private ArrayList<Object> items;

    /**
     * Holds the text of the final entry, the only entry that gets view type 1.
     */
    private class ClockSelectItem {
        private String title;

        private ClockSelectItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Stores a time as minutes, and TimeFormatter.format turns it into text when the row is shown.
     */
    public class TimeItem {
        private int minutes;

        private TimeItem(int minutes) {
            this.minutes = minutes;
        }

        public int getMinutes() {
            return minutes;
        }
    }

    public class ClockPopupAdapter extends BaseAdapter {
        /**
         * Initialized when the adapter is constructed, so the outer context must already be
         * assigned.
         */
        private LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );

        private ClockPopupAdapter() {}

        @Override
        public int getItemViewType(int position) {
            // Anything other than a TimeItem is type 1, which matches the two types declared by
            // getViewTypeCount.
            if (items.get(position) instanceof TimeItem) return 0;
            else return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);

            if (item instanceof TimeItem) {
                return getClockItemView(convertView, parent, item);
            } else {
                return getSelectItemView(convertView, parent, item);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as its id.
            return i;
        }

        public View getClockItemView(View convertView, ViewGroup parent, Object itemObject) {
            TimeItem item = (TimeItem) itemObject;
            View resultView = convertView;
            ClockItemHolder holder = null;

            // A row is inflated only when there is nothing to recycle, and its holder is kept in
            // the row's tag.
            if (resultView == null) {
                resultView = inflater.inflate(
                        R.layout.timer_popup_clock_item,
                        parent,
                        false
                );
                holder = new ClockItemHolder();
                holder.label = resultView.findViewById(R.id.timer_popup_text);
                resultView.setTag(holder);
            }

            // A recycled view reuses the holder from its tag. This depends on the view types
            // keeping time rows and select rows apart.
            if (holder == null) {
                holder = (ClockItemHolder) resultView.getTag();
            }

            // The text is computed from the minutes on every bind, so each recycled row shows the
            // time of its current position.
            holder.label.setText(TimeFormatter.format(context, item.getMinutes()));
            return resultView;
        }

        public View getSelectItemView(View convertView, ViewGroup parent, Object itemObject) {
            ClockSelectItem item = (ClockSelectItem) itemObject;
            View resultView = convertView;
            ClockSelectHolder holder = null;

            if (resultView == null) {
                resultView = inflater.inflate(
                        R.layout.timer_popup_select_item,
                        parent,
                        false
                );
                holder = new ClockSelectHolder();
                holder.label = resultView.findViewById(R.id.timer_select_text);
                resultView.setTag(holder);
            }

            if (holder == null) {
                holder = (ClockSelectHolder) resultView.getTag();
            }

            holder.label.setText(item.getTitle());
            return resultView;
        }
    }

    private static class ClockItemHolder {
        public TextView label;
    }

    private static class ClockSelectHolder {
        public TextView label;
    }

    private ClockPopupAdapter adapter;
    private Context context;

    public TimeSelectPopup(Context context) {
        // Context is assigned first because createItems and the adapter's inflater both read it.
        this.context = context;
        this.items = createItems();
        this.adapter = new ClockPopupAdapter();
    }

    // Five successive times, followed by the entry for choosing an interval.
    private ArrayList<Object> createItems() {
        ArrayList<Object> times = new ArrayList<>();

        // The first time goes to index 0, and each later time is computed from the previous one,
        // which fills indexes 1 through 4.
        int time = TimeFormatter.initialTime();
        times.add(0, new TimeItem(time));

        for (int i=1; i<5; i++) {
            time = TimeFormatter.nextTime(time);
            times.add(i, new TimeItem(time));
        }

        // The select entry goes in at index 5, right after the four times added by the loop.
        times.add(
                5,
                new ClockSelectItem(this.context.getString(R.string.clock_popup__select_interval))
        );

        return times;
    }

    /**
     * A single adapter is created per instance and shared by every caller.
     */
    public ClockPopupAdapter getAdapter() {
        return adapter;
    }
}
