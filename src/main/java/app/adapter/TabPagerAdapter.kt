/*
 * Feeds a ViewPager from a list of fragments that is only appended to, and keeps every page's
 * fragment alive: pages leaving the window are hidden, not removed, and pages coming back are
 * found again by their title, which serves as the fragment tag. destroyItem and instantiateItem
 * queue hide, show and add steps on one shared transaction, which finishUpdate commits in one go
 * and then clears. setPrimaryItem tracks the current fragment so that only it has its menu and
 * user-visible hint on.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentTransaction
import java.util.ArrayList

@SuppressLint("CommitTransaction")
class TabPagerAdapter(private val fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {

  private var curTransaction: FragmentTransaction? = null
  private var curFragment: Fragment? = null

  private val fragments: MutableList<Fragment> = ArrayList()
  val titles: MutableList<String> = ArrayList()

  fun addFragment(fragment: Fragment) {
    fragments.add(fragment)
    notifyDataSetChanged()
  }

  /**
   * 防止Fragment销毁
   */
  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    if (curTransaction == null) {
      curTransaction = fragmentManager.beginTransaction()
    }
    curTransaction?.hide(obj as Fragment)
  }

  override fun finishUpdate(container: ViewGroup) {
    curTransaction?.commitNowAllowingStateLoss()
    curTransaction = null
  }

  override fun getCount(): Int {
    return fragments.size
  }

  override fun getItem(position: Int): Fragment {
    return fragments[position]
  }

  override fun getPageTitle(position: Int): CharSequence {
    // Positions past the end of titles fall back to a generated name. With two titles, position 2
    // yields "default2", and that name also becomes the page's fragment tag.
    return if (position > titles.size - 1)
      "default$position"
    else
      titles[position]
  }

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    if (curTransaction == null) {
      curTransaction = fragmentManager.beginTransaction()
    }
    val name = getPageTitle(position).toString()
    // A tag match means the fragment was added earlier and only hidden, so it is shown again
    // rather than added a second time.
    var fragment = fragmentManager.findFragmentByTag(name)
    if (fragment != null) {
      curTransaction?.show(fragment)
    } else {
      fragment = getItem(position)
      curTransaction?.add(container.id, fragment, name)
    }
    if (fragment != curFragment) {
      fragment.setMenuVisibility(false)
      fragment.userVisibleHint = false
    }
    return fragment
  }

  /**
   * 只有当前页的Fragment显示菜单并对用户可见
   */
  override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
    val fragment = obj as Fragment
    if (fragment !== curFragment) {
      curFragment?.setMenuVisibility(false)
      curFragment?.userVisibleHint = false
      fragment.setMenuVisibility(true)
      fragment.userVisibleHint = true
      curFragment = fragment
    }
  }
}
