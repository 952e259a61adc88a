/*
 * Feeds a ViewPager one page per drawable resource id. instantiateItem inflates the page layout,
 * decodes the image for that position and adds the page to the container, then returns that same
 * view as the page's key object. isViewFromObject matches by identity, and destroyItem removes the
 * view again.
 */
package gps.devineuf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

public class ImagePagerAdapter extends PagerAdapter {

    private Activity activity;
    private int imageIds[];

    /**
     * The activity supplies the inflater and resources for every page. The id array is stored as
     * given, and its length is the page count.
     */
    public ImagePagerAdapter(Activity context, int imageIds[], boolean largeImages, int width) {
        activity = context;
        this.imageIds = imageIds;
    }

    /**
     * Read bitmap from resource id, increasing the sample size on out of memory errors.
     */
    private static Bitmap decodeSampledBitmap(Resources res, int resId) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Sample sizes 1, 2, 3 and so on up to 32 are tried in turn. The first decode that returns
        // ends the loop; if every attempt runs out of memory, null is returned and the page gets
        // no image.
        while(options.inSampleSize<=32) {
            try {
                bitmap = BitmapFactory.decodeResource(res, resId, options);
                Log.i("mem","Decoded successfully for sampleSize "+options.inSampleSize);
                break;
            }
            catch(OutOfMemoryError outOfMemoryError) {
                // On OutOfMemoryError, retry with the next inSampleSize value
                Log.i("mem", "outOfMemoryError while reading file for sampleSize " + options.inSampleSize + " retrying with higher value");
                options.inSampleSize=options.inSampleSize + 1;
            }
        }

        return bitmap;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the object to be the RelativeLayout root that instantiateItem returned.
        RelativeLayout pagerItem = (RelativeLayout) object;
        container.removeView(pagerItem);
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = LayoutInflater.from(activity).inflate(R.layout.img_pager_item, container, false);
        ImageView img = itemView.findViewById(R.id.iv_intro);
        Bitmap sampledBmp = decodeSampledBitmap(activity.getResources(), imageIds[position]);
        img.setImageBitmap(sampledBmp);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View pagerItem, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return pagerItem == object;
    }
}
