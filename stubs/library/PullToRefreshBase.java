// Small working replacement of the pull-to-refresh library's PullToRefreshBase, written from this app's calls: a view that reports refresh to its listener.
package library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header line above the refreshable view shows while refreshing. A refresh starts from
 * setRefreshing() or from a downward drag while the view is at its top, and ends with
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The labels of the header. */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			header.setText("正在刷新…\n最后更新：" + label);
		}
	}

	private final TextView header;
	private final T refreshableView;
	private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("正在刷新…");
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the content is scrolled to its top, where a downward drag means refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Shows the header and calls the refresh listener, unless a refresh is already running. */
	public final void setRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		header.setVisibility(VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	/** Watches every touch (the list keeps its own scrolling) for a downward drag at the top. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isReadyForPull()
				&& event.getY() - downY > 80 * getResources().getDisplayMetrics().density) {
			setRefreshing();
		}
		return super.dispatchTouchEvent(event);
	}
}
