/*
 * Pages through a fixed list of ready-made ImageViews. Each page's key object is the ImageView
 * itself, added on instantiate and removed on destroy, so isViewFromObject is an identity check.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    public List<ImageView> images;

    public ViewPagerAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);  //删除页卡
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {  //这个方法用来实例化页卡
        // Re-adding works only because destroyItem removed the view; a view that still has a
        // parent makes addView throw.
        ImageView img = images.get(position);
        container.addView(img);//添加页卡
        return img;
    }
}
