/*
 * Shows a list of video entities in a RecyclerView. Each row holds a player set up with the video
 * path, a poster loaded by Glide from the local file, the title, an optional size and date, and an
 * options button. The adapter keeps its own copy of the list, and replaceVideos swaps the whole
 * content and redraws. Choices in the options popup go, with the row's video, to the
 * OnVideoActionListener, which has to be set before any menu item is picked.
 */
package app.adapter

import android.net.Uri
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppEnv
import com.bumptech.glide.Glide
import com.ft.watermark.R
import com.ft.watermark.objectbox.entity.VideoInfoEntity
import com.ft.watermark.widget.MyJzvdStd
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 文件名 VideoListAdapter.kt
 */
class VideoListAdapter(list: List<VideoInfoEntity>?) :
    RecyclerView.Adapter<VideoListAdapter.VideoViewHolder>() {

  var listener: OnVideoActionListener? = null
  val videos: MutableList<VideoInfoEntity> = mutableListOf()

  private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

  init {
    // A null list throws here, as it does in replaceVideos.
    videos.addAll(list!!)
  }

  fun replaceVideos(list: List<VideoInfoEntity>?) {
    videos.clear()
    videos.addAll(list!!)
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return videos.size
  }

  override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
    val video = videos[position]
    holder.playerView.setUp(video.path, "")

    val posterImageView = holder.playerView.posterImageView
    posterImageView.scaleType = ImageView.ScaleType.CENTER_CROP

    Glide.with(AppEnv.getInstance().context)
        .load(Uri.fromFile(File(video.path)))
        .into(posterImageView)

    holder.titleText.text = video.title
    // Size gets a leading " · " separator, e.g. " · 2.5 MB"; with no size or timestamp the view
    // text is empty.
    holder.sizeText.text = ""
    holder.timeText.text = ""
    // Rows are recycled, so the blanks set above stop an earlier row's size or date from showing
    // when this video lacks one.
    video.takeIf { it.size != null }?.run {
      holder.sizeText.text =
        " · " + Formatter.formatFileSize(AppEnv.getInstance().context, this.size!!)
    }

    video.takeIf { it.timestamp != null }?.run {
      holder.timeText.text = dateFormat.format(this.timestamp)
    }

    holder.optionView.setOnClickListener {
      val context = AppEnv.getInstance().context
      val menu = PopupMenu(context, it)
      menu.inflate(R.menu.video_options)
      menu.setOnMenuItemClickListener { item ->
        when {
          item.itemId == R.id.play -> listener!!.onPlay(video)
          // adapterPosition is read when the item is chosen, so it gives the row's position at
          // that moment, which may differ from the bind-time position after inserts or removals.
          item.itemId == R.id.rename -> listener!!.onEdit(holder.adapterPosition, video)
          else -> listener!!.delete(holder.adapterPosition, video)
        }
        // Returning false reports the click as not consumed; the listener has already been called
        // by then.
        return@setOnMenuItemClickListener false
      }
      menu.show()
    }

  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.video_list_item, parent, false)
    return VideoViewHolder(view)
  }


  /**
   * Looks up every child view once, when the holder is created, so binding only sets content.
   */
  class VideoViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
    val playerView: MyJzvdStd = mView.findViewById(R.id.video_player)
    val timeText: TextView = mView.findViewById(R.id.video_ts)
    val titleText: TextView = mView.findViewById(R.id.video_title)
    val sizeText: TextView = mView.findViewById(R.id.video_size)
    val optionView: ImageView = mView.findViewById(R.id.video_option)

    override fun toString(): String {
      return super.toString() + " '" + titleText.text + "'";
    }
  }

  interface OnVideoActionListener {

    fun onEdit(position: Int, video: VideoInfoEntity)

    fun onPlay(video: VideoInfoEntity)

    fun delete(position: Int, video: VideoInfoEntity)
  }
}
