/*
 * Reads each subclass's entity type from its generic superclass at construction, then fetches the
 * matching Box from ObjectBoxManager. Querying, storing and deleting all go through that Box.
 */
package app.store

import io.objectbox.Box
import io.objectbox.Property
import java.lang.reflect.ParameterizedType

open class EntityRepository<T>() {

    private val entityClass: Class<T> =
        resolveEntityClass(this) as Class<T>

    private val box : Box<T> = ObjectBoxManager.boxFor(entityClass)

    /** 查询降序全部 */
    open fun findAllOrderedDesc(property: Property<T>): MutableList<T> {
        return box.query().orderDesc(property).build().find()
    }

    open fun put(entity: T) = box.put(entity)

    open fun remove(entity: T) {
        box.remove(entity)
    }

    fun query() = box.query()

    fun resolveEntityClass(instance: Any): Class<*> {
        val genericSuperclass = instance.javaClass.genericSuperclass

        return if (genericSuperclass is ParameterizedType) {
            // A subclass declared as EntityRepository<VideoInfoEntity> yields VideoInfoEntity
            // here.
            genericSuperclass.actualTypeArguments[0] as Class<*>
        } else {
            genericSuperclass as Class<*>
        }
    }
}
