/*
 * Builds a fixed menu of five preset durations followed by a single "select interval" entry, and
 * exposes an adapter that renders it with two row types. Preset rows are type 0 and show a label
 * and an hh:mm duration. The final entry is type 1 and shows its title. These type numbers match
 * the dispatch in PopupSelectList: a type 0 click delivers a PredefinedItem, and a type 1 click
 * means a custom interval was requested. The constructor must assign context before it builds the
 * items and the adapter, because both read it.
 */
package app.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratera.silentmodetimer.R;

import java.util.ArrayList;

public class PopupSelectListBuilder {
    private ArrayList<Object> items;

    /**
     * Caches the child views of an inflated preset row in the row's tag, so a recycled row skips
     * findViewById.
     */
    private static class TimerItemHolder {
        public TextView label;
        public TextView measureText;
        public TextView valueText;
    }

    private static class TimerSelectHolder {
        public TextView label;
    }

    public class PredefinedItem {
        private int minutes;
        private String label;

        private PredefinedItem(int minutes, String label) {
            this.minutes = minutes;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Splits the minutes into hours and remainder, each padded to two digits: 90 gives "01:30"
         * and 5 gives "00:05".
         */
        public String formatDuration() {
            return String.format("%02d", minutes / 60) + ":" +
                    String.format("%02d", minutes % 60);
        }

        /**
         * Converts minutes to seconds, so 15 gives 900.
         */
        public int toSeconds() {
            return minutes * 60;
        }
    }

    private class TimerSelectItem {
        private String title;

        private TimerSelectItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public class TimerPopupAdapter extends BaseAdapter {
        /**
         * This initializer runs when the adapter is constructed and reads the outer context. The
         * adapter therefore has to be created after context is set.
         */
        private LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );

        private TimerPopupAdapter() {}

        @Override
        public int getItemViewType(int position) {
            // Every entry that is not a PredefinedItem counts as type 1, which keeps the result
            // within the two types reported below.
            if (items.get(position) instanceof PredefinedItem) return 0;
            else return 1;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list recycle preset rows and select rows separately, so a
            // recycled view always has the holder type that its getView branch casts to.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);

            if (item instanceof PredefinedItem) {
                return getTimerItemView(convertView, parent, item);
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

        public View getTimerItemView(View convertView, ViewGroup parent, Object item) {
            PredefinedItem predefinedItem = (PredefinedItem) item;
            View resultView = convertView;
            TimerItemHolder holder = null;

            // A row is inflated only when there is no view to recycle. Its holder is then stored
            // in the tag so a later recycle can find the children.
            if (resultView == null) {
                resultView = inflater.inflate(
                        R.layout.timer_popup_timer_item,
                        parent,
                        false
                );
                holder = new TimerItemHolder();
                holder.label = resultView.findViewById(R.id.timer_popup_text);
                holder.measureText = resultView.findViewById(
                        R.id.timer_value_right_4_measure
                );
                holder.valueText = resultView.findViewById(R.id.timer_popup_value);
                resultView.setTag(holder);
            }

            // For a recycled view the holder is read back from the tag. The cast holds only
            // because a view is recycled into rows of its own type.
            if (holder == null) {
                holder = (TimerItemHolder) resultView.getTag();
            }

            holder.label.setText(predefinedItem.getLabel());
            // The same formatted duration is written to both measureText and valueText.
            holder.measureText.setText(predefinedItem.formatDuration());
            holder.valueText.setText(predefinedItem.formatDuration());
            return resultView;
        }

        public View getSelectItemView(View convertView, ViewGroup parent, Object item) {
            TimerSelectItem selectItem = (TimerSelectItem) item;
            View resultView = convertView;
            TimerSelectHolder holder = null;

            if (resultView == null) {
                resultView = inflater.inflate(
                        R.layout.timer_popup_select_item,
                        parent,
                        false
                );
                holder = new TimerSelectHolder();
                holder.label = resultView.findViewById(R.id.timer_select_text);
                resultView.setTag(holder);
            }

            if (holder == null) {
                holder = (TimerSelectHolder) resultView.getTag();
            }

            holder.label.setText(selectItem.getTitle());
            return resultView;
        }
    }

    private TimerPopupAdapter adapter;
    private Context context;

    /**
     * Context is assigned first because createItems loads strings through it and the adapter's
     * inflater reads it.
     */
    public PopupSelectListBuilder(Context context) {
        this.context = context;
        this.items = createItems();
        this.adapter = new TimerPopupAdapter();
    }

    private ArrayList<Object> createItems() {
        ArrayList<Object> result = new ArrayList<>();
        // The running index places the entries at 0 through 5 in call order, the same result as
        // appending them. The five presets come first and the select entry last.
        int elements = 0;

        result.add(
                elements++,
                new PredefinedItem(
                        5,
                        context.getResources().getString(R.string.timer_popup__5_minutes)
                )
        );

        result.add(
                elements++,
                new PredefinedItem(
                        10,
                        context.getResources().getString(R.string.timer_popup__10_minutes)
                )
        );

        result.add(
                elements++,
                new PredefinedItem(
                        15,
                        context.getResources().getString(R.string.timer_popup__15_minutes)
                )
        );

        result.add(
                elements++,
                new PredefinedItem(
                        30,
                        context.getResources().getString(R.string.timer_popup__half_an_hour)
                )
        );

        result.add(
                elements++,
                new PredefinedItem(
                        60,
                        context.getResources().getString(R.string.timer_popup__1_hour)
                )
        );

        // The select entry sits at index 5 and is the only entry of type 1.
        result.add(
                elements++,
                new TimerSelectItem(
                        context.getString(R.string.timer_popup__select_interval)
                )
        );

        return result;
    }

    /**
     * A single adapter is created per builder and shared by every caller of this method.
     */
    public TimerPopupAdapter getAdapter() {
        return adapter;
    }


}
