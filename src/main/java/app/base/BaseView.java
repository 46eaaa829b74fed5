/*
 * Empty marker interface that bounds the view types ViewPresenter accepts.
 */
package app.base;

public interface BaseView {
}
