/*
 * Builds one pager page per banner entry by inflating row_banner and filling it from the entry at
 * that position. Each page shows optional HTML text and opens links that start with "http" through
 * a chooser when tapped. It loads either a still image or, for ".mp4" entries, a thumbnail with a
 * play button that starts a VideoView. Each page view is added to the container at index 0, is
 * returned as its own key, and is removed again in destroyItem.
 */
package com.brilavo.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.brilavo.MainActivity;
import com.brilavo.R;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    public Context context;
    public LayoutInflater layoutInflater;
    List<BannersModel> data_array;

    public BannerAdapter(Context context, List<BannersModel> menuModelList) {
        this.context = context;
        this.data_array = menuModelList;
    }
    @Override
    public int getCount() {
        // The page count tracks the list passed to the constructor, so changes to that list show
        // up on the next count query.
        return data_array.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is all
        // the pager needs.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the view is attached to the container only after all fields
        // are set up.
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.row_banner, null);
        TextView title = view.findViewById(R.id.txt);
        TextView vidtitle = view.findViewById(R.id.vidtxt);
        ImageView img = view.findViewById(R.id.img);
        LinearLayout play= view.findViewById(R.id.play);

        VideoView videoview=view.findViewById(R.id.vid);
        try {
            // Empty text leaves the title at its layout default visibility. A null text throws,
            // the exception is swallowed, and the rest of the page still builds.
            if (!data_array.get(position).getText().equals("")) {
                title.setVisibility(View.VISIBLE);
                title.setText(Html.fromHtml(data_array.get(position).getText()));

            }
        } catch (Exception ignored) {
        }

        try {
            // The lambda captures position, so a tap always reads the entry at that index when it
            // happens.
            view.setOnClickListener(view1 -> {
                try {
                    // Only onclick values beginning with "http" launch anything; any other value
                    // makes the tap do nothing.
                    if(data_array.get(position).getOnclick().startsWith("http")){
                        Uri webpage = Uri.parse(data_array.get(position).getOnclick());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not
                        // an Activity, such as the application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                        intent.setData(webpage);
                        Intent chooseIntent = Intent.createChooser(intent, "Open With");
                        chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chooseIntent);
                    }
                } catch (Exception e) {
                    // Logs only the first stack frame, for example when onclick is null.
                    Log.e("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
            });
        } catch (Exception ignored) {
        }
        try {
            // Any image path containing ".mp4" counts as a video, and the same path is used both
            // for the thumbnail and for playback.
            if (data_array.get(position).getImage().contains(".mp4")){
                if (!data_array.get(position).getText().equals("")) {
                    title.setVisibility(View.GONE);
                    vidtitle.setText(Html.fromHtml(data_array.get(position).getText()));

                }
                // The URL is the "domain" value plus "assets/" plus the image path, so a domain D/
                // and image clip.mp4 give D/assets/clip.mp4.
                Glide.with(context).load(MainActivity.getShared("domain") +"assets/"+ data_array.get(position).getImage()).error(R.drawable.ic_launcher).into(img);

                view.findViewById(R.id.video).setVisibility(View.VISIBLE);
                play.setVisibility(View.VISIBLE);
                // On tap, the thumbnail and play button are hidden, "videoplay" is set to "true",
                // and a fresh MediaController is anchored before playback starts.
                view.findViewById(R.id.play).setOnClickListener(view1 -> {
                    MainActivity.putShared("videoplay", "true");
                    img.setVisibility(View.GONE);
                    play.setVisibility(View.GONE);
                    MediaController mediaController = new MediaController(context);
                    videoview.setVideoPath(MainActivity.getShared("domain") +"assets/"+ data_array.get(position).getImage());
                    mediaController.setAnchorView(videoview);
                    videoview.setMediaController(mediaController);
                    videoview.start();
                });
            }else {
                // An empty image path leaves the ImageView with its layout default.
                if (!data_array.get(position).getImage().equals("")) {
                    Glide.with(context).load(MainActivity.getShared("domain") +"assets/"+ data_array.get(position).getImage()).error(R.drawable.ic_launcher).into(img);
                }
            }
        } catch (Exception ignored) {
        }
        container.addView(view, 0);
        return view;
    }



    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
