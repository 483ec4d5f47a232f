/*
 * Supplies grid cells for a theme picker. Each theme in a fixed list has colours read from its
 * style resource and is drawn as a preview panel, an accent button, a selection frame and a cart
 * icon. Item ids are theme ids, not positions, and the selected theme is matched against those
 * ids. Pro themes show the cart icon unless the adapter was created with proUnlocked.
 */
package com.bratera.silentmodetimer.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bratera.silentmodetimer.R;
import com.bratera.silentmodetimer.Views.ColorizedRelativeLayout;
import com.bratera.silentmodetimer.Views.ColorizedThemeFAB;

import java.util.ArrayList;

import app.ui.AppLog;
import licence.LicenceUtils;

public class ThemeAdapter extends BaseAdapter {

    /**
     * Holds one theme's name, pro flag and preview colours, resolved once at construction.
     */
    public class ThemeItem {
        private int id;
        private String name;
        private boolean isPro;
        private int primaryColor;
        private int primaryDarkColor;
        private int accentColor;
        private int styleResId;

        public int getAccentColor() {
            return accentColor;
        }

        public int getPrimaryColor() {
            return primaryColor;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public boolean isPro() {
            return isPro;
        }

        /**
         * Looks up one colour attribute in this theme's style and falls back to style_base_500
         * when the style does not define it.
         */
        private int resolveColorAttribute(int attributeId) {
            int[] attrs = { attributeId };
            TypedArray ta = context.obtainStyledAttributes(styleResId, attrs);
            int color = ta.getColor(0, ContextCompat.getColor(context, R.color.style_base_500));
            ta.recycle();
            return color;
        }

        public ThemeItem(int id, String name, boolean isPro) {
            super();
            this.id = id;
            this.name = name;
            this.isPro = isPro;
            // The style lookup must come before the colour reads below, which depend on
            // styleResId.
            this.styleResId = LicenceUtils.getStyleResId(this.id,0);

            this.primaryColor = resolveColorAttribute(R.attr.colorPrimary);
            this.primaryDarkColor = resolveColorAttribute(R.attr.colorPrimaryDark);
            this.accentColor = resolveColorAttribute(R.attr.colorAccent);

        }
    }

    private static final int  transparentColor = Color.parseColor("#00000000");
    private int selectedThemeId;
    private ArrayList<ThemeItem> themes;
    private Context context;
    private boolean proUnlocked;

    public ThemeAdapter(Context context, int selectedThemeId, boolean proUnlocked) {
        super();
        // Context is assigned before createThemeList because each ThemeItem constructor reads it.
        this.context = context;
        this.selectedThemeId = selectedThemeId;
        themes = createThemeList();
        this.proUnlocked = proUnlocked;
        AppLog.log("ThemeAdapter", "mSelectedThemeId: (constructor)" + String.valueOf(selectedThemeId));
    }

    /**
     * List order sets the grid position while the first constructor argument sets the id, so the
     * two differ: for example, position 3 is Dark Default with id 11. Each insert index equals the
     * current size, so every add appends.
     */
    private ArrayList<ThemeItem> createThemeList() {
        ArrayList<ThemeItem> tempThemes = new ArrayList<>();
        tempThemes.add(0, new ThemeItem(0, "Default", false));
        tempThemes.add(1, new ThemeItem(1, "Indigo-Pink", false));
        tempThemes.add(2, new ThemeItem(3, "Pink", true));
        tempThemes.add(3, new ThemeItem(11, "Dark Default", true));
        tempThemes.add(4, new ThemeItem(5, "Steel-Amber", true));
        tempThemes.add(5, new ThemeItem(4, "Purple-Teal", true));
        tempThemes.add(6, new ThemeItem(2, "Brown-Orange", true));
        tempThemes.add(7, new ThemeItem(6, "Green-Blue", true));
        tempThemes.add(8, new ThemeItem(8, "Red-Blue", true));
        tempThemes.add(9, new ThemeItem(9, "Red-Steel", true));
        tempThemes.add(10, new ThemeItem(10, "CyanogenMod", true));
        tempThemes.add(11, new ThemeItem(7, "Google Inbox", true));

        return tempThemes;
    }

    /**
     * Only stores the id; later getView calls use it to choose which frame gets the accent colour.
     */
    public void setSelectedThemeId(int selectedThemeId) {
        this.selectedThemeId = selectedThemeId;
    }

    @Override
     public int getCount() {


        return themes.size();
    }

    @Override
    public Object getItem(int i) {
        return themes.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Returns the theme id, which ThemesActivity stores and which getView compares with
        // selectedThemeId.
        return themes.get(i).getId();
    }

    /**
     * Caches a cell's child views in its tag so recycled cells skip the findViewById lookups.
     */
    static private class ThemeViewHolder {
        public TextView description;
        public ColorizedRelativeLayout colorizedPanel;
        public ColorizedThemeFAB colorizedFab;
        public ColorizedRelativeLayout selectFrame;
        public ImageView cartIcon;
        public RelativeLayout contentLayout;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View thisView = view;
        ThemeViewHolder themeViewHolder;

        // A null convertView means a new cell must be inflated and its holder built; otherwise the
        // holder kept in the tag is reused.
        if(thisView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            thisView = inflater.inflate(R.layout.theme_preview_item,viewGroup, false);


            themeViewHolder = new ThemeViewHolder();
            themeViewHolder.description = thisView.findViewById(R.id.theme_description);
            themeViewHolder.colorizedPanel = thisView.findViewById(R.id.theme_colorized_panel);
            themeViewHolder.colorizedFab = thisView.findViewById(R.id.theme_colorized_fab);
            themeViewHolder.selectFrame = thisView.findViewById(R.id.theme_select_frame);
            themeViewHolder.cartIcon = thisView.findViewById(R.id.imageCart);
            themeViewHolder.contentLayout = thisView.findViewById(R.id.theme_content);
            thisView.setTag(themeViewHolder);
        }
        else {
            themeViewHolder = (ThemeViewHolder) thisView.getTag();
        }

        // Every visual property is set on each call, because a recycled cell still carries the
        // previous theme's state.
        int accentColor = themes.get(i).getAccentColor();
        themeViewHolder.description.setText(themes.get(i).getName());
        themeViewHolder.colorizedPanel.setFillColor(themes.get(i).getPrimaryColor());
        themeViewHolder.colorizedFab.setFillColor(accentColor);

        // The selected theme gets a frame in its accent colour, and all others get a transparent
        // frame.
        if(selectedThemeId == getItemId(i))
            themeViewHolder.selectFrame.setFillColor(accentColor);
        else
            themeViewHolder.selectFrame.setFillColor(transparentColor);

        // INVISIBLE rather than GONE keeps the icon's space, so cells have the same layout whether
        // locked or not.
        if(themes.get(i).isPro() && !proUnlocked)
            themeViewHolder.cartIcon.setVisibility(View.VISIBLE);
        else
            themeViewHolder.cartIcon.setVisibility(View.INVISIBLE);

        // type 1 gets the light preview background, every other type the dark one
        int themeType = LicenceUtils.getThemeType(themes.get(i).getId());
        if(themeType == 1)
            themeViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_preview_background_light));
        else
            themeViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_preview_background_dark));

        return thisView;
    }
}
