/*
 * Shows a modal list popup anchored to a view, with its width set to the widest row the adapter
 * produces. Subclasses receive the outcome through three callbacks. A click on a row of view type
 * 0 passes that row's item to onItemChosen. A click on a row of type 1 calls onSelectChosen. A
 * click on a row of any other type only closes the popup. Every close of the popup calls
 * onDismissed, and this includes the close that each click triggers.
 */
package app.ui.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

public abstract class PopupSelectList {
    private View anchor;
    private Context context;
    private ListAdapter adapter;
    private ListPopupWindow popup;
    private ViewGroup frame;

    public PopupSelectList(View anchor, ListAdapter adapter) {
        this.anchor = anchor;
        this.context = anchor.getContext();
        this.adapter = adapter;
        // The width is measured once, here in the constructor, so rows added to the adapter later
        // do not resize the popup.
        setUp();
    }

    private void setUp() {
        popup = new ListPopupWindow(context);
        popup.setAdapter(adapter);
        popup.setAnchorView(anchor);
        popup.setContentWidth(measureContentWidth(adapter));
        popup.setModal(true);
        popup.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            AdapterView<?> adapterView,
                            View view,
                            int position,
                            long id
                    ) {
                        // The popup is closed before the callback runs, so a callback that opens
                        // another popup does not stack it on top of this one.
                        popup.dismiss();
                        int itemViewType = adapter.getItemViewType(position);
                        if (itemViewType == 0) {
                            onItemChosen(adapter.getItem(position));
                        } else if (itemViewType == 1) {
                            onSelectChosen();
                        }
                    }
                }
        );

        popup.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        onDismissed();
                    }
                }
        );
    }

    /**
     * Each row is built into a scratch parent and measured with unconstrained specs, and the
     * largest measured width is kept. An empty adapter yields 0.
     */
    private int measureContentWidth(ListAdapter adapter) {
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED
        );
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED
        );
        final int count = adapter.getCount();

        for (int i=0; i<count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // The recycled view is dropped whenever the row type changes, so getView never
            // receives a view of another type. For types 0, 0, 1, the third row gets null.
            if (positionType != itemType) {
                itemView = null;
                itemType = positionType;
            }

            // The frame is created once and kept in a field. It serves only as the parent passed
            // to getView during measuring.
            if (frame == null) {
                frame = new FrameLayout(context);
            }

            itemView = adapter.getView(i, itemView, frame);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }

    protected abstract void onItemChosen(Object item);
    protected abstract void onSelectChosen();
    protected abstract void onDismissed();

    public void show() {
        popup.show();
    }
}
