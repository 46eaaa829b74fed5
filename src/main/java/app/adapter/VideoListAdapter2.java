/*
 * Shows locally stored videos. Each row holds an inline player set to the file path, a poster
 * loaded from the same file, and name, size and date text. The adapter keeps its own copy of the
 * entities and forwards taps to a VideoActionListener: the thumbnail for details, the delete
 * button for removal and the name for playback. The last two also pass the holder's current
 * adapter position.
 */
package app.adapter;

import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ft.watermark.R;
import com.ft.watermark.objectbox.entity.VideoInfoEntity;
import com.ft.watermark.widget.MyJzvdStd;

import app.core.AppEnv;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.VideoViewHolder> {
	/**
	 * The adapter's own list; the constructor and replaceData copy into it, so later edits to a
	 * caller's list do not reach the rows.
	 */
	public List<VideoInfoEntity> videos = new ArrayList<>();
	public VideoActionListener listener;

	/**
	 * Date text uses the year/month/day pattern in the device's default locale.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

	public VideoListAdapter2(List<VideoInfoEntity> videos) {
		this.videos.addAll(videos);
	}

	/**
	 * Swaps the contents without notifying, so the caller must call a notify method afterwards for
	 * the rows to change.
	 */
	public void replaceData(List<VideoInfoEntity> videos) {
		this.videos.clear();
		this.videos.addAll(videos);
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	/**
	 * Returns the internal list itself, not a copy, so edits through it change what the adapter
	 * binds.
	 */
	public List<VideoInfoEntity> getVideos() {
		return videos;
	}

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycle_video_2, parent, false);
		return new VideoViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final VideoViewHolder holder, int position) {
		final VideoInfoEntity video = videos.get(position);
		// The player is set up with the file path and an empty title, and posterImageView receives a
		// centre-cropped image loaded from the same file URI.
		holder.player.setUp(video.getPath(), "");
		holder.player.posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Glide.with(AppEnv.getInstance().getContext())
				.load(Uri.fromFile(new File(video.getPath())))
				.into(holder.player.posterImageView);
		holder.nameText.setText(video.getTitle());
		// Size and date are written only when present. Otherwise they are emptied, so a recycled
		// holder keeps no text from the row it last showed.
		if (video.getSize() != null) {
			holder.sizeText.setText(Formatter.formatFileSize(AppEnv.getInstance().getContext(), video.getSize()));
		} else {
			holder.sizeText.setText("");
		}
		if (video.getTimestamp() != null) {
			holder.dateText.setText(dateFormat.format(video.getTimestamp()));
		} else {
			holder.dateText.setText("");
		}

		// The listener is used without a null check, so setListener must run before any row can be
		// tapped.
		holder.thumbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onItemDetail(video);
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read at click time, not captured at bind time, so it stays
				// correct after earlier rows were removed. It is RecyclerView.NO_POSITION if this
				// row is already gone from the layout.
				listener.delete(holder.getAdapterPosition(), video);
			}
		});

		holder.nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemPlay(holder.getAdapterPosition(), video);
			}
		});
	}

	public void setListener(VideoActionListener listener) {
		this.listener = listener;
	}

	public interface VideoActionListener {
		void delete(int position, VideoInfoEntity video);

		void onItemPlay(int position, VideoInfoEntity video);

		void onItemDetail(VideoInfoEntity video);
	}

	public class VideoViewHolder extends RecyclerView.ViewHolder {
		public final MyJzvdStd player;
		public final ImageView thumbView;
		public final ImageView deleteButton;
		public final TextView nameText;
		public final TextView sizeText;
		public final TextView dateText;


		public VideoViewHolder(View view) {
			super(view);
			player = view.findViewById(R.id.player);
			dateText = view.findViewById(R.id.date_text);
			sizeText = view.findViewById(R.id.size_text);
			nameText = view.findViewById(R.id.name_text);
			thumbView = view.findViewById(R.id.thumb_view);
			deleteButton = view.findViewById(R.id.delete_button);
		}

		@Override
		public String toString() {
			return super.toString() + " '" + nameText.getText() + "'";
		}
	}
}
