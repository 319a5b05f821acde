/*
 * Feeds a ViewPager with one zoomable picture per GlobalDatabase entry, loading each entry's
 * pImage with Picasso while a progress bar shows. The pager calls getCount, then instantiateItem
 * as pages are needed and destroyItem as they leave. The inflated page view itself is the key that
 * isViewFromObject compares. popupWindowFullPhoto separately builds a full-screen zoomable popup
 * for a single image path.
 */
package com.velbebex.styleyourtalentnew.utility;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velbebex.styleyourtalentnew.R;
import com.polites.android.GestureImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Holds the view of the most recently created page, which may be a neighbour of the visible
     * page because the pager creates pages ahead.
     */
    GestureImageView imagePager;


    LayoutInflater inflater;
    Context context;
    ArrayList<GlobalDatabase> arrImages;
    PopupWindow popupWindowFullPhoto;
    boolean flag = false;
    int pos;
    ProgressBar progressSwipe;

    public ViewPagerAdapter(Context context, ArrayList<GlobalDatabase> arrImages, int pos) {

        this.context = context;
        this.arrImages = arrImages;
        this.pos = pos;


    }


    @Override
    public int getCount() {

        // The list is held by reference, so the page count follows its current size.
        return arrImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // An identity check is enough because instantiateItem returns the inflated view as the
        // key. The cast throws ClassCastException unless the root of viewpager_item is a
        // RelativeLayout.
        return (view == (RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.viewpager_item, container, false);

        imagePager = (GestureImageView) itemView.findViewById(R.id.imagePager);
        progressSwipe = (ProgressBar) itemView.findViewById(R.id.progressSwipe);
        // Keep this page's progress bar; the field is overwritten when neighbouring pages are created
        final ProgressBar itemProgress = progressSwipe;


        // Both outcomes hide the spinner, so a failed load leaves an empty image instead of a
        // progress bar that never stops.
        Picasso.with(context).load(arrImages.get(position).pImage).into(imagePager, new Callback() {


            @Override
            public void onSuccess() {
                itemProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                itemProgress.setVisibility(View.GONE);
            }
        });


        imagePager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ((ViewPager) container).addView(itemView);

        // The view is added to the container before being returned, because the pager shows only
        // views that are attached to it.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ((ViewPager) container).removeView((RelativeLayout) object);

    }


    //Full-screen photo PopupWindow
    public PopupWindow popupWindowFullPhoto(String path) {

        // Builds and configures the popup without showing it, so the caller must display it, for
        // example with showAtLocation.
        final PopupWindow popupWindow = new PopupWindow(context);
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.full_photo, null);

        // Being focusable lets the popup take touches and the back key, which dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        GestureImageView imageFullPhoto = (GestureImageView) popupView.findViewById(R.id.imageFullPic);
        Picasso.with(context).load(path).into(imageFullPhoto);

        popupWindow.setContentView(popupView);
        return popupWindow;

    }
}
