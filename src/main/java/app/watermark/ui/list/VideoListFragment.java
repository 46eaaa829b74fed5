/*
 * Shows the saved videos from the repository in a two-column staggered grid or a single-column
 * list, with a button that toggles between them. Two adapters are kept over the repository's
 * timestamp-ordered list. Their callbacks route to the share, rename and delete handlers, and each
 * change edits or reloads both adapters so either layout stays current. A save event on the RxBus
 * reloads the list, and the empty-state title and icon follow whether the loaded list is empty.
 * onViewCreated must run before the other handlers, since it assigns the views and adapters they
 * use.
 */
package app.watermark.ui.list;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ft.watermark.R;
import com.ft.watermark.event.SaveVideoEvent;
import com.ft.watermark.objectbox.entity.VideoInfoEntity;
import com.ft.watermark.utils.LogUtils;
import com.ft.watermark.utils.ScreenUtil;
import com.ft.watermark.utils.StatusbarColorUtils;
import com.ft.watermark.utils.UIUtils;

import app.util.StatsReporter;
import app.adapter.VideoListAdapter;
import app.adapter.VideoListAdapter2;
import app.decoration.SpacingDecoration;
import app.base2.BaseFragment;
import app.objectbox.VideoInfoRepository;
import app.dialog2.MessageDialog;
import app.dialog2.RenameDialog;
import app.rxbus.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.List;

public class VideoListFragment extends BaseFragment {
    public TextView emptyTitle;
    public ImageView emptyIcon;
    public RecyclerView recyclerView;
    public VideoListAdapter gridAdapter;
    public VideoListAdapter2 listAdapter;
    /**
     * Holds the last share action built by shareVideo; onResume runs it again only while
     * hasPendingAction is true, then clears the flag.
     */
    public Runnable pendingAction;
    public boolean hasPendingAction = false;
    // 0 列表,1网格
    public int layoutMode = 1;
    public ImageView layoutSwitch;
    /**
     * Lets the first onResume return early, because onViewCreated has just filled the list and set
     * up the grid layout.
     */
    public boolean firstResume = true;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    /**
     * Each time the page becomes visible, the status bar switches to dark icons (when an activity
     * is attached) and a work_list_visit event is reported.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() != null) {
                StatusbarColorUtils.setStatusBarDarkIcon(getActivity(), true);
            }
            StatsReporter.reportEvent("work_list_visit");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            return;
        }
        if (hasPendingAction && pendingAction != null) {
            pendingAction.run();
            hasPendingAction = false;
        } else {
            // With the current mode as argument, switchLayout returns at its equality check, so no
            // layout or adapter is rebuilt here.
            switchLayout(layoutMode);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // statusbar top
        View statusbar = view.findViewById(R.id.statusbar);

        // Pushes the custom status bar view down by the system status bar height; the cast assumes
        // its parent is a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusbar.getLayoutParams();
        layoutParams.topMargin = (int) UIUtils.getStatusBarHeight(requireContext());
        statusbar.requestLayout();

        emptyTitle = view.findViewById(R.id.emptyTitle);
        emptyIcon = view.findViewById(R.id.emptyIcon);

        layoutSwitch = view.findViewById(R.id.switchLayout);

        recyclerView = view.findViewById(R.id.recyclerView);

        // Starts in grid mode to match layoutMode's initial value of 1: two vertical columns with
        // 5 dp of spacing between items.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        int spacePx = ScreenUtil.dp2px(5);
        recyclerView.addItemDecoration(new SpacingDecoration(spacePx));

        List<VideoInfoEntity> videoList = VideoInfoRepository.INSTANCE.findAllByTimestamp();

        // Both adapters are built from the loaded list, so list mode already has data before it is
        // first shown.
        gridAdapter = new VideoListAdapter(videoList);
        listAdapter = new VideoListAdapter2(videoList);

        // Grid callbacks: onPlay shares and onEdit renames, while the list adapter below maps
        // onItemDetail to share and onItemPlay to rename, so the callback names differ from what
        // they trigger.
        gridAdapter.setListener(new VideoListAdapter.OnVideoActionListener() {
            @Override
            public void delete(int position, VideoInfoEntity videoInfoEntity) {
                confirmDelete(position, videoInfoEntity);
            }

            @Override
            public void onPlay(VideoInfoEntity videoInfoEntity) {
                shareVideo(videoInfoEntity);
            }

            @Override
            public void onEdit(int position, VideoInfoEntity videoInfoEntity) {
                renameVideo(videoInfoEntity);
            }
        });

        listAdapter.setListener(new VideoListAdapter2.VideoActionListener() {
            @Override
            public void onItemPlay(int position, VideoInfoEntity videoInfoEntity) {
                renameVideo(videoInfoEntity);
            }

            @Override
            public void onItemDetail(VideoInfoEntity videoInfoEntity) {
                shareVideo(videoInfoEntity);
            }

            @Override
            public void delete(int position, VideoInfoEntity videoInfoEntity) {
                confirmDelete(position, videoInfoEntity);
            }
        });

        recyclerView.setAdapter(gridAdapter);

        layoutSwitch.setOnClickListener(v -> {
            if (layoutMode == 1) {
                switchLayout(0);
            } else {
                switchLayout(1);
            }
        });

        // 保存视频后刷新列表
        addDisposable(
                RxBus.getDefault().toObservable(SaveVideoEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(event -> {
                            // observeOn delivers the event on the main thread, so the adapters can
                            // be touched here; errors from the bus go to the empty handler and are
                            // dropped.
                            reloadList();
                        }, throwable -> {
                        })
        );

        // Shows the empty state when the repository returned no videos on first display.
        setEmptyViewVisible(videoList.isEmpty());
    }

    public final void shareVideo(VideoInfoEntity entity) {
        // The action is stored in pendingAction and also run at once through trackAndRun, so
        // onResume can repeat it later.
        trackAndRun(pendingAction = () -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //设置分享文件类型
            intent.setType("video/*");
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager
                    .MATCH_DEFAULT_ONLY);
            boolean share = false;
            if (!resInfo.isEmpty()) {
                // 只分享到微信的分享界面
                for (ResolveInfo info : resInfo) {
                    if (info.activityInfo.name.contains("com.tencent.mm.ui.tools.ShareImgUI")) {
                        // The file is exposed as a content URI whose authority is the app package
                        // name plus ".fileProvider"; FileProvider throws if no provider is
                        // declared with that authority.
                        Uri uri = FileProvider.getUriForFile(requireContext(), getActivity().getPackageName() + ".fileProvider",
                                new File(entity.getPath()));
                        //uri就是要分享文件的Uri路径
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Setting both package and class sends the intent straight to the matched
                        // activity, with no chooser.
                        intent.setPackage(info.activityInfo.packageName);
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        share = true;
                        break;
                    }
                }
                if (share) {
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Reports share_click before the action, then runs it on the calling thread.
     */
    public final void trackAndRun(Runnable action) {
        StatsReporter.reportEvent("share_click");
        action.run();
    }

    /**
     * Nothing changes until the dialog is confirmed; then the record leaves the repository, its
     * file is deleted, and the same position is removed from both adapters, so position must be
     * valid in each.
     */
    public final void confirmDelete(int position, VideoInfoEntity entity) {
        MessageDialog dialog = new MessageDialog(requireContext());
        dialog.setListener(() -> {
            // 删除这个视频记录
            VideoInfoRepository.INSTANCE.remove(entity);
            // The boolean returned by delete() is ignored, so the record is gone even if the file
            // stays on disk.
            new File(entity.getPath()).delete();
            // Removing by index and notifying that same index animates just that one item away.
            gridAdapter.getVideos().remove(position);
            gridAdapter.notifyItemRemoved(position);
            listAdapter.getVideos().remove(position);
            listAdapter.notifyItemRemoved(position);
            // Both calls set the same views, so the list adapter's count, applied second, decides
            // the final visibility.
            setEmptyViewVisible(gridAdapter.getItemCount() == 0);
            setEmptyViewVisible(listAdapter.getItemCount() == 0);
        });
        dialog.show();
        dialog.setMessage("确认删除该视频？(该操作无法还原)");
        dialog.setConfirmText("删除");
    }

    /**
     * Saves the new title (and file name) on the same entity and reloads everything, since a
     * rename may change what both adapters show.
     */
    public final void renameVideo(VideoInfoEntity entity) {
        RenameDialog dialog = new RenameDialog(requireContext());
        dialog.setListener(name -> {
            // update; the file takes the new name too, unless that name is already taken on disk
            entity.setTitle(name);
            // The new file sits in the old file's folder with .mp4 appended, so renaming
            // /videos/a.mp4 to b gives /videos/b.mp4.
            File renamed = new File(new File(entity.getPath()).getParent(), name + ".mp4");
            // If renameTo fails, the path is also left as it was, and only the title changes.
            if (!renamed.exists() && new File(entity.getPath()).renameTo(renamed)) {
                entity.setPath(renamed.getPath());
            }
            VideoInfoRepository.INSTANCE.put(entity);
            // reloadList re-reads the repository, so both adapters show the saved entity.
            reloadList();
        });
        dialog.show();
        // The current title is filled in after show() as the starting text of the field.
        dialog.setName(entity.getTitle());
    }

    /**
     * Toggles only the empty-state title and icon; the RecyclerView stays visible either way.
     */
    public final void setEmptyViewVisible(boolean visible) {
        if (visible) {
            emptyTitle.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
        } else {
            emptyTitle.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the data of both adapters, not only the one shown, so a later switch or delete sees
     * the same list; notifyDataSetChanged redraws every row.
     */
    public final void reloadList() {
        List<VideoInfoEntity> videoList = VideoInfoRepository.INSTANCE.findAllByTimestamp();
        for (VideoInfoEntity it : videoList) {
            LogUtils.i("video title = " + it.getTitle());
        }
        gridAdapter.replaceVideos(videoList);
        gridAdapter.notifyDataSetChanged();

        listAdapter.replaceData(videoList);
        listAdapter.notifyDataSetChanged();
        setEmptyViewVisible(videoList.isEmpty());
    }

    /**
     * mode is 0 for list or 1 for grid; a fresh adapter with fresh listeners is built for the
     * target mode, and the button shows the icon for the other mode.
     */
    public final void switchLayout(int mode) {
        // 0 列表,1网格
        List<VideoInfoEntity> videoList = VideoInfoRepository.INSTANCE.findAllByTimestamp();
        // The repository is read before this check, so an unchanged mode still costs one query but
        // rebuilds nothing.
        if (layoutMode == mode) {
            return;
        }
        layoutMode = mode;

        if (mode == 0) {
            // The button shows the icon of the mode a tap will switch to: ic_grid while in list
            // mode, ic_switch_grid while in grid mode.
            layoutSwitch.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
            // A new list adapter and linear layout manager replace the old ones, so the listeners
            // are set again on the new adapter.
            listAdapter = new VideoListAdapter2(videoList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            listAdapter.setListener(new VideoListAdapter2.VideoActionListener() {
                @Override
                public void onItemPlay(int position, VideoInfoEntity videoInfoEntity) {
                    renameVideo(videoInfoEntity);
                }

                @Override
                public void onItemDetail(VideoInfoEntity videoInfoEntity) {
                    shareVideo(videoInfoEntity);
                }

                @Override
                public void delete(int position, VideoInfoEntity videoInfoEntity) {
                    confirmDelete(position, videoInfoEntity);
                }
            });
            recyclerView.setAdapter(listAdapter);
        } else {
            layoutSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.ic_switch_grid));
            // Grid mode rebuilds the two-column staggered layout and a new grid adapter from fresh
            // repository data, leaving listAdapter as it was.
            gridAdapter = new VideoListAdapter(videoList);
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);

            gridAdapter.setListener(new VideoListAdapter.OnVideoActionListener() {
                @Override
                public void delete(int position, VideoInfoEntity videoInfoEntity) {
                    confirmDelete(position, videoInfoEntity);
                }

                @Override
                public void onPlay(VideoInfoEntity videoInfoEntity) {
                    shareVideo(videoInfoEntity);
                }

                @Override
                public void onEdit(int position, VideoInfoEntity videoInfoEntity) {
                    renameVideo(videoInfoEntity);
                }
            });
            recyclerView.setAdapter(gridAdapter);
        }
    }
}
