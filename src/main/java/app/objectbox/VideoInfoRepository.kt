/*
 * Repository for VideoInfoEntity records, built on the generic ObjectBox repository below.
 */
package app.objectbox

import app.store.EntityRepository
import com.ft.watermark.objectbox.entity.VideoInfoEntity

object VideoInfoRepository : EntityRepository<VideoInfoEntity>() {
    /** 查询降序全部 */
    fun findAllByTimestamp(): MutableList<VideoInfoEntity> {
        return findAllOrderedDesc(VideoInfoEntityInfo.timestamp)
    }
}
