/*
 * Shows a two-column staggered grid of tutorial cards for one category or for all of them.
 * newInstance stores the type in the fragment arguments, and bindViews reads it back into the type
 * field. That field then drives the back button, the title and, in loadTutorials, which hard-coded
 * list the adapter receives. loadTutorials relies on bindViews having set type first; if it ran
 * earlier, type would still be 0 and the combined list would show.
 */
package com.ft.watermark.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.ft.watermark.R;
import com.ft.watermark.adapter.TutorialAdapter;
import com.ft.watermark.bean.Tutorial;
import com.ft.watermark.utils.StaggeredGridLayoutScrollListen;

import app.base.BaseAdapter2;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TutorialListFragment extends BaseFragment {
    @BindView(R.id.rv)
    public RecyclerView rv;
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.tv_title)
    public TextView tvTitle;

    /**
     * 0 means the combined list with no back button, and 1 to 3 pick a single category; it stays 0
     * when no arguments were set.
     */
    public int type = 0;

    /**
     * Passing the type through arguments rather than a constructor lets it survive the fragment
     * being recreated from saved state.
     */
    public static TutorialListFragment newInstance(int type) {

        TutorialListFragment fragment = new TutorialListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tutorial_list;
    }

    @Override
    public void setupViews(View v) {

    }

    @Override
    public void bindViews(View v) {
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        // Type 0 is treated as a top-level screen with nowhere to go back to; any other value,
        // even an unknown one, shows the back arrow, which closes the host activity.
        if (type == 0) {
            ivBack.setVisibility(View.GONE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        // Only 1 to 3 set a title; for 0 or any other value the text stays whatever the layout
        // defines.
        switch (type){
            case 1:
                tvTitle.setText("新号涨粉教程");
                break;
            case 2:
                tvTitle.setText("带货赚钱");
                break;
            case 3:
                tvTitle.setText("高佣进阶玩法");
                break;
        }
    }

    @Override
    public void initData() {
        loadTutorials();
    }

    @Override
    public boolean interceptBackPress() {
        getActivity().finish();
        return true;
    }

    /**
     * Builds all three lists on every call, though only one of them or their merge is used; each
     * Tutorial pairs an id of the form category_index with an A and a B image URL under that
     * category's folder.
     */
    public final void loadTutorials() {
        List<Tutorial> items1 = new ArrayList<>();
        String url = "https://resource.media.example/tutorial/1/";
        items1.add(new Tutorial("1_1", url + "A1.png", url + "B1.png"));
        items1.add(new Tutorial("1_2", url + "A2.png", url + "B2.png"));
        items1.add(new Tutorial("1_3", url + "A3.png", url + "B3.png"));
        items1.add(new Tutorial("1_4", url + "A4.png", url + "B4.png"));
        items1.add(new Tutorial("1_5", url + "A5.png", url + "B5.png"));
        items1.add(new Tutorial("1_6", url + "A6.png", url + "B6.png"));
        items1.add(new Tutorial("1_7", url + "A7.png", url + "B7.png"));
        items1.add(new Tutorial("1_8", url + "A8.png", url + "B8.png"));
        items1.add(new Tutorial("1_9", url + "A9.png", url + "B9.png"));
        items1.add(new Tutorial("1_10", url + "A10.png", url + "B10.png"));
        items1.add(new Tutorial("1_11", url + "A11.png", url + "B11.png"));
        items1.add(new Tutorial("1_12", url + "A12.png", url + "B12.png"));
        items1.add(new Tutorial("1_13", url + "A13.png", url + "B13.png"));
        items1.add(new Tutorial("1_14", url + "A14.png", url + "B14.png"));
        items1.add(new Tutorial("1_15", url + "A15.png", url + "B15.png"));
        items1.add(new Tutorial("1_16", url + "A16.png", url + "B16.png"));

        // Category 2 holds eight entries and skips index 5, so ids and file numbers run 1 to 4,
        // then 6 to 9.
        List<Tutorial> items2 = new ArrayList<>();
        url = "https://resource.media.example/tutorial/2/";
        items2.add(new Tutorial("2_1", url + "A1.png", url + "B1.png"));
        items2.add(new Tutorial("2_2", url + "A2.png", url + "B2.png"));
        items2.add(new Tutorial("2_3", url + "A3.png", url + "B3.png"));
        items2.add(new Tutorial("2_4", url + "A4.png", url + "B4.png"));
        items2.add(new Tutorial("2_6", url + "A6.png", url + "B6.png"));
        items2.add(new Tutorial("2_7", url + "A7.png", url + "B7.png"));
        items2.add(new Tutorial("2_8", url + "A8.png", url + "B8.png"));
        items2.add(new Tutorial("2_9", url + "A9.png", url + "B9.png"));

        // Category 3 likewise holds eight entries, skipping index 8.
        List<Tutorial> items3 = new ArrayList<>();
        url = "https://resource.media.example/tutorial/3/";
        items3.add(new Tutorial("3_1", url + "A1.png", url + "B1.png"));
        items3.add(new Tutorial("3_2", url + "A2.png", url + "B2.png"));
        items3.add(new Tutorial("3_3", url + "A3.png", url + "B3.png"));
        items3.add(new Tutorial("3_4", url + "A4.png", url + "B4.png"));
        items3.add(new Tutorial("3_5", url + "A5.png", url + "B5.png"));
        items3.add(new Tutorial("3_6", url + "A6.png", url + "B6.png"));
        items3.add(new Tutorial("3_7", url + "A7.png", url + "B7.png"));
        items3.add(new Tutorial("3_9", url + "A9.png", url + "B9.png"));

        final BaseAdapter2 adapter = new TutorialAdapter(requireContext());
        switch (type) {
            case 1:
                adapter.setItems(items1);
                break;
            case 2:
                adapter.setItems(items2);
                break;
            case 3:
                adapter.setItems(items3);
                break;
            // Type 0 joins the lists in category order, giving 16 + 8 + 8 = 32 items; a type
            // outside 0 to 3 matches no case and leaves the adapter without items.
            case 0:
                List<Tutorial> allTutorials = new ArrayList<>();
                allTutorials.addAll(items1);
                allTutorials.addAll(items2);
                allTutorials.addAll(items3);
                adapter.setItems(allTutorials);
                break;
        }

        // Two vertical columns; the scroll listener is handed the same RecyclerView it is attached
        // to, and each call adds one more listener, so repeated calls would stack them.
        rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new StaggeredGridLayoutScrollListen(rv));
    }
}
